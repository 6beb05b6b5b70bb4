/**
 * The game: the state on screen and the switcher that runs its scripts.
 */
public class Game {

   public Stroke activeState;
   public ByteCodeSwitcher switcher = new ByteCodeSwitcher();
}
