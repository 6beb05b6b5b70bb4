/**
 * The board's surface: a row for each cell and an overlay above them.
 */
public class Deck extends Surface {

   public Window[] rows;
   public Window overlay = new Window();

   public Deck(int cellCount) {
      this.rows = new Window[cellCount];

      for (int i = 0; i < cellCount; ++i) {
         this.rows[i] = new Window();
      }
   }
}
