import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Runs the game's scripts: the switcher keeps the script it runs. Its static members are the
 * script's steps, the event channel and its flags, the widgets, the board and the resources.
 */
public class ByteCodeSwitcher {

   /**
    * Step types by step, one row for kinds 0 and 1 and one for kinds 2 and 3.
    */
   static final byte[][] TABLES = {
      {29, 1, 0, 3, 27, 10, 6, 26, 4, 18, 17, 2, 12, 13, 5, 9, 25, 11, 15, 23},
      {29, 1, 0, 3, 27, 10, 6, 26, 4, 18, 17, 7, 12, 13, 11, 15, 5, 25, 9, 8}};

   public Script script;

   // The script and its steps.

   public static void initTables(Script script) {
      createBuffers(script);
      byte[] types = TABLES[script.kind / 2];

      for (int i = 0; i < types.length; ++i) {
         script.engines[i] = new Engine(types[i]);
      }

      setSlot(0, script);
   }

   public static void createBuffers(Script script) {
      script.engines = new Engine[20];
   }

   public static int sizeOf(Script script) {
      return script.engines.length;
   }

   public static void setActive(ByteCodeSwitcher source, Script script) {
      source.script = script;
   }

   /**
    * Starts step; a negative step keeps the current one and only clears done. Does nothing while
    * the script is held.
    */
   public static void setSlot(int step, Script script) {
      if (script.held) {
         return;
      }

      script.done = false;
      if (step >= 0) {
         start(step, script);
      }
   }

   /**
    * Starts step when the script runs, is not held and has that step. Returns whether it moved.
    */
   public static boolean setIndex(int step, Script script) {
      if (!Engine.isRunning(script) || script.held || step < 0 || step >= script.engines.length) {
         return false;
      }

      setSlot(step, script);
      return true;
   }

   /**
    * Starting a step records the clock's time and starts the deal, the bank load, the stage and
    * the step's engine over.
    */
   private static void start(int step, Script script) {
      script.index = step;
      Engine.stepStart = Engine.app.core.clock.time;
      Engine.dealt = false;
      Engine.bankStarted = false;
      Engine.stage = 1;
      Engine.remaining = Engine.frame.cellCount - 1;
      Engine engine = script.engines[step];
      engine.value = 2;
      engine.triggered = false;
   }

   /**
    * Soft slots 0 to 9 stand for steps 4 to 13.
    */
   public static int getSlot(int slot) {
      return slot + 4;
   }

   public static void holdScript(boolean held, Script script) {
      script.held = held;
   }

   /**
    * Types 5 and 23 wait for the player and never finish by themselves.
    */
   public static byte zeroIfType(Engine engine) {
      return (byte) (engine.type == 5 || engine.type == 23 ? 0 : 1);
   }

   /**
    * The step's last word: an unfinished one is marked inactive.
    */
   public static void applyAction(boolean unfinished, Engine engine) {
      if (unfinished) {
         engine.active = false;
      }
   }

   /**
    * Moves the piece to the destination of the selected path.
    */
   public static byte resolveStep(int phase, Engine engine) {
      Frame frame = Engine.frame;
      Span span = getFirst(frame);
      frame.current = Engine.elementAt(Engine.lengthOf(span) - 1, span);
      engine.phase = phase;
      return 1;
   }

   /**
    * The selection count starts over.
    */
   public static void resetStep(Engine engine) {
      Engine.frame.queueSize = 0;
   }

   /**
    * Hides a mark still shown.
    */
   public static byte nextResult() {
      Mark mark = Engine.slotOf(Engine.currentState()).entry.mark;
      if (mark.shown) {
         applyFlag(false, mark);
      }

      return 1;
   }

   // The event channel and its flags.

   public static Canvas2 getTopEvent() {
      return Engine.app.core.event;
   }

   public static boolean isEnabled(int n) {
      return (getTopEvent().flags >> n & 1) != 0;
   }

   public static void clearFlagBit(int n) {
      getTopEvent().flags &= ~(1 << n);
   }

   public static boolean isCode(int n, Canvas2 event) {
      return event.code == n;
   }

   /**
    * Moves the playing event on by ticks ms. It ends at 1000, or at 0 backwards, and its flag
    * clears; a looping one wraps.
    */
   public static void pulse(int ticks) {
      Canvas2 event = getTopEvent();
      if (!isEnabled(event.code)) {
         return;
      }

      event.position += (int) ((long) event.speed * ticks >> 16);
      if (event.position >= 1000 || event.position <= 0 && event.speed < 0) {
         if (event.loop) {
            event.position = Math.floorMod(event.position, 1000);
         } else {
            event.position = event.speed < 0 ? 0 : 1000;
            clearFlagBit(event.code);
         }
      }
   }

   public static void scheduleEvent(int code, int param, boolean now) {
      Engine.postEvent(code, param, getTopEvent());
   }

   public static void notifyStep(Engine engine) {
      Engine.signal(23);
   }

   // The widgets.

   /**
    * Moves window under parent, or out of its parent when parent is null.
    */
   public static void moveAll(Window parent, Window window) {
      if (window.parent != null) {
         window.parent.children.removeElement(window);
      }

      window.parent = parent;
      if (parent != null) {
         parent.children.addElement(window);
      }
   }

   public static Window childAt(int i, Window window) {
      return (Window) window.children.elementAt(i);
   }

   public static Window select(int i, Tile tile) {
      return childAt(i, tile);
   }

   public static boolean isShowing(Window window) {
      return window.shown;
   }

   /**
    * Sets shown on window and its children.
    */
   public static void applyFlag(boolean shown, Window window) {
      window.shown = shown;

      for (int i = 0; i < window.children.size(); ++i) {
         applyFlag(shown, childAt(i, window));
      }
   }

   /**
    * A unit on screen opens.
    */
   public static void updateIfPresent(boolean expanded, Unit unit) {
      if (unit.shown) {
         unit.open = true;
         unit.setExpanded(expanded);
      }
   }

   /**
    * The unit holds the question and its result is pending.
    */
   public static void setSpan(Track track, Unit unit) {
      unit.track = track;
      Engine.revealPending = true;
   }

   public static boolean isCommand(Unit unit) {
      return unit.track != null;
   }

   // The entry.

   public static void setAll(boolean shown, Entry entry) {
      applyFlag(shown, entry);
   }

   public static void setTitle(Span title, Mark mark) {
      mark.title = title;
   }

   /**
    * Makes the drawing op for the marker's style.
    */
   public static void createOp(Marker marker) {
      marker.op = marker.style;
   }

   public static void attach(Mark mark, Window window) {
      moveAll(mark, window);
   }

   /**
    * The text may take the mark's whole range, and no window on the mark runs past it.
    */
   public static void setRange(short width, short height, Mark mark) {
      mark.textBox = new short[] {0, 0, width, height};

      for (int i = 0; i < mark.children.size(); ++i) {
         Window window = childAt(i, mark);
         window.width = (short) Math.min(window.width, width);
         window.height = (short) Math.min(window.height, height);
      }
   }

   // What the display sinks are handed is kept on the core.

   static void keep(Object... handed) {
      for (int i = 0; i < handed.length; ++i) {
         Engine.app.core.sent.addElement(handed[i]);
      }
   }

   public static void emitHeader(Window window) {
      keep(window);
   }

   /**
    * The core has taken what it was handed.
    */
   public static void flushBuffer() {
      Engine.app.core.sent.removeAllElements();
   }

   public static void setPartial(int from, int to) {
      keep(from, to);
   }

   public static void flushTo(ByteCodeSwitcher switcher) {
      keep(switcher);
   }

   public static void emitState(ByteCodeSwitcher switcher) {
      keep(switcher);
   }

   public static void present(Slot slot, Core core) {
      core.sent.addElement(slot);
   }

   public static void setVars(short value, Frame frame, Label label, Path path) {
      keep(value, frame, label, path);
   }

   public static void setOwner(Cell cell, int index, Group group) {
      keep(cell, index, group);
   }

   public static void assignRow(Cell cell, Window row) {
      keep(cell, row);
   }

   // The board.

   public static boolean isCode23(Cell cell) {
      return cell.value == 23;
   }

   public static int getCode(Move move) {
      return move.code;
   }

   public static void clearFrameFlags(Frame frame) {
      frame.flags = 0;
   }

   public static boolean isFrameFlagged(Frame frame) {
      return frame.flags != 0;
   }

   public static boolean isFlag(int seat) {
      return (Engine.frame.flags >> seat & 1) != 0;
   }

   /**
    * A value listed as flagged on the frame.
    */
   public static boolean isFlagged(short value, Frame frame) {
      for (int i = 0; i < frame.flagged.length; ++i) {
         if (frame.flagged[i] == value) {
            return true;
         }
      }

      return false;
   }

   public static Span getFirst(Frame frame) {
      return frame.spans[0];
   }

   public static int playerIndex(Frame frame) {
      return frame.player;
   }

   public static int getFrameSlot(Frame frame) {
      return frame.players[frame.player].seat;
   }

   /**
    * The current player's points on cell: its value once the player has used it.
    */
   public static int getPoints(Frame frame, Cell cell) {
      return cell.used[frame.player] ? cell.value : 0;
   }

   /**
    * The walk of the roll is over once the piece has walked a cell for each point rolled.
    */
   public static boolean isSettled(Frame frame) {
      return Engine.stepIndexOf(frame) >= frame.cells[frame.current].choice;
   }

   public static Scene getScene() {
      return Engine.app.core.scene;
   }

   /**
    * The cell spins turns times through the values a cell may take over duration ms, then lands
    * on its value and is drawn. Returns true once landed.
    */
   public static boolean stepCell(Cell cell, int i, int time, int turns, int duration, Surface surface) {
      if (time < duration) {
         int code = getCode(Engine.frame.move);
         if (time > 0) {
            cell.shown = (short) ((cell.value + (long) turns * code * time / duration) % code);
         }

         return false;
      }

      if (!surface.drawn.contains(cell)) {
         surface.drawn.addElement(cell);
      }

      return true;
   }

   /**
    * The cell takes the value to; its offset is its place among the cells of span.
    */
   public static void renderInterpolated(short from, short to, Span span, Cell cell) {
      cell.value = to;
      cell.offset = (short) Engine.lengthOf(span);
   }

   /**
    * The cursor goes to the last cell of path, or nowhere when it is empty.
    */
   public static void copyBuffer(Path path) {
      Engine.cursor = path.length > 0 ? Engine.elementAt(path.length - 1, path) : -1;
   }

   public static Cell getCursorCell() {
      return Engine.cursor < 0 ? null : Engine.frame.cells[Engine.cursor];
   }

   /**
    * A cursor cell on the board.
    */
   public static boolean checkRange(Frame frame, int slot, Cell cell) {
      return cell != null && slot >= 0 && slot < frame.cellCount;
   }

   // Spans.

   /**
    * Inserts the elements of from into to at at.
    */
   public static void copyVec(Span to, int at, Span from) {
      short[] data = new short[Math.max(to.data.length, to.length + from.length)];
      System.arraycopy(to.data, 0, data, 0, at);
      System.arraycopy(from.data, 0, data, at, from.length);
      System.arraycopy(to.data, at, data, at + from.length, to.length - at);
      to.data = data;
      to.length += from.length;
   }

   // Resources and banks.

   /**
    * The resource numbered id on the class path, its lines not starting with # as entries, or
    * null when there is none.
    */
   public static Handler loadHandler(int id) {
      InputStream in = ByteCodeSwitcher.class.getResourceAsStream("/res/" + id);
      if (in == null) {
         return null;
      }

      Vector entries = new Vector();
      try (in) {
         for (String line : new String(in.readAllBytes(), "UTF-8").split("\n")) {
            if (!line.startsWith("#")) {
               entries.addElement(line.getBytes("UTF-8"));
            }
         }
      } catch (IOException e) {
         return null;
      }

      return new Handler((byte[][]) entries.toArray(new byte[0][]));
   }

   /**
    * A buy URI is a second, non-empty entry.
    */
   public static boolean hasBuyUri(Handler handler) {
      return handler.data.length > 1 && handler.data[1].length > 0;
   }

   public static byte[] entryAt(int i, byte[][] data) {
      return data[i];
   }

   public static Object itemAt(int n, Panel panel) {
      return n < panel.items.size() ? panel.items.elementAt(n) : new Span(0);
   }

   /**
    * The bank takes the handler of its kind's group.
    */
   public static void layoutGroup(int group, Bank bank) {
      bank.handler = loadHandler(8192 * (bank.kind + 1) + group);
   }

   public static int getCache(Bank bank) {
      return bank.handler.data[0].length;
   }

   public static boolean getSlotBank(int i, Bank[] banks) {
      return banks[i].handler != null;
   }

   /**
    * Reads one span from pos: numbers separated by spaces and ended by ';'. Returns where the
    * next one begins.
    */
   public static int readBytes(byte[] data, int pos, Span span, Bank bank) {
      span.length = 0;
      int number = -1;

      for (; pos < data.length && data[pos] != ';'; ++pos) {
         if (data[pos] >= '0' && data[pos] <= '9') {
            number = (number < 0 ? 0 : number * 10) + data[pos] - '0';
         } else if (number >= 0) {
            span.add((short) number);
            number = -1;
         }
      }

      if (number >= 0) {
         span.add((short) number);
      }

      return Math.min(pos + 1, data.length);
   }
}
