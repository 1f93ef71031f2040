package app.device;

import A.X_2;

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
        A.G_2.W(view, (v, windowInsetsCompat) -> {
            s.g_2 insets = windowInsetsCompat.f(X_2.l_2.c());
            boolean isImeVisible = windowInsetsCompat.o(X_2.l_2.a());
            s.g_2 imeInsets = windowInsetsCompat.f(X_2.l_2.a());

            // While the type checked by o is visible, its bottom inset is used; left, top and
            // right always come from the first set.
            int bottom = isImeVisible ? imeInsets.d : insets.d;

            // Replaces any padding the view already had instead of adding to it.
            v.setPadding(insets.a, insets.b, insets.c, bottom);
            return windowInsetsCompat;
        });
    }
}
