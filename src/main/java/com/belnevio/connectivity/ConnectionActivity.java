/*
 * Offers static helpers for an activation chooser and for building dark, yellow-accented widgets
 * in code, while the activity itself closes as soon as it is created. showActivation shows a
 * two-item dialog, and the tapped index goes to openActivation. That method opens a wired or
 * wireless activation page by class name inside this package, or hands off to PairingFlow when
 * wireless is chosen and overlay permission is held. The layout helpers all scale sizes through
 * dp, and button draws its shape through background.
 */
package com.belnevio.connectivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevio.connectivity.pairing.PairingFlow;

public final class ConnectionActivity extends Activity {
    /**
     * Colours are ARGB ints with full alpha; BLACK is used for primary button text and for the
     * dialog's back button.
     */
    static final int BLACK = 0xFF111114;
    static final int PANEL = 0xFF202024;
    static final int YELLOW = 0xFFD8AE45;
    static final int WHITE = 0xFFF7F7F7;
    static final int BRAND_LOGO = R.drawable.brand_logo;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Finishing right away means this activity never shows a screen; its static helpers work
        // without an instance.
        finish();
    }

    static void showActivation(Activity activity) {
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Etkinleştirme")
                .setIcon(BRAND_LOGO)
                .setItems(new String[] {
                        "Kablolu etkinleştirme",
                        "Kablosuz etkinleştirme"
                }, (item, which) -> openActivation(activity, item, which))
                .setNegativeButton("Geri", null)
                .create();
        dialog.show();
        // AlertDialog only has its buttons once it is shown, so the colour is set after show.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(BLACK);
    }

    /**
     * which is the tapped item index: 0 is the wired entry and any other value is wireless.
     * Wireless with overlay permission returns early through PairingFlow; without that permission
     * the wireless page opens instead.
     */
    static void openActivation(Activity activity, DialogInterface dialog, int which) {
        final String page;
        if (which == 0) {
            page = "ManageAdbActivityWired";
        } else if (Settings.canDrawOverlays(activity)) {
            PairingFlow.start(activity);
            return;
        } else {
            page = "ManageAdbActivityWireless";
        }
        // The page is resolved by explicit class name inside this app's package; if no such
        // activity is declared, startActivity throws ActivityNotFoundException, which nothing here
        // catches.
        activity.startActivity(new Intent().setClassName(
                activity.getPackageName(),
                "com.pelnotro.jyandroid.ADB." + page));
    }

    static LinearLayout column(Context context, int padding) {
        final LinearLayout result = new LinearLayout(context);
        result.setOrientation(LinearLayout.VERTICAL);
        // Padding is given in dp and converted once for all four sides, e.g. 16 at density 2.0
        // gives 32 px.
        final int value = dp(context, padding);
        result.setPadding(value, value, value, value);
        return result;
    }

    static TextView text(Context context, String value, int size, int color, boolean bold) {
        final TextView result = new TextView(context);
        result.setText(value);
        // With one argument, setTextSize takes scaled pixels, so size follows the user's font
        // setting.
        result.setTextSize(size);
        result.setTextColor(color);
        result.setTypeface(Typeface.create("sans-serif", bold ? Typeface.BOLD : Typeface.NORMAL));
        return result;
    }

    /**
     * Fits the logo into a 32 dp square, keeping its aspect ratio, and places it at the end of the
     * title; if the drawable cannot be loaded the title is left as it is.
     */
    static void addBrandLogo(TextView title) {
        final Drawable logo = title.getContext().getDrawable(BRAND_LOGO);
        if (logo == null) return;
        final int size = dp(title.getContext(), 32);
        // Drawables without an intrinsic size report -1, so both sides are clamped to 1 to keep
        // the divisions positive.
        final int intrinsicWidth = Math.max(1, logo.getIntrinsicWidth());
        final int intrinsicHeight = Math.max(1, logo.getIntrinsicHeight());
        // Example: a 64×32 logo at density 2.0 gives size 64, scale min(1.0, 2.0) = 1.0 and bounds
        // 64×32.
        final float scale = Math.min(size / (float) intrinsicWidth, size / (float) intrinsicHeight);
        // setCompoundDrawables draws with the given bounds only, so they must be set first; each
        // side keeps at least 1 px.
        logo.setBounds(0, 0,
                Math.max(1, Math.round(intrinsicWidth * scale)),
                Math.max(1, Math.round(intrinsicHeight * scale)));
        title.setCompoundDrawables(null, null, logo, null);
        title.setCompoundDrawablePadding(dp(title.getContext(), 10));
    }

    static Button button(Context context, String value, boolean primary) {
        final Button result = new Button(context);
        result.setText(value);
        result.setAllCaps(false);
        result.setTextSize(15);
        result.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        result.setTextColor(primary ? BLACK : YELLOW);
        result.setMinHeight(dp(context, 50));
        // Primary buttons get black text on a yellow fill with no outline; others get yellow text
        // on the panel colour with a yellow outline, both with 14 dp corners.
        result.setBackground(background(primary ? YELLOW : PANEL, dp(context, 14), primary ? 0 : YELLOW));
        return result;
    }

    /**
     * radius is in pixels and stroke is a colour drawn 1 px wide; 0 means no outline, so a fully
     * transparent black outline cannot be requested.
     */
    static GradientDrawable background(int fill, int radius, int stroke) {
        final GradientDrawable result = new GradientDrawable();
        result.setColor(fill);
        result.setCornerRadius(radius);
        if (stroke != 0) result.setStroke(1, stroke);
        return result;
    }

    /**
     * Rounds to the nearest pixel, e.g. 50 dp at density 2.75 is 137.5, giving 138.
     */
    static int dp(Context context, int value) {
        final float density = context.getResources().getDisplayMetrics().density;
        return Math.round(value * density);
    }
}
