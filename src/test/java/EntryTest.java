/*
 * Checks the entry mark opened by slot 9: its text, size and window position for given padding and
 * insets. It also checks how event 17 counts a player's letter on a cell, and how steps wait on
 * the mark.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class EntryTest {

   /**
    * Sets the mark's padding and its top and bottom insets, presses slot 9 through Main.command,
    * which also prints describe, and ticks once.
    */
   static GameState atStep13(int padding, int top, int bottom) {
      GameState state = Main.open(0, 0);
      Mark mark = state.slot.entry.mark;
      mark.padding = (short) padding;
      mark.insets[2] = (short) top;
      mark.insets[3] = (short) bottom;
      Main.command(state, new String[] {"slot", "9"});
      Play.tick(state, 0, 1);
      return state;
   }

   @Test
   public void theEntryOpensWithTheJokerCount() {
      GameState state = atStep13(0, 0, 0);
      Entry entry = state.slot.entry;
      Mark mark = entry.mark;
      assertTrue(mark.shown);
      assertEquals(22, entry.phase);
      // The text is the digit of frame.total 3, character 51, in marker style 1, and the mark is
      // 240 wide, the screen's width.
      assertEquals("[51]", java.util.Arrays.toString(java.util.Arrays.copyOf(mark.text.data, mark.text.length)));
      assertEquals(1, mark.marker.style);
      assertEquals(240, mark.width);
      assertEquals(96, mark.height);
      Window window = ByteCodeSwitcher.childAt(0, mark);
      assertEquals(148, window.x);
      assertEquals(40, window.y);

      // With a total of 0 and the mark's flag cleared, the next tick empties the text.
      Engine.frame.total = 0;
      ByteCodeSwitcher.applyFlag(false, mark);
      Play.tick(state, 0, 1);
      assertEquals(0, mark.text.length);
   }

   @Test
   public void theMarkGrowsToFitItsWindow() {
      Mark mark = atStep13(90, 4, 6).slot.entry.mark;
      assertEquals(116, mark.height);
      assertEquals(95, ByteCodeSwitcher.childAt(0, mark).y);
      assertEquals(94, mark.textBox[1]);

      // a negative padding counts as zero
      mark = atStep13(-5, 40, 50).slot.entry.mark;
      assertEquals(106, mark.height);
      assertEquals(45, ByteCodeSwitcher.childAt(0, mark).y);
   }

   @Test
   public void aPlayersLetterIsCountedOnceOnACell() {
      GameState state = atStep13(0, 0, 0);
      Cell cell = Engine.frame.cells[0];
      // After 2030 the uses left drop from 2 to 1 only once 1000 has passed, and 2031 on the same
      // cell takes no more.
      state.onEvent(17, 2030);
      Play.tick(state, 999, 1);
      assertEquals(2, cell.left);
      Play.tick(state, 1, 1);
      assertEquals(1, cell.left);
      assertTrue(cell.used[0]);
      state.onEvent(17, 2031);
      Play.tick(state, 1000, 1);
      assertEquals(1, cell.left);
      assertTrue(Engine.app.core.sent.contains(state.slot.timer));
   }

   @Test
   public void stepsWaitOnTheMark() {
      GameState state = atStep13(0, 0, 0);
      Mark mark = state.slot.entry.mark;
      // Step 18 holds through 4999, then at 5000 goes to step 4 and hides the mark.
      ByteCodeSwitcher.setIndex(18, state.script);
      Play.tick(state, 4999, 1);
      assertEquals(18, state.script.index);
      Play.tick(state, 1, 1);
      assertEquals(4, state.script.index);
      assertFalse(mark.shown);

      // on a ready frame step 14 hides the entry after 2200, unless its phase is 8 to 18
      state = atStep13(0, 0, 0);
      Engine.frame.kind = 2;
      ByteCodeSwitcher.setIndex(17, state.script);
      Play.tick(state, 2199, 1);
      assertEquals(17, state.script.index);
      state.slot.entry.phase = 8;
      Play.tick(state, 1, 1);
      assertEquals(17, state.script.index);
      state.slot.entry.phase = 22;
      Play.tick(state, 1, 1);
      assertFalse(state.slot.entry.mark.shown);
      assertEquals(4, state.script.index); // step 18 finished at once: the mark is hidden
   }
}
