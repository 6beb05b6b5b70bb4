/*
 * Runs a GameState from the console. open resets the Engine statics it uses and builds a frame
 * with five cells, one player and one bank. It then makes the state through allocState and
 * prepare, and calls enter only when canProceed holds. main reads standard input a line at a time
 * and hands each line to command. command turns the line into a tick, key, touch, event or slot
 * press on the state and prints describe, until back or quit closes the screen or input ends.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * The console start. It stands in for the phone's screen, keys and touch: it opens a GameState on
 * a new frame, then reads commands from standard input, one a line, and prints the state after
 * each. Arguments: the frame's kind (0 a command frame, 2 a ready frame) and its round.
 */
public final class Main {

   public static void main(String[] args) throws IOException {
      // Missing arguments mean kind 0 and round 0; a non-numeric one throws NumberFormatException
      // before any command runs.
      GameState state = open(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Integer.parseInt(args[1]) : 0);
      // Status 6 is the running status, so any other means the screen was never entered and no
      // command may run on it.
      if (state.status != 6) {
         System.out.println("can't proceed: not a command or ready frame, or the next round's handler or the bank's has no buy URI");
         return;
      }

      System.out.println(describe(state));
      BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

      for (String line; (line = in.readLine()) != null; ) {
         // An empty line splits into one empty word, which command rejects, so the usage is
         // printed.
         String[] words = line.trim().split("\\s+");
         try {
            if (!command(state, words)) {
               return;
            }
         } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            // NumberFormatException is an IllegalArgumentException, so bad numbers land here along
            // with unknown commands and missing arguments; the loop then reads the next line.
            System.out.println("usage: tick MS | key CODE | hit X Y | release X Y | event CODE PARAM | slot N | back | quit");
         }
      }
   }

   /**
    * A new frame of kind at round with five cells, one player and its bank, and a GameState
    * opened on it: allocState, prepare, and enter when it can proceed.
    */
   public static GameState open(int kind, int round) {
      // Fresh App and Game objects on each call let tests open screen after screen; Unit and Limb
      // attach to Engine.app's clock when built, so the App must exist first.
      Engine.app = new App();
      Engine.game = new Game();
      Frame frame = new Frame();
      frame.kind = kind;
      frame.source = Engine.game.switcher;
      frame.round = round;
      frame.mode = 1;
      frame.players = new Player[] {new Player()};
      int[] values = {11, 27, 35, 42, 23};
      frame.cells = new Cell[values.length];

      for (int i = 0; i < values.length; ++i) {
         frame.cells[i] = new Cell(values[i], 2, frame.players.length);
      }

      // Tile's constructor sizes its Deck from Engine.frame.cellCount and Label.hitTest bounds
      // cells by it, so the count and the frame in Engine are set before the state is made.
      frame.cellCount = values.length;
      frame.move = new Move();
      frame.move.code = 60;
      frame.move.flags = 1;
      frame.track = new Track();
      frame.track.needsLoad = true;
      // EntryTest finds this total in the entry mark as the character '3' (51).
      frame.total = 3;
      Engine.frame = frame;
      Engine.banks = new Bank[] {new Bank(0)};
      Engine.groupSizes = new int[] {2};
      ByteCodeSwitcher.layoutGroup(0, Engine.banks[0]);
      Engine.messages = new Vector();
      Engine.cursor = -1;
      Engine.offsetX = 0;
      Engine.offsetY = 0;
      Engine.ended = false;
      Engine.revealPending = false;
      GameState state = new GameState(240, 320);
      state.allocState();
      state.prepare();
      if (state.canProceed()) {
         state.enter();
      }

      return state;
   }

   /**
    * Runs one command on state and prints what comes back. Returns false once the screen is
    * closed.
    */
   static boolean command(GameState state, String[] words) {
      switch (words[0]) {
      case "tick":
         // The clock moves by MS before onTick; here onTick gets the real message count, where
         // Play.tick passes 0.
         state.runStateMachine(Integer.parseInt(words[1]), Engine.messages.size());
         break;
      case "key":
         Engine.pendingKey = Integer.parseInt(words[1]);
         state.handleKey(Engine.pendingKey);
         break;
      case "hit":
      case "release":
         short x = Short.parseShort(words[1]);
         short y = Short.parseShort(words[2]);
         // The touch is stored as four big-endian bytes, x then y; x 140 gives 0 and (byte) 140,
         // which is -116.
         Engine.messages.addElement(new byte[] {(byte) (x >> 8), (byte) x, (byte) (y >> 8), (byte) y});
         // The action is -117 for hit and -118 for release; the index is the message's position
         // shifted left four bits, so the third message gives 2 << 4, that is 32.
         state.handleAction(null, words[0].equals("hit") ? -117 : -118, Engine.messages.size() - 1 << 4);
         break;
      case "event":
         state.onEvent(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
         break;
      case "slot":
         state.handleAction(null, Integer.parseInt(words[1]), 0);
         break;
      case "back":
         // A refused leave returns at once without describing; an allowed one falls through to
         // quit.
         if (!state.canExit()) {
            System.out.println("leave refused");
            return true;
         }
      case "quit":
         state.release();
         state.freeState();
         // The state is not described after freeState, because describe reads its script, which is
         // null by then.
         System.out.println("closed: active " + (Engine.game.activeState != null) + ", script " + (state.script != null) + ", slot " + (state.slot != null));
         return false;
      default:
         throw new IllegalArgumentException(words[0]);
      }

      System.out.println(describe(state));
      return true;
   }

   /**
    * The step, the board, the flags and what the card and the entry show.
    */
   static String describe(GameState state) {
      Script script = state.script;
      Frame frame = Engine.frame;
      Canvas2 event = ByteCodeSwitcher.getTopEvent();
      StringBuilder out = new StringBuilder();
      out.append("time " + Engine.app.core.clock.time + " script kind " + script.kind + " step " + script.index + " type " + Engine.engineOf(script).type + " done " + script.done + " stage " + Engine.stage);
      out.append("\n  board: current " + frame.current + " player " + frame.player + " round " + frame.round + (Engine.ended ? " ended" : "") + " cells");

      // Each cell prints as value/shown/roll/left, so dealing shows as shown catching up with
      // value.
      for (int i = 0; i < frame.cellCount; ++i) {
         Cell cell = frame.cells[i];
         out.append(" " + cell.value + "/shown " + cell.shown + "/roll " + cell.choice + "/left " + cell.left);
      }

      out.append("\n  paths");
      for (int i = 0; i < frame.spanCount; ++i) {
         Span span = frame.spans[i];
         out.append(" [");
         for (int j = 0; j < span.length; ++j) {
            out.append((j > 0 ? " " : "") + span.data[j]);
         }
         out.append("]");
      }

      out.append(" selection " + frame.queueSize + " offset " + Engine.offsetX + "," + Engine.offsetY + " cursor " + Engine.cursor + " auto " + frame.autoPlay);
      out.append("\n  flags 0x" + Integer.toHexString(event.flags) + " event " + event.code + " at " + event.position);
      Unit unit = state.slot.unit;
      Track track = frame.track;
      out.append("\n  card: shown " + unit.shown + " open " + unit.open + " expanded " + unit.expanded + " holds " + (unit.track != null) + " choice " + track.choice + " order " + track.order[0] + "," + track.order[1] + "," + track.order[2] + " group " + Engine.banks[track.bankIndex].group + " position " + Engine.banks[track.bankIndex].position);
      Mark mark = state.slot.entry.mark;
      out.append("\n  entry: phase " + state.slot.entry.phase + " mark shown " + mark.shown + " size " + mark.width + "x" + mark.height + " text " + (mark.text == null ? 0 : mark.text.length));
      if (!mark.children.isEmpty()) {
         Window window = ByteCodeSwitcher.childAt(0, mark);
         out.append(" window at " + window.x + "," + window.y);
      }

      return out.toString();
   }
}
