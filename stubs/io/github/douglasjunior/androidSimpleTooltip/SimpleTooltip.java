// Stand-in for the SimpleTooltip library (not served here): a popup with the text beside its anchor,
// on the side the gravity names, shown once the anchor is attached. A tap on it dismisses it and
// tells the dismiss listener once. The touch, modal and overlay options are only kept.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {
    private final Builder options;
    private final PopupWindow popup;

    private SimpleTooltip(final Builder options) {
        this.options = options;
        TextView content = new TextView(options.context);
        content.setText(options.text);
        content.setTextColor(Color.WHITE);
        content.setBackgroundColor(Color.parseColor("#DD263238"));
        int padding = Math.round(12 * options.context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popup = new PopupWindow(content, content.getMeasuredWidth(), content.getMeasuredHeight());
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (options.dismissListener != null)
                    options.dismissListener.onDismiss(SimpleTooltip.this);
            }
        });
    }

    // shows the tooltip once the anchor is attached to a window
    public void show() {
        options.anchor.post(new Runnable() {
            @Override
            public void run() {
                View anchor = options.anchor;
                int[] location = new int[2];
                anchor.getLocationInWindow(location);
                int x = location[0] + (anchor.getWidth() - popup.getWidth()) / 2;
                int y = location[1] + (anchor.getHeight() - popup.getHeight()) / 2;
                // Any gravity other than TOP or BOTTOM leaves the popup centred over the anchor in
                // this stub, while the library places START and END tooltips beside the anchor.
                if (options.gravity == Gravity.TOP)
                    y = location[1] - popup.getHeight();
                else if (options.gravity == Gravity.BOTTOM)
                    y = location[1] + anchor.getHeight();
                popup.showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
            }
        });
    }

    public interface OnDismissListener {
        void onDismiss(SimpleTooltip tooltip);
    }

    public static class Builder {
        private final Context context;
        private View anchor;
        private CharSequence text;
        private int gravity = Gravity.BOTTOM;
        private OnDismissListener dismissListener;
        private boolean dismissOnInsideTouch;
        private boolean dismissOnOutsideTouch;
        private boolean modal;
        private int highlightShape;
        private float overlayOffset;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        // a Gravity constant: TOP, BOTTOM or CENTER
        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean value) {
            dismissOnInsideTouch = value;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean value) {
            dismissOnOutsideTouch = value;
            return this;
        }

        public Builder modal(boolean value) {
            modal = value;
            return this;
        }

        public Builder highlightShape(int value) {
            highlightShape = value;
            return this;
        }

        public Builder overlayOffset(float value) {
            overlayOffset = value;
            return this;
        }

        public Builder onDismissListener(OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        /**
         * Nothing is checked here, while the library's build throws IllegalArgumentException when
         * the context or the anchor view is missing.
         */
        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
