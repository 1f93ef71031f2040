/*
 * Delays handing a WorkSpec to a GreedyScheduler until its next run time. schedule posts a
 * Runnable on the RunnableScheduler with the remaining delay and keeps it keyed by work id, so a
 * later schedule or cancel for that id can withdraw the pending Runnable first.
 */
package app.work;

import androidx.work.Logger;
import androidx.work.RunnableScheduler;
import androidx.work.impl.background.greedy.GreedyScheduler;
import androidx.work.impl.model.WorkSpec;

import java.util.HashMap;
import java.util.Map;

public class DelayedWorkTracker {
    static final String TAG = Logger.tagWithPrefix("DelayedWorkTracker");

    final GreedyScheduler scheduler;

    private final RunnableScheduler alarm;

    /**
     * Work id to pending Runnable; schedule replaces any earlier entry for the same id.
     */
    private final Map runnables;

    public DelayedWorkTracker(GreedyScheduler scheduler, RunnableScheduler alarm) {
        this.scheduler = scheduler;
        this.alarm = alarm;
        this.runnables = new HashMap();
    }

    public void schedule(final WorkSpec workSpec) {
        Runnable runnable = (Runnable) this.runnables.remove(workSpec.id);
        if (runnable != null) {
            this.alarm.cancel(runnable);
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                Logger.get().debug(DelayedWorkTracker.TAG,
                        String.format("Scheduling work %s", new Object[] { workSpec.id }));
                DelayedWorkTracker.this.scheduler.schedule(workSpec);
            }
        };
        this.runnables.put(workSpec.id, r);
        long now = System.currentTimeMillis();
        // A next run time 5000 ms ahead gives a 5000 ms delay; a time already past gives a
        // negative delay.
        long delay = workSpec.calculateNextRunTime() - now;
        this.alarm.scheduleWithDelay(delay, r);
    }

    public void cancel(String workSpecId) {
        // An id with no pending Runnable is ignored.
        Runnable runnable = (Runnable) this.runnables.remove(workSpecId);
        if (runnable != null) {
            this.alarm.cancel(runnable);
        }
	}
}
