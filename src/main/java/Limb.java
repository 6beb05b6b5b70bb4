/**
 * One of a unit's three limbs. extra is optional.
 */
public class Limb extends Window {

   public Window body = new Window();
   public Window extra;
   public Window left = new Window();
   public Window right = new Window();
   public Window center = new Window();
   public Joint joint = new Joint();
   public Handler resource;

   public Limb() {
      this.adopt(this.body, this.left, this.right, this.center, this.joint);
      Engine.app.core.clock.attach(this.joint);
   }
}
