import java.util.Vector;

/**
 * The event channel: the code playing now, its position (0 to 1000), its speed (16.16 per ms,
 * negative plays backwards) and whether it loops; flags, one bit for each event code playing; and
 * the queue of (event, param) posted for the active state.
 */
public class Canvas2 {

   public int code;
   public int position;
   public int speed;
   public boolean loop;
   public int flags;
   public Vector queue = new Vector();
}
