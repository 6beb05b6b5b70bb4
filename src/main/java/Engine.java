import java.util.Random;
import java.util.Vector;

/**
 * An instance is a step of a script: its type decides when it finishes. The static members are
 * the game: the app, the frame in play, the step's clock and stage, the cursor, the touch
 * messages, the question banks and the card.
 */
public class Engine {

   public static App app;
   public static Game game;
   public static Frame frame;
   public static Window focus;
   public static Bank[] banks;
   public static int[] groupSizes;
   public static Vector messages = new Vector();
   public static int pendingKey;
   public static int stepStart;
   public static boolean dealt;
   public static boolean bankStarted;
   public static boolean ended;
   public static boolean revealPending;
   public static int stage;
   public static int remaining;
   public static int deadline = 5000;
   public static int cursor = -1;
   public static short offsetX;
   public static short offsetY;
   static Random random = new Random();

   public int type;
   public int value;
   public int phase;
   public boolean triggered;
   public boolean active = true;
   public boolean finished;

   public Engine(int type) {
      this.type = type;
   }

   // The script and its steps.

   public static boolean isRunning(Script script) {
      return script != null && script.engines != null && script.index >= 0;
   }

   public static Engine engineOf(Script script) {
      return script.engines[script.index];
   }

   /**
    * The time since the step started.
    */
   public static int elapsed() {
      return app.core.clock.time - stepStart;
   }

   /**
    * The turn passes to the next player: 10 after the last player, else 4.
    */
   public static int branchFrom(Script script) {
      frame.player = (frame.player + 1) % frame.players.length;
      return frame.player == 0 ? 10 : 4;
   }

   /**
    * The round ends and the track is armed, so the next prepare refreshes the bank: 11 when the
    * game has ended, else 0.
    */
   public static int branchAfterRound(Script script) {
      ++frame.round;
      frame.track.armed = true;
      return ended ? 11 : 0;
   }

   /**
    * The game has ended when the current cell has no use left.
    */
   public static byte evaluate(Engine engine) {
      ended = frame.cells[frame.current].left <= 0;
      return (byte) (ended ? 1 : 0);
   }

   public static void setPhase(int phase, Engine engine) {
      slotOf(currentState()).entry.phase = phase;
   }

   public static void setStepActive(boolean active, Engine engine) {
      engine.active = active;
   }

   public static void finishStep(Engine engine) {
      engine.finished = true;
   }

   // The event channel.

   /**
    * Stops what plays and plays code from position from.
    */
   public static void playEvent(int code, int speed, int from, boolean loop, Canvas2 event) {
      ByteCodeSwitcher.clearFlagBit(event.code);
      event.flags |= 1 << code;
      event.code = code;
      event.speed = speed;
      event.position = from;
      event.loop = loop;
   }

   public static boolean isEventRunning(int n, Canvas2 event) {
      return ByteCodeSwitcher.isCode(n, event) && ByteCodeSwitcher.isEnabled(n);
   }

   public static void startStep(int n, Engine engine) {
      signal(n);
   }

   public static void signal(int n) {
      playEvent(n, 65536, 0, false, ByteCodeSwitcher.getTopEvent());
   }

   /**
    * Queues event for the active state.
    */
   public static void postEvent(int event, int param, Canvas2 channel) {
      channel.queue.addElement(new int[] {event, param});
   }

   /**
    * Auto play runs until t, 16.16 seconds from now.
    */
   public static void schedule(int t, Clock clock) {
      clock.autoPlayUntil = clock.time + (int) ((long) t * 1000 >> 16);
      frame.autoPlay = true;
   }

   // The screen.

   public static Stroke currentState() {
      return game.activeState;
   }

   public static Slot slotOf(Stroke state) {
      return state.slot;
   }

   public static int slotCount(Slot slot) {
      return slot.children.size();
   }

   public static int getSize() {
      return currentState().height;
   }

   public static void submit(Ticket ticket) {
      ByteCodeSwitcher.keep(ticket);
   }

   public static void setBounds(short x, short y, short width, short height, Window window) {
      window.x = x;
      window.y = y;
      window.width = width;
      window.height = height;
   }

   public static void moveTo(short x, short y, Window window) {
      window.x = x;
      window.y = y;
   }

   public static void showScene(int step, Scene scene) {
      scene.step = step;
   }

   // The board.

   public static boolean isCommandFrame(Frame frame) {
      return frame.kind == 0;
   }

   public static boolean isFrameReady(Frame frame) {
      return frame.kind == 2;
   }

   public static int categoryOf(short value) {
      return value / 10;
   }

   public static Player getPlayer() {
      return frame.players[frame.player];
   }

   /**
    * Play with a remote seat.
    */
   public static boolean isLinked() {
      for (int i = 0; i < frame.players.length; ++i) {
         if (frame.players[i].remote) {
            return true;
         }
      }

      return false;
   }

   /**
    * Play goes on here while the current player is not at a remote seat.
    */
   public static boolean canContinue(Frame frame) {
      return !frame.players[frame.player].remote;
   }

   /**
    * The walk's clock.
    */
   public static void update() {
      frame.ticks = elapsed();
   }

   /**
    * The piece walks one cell every 500 ms.
    */
   public static int stepIndexOf(Frame frame) {
      return frame.ticks / 500;
   }

   /**
    * The cells whose value is value.
    */
   public static Span getCellSpan(short value, Frame frame) {
      Span span = new Span(frame.cellCount);

      for (short i = 0; i < frame.cellCount; ++i) {
         if (frame.cells[i].value == value) {
            span.add(i);
         }
      }

      return span;
   }

   /**
    * Starts a spin: plays event 17 and triggers the running step's engine.
    */
   public static void animate(Cell cell, int i, int turns, int duration, Surface surface) {
      signal(17);
      engineOf(frame.source.script).triggered = true;
   }

   /**
    * The paths of the current roll, each from the current cell to its destination: the current
    * cell's choice cells forward, and back too when both is set and the roll is not 0, those that
    * stay on the board. The first is selected and shown on path.
    */
   public static void playOut(Frame frame, Surface surface, Label label, boolean both, Path path) {
      int roll = frame.cells[frame.current].choice;
      Vector spans = new Vector();

      for (int way = 1; way >= (both && roll > 0 ? -1 : 1); way -= 2) {
         int end = frame.current + way * roll;
         if (end >= 0 && end < frame.cellCount) {
            Span span = new Span(roll + 1);

            for (int i = 0; i <= roll; ++i) {
               span.add((short) (frame.current + way * i));
            }

            spans.addElement(span);
            surface.drawn.addElement(span);
         }
      }

      frame.spans = (Span[]) spans.toArray(new Span[0]);
      frame.spanCount = frame.spans.length;
      frame.queueSize = 0;
      path.length = 0;
      if (frame.spanCount > 0) {
         copySpan(frame.spans[0], path);
      }
   }

   /**
    * The next span comes first, and the selection count counts it.
    */
   public static void markStep(boolean forward, Engine engine) {
      Span first = frame.spans[0];
      System.arraycopy(frame.spans, 1, frame.spans, 0, frame.spanCount - 1);
      frame.spans[frame.spanCount - 1] = first;
      ++frame.queueSize;
   }

   /**
    * The path follows the view to the cell under its centre.
    */
   public static void movePath(Path path) {
      Label label = (Label) ByteCodeSwitcher.select(0, slotOf(currentState()).tile);
      short cell = label.hitTest((offsetX + 120 - label.originX) << 16 | offsetY + 153 - label.originY & 0xffff);
      path.length = 0;
      if (cell >= 0) {
         path.add(cell);
      }
   }

   public static int slotIndexOf(Engine engine) {
      return cursor;
   }

   /**
    * The cursor's cell becomes current and the cursor is cleared.
    */
   public static void jumpTo(int slot, Engine engine) {
      frame.current = slot;
      cursor = -1;
   }

   // Touch messages, as the console posts them: x and y, two bytes each, high byte first.

   public static byte[] messageAt(int index) {
      return (byte[]) messages.elementAt(index >> 4);
   }

   public static short[] readShorts(byte[] message) {
      short[] shorts = new short[message.length / 2];

      for (int i = 0; i < shorts.length; ++i) {
         shorts[i] = (short) (message[2 * i] << 8 | message[2 * i + 1] & 0xff);
      }

      return shorts;
   }

   /**
    * Packs x in the high 16 bits and y in the low 16.
    */
   public static int sizeOf(short[] shorts) {
      return shorts[0] << 16 | shorts[1] & 0xffff;
   }

   public static void clearPending() {
      pendingKey = 0;
   }

   // Spans.

   public static int lengthOf(Span span) {
      return span.length;
   }

   public static short elementAt(int i, Span span) {
      return span.data[i];
   }

   public static void copySpan(Span from, Span to) {
      to.length = 0;

      for (int i = 0; i < from.length; ++i) {
         to.add(from.data[i]);
      }
   }

   // Resources, banks and the card.

   public static void release(Handler handler) {
      handler.data = null;
   }

   public static void postRelease(Object after, Handler handler) {
      if (handler != null) {
         release(handler);
      }
   }

   /**
    * The panel of resource id, its entries as spans of characters; empty when there is none.
    */
   public static Panel loadPanel(int id) {
      Panel panel = new Panel();
      Handler handler = ByteCodeSwitcher.loadHandler(id);

      for (int i = 0; handler != null && i < handler.data.length; ++i) {
         Span item = new Span(handler.data[i].length);

         for (int j = 0; j < handler.data[i].length; ++j) {
            item.add((short) (handler.data[i][j] & 0xff));
         }

         panel.items.addElement(item);
      }

      return panel;
   }

   public static Bank[] getBanks() {
      return banks;
   }

   public static void refreshBank(boolean drop, Bank bank) {
      resetBank(drop, bank);
   }

   /**
    * The bank starts over at position 0; drop lets its handler go.
    */
   public static void resetBank(boolean drop, Bank bank) {
      bank.position = 0;
      bank.readPos = 0;
      if (drop && bank.handler != null) {
         release(bank.handler);
         bank.handler = null;
      }
   }

   public static short randomBetween(short low, short high) {
      return (short) (low + random.nextInt(high - low + 1));
   }

   public static Unit getUnit() {
      return slotOf(currentState()).unit;
   }

   public static boolean isOpen(Unit unit) {
      return unit.open;
   }

   public static void setUnitOpen(boolean open, Unit unit) {
      unit.open = open;
   }

   /**
    * The card turns to show the right answer.
    */
   public static void showResult(Move move, short last, Frame frame, Unit unit) {
      frame.track.cursor = frame.track.choice;
      unit.setExpanded(true);
   }

   public static Window getOverlay() {
      return ((Deck) ByteCodeSwitcher.select(1, slotOf(currentState()).tile)).overlay;
   }

   public static void setOverlayShown(boolean shown, Window overlay) {
      overlay.shown = shown;
   }

   // The entry.

   /**
    * The mark is lines lines of height high.
    */
   public static void configure(int lines, short height, Mark mark) {
      mark.height = (short) (lines * height);
   }

   public static void setColumn(int column, Mark mark) {
      mark.column = column;
   }

   public static void setText(Span text, Mark mark) {
      mark.text = text;
   }

   /**
    * The entry and its mark take the screen's width.
    */
   public static void layout(Entry entry) {
      entry.width = entry.mark.width = (short) currentState().width;
      entry.height = entry.mark.height;
   }

   /**
    * A window showing item id of panel, one line of 16 high and 6 wide a character.
    */
   public static Window createWindow(Panel panel, int id) {
      Window window = new Window();
      window.width = (short) (6 * lengthOf((Span) ByteCodeSwitcher.itemAt(id, panel)));
      window.height = 16;
      return window;
   }

   public static void resize(short width, short height, Mark mark) {
      mark.width = width;
      mark.height = height;
   }

   public static void placeText(Span text, short left, short top, short width, short height, Mark mark) {
      mark.text = text;
      mark.textBox = new short[] {left, top, width, height};
   }

   /**
    * Shows the entry's mark.
    */
   public static void open(Entry entry) {
      ByteCodeSwitcher.applyFlag(true, entry.mark);
   }
}
