/**
 * The style a mark is drawn in, and the drawing op made for that style.
 */
public class Marker {

   public int style;
   public int op;
}
