/**
 * A pair of windows.
 */
public class Rig {

   public Window first = new Window();
   public Window second = new Window();
}
