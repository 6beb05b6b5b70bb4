import java.util.Vector;

/**
 * A panel: its content window and its items, spans reached by number.
 */
public class Panel extends Window {

   public Window content = new Window();
   public Vector items = new Vector();

   public Panel() {
      this.adopt(this.content);
   }
}
