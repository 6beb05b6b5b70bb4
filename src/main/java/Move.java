/**
 * The rules of a move: its flags and the number of values a cell may take.
 */
public class Move {

   public int flags;
   public int code;
}
