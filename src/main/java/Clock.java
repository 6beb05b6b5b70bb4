import java.util.Vector;

/**
 * The clock: the time in ms, the windows on it, and until when auto play runs.
 */
public class Clock {

   public int time;
   public int autoPlayUntil;
   public Vector attached = new Vector();

   public void attach(Window window) {
      this.attached.addElement(window);
   }

   public void track(Window window) {
      this.attached.removeElement(window);
   }

   /**
    * Sets the time, runs the timers on the clock, moves the top event on by dt, delivers the
    * queued events and ends auto play once its time has passed.
    */
   public void advance(int time, int dt) {
      this.time = time;

      for (int i = 0; i < this.attached.size(); ++i) {
         run((Window) this.attached.elementAt(i), dt);
      }

      ByteCodeSwitcher.pulse(dt);
      Vector queue = ByteCodeSwitcher.getTopEvent().queue;

      while (!queue.isEmpty()) {
         int[] event = (int[]) queue.remove(0);
         Stroke state = Engine.game.activeState;

         if (state != null) {
            state.onEvent(event[0], event[1]);
         }
      }

      if (Engine.frame.autoPlay && time >= this.autoPlayUntil) {
         Engine.frame.autoPlay = false;
      }
   }

   private static void run(Window window, int dt) {
      if (window instanceof Timer && ((Timer) window).running) {
         ((Timer) window).time += dt;
      }

      for (int i = 0; i < window.children.size(); ++i) {
         run((Window) window.children.elementAt(i), dt);
      }
   }
}
