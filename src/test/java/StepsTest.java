/*
 * Tests a stepped script that advances through Play.tick, Play.after, key handling, events and
 * text commands, checking the step index and the fields of Engine.frame after each call. Each test
 * opens a state with Main.open, often places the script on a step with ByteCodeSwitcher.setIndex,
 * then applies ticks, signals or events. Engine's static fields carry state between calls, so each
 * assertion depends on the calls made before it in the same test.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StepsTest {

   @Test
   public void stepsFinishAsTicksPass() {
      GameState state = Main.open(0, 0);
      Play.tick(state, 50, 40);
      assertEquals(4, state.script.index);

      // type 6 waits 1375
      ByteCodeSwitcher.setIndex(6, state.script);
      // After exactly 1375 the index has not moved; the extra unit on the next tick moves it on,
      // so the wait ends only once 1375 has been passed.
      Play.tick(state, 1375, 1);
      assertEquals(6, state.script.index);
      Play.tick(state, 1, 1);
      assertEquals(7, state.script.index);

      // type 17 finishes on its third pass, and the round ends
      ByteCodeSwitcher.setIndex(10, state.script);
      Play.tick(state, 0, 2);
      assertEquals(10, state.script.index);
      Play.tick(state, 0, 1);
      // Finishing the last step sends the index back to 0, sets the round counter to 1 and leaves
      // the track armed.
      assertEquals(0, state.script.index);
      assertEquals(1, Engine.frame.round);
      assertTrue(Engine.frame.track.armed);
   }

   @Test
   public void stepsWaitOnFlagsAndEvents() {
      GameState state = Main.open(0, 0);
      ByteCodeSwitcher.setIndex(2, state.script);
      Engine.signal(11);
      // With signal 11 raised, 999 units leave the step waiting and one more unit moves it, so
      // this wait needs 1000.
      Play.tick(state, 999, 1);
      assertEquals(2, state.script.index);
      Play.tick(state, 1, 1);
      assertNotEquals(2, state.script.index);

      ByteCodeSwitcher.setIndex(9, state.script);
      Engine.signal(7);
      // This step also waits 1000 after signal 7 before moving on to 10.
      Play.tick(state, 999, 1);
      assertEquals(9, state.script.index);
      Play.tick(state, 1, 1);
      assertEquals(10, state.script.index);

      // type 9 waits for event 23, then plays 22 backwards; type 25 ends on 22
      ByteCodeSwitcher.setIndex(15, state.script);
      Play.tick(state, 100, 1);
      assertEquals(15, state.script.index);
      Engine.signal(23);
      Play.tick(state, 0, 1);
      assertEquals(4, state.script.index);

      // on event 22 a cursor on the board is jumped to without finishing
      ByteCodeSwitcher.setIndex(16, state.script);
      Engine.cursor = 2;
      Engine.signal(22);
      Play.tick(state, 0, 1);
      assertEquals(16, state.script.index);
      // The cursor value becomes frame.current and the cursor is reset to -1.
      assertEquals(2, Engine.frame.current);
      assertEquals(-1, Engine.cursor);
   }

   @Test
   public void commandTableBranches() {
      GameState state = Main.open(0, 0);
      Play.tick(state, 50, 40); // the cells are dealt: the branches read their shown values
      Frame frame = Engine.frame;
      frame.kind = 2; // type 11 waits then, so each branch stays where it lands
      // Play.after returns the step that follows the given one; each assertion pairs a step with
      // the branch picked by the frame's current values.
      assertEquals(17, Play.after(state, 3));
      assertEquals(7, Play.after(state, 5));
      assertEquals(13, Play.after(state, 14));
      // Once frame.flagged holds 11, steps 5 and 14 each branch one lower than before.
      frame.flagged = new short[] {11};
      assertEquals(6, Play.after(state, 5));
      assertEquals(12, Play.after(state, 14));
      frame.current = 1; // category 2
      assertEquals(17, Play.after(state, 5));
      assertEquals(15, Play.after(state, 14));
      frame.current = 4; // code 23
      assertEquals(15, Play.after(state, 3));
      assertEquals(14, Play.after(state, 5));

      assertEquals(10, Play.after(state, 9));
      frame.players = new Player[] {new Player(), new Player()};
      // With two players, step 9 moves on to player 1 and returns to 4; from the last player it
      // wraps to player 0 and returns 10.
      assertEquals(4, Play.after(state, 9));
      assertEquals(1, frame.player);
      assertEquals(10, Play.after(state, 9));
      assertEquals(0, frame.player);
      Engine.ended = true;
      // Engine.ended sends step 10 to 11.
      assertEquals(11, Play.after(state, 10));
   }

   @Test
   public void readyTableBranches() {
      GameState state = Main.open(2, 0);
      Play.tick(state, 50, 40);
      Frame frame = Engine.frame;
      Player player = frame.players[0];
      // Main.open with 2 gives the frame players, so the ready branches read players[0].
      assertEquals(7, Play.after(state, 3));
      assertEquals(17, Play.after(state, 16));
      player.seat = 6;
      // For step 17, the seat and the applied mark flag each change the branch; frame.flagged
      // holding 11 then gives 6.
      assertEquals(14, Play.after(state, 17));
      player.seat = 9;
      ByteCodeSwitcher.applyFlag(true, state.slot.entry.mark);
      assertEquals(15, Play.after(state, 17));
      frame.flagged = new short[] {11};
      assertEquals(6, Play.after(state, 17));

      // A remote player swaps the results of steps 3 and 16, and step 17 then picks 13, 12 or 4
      // for seats 4, 3 and 6.
      player.remote = true;
      assertEquals(16, Play.after(state, 3));
      assertEquals(7, Play.after(state, 16));
      player.seat = 4;
      assertEquals(13, Play.after(state, 17));
      player.seat = 3;
      assertEquals(12, Play.after(state, 17));
      player.seat = 6;
      assertEquals(4, Play.after(state, 17));
   }

   @Test
   public void autoPlayFastForwardsUnfinishedSteps() {
      GameState state = Main.open(0, 0);
      ByteCodeSwitcher.setIndex(6, state.script);
      state.onEvent(20, 0);
      // Event 20 with 0 does not start auto-play; with 3 it does.
      assertFalse(Engine.frame.autoPlay);
      state.onEvent(20, 3);
      assertTrue(Engine.frame.autoPlay);
      Play.tick(state, 0, 1);
      // Auto-play sets the clock to 4000 and clears itself on that tick, but the step only moves
      // on at the next tick.
      assertEquals(4000, Engine.app.core.clock.time);
      assertFalse(Engine.frame.autoPlay);
      assertEquals(6, state.script.index);
      Play.tick(state, 0, 1);
      assertEquals(7, state.script.index);

      // a type 18 step auto-plays only in mode 1
      Engine.frame.mode = 2;
      ByteCodeSwitcher.setIndex(9, state.script);
      Engine.signal(6);
      state.onEvent(20, 3);
      Play.tick(state, 0, 1);
      assertEquals(4000, Engine.app.core.clock.time);
   }

   @Test
   public void keysMoveTheScript() {
      GameState state = Main.open(0, 0);
      int[][] keys = {{-19, 4}, {-96, 5}, {-95, 4}, {-97, 6}, {-98, 7}, {-99, 8}, {42, 9}};
      // Each pair holds a key code and the index it should leave the script at; every key is
      // reported as handled.
      for (int[] key : keys) {
         assertTrue(state.handleKey(key[0]));
         assertEquals(key[1], state.script.index);
      }
      assertTrue(Engine.app.core.sent.contains(state.slot));

      ByteCodeSwitcher.holdScript(true, state.script);
      // While the script is held, a key is not handled and the index stays at 9; a null script
      // also makes handleKey return false.
      assertFalse(state.handleKey(-95));
      assertEquals(9, state.script.index);
      state.script = null;
      assertFalse(state.handleKey(42));
   }

   @Test
   public void eventsAndSoftSlotsMoveTheScript() {
      GameState state = Main.open(0, 0);
      state.onEvent(14, 0);
      // Event 14 marks the frame resumed and moves the script to 10.
      assertTrue(Engine.frame.resumed);
      assertEquals(10, state.script.index);

      state.onEvent(18, 0);
      assertEquals(10, state.script.index);
      // Each row is an event, a track choice and the index that event should reach from step 8.
      int[][] choices = {{18, 0, 6}, {18, 1, 7}, {18, 2, 8}, {19, 0, 7}, {19, 2, 6}};
      for (int[] choice : choices) {
         ByteCodeSwitcher.setIndex(8, state.script);
         Engine.frame.track.choice = choice[1];
         state.onEvent(choice[0], 0);
         assertEquals(choice[2], state.script.index);
      }

      Engine.signal(6);
      state.onEvent(21, 400);
      // The second argument of event 21 becomes the position of the top event.
      assertEquals(400, ByteCodeSwitcher.getTopEvent().position);

      // The slot command returns true and moves the script to 7.
      assertTrue(Main.command(state, new String[] {"slot", "3"}));
      assertEquals(7, state.script.index);
      assertFalse(state.handleAction(null, -117, 1)); // no message is read for it
      assertFalse(state.clearFlag(0));
   }
}
