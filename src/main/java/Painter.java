/**
 * The screen's drawing size.
 */
public class Painter {

   public int width;
   public int height;

   public Painter(int width, int height) {
      this.width = width;
      this.height = height;
   }
}
