/*
 * Shows a floating overlay panel where the user types a six-digit pairing code and a port, and
 * submits them to a pairing engine while wireless-debugging settings stay open underneath. `start`
 * asks for draw-over-apps permission when needed, and `onResume` continues once the user comes
 * back. `showAndOpenSettings` then creates the single `Panel`, attaches it, and opens developer
 * settings. Inside the panel, text watchers and local discovery feed a `PairingSession`. The
 * confirm button turns the session's input into a `PairingEngineBridge` submission, and the result
 * arrives in `onPairingResult`. The static `current` field is shared by all of these paths and is
 * cleared only by `Panel.dismiss`.
 */
package com.belnevio.connectivity.pairing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Static-only entry point; the private constructor keeps it from being instantiated.
 */
public final class PairingFlow {
    /**
     * Class name of the activation activity in this app's own package that `returnToActivation`
     * relaunches after a successful pairing.
     */
    public static final String ACTIVATION_CLASS =
            "com.pelnotro.jyandroid.ADB.ManageAdbActivityWireless";

    /**
     * Set only while the overlay-permission settings screen is expected to be open, so that
     * `onResume` acts on the first return and ignores later ones.
     */
    private static boolean waitingForOverlayPermission;
    /**
     * At most one panel exists at a time; every entry path checks this field first, and
     * `Panel.dismiss` resets it to null.
     */
    private static Panel current;

    private PairingFlow() {}

    /**
     * Call from a UI action; when permission is missing, the flow is continued by `onResume`, not
     * here.
     */
    public static void start(Activity activity) {
        // A second tap only writes a note into the open panel instead of stacking another window.
        if (current != null) {
            current.status("Eşleştirme penceresi zaten açık.");
            return;
        }
        // Without overlay permission, adding the `TYPE_APPLICATION_OVERLAY` window would fail. The
        // user is therefore sent to this app's permission page first.
        if (!Settings.canDrawOverlays(activity)) {
            waitingForOverlayPermission = true;
            toast(activity, "Küçük kod penceresi için GASP 2'nin diğer uygulamaların üzerinde görünmesine izin ver.");
            try {
                activity.startActivity(new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName())));
            } catch (RuntimeException e) {
                // The flag is cleared again when the settings screen cannot be opened, otherwise a
                // later unrelated resume would try to show the panel.
                waitingForOverlayPermission = false;
                toast(activity, "Ekran üstü pencere ayarı açılamadı. Ayarlar'dan izin verip tekrar dene.");
            }
            return;
        }
        showAndOpenSettings(activity);
    }

    /**
     * Call from the host activity's `onResume`; it handles both returning after a finished pairing
     * and returning from the permission screen.
     */
    public static void onResume(Activity activity) {
        // Once the session is paired, coming back to the activity closes the leftover overlay.
        if (current != null && current.session.stage() == PairingSession.Stage.PAIRED) {
            current.dismiss();
            return;
        }
        // The flag is consumed before the permission check, so a denied permission still needs a
        // fresh `start` call.
        if (!waitingForOverlayPermission) return;
        waitingForOverlayPermission = false;
        if (Settings.canDrawOverlays(activity)) {
            showAndOpenSettings(activity);
        } else {
            toast(activity, "Pencere izni verilmedi. Eşleştirmeyi başlatmak için tekrar düğmeye dokunabilirsin.");
        }
    }

    /**
     * The null check repeats the one in `start` because `onResume` can also reach this method.
     */
    private static void showAndOpenSettings(Activity activity) {
        if (current != null) return;
        try {
            // The application context is used so the panel does not hold the activity that
            // launched it.
            current = new Panel(activity.getApplicationContext());
            current.show();
            // Settings are opened only after `show` succeeds. If `show` throws, the catch below
            // removes the half-built panel and clears `current`.
            openDeveloperSettings(activity);
        } catch (RuntimeException e) {
            // `dismiss` is safe to call after a failed `addView`, because `attached` is still
            // false and no removal is attempted.
            if (current != null) current.dismiss();
            toast(activity, "Kod penceresi açılamadı. Ekran üstü pencere iznini kontrol et.");
        }
    }

    /**
     * When no activity handles the developer-settings intent, the panel's status line shows the
     * manual menu path instead.
     */
    private static void openDeveloperSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            // The flag is needed because the panel may start activities from the application
            // context; here it is applied uniformly.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (RuntimeException e) {
            if (current != null) {
                current.status("Ayarlar'ı elle aç: Geliştirici seçenekleri → Kablosuz hata ayıklama → Kodla eşleştir.");
            }
        }
    }

    private static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * One overlay window with a draggable header, code and port fields, an on-screen digit keypad,
     * a status line and close/confirm buttons. It listens to discovery for a pairing port and to
     * the engine bridge for the outcome. All of its state lives on the main thread's views and in
     * `session`.
     */
    static final class Panel implements View.OnClickListener,
            PairingEngineBridge.Listener, LocalAdbDiscovery.Listener {
        final Context context;
        final WindowManager windows;
        final LocalAdbDiscovery discovery;
        final WindowManager.LayoutParams params;
        final ScrollView root;
        final LinearLayout body;
        final EditText code;
        final EditText port;
        final TextView statusText;
        final Button close;
        final Button confirm;
        final PairingSession session = new PairingSession();
        private TextView instructions;

        /**
         * True only between a successful `addView` and `removeView`; it guards `updateViewLayout`
         * and removal.
         */
        boolean attached;
        /**
         * Raised while `refreshFields` copies session values into the fields, so the watchers do
         * not feed those values back into the session.
         */
        boolean updating;
        /**
         * The touch point at `ACTION_DOWN` and the window offset at that moment (`startX`,
         * `startY`); each move is measured from these.
         */
        float downX;
        float downY;
        int startX;
        int startY;

        Panel(Context context) {
            this.context = context;
            windows = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Failing here throws out of the constructor, and `showAndOpenSettings` catches that
            // and toasts.
            if (windows == null) throw new IllegalStateException("Window manager unavailable");
            discovery = new LocalAdbDiscovery(context, this);
            // The width is capped by the screen. At density 2.75, `dp(228)` is 627 px; on a 600 px
            // wide screen the width becomes 600 − 66 = 534 px.
            int panelWidth = Math.min(dp(228), context.getResources().getDisplayMetrics().widthPixels - dp(24));
            // `FLAG_NOT_TOUCH_MODAL` lets touches outside the panel reach the settings screen
            // behind it. The window stays focusable so the fields can hold focus.
            params = new WindowManager.LayoutParams(
                    panelWidth,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
            // With right gravity, `params.x` is the distance from the right edge, which is why the
            // drag handler subtracts horizontal movement.
            params.gravity = Gravity.TOP | Gravity.RIGHT;
            params.x = dp(12);
            params.y = dp(64);
            // The system keyboard is kept hidden; digits come from the keypad built in
            // `addKeypad`.
            params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;

            root = new ScrollView(context);
            root.setFillViewport(false);
            body = new LinearLayout(context);
            body.setOrientation(LinearLayout.VERTICAL);
            body.setPadding(dp(12), dp(8), dp(12), dp(10));
            root.addView(body);

            GradientDrawable panel = new GradientDrawable();
            // The background is semi-transparent (alpha 206 of 255), so the settings screen
            // underneath stays partly visible.
            panel.setColor(Color.argb(206, 73, 73, 81));
            panel.setCornerRadius(dp(12));
            root.setBackground(panel);

            TextView drag = label("Eşleştirme kodu", 16, Color.rgb(255, 207, 0));
            addHeader(drag);
            // Only the header title moves the window. Consuming `ACTION_DOWN` is required to
            // receive the following `MOVE` events.
            drag.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = params.x;
                        startY = params.y;
                        return true;
                    }
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // The bounds are recomputed on each move from the current display size and
                        // panel size, and are clamped at 0 when the panel is larger than the
                        // screen.
                        int maxX = Math.max(0, context.getResources().getDisplayMetrics().widthPixels - root.getWidth());
                        int maxY = Math.max(0, context.getResources().getDisplayMetrics().heightPixels - root.getHeight());
                        // Because x counts from the right edge, a finger moving 20 px right from
                        // `startX` = 36 gives x = 16, moving the panel right. Downward movement
                        // adds to y.
                        params.x = Math.max(0, Math.min(maxX, startX - (int) (event.getRawX() - downX)));
                        params.y = Math.max(0, Math.min(maxY, startY + (int) (event.getRawY() - downY)));
                        // While detached there is no window to move, so only `params` changes and
                        // the new position is used by a later `addView`.
                        if (attached) windows.updateViewLayout(root, params);
                        return true;
                    }
                    return event.getAction() == MotionEvent.ACTION_UP;
                }
            });

            // The length filters stop input at 6 digits for the code and 5 for the port; a port
            // cannot exceed five digits.
            code = input("6 haneli kod", 6);
            body.addView(fieldRow("", code));
            port = input("Port", 5);
            body.addView(fieldRow("", port));
            // Watchers are added after the fields exist. Each watcher is told which session setter
            // to call.
            code.addTextChangedListener(watcher(true));
            port.addTextChangedListener(watcher(false));
            addKeypad();

            statusText = label("", 11, Color.LTGRAY);
            statusText.setMinHeight(dp(0));
            LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            body.addView(statusText, statusParams);
            LinearLayout actions = new LinearLayout(context);
            close = button("Kapat");
            confirm = button("Tamam");
            int buttonHeight = dp(40);
            actions.addView(close, new LinearLayout.LayoutParams(0, buttonHeight, 1));
            LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(0, buttonHeight, 1);
            // The confirm button is placed in the code field's row, beside the code, so the
            // actions row holds only the close button.
            LinearLayout codeRow = (LinearLayout) code.getParent();
            codeRow.addView(confirm, confirmParams);
            body.addView(actions);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing during `PAIRING` only warns the user; `dismiss` still abandons the
                    // session and drops this panel as `current`.
                    if (session.stage() == PairingSession.Stage.PAIRING) {
                        toast(context, "Pencere kapatıldı; eşleştirme iptal edilmiş sayılmaz. Sonucu GASP 2'den kontrol et.");
                    }
                    dismiss();
                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After success the same button relaunches the activation activity instead of
                    // submitting again.
                    if (session.stage() == PairingSession.Stage.PAIRED) {
                        returnToActivation();
                        return;
                    }
                    try {
                        // The session validates the input; rejected input or a wrong stage is
                        // reported through the two exception messages as toasts, and nothing else
                        // changes.
                        PairingInput input = session.confirm();
                        // Discovery stops and the fields lock before submitting, so later
                        // discovery messages cannot overwrite the waiting status.
                        discovery.stop();
                        setEditable(false);
                        status("Eşleştiriliyor… Sonuç bekleniyor.");
                        PairingEngineBridge.submit(context, input, Panel.this);
                    } catch (IllegalArgumentException e) {
                        toast(context, e.getMessage());
                    } catch (IllegalStateException e) {
                        toast(context, e.getMessage());
                    }
                }
            });
        }

        /**
         * `attached` is set only after `addView` returns, so a throwing `addView` leaves the panel
         * marked as detached.
         */
        void show() {
            windows.addView(root, params);
            attached = true;
            code.requestFocus();
            discovery.start();
        }

        /**
         * Safe to call more than once: discovery is stopped, the view is removed only if attached,
         * and `current` is cleared only if it still points to this panel.
         */
        void dismiss() {
            discovery.stop();
            if (attached) {
                try {
                    windows.removeView(root);
                } catch (RuntimeException ignored) {
                }
                attached = false;
            }
            session.abandon();
            if (current == this) current = null;
        }

        void status(String message) {
            statusText.setText(message);
        }

        /**
         * The equality checks skip `setText` when a field already matches, which avoids needless
         * watcher calls and resetting the cursor.
         */
        void refreshFields() {
            updating = true;
            if (!code.getText().toString().equals(session.code())) code.setText(session.code());
            if (!port.getText().toString().equals(session.port())) port.setText(session.port());
            updating = false;
        }

        /**
         * Close stays enabled in every case so the user can always leave the panel, even while a
         * pairing is waiting.
         */
        void setEditable(boolean editable) {
            code.setEnabled(editable);
            port.setEnabled(editable);
            confirm.setEnabled(editable);
            close.setEnabled(true);
        }

        @Override
        public void onPairingPort(int port) {
            // Fields and status change only when the session accepts the discovered port.
            if (session.offerPairingPort(port)) {
                refreshFields();
                status("Eşleştirme portu bulundu. 6 haneli kodu elle girip kontrol ettikten sonra Etkinleştir'e bas.");
            }
        }

        @Override
        public void onDiscoveryMessage(String message) {
            // Discovery messages are shown only while the session allows editing, so they do not
            // replace pairing progress or result text.
            if (session.editable()) {
                status(message);
            }
        }

        @Override
        public void onPairingResult(boolean success, String message) {
            // A result arriving after this panel was dismissed or replaced is dropped.
            if (current != this) return;
            session.complete(success);
            refreshFields();
            status(message);
            if (success) {
                // On success the fields stay disabled from the submit; only the relabelled confirm
                // button is enabled again.
                confirm.setEnabled(true);
                confirm.setText("GASP 2'ye dön");
                close.setEnabled(true);
                returnToActivation();
            } else {
                // On failure the fields unlock and discovery restarts, so a new port or code can
                // be entered.
                setEditable(true);
                discovery.start();
            }
        }

        /**
         * Also used by the confirm button after success. If launching fails, a status message
         * tells the user to return manually.
         */
        void returnToActivation() {
            try {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(
                        context.getPackageName(),
                        ACTIVATION_CLASS));
                // `CLEAR_TOP` with `SINGLE_TOP` reuses an existing instance of the activity
                // instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            } catch (RuntimeException e) {
                status("Eşleştirme tamamlandı. GASP 2'ye dönüp etkinleştirmeyi kontrol et.");
            }
        }

        /**
         * `isCode` picks which session setter receives every edit.
         */
        private TextWatcher watcher(final boolean isCode) {
            return new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Programmatic updates from `refreshFields` are skipped here; user typing,
                    // keypad taps and the delete button all pass through.
                    if (updating) return;
                    if (isCode) session.setManualCode(s.toString());
                    else session.setManualPort(s.toString());
                }
                @Override public void afterTextChanged(Editable s) {}
            };
        }

        /**
         * Builds two rows of five digit buttons, 0–4 and 5–9, each weighted equally across the
         * panel width.
         */
        private void addKeypad() {
            String[][] rows = {
                    {"0", "1", "2", "3", "4"},
                    {"5", "6", "7", "8", "9"}
            };
            for (String[] keys : rows) {
                LinearLayout row = new LinearLayout(context);
                for (final String key : keys) {
                    Button button = button(key);
                    button.setTextSize(18);
                    // This local `params` is the button's layout params and hides the window
                    // `params` field within the loop.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(34), 1);
                    int margin = dp(2);
                    params.setMargins(margin, margin, margin, margin);
                    row.addView(button, params);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Digits go to the selected field, the code field unless the port field
                            // has focus. Each field's LengthFilter ignores taps past its length.
                            (port.isFocused() ? port : code).append(key);
                        }
                    });
                }
                body.addView(row);
            }
        }

        /**
         * Creates a numeric single-line field whose digits come only from the panel keypad, capped
         * at `maxLength` characters.
         */
        private EditText input(String hint, int maxLength) {
            EditText edit = new EditText(context);
            edit.setSingleLine(true);
            edit.setTextColor(Color.WHITE);
            edit.setHintTextColor(Color.LTGRAY);
            edit.setTextSize(16);
            edit.setHint(hint);
            edit.setInputType(InputType.TYPE_CLASS_NUMBER);
            edit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
            edit.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(255, 207, 0)));
            // Focus never opens the system keyboard, matching the window's hidden soft-input mode.
            edit.setShowSoftInputOnFocus(false);
            edit.setSelectAllOnFocus(true);
            edit.setCursorVisible(true);
            edit.setPadding(dp(4), 0, dp(4), 0);
            // `setTextCursorDrawable` exists only from API 29. Older versions keep the default
            // cursor.
            if (Build.VERSION.SDK_INT >= 29) {
                GradientDrawable cursor = new GradientDrawable();
                cursor.setColor(Color.WHITE);
                cursor.setSize(dp(2), dp(22));
                edit.setTextCursorDrawable(cursor);
            }
            return edit;
        }

        /**
         * Shared factory for plain labels; sizes are in sp.
         */
        private TextView label(String text, int sizeSp, int color) {
            TextView view = new TextView(context);
            view.setText(text);
            view.setTextSize(sizeSp);
            view.setTextColor(color);
            view.setGravity(Gravity.CENTER_VERTICAL);
            return view;
        }

        /**
         * Shared factory for compact yellow buttons. Minimum sizes are cleared so layout params
         * alone set their size.
         */
        private Button button(String text) {
            Button button = new Button(context);
            button.setText(text);
            button.setAllCaps(false);
            button.setTextColor(0xFF151515);
            button.setTextSize(13);
            // Both `TextView` and `View` minimums are zeroed, because each one alone still limits
            // how small a button can be.
            button.setMinWidth(0);
            button.setMinimumWidth(0);
            button.setMinHeight(0);
            button.setMinimumHeight(0);
            button.setPadding(dp(3), 0, dp(3), 0);
            GradientDrawable backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setColor(0xFFFFCC00);
            backgroundDrawable.setCornerRadius(dp(5));
            button.setBackground(backgroundDrawable);
            return button;
        }

        /**
         * Converts dp to pixels with rounding; for example, 12 dp at density 2.75 is 33 px.
         */
        private int dp(int value) {
            return Math.round(value * context.getResources().getDisplayMetrics().density);
        }

        /**
         * The header row holds the drag title and a toggle button that shows or hides the
         * instructions. This panel is the toggle's click listener.
         */
        private void addHeader(TextView drag) {
            LinearLayout row = new LinearLayout(context);
            LinearLayout.LayoutParams dragParams = new LinearLayout.LayoutParams(0, dp(38), 1);
            drag.setTextColor(Color.WHITE);
            drag.setGravity(Gravity.CENTER);
            drag.setTypeface(null, Typeface.BOLD);
            row.addView(drag, dragParams);
            Button toggle = button("⌄");
            toggle.setOnClickListener(this);
            row.addView(toggle, new LinearLayout.LayoutParams(dp(38), dp(38)));
            body.addView(row);
            instructions = label("1. Kablosuz hata ayıklamayı aç.\n"
                    + "2. Eşleştirme koduyla cihaz eşle.\n"
                    + "3. Altı haneli kodu gir. Port otomatik bulunamazsa ekrandan gir.", 12, Color.WHITE);
            // The instructions start hidden to keep the panel small, and `onClick` switches them.
            instructions.setVisibility(View.GONE);
            body.addView(instructions);
        }

        /**
         * Wraps a field in a centred row together with a delete key that removes the last digit.
         */
        private LinearLayout fieldRow(String labelText, EditText edit) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER);
            int rowHeight = dp(34);
            TextView labelView = label(labelText, 14, Color.WHITE);
            // The label is given zero width, so the row's space goes to the field and the delete
            // key.
            row.addView(labelView, new LinearLayout.LayoutParams(dp(0), rowHeight));
            int boxWidth = dp(104);
            GradientDrawable fieldBackground = new GradientDrawable();
            fieldBackground.setColor(0xDD414E55);
            fieldBackground.setCornerRadius(dp(10));
            // The tint set in `input` is removed so that the rounded background shows its own
            // colour.
            edit.setBackgroundTintList(null);
            edit.setBackground(fieldBackground);
            edit.setGravity(Gravity.CENTER);
            row.addView(edit, new LinearLayout.LayoutParams(boxWidth, rowHeight));
            Button delete = button("⌫");
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!edit.getText().toString().isEmpty()) {
                        // setText here is not wrapped in updating, so the watcher passes the
                        // shortened value to the session. The selection is moved back to the end
                        // because setText resets it.
                        edit.setText(edit.getText().toString().substring(0, edit.getText().toString().length() - 1));
                        edit.setSelection(edit.getText().toString().length());
                    }
                }
            });
            // The delete key drops the factory's yellow background and shows as a white glyph.
            delete.setBackgroundColor(Color.TRANSPARENT);
            delete.setTextColor(Color.WHITE);
            row.addView(delete, new LinearLayout.LayoutParams(rowHeight, rowHeight));
            return row;
        }

        /**
         * Handles only the header toggle. Its arrow glyph flips to show whether the instructions
         * are expanded.
         */
        @Override
        public void onClick(View v) {
            boolean expanded = instructions.getVisibility() == View.VISIBLE;
            instructions.setVisibility(expanded ? View.GONE : View.VISIBLE);
            ((Button) v).setText(expanded ? "⌄" : "⌃");
        }
    }

    /**
     * A magnifier icon drawn with a stroke paint in the panel's yellow, sized by `size` pixels.
     */
    private static final class SearchDrawable extends Drawable {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final int size;

        SearchDrawable(int size) {
            this.size = size;
            paint.setColor(Color.rgb(255, 207, 0));
            // The stroke scales with the icon but never goes below 2 px; for a size of 44 it is 4
            // px.
            paint.setStrokeWidth(Math.max(2f, size / 11f));
            paint.setStyle(Paint.Style.STROKE);
        }

        @Override
        public void draw(Canvas canvas) {
            float left = getBounds().left;
            float top = getBounds().top;
            // The lens centre sits at 42% of the size with a radius of 26%, and the handle runs
            // from 62% to 88% diagonally. For a size of 44: centre (18.48, 18.48), radius 11.44,
            // handle from 27.28 to 38.72.
            canvas.drawCircle(left + size * 0.42f, top + size * 0.42f, size * 0.26f, paint);
            canvas.drawLine(left + size * 0.62f, top + size * 0.62f,
                    left + size * 0.88f, top + size * 0.88f, paint);
        }

        @Override public void setAlpha(int alpha) { paint.setAlpha(alpha); }
        @Override public void setColorFilter(ColorFilter colorFilter) { paint.setColorFilter(colorFilter); }
        /**
         * The icon is reported as translucent because it paints only strokes over a transparent
         * area.
         */
        @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
        @Override public int getIntrinsicWidth() { return size; }
        @Override public int getIntrinsicHeight() { return size; }
    }
}
