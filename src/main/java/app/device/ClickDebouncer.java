package app.device;

import android.os.SystemClock;
import android.view.View;

/**
 * Forwards a click only when it follows the previous click within 250 ms.
 *
 * <p>Other clicks are ignored.</p>
 */
public abstract class ClickDebouncer implements View.OnClickListener {

    private long lastClickTime;

    /**
     * Every click resets the timestamp; a click is forwarded only when the previous one came at
     * most 250 ms earlier.
     */
    @Override
    public final void onClick(View v) {
        long currentTime = SystemClock.uptimeMillis();
        long timeDiff = currentTime - lastClickTime;
        lastClickTime = currentTime;

        if (timeDiff <= 250)
            onDebouncedClick(v);
    }

    protected abstract void onDebouncedClick(View v);
}
