/**
 * A path over the board: a span of cells whose last element is the destination.
 */
public class Path extends Span {

   public Path() {
      super(5);
   }
}
