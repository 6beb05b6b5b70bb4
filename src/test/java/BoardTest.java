/*
 * Plays the board on screens from Main.open, moving time with Play.tick and touching with
 * Play.hit. It then checks Engine.frame's cells, paths and current cell, Engine's cursor, offsets,
 * stage and ended flag, and the script's step. Touch points map to cells through Label.hitTest:
 * with origin 0,0, boxes of 40 and six columns, (140, 20) is cell 3 and (20, 20) is cell 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BoardTest {

   @Test
   public void cellsAreDealtInOneByOne() {
      GameState state = Main.open(0, 0);
      Frame frame = Engine.frame;
      StringBuilder joins = new StringBuilder();

      // Ticks by 50 while step 0 runs, noting the clock each time Engine.remaining differs from
      // the last value seen, starting from 4.
      for (int remaining = 4; state.script.index == 0; ) {
         assertFalse(state.slot.timer.running);
         Play.tick(state, 50, 1);
         if (state.script.index == 0 && Engine.remaining != remaining) {
            remaining = Engine.remaining;
            joins.append(Engine.app.core.clock.time + " ");
         }
      }

      // Cells join from 700 every 150, and step 0 ends at 1600 with every cell showing its value
      // and the timer running.
      assertEquals("700 850 1000 1150 ", joins.toString());
      assertEquals(1600, Engine.app.core.clock.time);
      for (int i = 0; i < frame.cellCount; ++i) {
         assertEquals(frame.cells[i].value, frame.cells[i].shown);
      }
      assertTrue(state.slot.timer.running);
   }

   @Test
   public void aRollIsPlayedOutAndATouchMovesThePiece() {
      GameState state = Main.open(0, 0);
      Play.tick(state, 50, 40);
      Frame frame = Engine.frame;
      // Event 16 with 7 leaves the roll at 0, while 3 sets it.
      state.onEvent(16, 7);
      assertEquals(0, frame.cells[0].choice);
      state.onEvent(16, 3);
      assertEquals(3, frame.cells[0].choice);
      Play.hit(state, 140, 20); // ignored at stage 1
      assertEquals(0, frame.current);
      // The next tick lays out the path from cell 0 for a roll of 3.
      Play.tick(state, 0, 1);
      assertEquals("[0, 1, 2, 3]", java.util.Arrays.toString(java.util.Arrays.copyOf(frame.spans[0].data, frame.spans[0].length)));
      Play.hit(state, 140, 20);
      assertEquals(3, frame.current);
      assertTrue(state.script.done);

      // a touch on another path's destination selects it; a second one moves there
      ByteCodeSwitcher.setIndex(4, state.script);
      // Step 4 with the piece on cell 2 and a roll of 2 gives two paths.
      frame.current = 2;
      frame.cells[2].choice = 2;
      Play.tick(state, 0, 1);
      assertEquals(2, frame.spanCount);
      Play.hit(state, 20, 20);
      assertFalse(state.script.done);
      assertEquals(0, frame.queueSize);
      assertEquals(0, frame.spans[0].data[2]);
      Play.hit(state, 20, 20);
      assertEquals(0, frame.current);

      // a touch off the paths moves the view and puts the cursor under it
      Label label = (Label) ByteCodeSwitcher.select(0, state.slot.tile);
      // With origin (10, 20), the point (60, 30) is x 50 and y 10 from it, so cell 1 in row 0;
      // (300, 30) is x 290, past the 240 of six boxes, so -1.
      label.originX = 10;
      label.originY = 20;
      Play.hit(state, 60, 30);
      assertEquals(-50, Engine.offsetX);
      assertEquals(-103, Engine.offsetY);
      assertEquals(1, Engine.cursor);
      Play.hit(state, 300, 30);
      assertEquals(-1, Engine.cursor);

      // Index 2 << 4 names the third message, the first touch at (20, 20); the release there is
      // refused.
      Engine.messages.addElement(new byte[] {0, 20, 0, 20});
      assertFalse(state.handleAction(null, -118, 2 << 4));
   }

   @Test
   public void touchesAreIgnoredOnACode23CellAndOnceTheGameHasEnded() {
      GameState state = Main.open(0, 0);
      Play.tick(state, 50, 40);
      Frame frame = Engine.frame;
      // Cell 4 holds value 23; a touch while on it leaves the offset alone.
      frame.current = 4;
      Play.hit(state, 140, 20);
      assertEquals(0, Engine.offsetX);

      frame.current = 0;
      Engine.ended = true;
      Play.hit(state, 140, 20);
      assertEquals(0, Engine.offsetX);

      // on a code 23 cell with no use left the game ends after 1000
      Engine.ended = false;
      frame.current = 4;
      frame.cells[4].left = 0;
      Play.tick(state, 1001, 1);
      assertTrue(Engine.ended);
   }

   @Test
   public void event17SetsACellValue() {
      GameState state = Main.open(0, 0);
      Cell[] cells = Engine.frame.cells;
      // 2045 puts 45 on cell 1, and while event 17 runs the next three events change nothing.
      state.onEvent(17, 2045);
      assertEquals(45, cells[1].value);
      assertEquals(45, cells[1].shown);
      assertTrue(Engine.isEventRunning(17, ByteCodeSwitcher.getTopEvent()));
      state.onEvent(17, 44);
      state.onEvent(17, 2060);
      state.onEvent(17, 1030);
      assertEquals(45, cells[1].value);
      assertEquals(11, cells[0].value);

      // At step 4 with stage 3, 1030 puts 30 on cell 0 and sets the stage back to 1.
      ByteCodeSwitcher.setIndex(4, state.script);
      Engine.stage = 3;
      state.onEvent(17, 1030);
      assertEquals(30, cells[0].value);
      assertEquals(1, Engine.stage);
   }

   @Test
   public void theWalkAndTheScene() {
      // On a ready frame at step 3, 600 brings the scene to step 1 with event 13 running, and 400
      // more reach step 7.
      GameState state = Main.open(2, 0);
      ByteCodeSwitcher.setIndex(3, state.script);
      Engine.frame.cells[0].choice = 2;
      Play.tick(state, 600, 1);
      assertEquals(3, state.script.index);
      assertEquals(1, Engine.app.core.scene.step);
      assertTrue(Engine.isEventRunning(13, ByteCodeSwitcher.getTopEvent()));
      Play.tick(state, 400, 1);
      assertEquals(7, state.script.index);
      assertFalse(state.script.engines[3].active);
   }

   @Test
   public void aDealtCellJumpsToTheCursorUnlessTheEntryIsBusy() {
      GameState state = Main.open(2, 0);
      Frame frame = Engine.frame;
      frame.players[0].seat = 1;
      frame.current = 1;
      // With the entry busy, the tile's Deck is sent to the core but the piece stays on cell 1;
      // once it is free, the piece jumps to cursor 3, the cursor clears and the entry phase
      // becomes 8.
      ByteCodeSwitcher.applyFlag(true, state.slot.unit);
      ByteCodeSwitcher.setIndex(5, state.script);
      Engine.cursor = 3;
      state.slot.entry.busy = true;
      Play.tick(state, 100, 15);
      assertTrue(Engine.app.core.sent.contains(ByteCodeSwitcher.select(1, state.slot.tile)));
      assertEquals(1, frame.current);
      assertEquals(5, state.script.index);

      state.slot.entry.busy = false;
      Play.tick(state, 100, 1);
      assertEquals(3, frame.current);
      assertEquals(-1, Engine.cursor);
      assertEquals(8, state.slot.entry.phase);

      // with no cursor a late pass finishes; a category 2 cell hides a unit holding no question
      frame.current = 1;
      Play.tick(state, 100, 1);
      assertEquals(10, state.script.index);
      assertFalse(state.slot.unit.shown);
   }
}
