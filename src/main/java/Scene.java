/**
 * The scene records the step shown.
 */
public class Scene {

   public int step;
}
