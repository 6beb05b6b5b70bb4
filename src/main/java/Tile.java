/**
 * The board: child 0 is its Label, child 1 its Deck, and path the path it shows.
 */
public class Tile extends Window {

   public Path path = new Path();

   public Tile() {
      this.adopt(new Label(), new Deck(Engine.frame.cellCount));
   }
}
