/**
 * The screen's widgets. Each is a child of its owner and the owners are children of the slot.
 * bond is optional and stays null.
 */
public class Slot extends Window {

   public Tile tile = new Tile();
   public Window header = new Window();
   public Window footer = new Window();
   public Rig rig = new Rig();
   public Unit unit = new Unit();
   public Entry entry = new Entry();
   public Window banner = new Window();
   public Bond bond;
   public Timer timer = new Timer();

   public Slot() {
      this.adopt(this.tile, this.header, this.footer, this.rig.first, this.rig.second, this.unit, this.entry, this.banner, this.timer);
   }
}
