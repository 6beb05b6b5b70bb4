/**
 * Opens a screen as Main does, and moves it on.
 */
final class Play {

   static void tick(GameState state, int ms, int times) {
      for (int i = 0; i < times; ++i) {
         state.runStateMachine(ms, 0);
      }
   }

   /**
    * Finishes step and returns the step the script goes on to.
    */
   static int after(GameState state, int step) {
      ByteCodeSwitcher.setIndex(step, state.script);
      state.script.done = true;
      state.runStateMachine(0, 0);
      return state.script.index;
   }

   static void hit(GameState state, int x, int y) {
      Main.command(state, new String[] {"hit", "" + x, "" + y});
   }
}
