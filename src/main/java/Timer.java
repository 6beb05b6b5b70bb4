/**
 * Counts the clock's time while it runs.
 */
public class Timer extends Group {

   public boolean running;
   public int time;

   public void setRunning(boolean running) {
      this.running = running;
   }

   public void stop() {
      this.running = false;
      this.time = 0;
   }
}
