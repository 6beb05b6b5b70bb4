import java.util.Vector;

/**
 * The core: its clock, the event channel, the scene, and what the display sinks were handed
 * (sent), where the console can read it.
 */
public class Core {

   public Clock clock = new Clock();
   public Canvas2 event = new Canvas2();
   public Scene scene = new Scene();
   public Vector sent = new Vector();
}
