/**
 * The question in play: four spans read from a bank, the order the first count of them were
 * shuffled into, and the choice that follows the right one.
 */
public class Track {

   public boolean armed;
   public boolean loaded;
   public boolean needsLoad;
   public int bankIndex;
   public int group;
   public int offset;
   public Span[] spans = {new Span(5), new Span(5), new Span(5), new Span(5)};
   public byte[] order = new byte[3];
   public int count = 3;
   public int choice;
   public int cursor;
}
