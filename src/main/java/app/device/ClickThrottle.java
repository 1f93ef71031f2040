package app.device;

import android.os.SystemClock;
import android.view.View;

/** Simple click throttle to prevent double click event on views. */
public abstract class ClickThrottle implements View.OnClickListener {

    /** The minimum interval in milliseconds between click events in order to not happen too fast. */
    private final long minIntervalMillis;
    private long lastClickTime;

    public ClickThrottle(long minIntervalMillis) {
        this.minIntervalMillis = minIntervalMillis;
    }

    /**
     * Suppressed clicks also reset the timer. With a 500 ms interval and clicks at 0, 300 and 900
     * ms, 300 is dropped and 900 passes after a 600 ms gap.
     */
    @Override
    public final void onClick(View v) {
        long currentTime = SystemClock.uptimeMillis();
        long timeDiff = currentTime - lastClickTime;
        lastClickTime = currentTime;

        if (timeDiff <= minIntervalMillis) {
            return;
        }
        onThrottledClick(v);
    }

    protected abstract void onThrottledClick(View v);
}
