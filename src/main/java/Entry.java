/**
 * The input entry and its mark.
 */
public class Entry extends Window {

   public Mark mark = new Mark();
   public boolean busy;
   public int phase;

   public Entry() {
      this.adopt(this.mark);
   }
}
