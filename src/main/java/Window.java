import java.util.Vector;

/**
 * A widget of the screen: its bounds, its parent and its children, and whether it is shown.
 */
public class Window {

   public short x;
   public short y;
   public short width;
   public short height;
   public Window parent;
   public Vector children = new Vector();
   public boolean shown;

   /**
    * Makes each of children a child of this window.
    */
   void adopt(Window... children) {
      for (Window child : children) {
         ByteCodeSwitcher.moveAll(this, child);
      }
   }
}
