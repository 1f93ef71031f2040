package app.work;

import app.work.model.WorkSpec;
import app.work.runtime.Logger;
import app.work.runtime.TaskExecutor;

import java.util.HashMap;
import java.util.Map;

public class DelayedWorkTracker {
    static final String TAG = Logger.createTag("DelayedWorkTracker");

    final WorkScheduler scheduler;

    private final TaskExecutor alarm;

    private final Map runnables;

    public DelayedWorkTracker(WorkScheduler scheduler, TaskExecutor alarm) {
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
        long delay = workSpec.calculateNextRunTime() - now;
        this.alarm.scheduleWithDelay(delay, r);
    }

    public void cancel(String workSpecId) {
        Runnable runnable = (Runnable) this.runnables.remove(workSpecId);
        if (runnable != null) {
            this.alarm.cancel(runnable);
        }
	}
}
