package app.device;

import android.os.SystemClock;
import android.view.View;

/**
 * Forwards a click only when the previous click came more than 250 ms earlier.
 *
 * <p>Quicker clicks are ignored.</p>
 */
public abstract class ClickDebouncer implements View.OnClickListener {

    private long lastClickTime;

    /**
     * Every click resets the timestamp; a click is forwarded only when the previous one came more
     * than 250 ms earlier.
     */
    @Override
    public final void onClick(View v) {
        long currentTime = SystemClock.uptimeMillis();
        long timeDiff = currentTime - lastClickTime;
        lastClickTime = currentTime;

        if (timeDiff > 250)
            onDebouncedClick(v);
    }

    protected abstract void onDebouncedClick(View v);
}
