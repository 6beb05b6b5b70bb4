/**
 * A player's question bank. Its group's handler holds the questions, read from position on.
 */
public class Bank {

   public Handler handler;
   public int group;
   public int previousGroup;
   public int position;
   public int readPos;
   public int kind;

   public Bank(int kind) {
      this.kind = kind;
   }
}
