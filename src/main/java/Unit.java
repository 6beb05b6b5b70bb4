/**
 * The question card. track is the question it holds.
 */
public class Unit extends Window {

   public Window front = new Window();
   public Window back = new Window();
   public Window body = new Window();
   public Window caption = new Window();
   public Window hand = new Window();
   public Panel footer = new Panel();
   /**
    * Each Limb adopts its own parts and attaches its joint to the clock when built.
    */
   public Limb[] limbs = {new Limb(), new Limb(), new Limb()};
   public Handler resource;
   public boolean open;
   public boolean expanded;
   public Track track;

   public Unit() {
      this.adopt(this.front, this.back, this.body, this.caption, this.hand, this.footer, this.limbs[0], this.limbs[1], this.limbs[2]);
      // The hand joins the clock when the card is built, so Engine.app must already exist;
      // ScreenTest checks that it leaves the clock on close.
      Engine.app.core.clock.attach(this.hand);
   }

   public void setExpanded(boolean expanded) {
      this.expanded = expanded;
   }
}
