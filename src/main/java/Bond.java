/**
 * An optional panel anchored to a window.
 */
public class Bond extends Window {

   public Panel panel;
   public Window anchor;
}
