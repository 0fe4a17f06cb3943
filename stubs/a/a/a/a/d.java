// Stand-in for a tooltip library (not served here): a popup with the text beside its anchor, on
// the side the gravity names, shown once the anchor is attached. A tap dismisses it and tells the
// dismiss listener once. Options it gives no meaning to are only kept.
package a.a.a.a;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

public class d {
    private final a_2 options;
    private final PopupWindow popup;

    private d(final a_2 options) {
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
                    options.dismissListener.a(d.this);
            }
        });
    }

    // shows the tooltip once the anchor is attached to a window
    public void a() {
        options.anchor.post(new Runnable() {
            @Override
            public void run() {
                View anchor = options.anchor;
                int[] location = new int[2];
                anchor.getLocationInWindow(location);
                int x = location[0] + (anchor.getWidth() - popup.getWidth()) / 2;
                int y = location[1] + (anchor.getHeight() - popup.getHeight()) / 2;
                if (options.gravity == Gravity.TOP)
                    y = location[1] - popup.getHeight();
                else if (options.gravity == Gravity.BOTTOM)
                    y = location[1] + anchor.getHeight();
                popup.showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
            }
        });
    }

    public interface b {
        void a(d tooltip);
    }

    public static class a_2 {
        private final Context context;
        private View anchor;
        private String text;
        private int gravity = Gravity.BOTTOM;
        private b dismissListener;
        private boolean optionA;
        private boolean optionB;
        private boolean optionC;
        private int optionInt;
        private float optionFloat;

        public a_2(Context context) {
            this.context = context;
        }

        // the anchor view
        public a_2 a(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public a_2 a(String text) {
            this.text = text;
            return this;
        }

        // a Gravity constant: TOP, BOTTOM or CENTER
        public a_2 a(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public a_2 a(boolean value) {
            optionA = value;
            return this;
        }

        public a_2 b(boolean value) {
            optionB = value;
            return this;
        }

        public a_2 c(boolean value) {
            optionC = value;
            return this;
        }

        public a_2 b(int value) {
            optionInt = value;
            return this;
        }

        public a_2 a(float value) {
            optionFloat = value;
            return this;
        }

        public a_2 a(b listener) {
            this.dismissListener = listener;
            return this;
        }

        public d a() {
            return new d(this);
        }
    }
}
