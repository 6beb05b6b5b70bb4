/**
 * A player: its seat, whether it plays from a remote seat and whether it is busy.
 */
public class Player {

   public int seat;
   public boolean remote;
   public boolean busy;
}
