/**
 * The application and its core.
 */
public class App {

   public Core core = new Core();
}
