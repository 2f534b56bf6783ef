/*
 * Global layout listener that scales a single-line TextView's text size down in proportion to how
 * far the text overflows.
 */
package app.analytics;

import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * On each layout, shrinks the text of a one-line TextView that is wider than the view until it
 * fits.
 */
public final class TextFitListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final FontManager fontManager;
    final TextView textView;

    public TextFitListener(FontManager fontManager, TextView textView) {
        this.fontManager = fontManager;
        this.textView = textView;
    }

    @Override
    public void onGlobalLayout() {
        // Width left for text inside the padding; it is 0 or less before the first measure, and
        // then the check skips.
        final int available = textView.getWidth() - textView.getTotalPaddingLeft() - textView.getTotalPaddingRight();
        final float wide = textView.getPaint().measureText(textView.getText().toString());
        if (available > 0 && textView.getLineCount() <= 1 && wide > available) {
            // For example, available 100 and text 250 px wide at 40 px give floor(16.0) = 16 px.
            // Resizing triggers another layout, so the listener runs again and shrinks the text
            // further if it is still too wide.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) Math.floor(textView.getTextSize() * available / wide));
        }
    }
}
