/**
 * Base screen state. status is 6 while the state runs, 5 once prepared and 0 once released.
 */
public abstract class Stroke {

   public int width;
   public int height;
   public int bkgIndex;
   public int status;
   public Slot slot;

   public Stroke(int width, int height) {
      this.width = width;
      this.height = height;
   }

   public abstract void allocState();

   public abstract void freeState();

   public abstract boolean canExit();

   public abstract boolean matchesSlot(int slotIndex);

   public abstract boolean clearFlag(int callback);

   public abstract void onTick(int tickCount);

   public void enter() {
      this.status = 6;
   }

   public void release() {
      this.status = 0;
   }

   public void prepare() {
      this.status = 5;
   }

   public boolean canProceed() {
      return this.slot != null;
   }

   public boolean isEnabled(int key) {
      return this.status == 6;
   }

   /**
    * The base state handles no key by itself.
    */
   public boolean handleKey(int key) {
      return false;
   }

   /**
    * A press on a numbered soft slot (action 0 or more) goes to matchesSlot.
    */
   public boolean handleAction(Window window, int action, int index) {
      return action >= 0 && this.matchesSlot(action);
   }

   /**
    * Event 0 is a finished callback.
    */
   public void onEvent(int event, int param) {
      if (event == 0) {
         this.clearFlag(param);
      }
   }

   public void runStateMachine(int dt, int msgCount) {
      Clock clock = Engine.app.core.clock;
      clock.advance(clock.time + dt, dt);
      this.onTick(msgCount);
   }
}
