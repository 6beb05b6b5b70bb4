/**
 * The board's cells, laid out in rows of square boxes from the origin.
 */
public class Label extends Window {

   public static final int BOX = 40;
   public static final int COLUMNS = 6;

   public short originX;
   public short originY;

   /**
    * location packs x in the high 16 bits and y in the low 16 bits. Returns the cell under that
    * point, or -1 off the board.
    */
   public short hitTest(int location) {
      int x = (short) (location >> 16) - this.originX;
      int y = (short) location - this.originY;

      if (x < 0 || y < 0 || x >= BOX * COLUMNS) {
         return -1;
      }

      int cell = y / BOX * COLUMNS + x / BOX;
      return cell < Engine.frame.cellCount ? (short) cell : -1;
   }
}
