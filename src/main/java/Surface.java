import java.util.Vector;

/**
 * A drawing surface. It keeps what was drawn on it until it is cleared.
 */
public class Surface extends Ticket {

   public Vector drawn = new Vector();

   public void clear() {
      this.drawn.removeAllElements();
   }
}
