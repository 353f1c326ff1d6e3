package dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * An in-page dialog: a dim layer over the host view group with a card holding the title, the
 * message, an optional custom view or text field, and the buttons. A tapped button closes the
 * dialog, then calls its listener.
 */
public class AlertDialogBuilder {
    private final ViewGroup host;
    private final String title;
    private final String message;
    private final List<DialogButton> buttons = new ArrayList<>();
    private View customView;
    private EditText editText;
    private boolean cancelable;
    private FrameLayout layer;

    public static class DialogButton {
        public enum ButtonStyle { DEFAULT }

        public interface ButtonListener {
            void onClick(DialogButton b);
        }

        private final String text;
        private final ButtonListener listener;

        /** Only ButtonStyle.DEFAULT exists, so every button looks the same. */
        public DialogButton(String text, ButtonStyle style, ButtonListener listener) {
            this.text = text;
            this.listener = listener;
        }
    }

    public AlertDialogBuilder(ViewGroup host, String title, String message) {
        this.host = host;
        this.title = title;
        this.message = message;
    }

    public void addButton(DialogButton button) {
        buttons.add(button);
    }

    public void setCustomView(View view) {
        customView = view;
    }

    public EditText getEditText() {
        if (editText == null) {
            editText = new EditText(host.getContext());
            editText.setSingleLine(true);
        }
        return editText;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void show() {
        Context context = host.getContext();
        layer = new FrameLayout(context);
        layer.setBackgroundColor(0x99000000);
        layer.setElevation(dp(24));
        layer.setClickable(true);
        layer.setOnClickListener(v -> {
            if (cancelable) dismiss();
        });

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setClickable(true);
        card.setPadding(dp(20), dp(18), dp(20), dp(10));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFFFFFFF);
        background.setCornerRadius(dp(14));
        card.setBackground(background);
        if (title != null && !title.isEmpty()) {
            TextView titleView = text(context, title, 18);
            titleView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            card.addView(titleView);
        }
        if (message != null && !message.isEmpty()) card.addView(text(context, message, 15));
        if (customView != null) card.addView(customView);
        if (editText != null) card.addView(editText);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.END);
        for (DialogButton button : buttons) {
            Button view = new Button(context);
            view.setText(button.text);
            view.setAllCaps(false);
            view.setTextColor(0xFF151515);
            view.setBackgroundColor(0);
            view.setOnClickListener(v -> {
                dismiss();
                button.listener.onClick(button);
            });
            row.addView(view);
        }
        card.addView(row);

        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        cardParams.setMargins(dp(28), 0, dp(28), 0);
        layer.addView(card, cardParams);
        host.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void dismiss() {
        if (layer != null) host.removeView(layer);
        layer = null;
    }

    private TextView text(Context context, String value, int size) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(size);
        view.setTextColor(0xFF151515);
        view.setPadding(0, 0, 0, dp(10));
        return view;
    }

    private int dp(int value) {
        return Math.round(value * host.getResources().getDisplayMetrics().density);
    }
}
