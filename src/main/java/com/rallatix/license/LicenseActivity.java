/*
 * Shows a license activation screen built in code and reacts to results from LicenseSession. The
 * activity listens to the session from onStart to onStop. Submit and recovery buttons call
 * authorize or requestRecovery, and results come back through changed. changed either opens the
 * main activity, shows a reason message with recovery options, or switches to waiting for a
 * transfer. While waiting, TransferAvailability runs only in the foreground: it is stopped in
 * onPause and on every changed call and restarted in onResume. notifyTransferAvailable turns the
 * wait into a recovery offer, and LicenseGate.prepareLaunch must return true before the main
 * screen is started.
 */
package com.rallatix.license;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.InputStream;

public class LicenseActivity extends Activity implements LicenseSession.Listener {

    private EditText key;
    private Button submit;
    private Button recover;
    private Button copyRequest;
    private TextView status;
    /**
     * Holds the request number taken from a RECOVERY_PENDING: reason so the copy button can put it
     * on the clipboard; it is empty for any other result.
     */
    private String requestId = "";
    /**
     * Set once a launch of the main screen has begun so repeated valid results do not start it
     * twice; it is cleared again if that start fails.
     */
    private boolean leaving;
    /**
     * True while a transfer is awaited, so onResume knows to restart watching.
     */
    private boolean awaitingTransfer;

    /**
     * Converts dp to pixels, rounding by adding 0.5 before truncating: 28 at density 2.625 is
     * 73.5, giving 74.
     */
    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + .5f);
    }

    private GradientDrawable rounded(int color, int radius) {
        final GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(dp(radius));
        return shape;
    }

    private TextView text(String value, int size, int color, boolean bold) {
        final TextView view = new TextView(this);
        view.setText(value);
        view.setTextSize(size);
        view.setTextColor(color);
        // Only bold is applied explicitly; otherwise the view keeps its default typeface.
        if (bold) view.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        return view;
    }

    /**
     * Adds the view at full width with a top margin in dp; negative heights are layout constants
     * such as WRAP_CONTENT and pass through unscaled, while positive ones are dp.
     */
    private void add(LinearLayout parent, View view, int top, int height) {
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            height < 0 ? height : dp(height));
        params.topMargin = dp(top);
        parent.addView(view, params);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Bars match the page background, and the light flags switch their icons to dark so they
        // stay visible.
        getWindow().setStatusBarColor(0xfff8f9f5);
        getWindow().setNavigationBarColor(0xfff8f9f5);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        // The session is set up before any button or onStart can call into it.
        LicenseSession.initialize(this);

        final ScrollView scrollView = new ScrollView(this);
        // fillViewport lets the centred column fill tall screens and still scroll on short ones.
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(0xfff8f9f5);

        final LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(dp(28), dp(32), dp(28), dp(28));
        scrollView.addView(root);
        setContentView(scrollView);

        final ImageView logo = new ImageView(this);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // try-with-resources closes the asset stream whether or not decoding succeeds.
        try (InputStream stream = getAssets().open("gasp-license-logo.png")) {
            logo.setImageDrawable(Drawable.createFromStream(stream, "logo"));
        } catch (Exception ignored) {
            // Without the logo asset the screen is shown without it.
        }
        add(root, logo, 0, 118);

        final TextView product = text("GASP 2 Pro", 32, 0xff182820, true);
        product.setGravity(Gravity.CENTER);
        add(root, product, 12, LinearLayout.LayoutParams.WRAP_CONTENT);

        final TextView subtitle = text("SANA ÖZEL ERİŞİM", 11, 0xff7b743b, true);
        subtitle.setLetterSpacing(.18f);
        subtitle.setGravity(Gravity.CENTER);
        add(root, subtitle, 6, LinearLayout.LayoutParams.WRAP_CONTENT);

        final LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(dp(24), dp(26), dp(24), dp(24));
        card.setBackground(rounded(0xffffffff, 20));
        add(root, card, 32, LinearLayout.LayoutParams.WRAP_CONTENT);
        add(card, text("Uygulamayı etkinleştir", 23, 0xff182820, true), 0, LinearLayout.LayoutParams.WRAP_CONTENT);

        add(card, text("Sana gönderilen anahtarı gir.\nAnahtar yalnızca bu telefonda çalışır.", 14, 0xff68766d, false), 12, LinearLayout.LayoutParams.WRAP_CONTENT);

        add(card, text("Lisans anahtarı", 12, 0xff354a3f, true), 26, LinearLayout.LayoutParams.WRAP_CONTENT);
        key = new EditText(this);
        key.setSingleLine(true);
        key.setTextSize(15);
        key.setTextColor(0xff182820);
        key.setHintTextColor(0xff8c978f);
        key.setHint("GASP-…");
        // Forces capital letters and turns suggestions off for the key.
        key.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        key.setPadding(dp(12), 0, dp(12), 0);
        key.setBackground(rounded(0xfff3f5ef, 9));
        add(card, key, 8, 52);

        submit = new Button(this);
        submit.setText("Etkinleştir");
        submit.setAllCaps(false);
        submit.setTextSize(16);
        submit.setTextColor(0xff182820);
        submit.setBackground(rounded(0xffffcf00, 10));
        add(card, submit, 16, 52);
        submit.setOnClickListener(view -> {
            final String entered = key.getText().toString();
            // A blank key is still sent when the session already holds an id, so a stored license
            // can be checked again; only blank input with no stored id gets the prompt.
            if (entered.trim().isEmpty() && LicenseSession.id().isEmpty()) {
                status.setText("Lisans anahtarını yaz.");
                return;
            }
            // Submit stays disabled until changed re-enables it with the result.
            submit.setEnabled(false);
            status.setText("Anahtar doğrulanıyor…");
            LicenseSession.authorize(entered);
        });

        status = text("İlk etkinleştirmede kullanım süren başlar.", 12, 0xff637268, false);
        add(card, status, 14, LinearLayout.LayoutParams.WRAP_CONTENT);

        recover = new Button(this);
        recover.setText("Satıcıya Bildirim Gönder");
        recover.setAllCaps(false);
        // Hidden until changed reports one of the reasons that allow recovery.
        recover.setVisibility(View.GONE);
        add(card, recover, 12, 52);
        recover.setOnClickListener(view -> {
            final String entered = key.getText().toString();
            if (entered.trim().isEmpty()) {
                status.setText("Lisans anahtarını yaz.");
                return;
            }
            // Both buttons stay disabled until the next changed call, which re-enables them.
            recover.setEnabled(false);
            submit.setEnabled(false);
            status.setText("Onay talebi gönderiliyor…");
            LicenseSession.requestRecovery(entered);
        });

        copyRequest = new Button(this);
        copyRequest.setText("Talep numarasını kopyala");
        copyRequest.setAllCaps(false);
        copyRequest.setVisibility(View.GONE);
        add(card, copyRequest, 8, 52);
        // Copies requestId; the button is only visible while a pending request number is held.
        copyRequest.setOnClickListener(view -> ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE))
            .setPrimaryClip(ClipData.newPlainText("GASP 2 Pro onay talebi", requestId)));

        final Button whatsapp = new Button(this);
        whatsapp.setAllCaps(false);
        whatsapp.setText("WhatsApp Destek Hattı");
        whatsapp.setTextColor(0xff11775f);
        whatsapp.setBackground(rounded(0xffe3f1e9, 10));
        add(root, whatsapp, 22, 48);
        whatsapp.setOnClickListener(view -> {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/900000000000"));
            // Without an app that can open the link, the failure is reported in the status line
            // instead of crashing.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
                status.setText("Bağlantıyı açabilecek bir uygulama bulunamadı.");
            }
        });

        final TextView footer = text("Güvenli doğrulama · Tek telefon", 11, 0xff7b877c, false);
        footer.setGravity(Gravity.CENTER);
        add(root, footer, 24, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with remove in onStop, so results arrive while the screen is started.
        LicenseSession.add(this);
        // An already allowed session is treated as a valid result, which leads straight to the
        // main screen. A stored id is checked again with an empty key, and with neither the form
        // waits for input.
        if (LicenseSession.allowed()) changed(true, "");
        else if (!LicenseSession.id().isEmpty()) {
            submit.setEnabled(false);
            status.setText("Lisans doğrulanıyor…");
            LicenseSession.authorize("");
        }
    }

    @Override
    protected void onStop() {
        LicenseSession.remove(this);
        super.onStop();
    }

    @Override
    public void changed(boolean valid, String reason) {
        // Every result ends transfer watching first; for OTHER_PHONE, waitForTransfer starts it
        // again.
        TransferAvailability.stop(this);
        awaitingTransfer = false;
        if (!valid && reason.equals("OTHER_PHONE")) {
            waitForTransfer();
            return;
        }
        submit.setEnabled(true);
        if (valid) {
            status.setText("Anahtar doğrulandı.");
            openApplication();
        } else {
            status.setText(LicenseSession.message(reason));
            recover.setEnabled(true);
            // Only these four reasons show the recovery button; any other invalid reason hides it.
            final boolean showRecovery = reason.equals("RECOVERY_REVIEW_REQUIRED")
                || reason.equals("MIGRATION_REQUIRED")
                || reason.equals("RECOVERY_EXPIRED")
                || reason.equals("RECOVERY_STALE");
            recover.setVisibility(showRecovery ? View.VISIBLE : View.GONE);
            // Example: reason "RECOVERY_PENDING:A12" sets requestId to "A12" and shows the copy
            // button, while the status shows LicenseSession.message for the whole reason.
            final boolean pending = reason.startsWith("RECOVERY_PENDING:");
            requestId = pending ? reason.substring("RECOVERY_PENDING:".length()) : "";
            copyRequest.setVisibility(pending ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Replaces the whole content with a large red mark and a message that the code was used on
     * another phone; the form views are no longer shown.
     */
    private void showDifferentDevice() {
        final LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(dp(28), dp(28), dp(28), dp(28));
        root.setBackgroundColor(0xfff8f9f5);

        final TextView warning = text("!", 88, 0xffc62828, true);
        warning.setGravity(Gravity.CENTER);
        root.addView(warning, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final TextView message = text("Bu kod daha önce başka bir telefonda kullanılmıştır.", 20, 0xff182820, false);
        message.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = dp(16);
        root.addView(message, messageParams);
        setContentView(root);
    }

    /**
     * Does nothing when LicenseGate.prepareLaunch returns false, and the leaving flag stops a
     * second start while one is under way.
     */
    protected void openApplication() {
        if (!LicenseGate.prepareLaunch()) {
            return;
        }
        if (leaving) return;
        leaving = true;

        final Intent intent = new Intent().setClassName(getPackageName(), "com.pelnotro.jyandroid.MainApp.MainActivity");
        try {
            startActivity(intent);
            // Finishing after a successful start means back from the main screen does not return
            // here.
            finish();
        } catch (ActivityNotFoundException error) {
            // Clearing the flag lets a later valid result try the launch again.
            leaving = false;
            status.setText("Anahtar doğrulandı. Uygulama bağlantısı bu test ekranında kapalı.");
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the whole task rather than returning to an earlier screen.
        finishAndRemoveTask();
    }

    /**
     * Submit stays enabled so the key can be tried again while waiting, and the key field is given
     * to the watcher.
     */
    private void waitForTransfer() {
        submit.setEnabled(true);
        recover.setVisibility(View.GONE);
        copyRequest.setVisibility(View.GONE);
        status.setText("Bu lisans başka bir telefona bağlı. Satıcınız aktarımı açtığında burada bildirim göreceksiniz.");
        awaitingTransfer = true;
        TransferAvailability.start(this, key);
    }

    /**
     * Reuses changed with a recovery reason, which stops watching, clears awaitingTransfer and
     * shows the recovery button; the status is then replaced with the transfer notice.
     */
    public void notifyTransferAvailable() {
        changed(false, "RECOVERY_REVIEW_REQUIRED");
        status.setText("Satıcınız aktarım izni verdi. Satıcıya Bildirim Gönder düğmesiyle bu telefon için onay isteyebilirsiniz.");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Transfer watching stopped by onPause starts again while the transfer is still awaited.
        if (awaitingTransfer) TransferAvailability.start(this, key);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Watching stops whenever the screen leaves the foreground, even while a transfer is still
        // awaited.
        TransferAvailability.stop(this);
    }
}
