/**
 * The board in play. kind 0 is a command frame and kind 2 a ready frame; mode 1 is one player.
 * spans are the paths of the current roll, the first one selected. flags are bits by seat and
 * flagged the values listed as flagged.
 */
public class Frame {

   public int kind;
   public ByteCodeSwitcher source;
   public int round;
   public int mode;
   public int player;
   public Player[] players;
   public Cell[] cells;
   public int cellCount;
   public int current;
   public Span[] spans = new Span[0];
   public int spanCount;
   public int queueSize;
   public Move move;
   public Track track;
   public int total;
   public int ticks;
   public boolean longCycle;
   public int stepIndex;
   public boolean resumed;
   public boolean autoPlay;
   public int flags;
   public short[] flagged = new short[0];
}
