/*
 * Checks how prepare loads the next round's handler and the bank's handler. It also checks how
 * step 7 reads a question from the bank into the frame's Track, shuffles it and shows it on the
 * card, moving through the bank's groups. entry reads a handler's first entry as text.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class QuestionsTest {

   /**
    * Decodes with the platform's default charset.
    */
   static String entry(Handler handler) {
      return new String(handler.data[0]);
   }

   @Test
   public void prepareLoadsTheNextRoundsHandlerAndTheBank() {
      GameState state = Main.open(2, 0);
      // Round 1 has no handler, so the state stays prepared with status 5 and cannot proceed.
      assertEquals("213018", entry(state.handler));
      assertTrue(state.canProceed());
      state = Main.open(2, 1);
      assertNull(state.handler);
      assertFalse(state.canProceed());
      assertEquals(5, state.status);
      assertEquals(5, Main.open(1, 0).status); // neither a command nor a ready frame

      state = Main.open(0, 0);
      Track track = Engine.frame.track;
      Bank bank = Engine.banks[0];
      Handler first = bank.handler;
      // While the track is armed and loaded and its group is unchanged, prepare keeps the bank's
      // handler; group 1 drops the old handler's data, loads another and records 0 as the previous
      // group.
      track.armed = true;
      track.loaded = true;
      state.prepare();
      assertSame(first, bank.handler);
      track.group = 1;
      state.prepare();
      assertEquals(0, bank.previousGroup);
      assertNull(first.data);
      assertTrue(entry(bank.handler).startsWith("8193"));
      state.prepare();
      assertEquals(1, bank.previousGroup);
      assertTrue(state.canProceed());
      track.group = 2; // no such group
      state.prepare();
      assertFalse(state.canProceed());
   }

   @Test
   public void aQuestionIsReadShuffledAndShown() {
      GameState state = Main.open(0, 0);
      Track track = Engine.frame.track;
      Bank bank = Engine.banks[0];
      Unit unit = state.slot.unit;
      ByteCodeSwitcher.setIndex(7, state.script);
      Play.tick(state, 0, 1);
      assertEquals(28, bank.position);
      assertSame(track, unit.track);
      assertTrue(Engine.revealPending);
      // Every span starts with 8192; its second element is order plus 1 for the first three spans
      // and 4 for the last, and the span at choice carries 1.
      for (int i = 0; i < 4; ++i) {
         assertEquals(8192, track.spans[i].data[0]);
         assertEquals(i < 3 ? track.order[i] + 1 : 4, track.spans[i].data[1]);
      }
      assertEquals(1, track.spans[track.choice].data[1]);
      // The second tick shows the card and holds step 7; the third moves to step 8.
      Play.tick(state, 0, 1);
      assertTrue(unit.shown);
      assertEquals(7, state.script.index);
      Play.tick(state, 0, 1);
      assertEquals(8, state.script.index);

      // the bank moves to its next group when its data runs out, and wraps
      track.needsLoad = true;
      ByteCodeSwitcher.setIndex(7, state.script);
      Play.tick(state, 0, 1);
      assertEquals(1, bank.group);
      assertEquals(0, bank.position);
      track.needsLoad = true;
      ByteCodeSwitcher.setIndex(7, state.script);
      Play.tick(state, 0, 1);
      assertEquals(8193, track.spans[0].data[0]);
      assertEquals(0, bank.group);
      assertTrue(entry(bank.handler).startsWith("8192"));
   }

   @Test
   public void onAReadyFrameTheCardShows1250() {
      // On a ready frame the card stays for 1250 after the two ticks that read and show it.
      GameState state = Main.open(2, 0);
      ByteCodeSwitcher.setIndex(7, state.script);
      Play.tick(state, 0, 2);
      Play.tick(state, 1249, 1);
      assertEquals(7, state.script.index);
      Play.tick(state, 1, 1);
      assertEquals(8, state.script.index);
   }

   @Test
   public void theCardOpensAndItsResultIsRevealedOnce() {
      GameState state = Main.open(0, 0);
      Unit unit = state.slot.unit;
      // Mode 2 holds step 8 and keeps event 6 off until Engine.signal(7); back in mode 1, the card
      // opens at step 9 and its front is detached.
      Engine.frame.mode = 2;
      ByteCodeSwitcher.setIndex(7, state.script);
      Play.tick(state, 0, 3);
      assertEquals(8, state.script.index);
      Play.tick(state, 100, 2);
      assertFalse(ByteCodeSwitcher.isEnabled(6));
      Engine.signal(7);
      Play.tick(state, 0, 1);
      assertTrue(Engine.isEventRunning(6, ByteCodeSwitcher.getTopEvent()));
      Engine.frame.mode = 1;
      Play.tick(state, 0, 1);
      assertTrue(unit.open);
      assertEquals(9, state.script.index);
      assertNull(unit.front.parent);

      // Step 4 expands the card once: afterwards revealPending is clear and engine 4 finished, so
      // a later tick leaves it folded.
      ByteCodeSwitcher.setIndex(4, state.script);
      Engine.frame.track.choice = 2;
      Play.tick(state, 0, 1);
      assertTrue(unit.expanded);
      assertEquals(2, Engine.frame.track.cursor);
      assertFalse(Engine.revealPending);
      assertTrue(state.script.engines[4].finished);
      unit.expanded = false;
      Play.tick(state, 0, 1);
      assertFalse(unit.expanded);
   }
}
