/**
 * A cell of the board: its value and the value shown, the roll stored on it, how many uses it has
 * left and which players have used it.
 */
public class Cell {

   public short value;
   public short offset;
   public short shown;
   public short shownOffset;
   public int choice;
   public int left;
   public boolean[] used;

   public Cell(int value, int left, int players) {
      this.value = (short) value;
      this.left = left;
      this.used = new boolean[players];
   }
}
