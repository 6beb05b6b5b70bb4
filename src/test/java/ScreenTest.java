/*
 * Checks that Main.open starts the script of the frame's kind and joins the slot to the clock. It
 * also checks that back is refused and that quit frees the script, painter, handler and each
 * widget of the slot.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ScreenTest {

   @Test
   public void opensWithTheScriptOfItsFrame() {
      GameState state = Main.open(0, 0);
      assertEquals(6, state.status);
      assertEquals(0, state.script.kind);
      assertEquals(0, state.script.index);
      assertEquals(27, state.script.engines[4].type);
      // Engine types differ by kind: engine 11 is type 2 on a command frame and type 7 on a ready
      // one.
      assertEquals(2, state.script.engines[11].type);
      assertSame(state.script, Engine.frame.source.script);
      assertTrue(Engine.app.core.clock.attached.contains(state.slot));

      state = Main.open(2, 0);
      assertEquals(2, state.script.kind);
      assertEquals(7, state.script.engines[11].type);
      assertEquals(8, state.script.engines[19].type);
   }

   @Test
   public void refusesToBeLeft() {
      GameState state = Main.open(0, 0);
      // command returns true and leaves the state active with its script.
      assertTrue(Main.command(state, new String[] {"back"}));
      assertSame(state, Engine.game.activeState);
      assertNotNull(state.script);
   }

   @Test
   public void closesAndLetsEveryWidgetGo() {
      GameState state = Main.open(2, 0);
      Handler handler = state.handler;
      Slot slot = state.slot;
      Unit unit = slot.unit;
      // The widgets are gathered before quit, since closing nulls the slot's fields.
      Window[] widgets = {slot.tile, slot.unit, slot.entry, slot.timer, slot.rig.first, unit.front, unit.footer, unit.limbs[2], unit.limbs[2].joint, slot.entry.mark,
            ByteCodeSwitcher.select(0, slot.tile), ByteCodeSwitcher.select(1, slot.tile)};
      // The timer runs so the test sees the close stop it.
      slot.timer.setRunning(true);
      assertFalse(Main.command(state, new String[] {"quit"}));

      assertNull(state.script);
      assertNull(state.painter);
      assertNull(state.handler);
      assertNull(handler.data);
      assertNull(state.slot);
      for (Window widget : widgets) {
         assertNull(widget.parent);
      }
      assertTrue(slot.children.isEmpty());
      assertNull(slot.tile);
      assertNull(slot.unit);
      assertNull(slot.timer);
      assertFalse(((Timer) widgets[3]).running);
      // Neither the slot nor the card's hand stays on the clock.
      assertFalse(Engine.app.core.clock.attached.contains(slot));
      assertFalse(Engine.app.core.clock.attached.contains(unit.hand));
      assertNull(Engine.game.activeState);
      assertEquals(0, state.status);
   }
}
