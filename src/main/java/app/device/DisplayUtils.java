package app.device;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

/**
 * Various functions to retrieve display properties (e.g. height, width) and apply window insets.
 */
public abstract class DisplayUtils {
    /** The properties of the current physical screen. */
    private static final DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Get absolute screen height
     *
     * @param windowManager the window manager whose default display is measured
     * @return the screen height
     * @see android.util.DisplayMetrics
     */
    public static float getScreenHeight(WindowManager windowManager) {
        Display defaultDisplay = windowManager.getDefaultDisplay();
        // Both getters fill the same static DisplayMetrics, so each reads its field right after
        // filling it.
        defaultDisplay.getMetrics(displayMetrics);
        return (float) displayMetrics.heightPixels;
    }

    /**
     * Get absolute display width
     *
     * @param windowManager the window manager whose default display is measured
     * @return the screen width
     * @see android.util.DisplayMetrics
     */
    public static float getScreenWidth(WindowManager windowManager) {
        Display defaultDisplay = windowManager.getDefaultDisplay();
        defaultDisplay.getMetrics(displayMetrics);
        return (float) displayMetrics.widthPixels;
    }

    /**
     * Applies the system bar insets as padding to the given view, using the IME inset
     * at the bottom while the keyboard is visible.
     * 
     * @param view
     *            the view to apply the insets to
     */
    public static void applyInsetsPadding(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsetsCompat) -> {
            Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
            boolean isImeVisible = windowInsetsCompat.isVisible(WindowInsetsCompat.Type.ime());
            Insets imeInsets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.ime());

            // While the type checked by isVisible is visible, its bottom inset is used; left, top and
            // right always come from the first set.
            int bottom = isImeVisible ? imeInsets.bottom : insets.bottom;

            // Replaces any padding the view already had instead of adding to it.
            v.setPadding(insets.left, insets.top, insets.right, bottom);
            return windowInsetsCompat;
        });
    }
}
