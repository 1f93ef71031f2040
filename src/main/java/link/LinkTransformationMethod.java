/*
 * Copies the spanned text and swaps each URLSpan for a ClickableSpan with the same range and
 * flags, whose click passes the URL to the listener. Plain, unspanned text passes through
 * unchanged.
 */
package link;

import android.content.Context;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.TransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

/**
 * Shows the text with each link's URL span replaced by one that hands the URL to the listener
 * instead of opening a browser. The TextView still needs a LinkMovementMethod for taps.
 */
public class LinkTransformationMethod implements TransformationMethod {
    private final OnLinkClickListener listener;

    public LinkTransformationMethod(Context context, OnLinkClickListener listener) {
        this.listener = listener;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        // Only text that already carries spans (for example from Html or Linkify) can hold
        // URLSpans to replace.
        if (!(source instanceof Spanned)) {
            return source;
        }
        // Works on a copy, so the source text keeps its URLSpans.
        Spannable text = new SpannableString(source);
        // getSpans returns an array, so removing spans inside the loop does not disturb it.
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            String url = span.getURL();
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // A null listener is not checked here and throws only when a link is tapped.
                    listener.onLinkClick(url);
                }
            }, start, end, flags);
        }
        return text;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
    }

    public interface OnLinkClickListener {
        void onLinkClick(String url);
    }
}
