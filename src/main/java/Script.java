/**
 * A script of numbered steps. index is the running step, -999 when there is none.
 */
public class Script {

   public byte kind;
   public Engine[] engines;
   public int index = -999;
   public boolean done;
   public boolean noFastForward;
   public boolean held;

   public Script(int kind) {
      this.kind = (byte) kind;
   }
}
