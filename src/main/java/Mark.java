/**
 * The entry's mark: its text and title, the column it belongs to, its padding and insets (left,
 * right, top, bottom), and the box its text is placed in (left, top, width, height).
 */
public class Mark extends Window {

   public Marker marker = new Marker();
   public short padding;
   public short[] insets = new short[4];
   public Span text;
   public Span title;
   public int column;
   public short[] textBox = new short[4];
}
