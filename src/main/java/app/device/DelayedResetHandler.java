/*
 * Posts a task after a delay along with a reset runnable that clears the active flag at the same
 * delay, so active stays true until the task has run. schedule calls cancel first, which drops any
 * earlier pair.
 */
package app.device;

import android.os.Handler;

public class DelayedResetHandler extends Handler {

  public boolean active;
  private Runnable pendingTask;
  private long delayMillis;

  private Runnable resetTask =
      new Runnable() {
        @Override
        public void run() {
          active = false;
        }
      };

  public void cancel() {
    active = false;
    removeCallbacks(pendingTask);
    removeCallbacks(resetTask);
  }

  public void schedule(Runnable task, long delay) {
    cancel();
    pendingTask = task;
    delayMillis = delay;
    active = true;
    postDelayed(task, delay);
    postDelayed(resetTask, delay);
  }
}
