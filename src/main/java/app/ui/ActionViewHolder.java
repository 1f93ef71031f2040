/*
 * Caches the title, subtitle and icon views of one navigation row. updateIcon sets the active or
 * normal button selector as the icon background, depending on availability. resetIcon restores the
 * idle selector using the icon's own context, so callers need no Context.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

public class ActionViewHolder {

    private final LamborghiniTextView titleText;
    private final LamborghiniTextView subtitleText;
    private final ImageView iconView;

    public ActionViewHolder(View view) {
        this.titleText = view.findViewById(R.id.nav_title_text);
        this.subtitleText = view.findViewById(R.id.nav_subtitle_text);
        this.iconView = view.findViewById(R.id.nav_icon);
    }

    public LamborghiniTextView getTitleText() {
        return titleText;
    }

    public LamborghiniTextView getSubtitleText() {
        return subtitleText;
    }

    /**
     * The context is used only to load the drawable: true selects the active selector and false
     * the plain one.
     */
    public void updateIcon(Context context, boolean available) {
        iconView.setBackground(ContextCompat.getDrawable(context, available ?
                R.drawable.blkbx_button_active_selector :
                R.drawable.blkbx_button_selector));
    }

    public void resetIcon() {
        // Takes the context from iconView itself, unlike updateIcon, so it works without a
        // caller-supplied context.
        iconView.setBackground(ContextCompat.getDrawable(iconView.getContext(), R.drawable.blkbx_button_idle_selector));

    }
}
