/*
 * Adds an upgrade section to a dialog column and opens the upgrade page when its button is tapped.
 * add appends the button, a decorative arrow line and two informational mode rows, all drawn with
 * the shared card background; only the button gets a click listener. onClick reads the link from
 * an asset and accepts it only as an https URL with a host and no user info, then opens it with
 * ACTION_VIEW. Any read, parse, validation or launch failure ends in the same short toast.
 */
package com.belnevio.connectivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

/**
 * Local Plus upgrade entry. The download URL is stored in an app asset and
 * never duplicated in Java.
 */
public final class PlusUpgradeClick implements View.OnClickListener
{
    private static final String URL_ASSET = "gasp-plus-download-url.txt";
    /**
     * The upper bound on characters read from the asset is checked before trimming, so surrounding
     * whitespace counts toward it.
     */
    private static final int MAX_URL_LENGTH = 2048;

    public static void add(Context context, LinearLayout dialog)
    {
        Button button = new Button(context);
        button.setText("Plus’a yükselt"); button.setAllCaps(false);
        button.setTextColor(0xFFFFD545); button.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        // Sizes below are dp values multiplied by density and rounded; at density 2.5, 42dp
        // becomes 105 px.
        float density = context.getResources().getDisplayMetrics().density;
        button.setBackground(card(0xFF171714, 0xFF171714, 8, density));
        int sidePadding = Math.round(24 * density); button.setPadding(sidePadding, 0, sidePadding, 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, Math.round(42 * density));
        params.topMargin = Math.round(14 * density); params.gravity = Gravity.CENTER_HORIZONTAL;
        dialog.addView(button, params);
        button.setOnClickListener(new PlusUpgradeClick());

        // Down-arrows leading from the Plus button to the Plus-only modes
        // below; purely decorative, so hidden from accessibility services.
        TextView arrow = new TextView(context);
        arrow.setText("↓      ↓");
        arrow.setTextSize(19); arrow.setTextColor(0xFF69511A);
        arrow.setGravity(Gravity.CENTER);
        arrow.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        dialog.addView(arrow, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Math.round(25 * density)));

        // Plus-only connections, each marked with a GASP2Pro+ badge and a
        // line stating that a licence is required.
        addPlusMode(context, dialog, "USB Hub",
                "gasp_connection/hub.png", density);
        addPlusMode(context, dialog, "Bluetooth",
                "gasp_connection/bluetooth.png", density);
    }

    /**
     * Builds one row with no click listener: an optional icon, a title that takes the free width,
     * and a right-aligned column holding a badge and a licence note.
     */
    private static void addPlusMode(Context context, LinearLayout dialog,
            String title, String icon, float density)
    {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = Math.round(8 * density);
        row.setPadding(pad, Math.round(6 * density), pad, Math.round(6 * density));
        row.setBackground(card(0xFFFFF0B8, 0xFFE6D28B, 9, density));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        row.setMinimumHeight(Math.round(54 * density));
        params.topMargin = Math.round(7 * density);
        dialog.addView(row, params);

        // If the icon asset cannot be opened, the row is built without an image.
        try (InputStream input = context.getAssets().open(icon))
        {
            ImageView image = new ImageView(context);
            image.setImageBitmap(BitmapFactory.decodeStream(input));
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setImportantForAccessibility(
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            row.addView(image, new LinearLayout.LayoutParams(
                    Math.round(50 * density), Math.round(32 * density)));
        }
        catch (IOException ignored) {}

        TextView name = new TextView(context);
        name.setText(title); name.setTextColor(0xFF171714);
        name.setTextSize(15); name.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        name.setPadding(Math.round(8 * density), 0, Math.round(4 * density), 0);
        row.addView(name, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout status = new LinearLayout(context);
        status.setOrientation(LinearLayout.VERTICAL);
        status.setGravity(Gravity.END);
        row.addView(status, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView badge = new TextView(context);
        badge.setText("GASP2Pro+");
        badge.setTextColor(0xFFFFD545); badge.setTextSize(12);
        badge.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        badge.setPadding(Math.round(8 * density), Math.round(2 * density),
                Math.round(8 * density), Math.round(2 * density));
        badge.setBackground(card(0xFF171714, 0xFF171714, 16, density));
        status.addView(badge);
        TextView license = new TextView(context);
        license.setText("Lisans gerekli");
        license.setTextColor(0xFF513F14); license.setTextSize(12);
        status.addView(license);
    }

    /**
     * Builds a rounded rectangle with a fill and an outline. The stroke is the density rounded but
     * never below 1 px, and the radius is given in dp: at density 2.75 the stroke is 3 px and a
     * radius of 8 becomes 22 px.
     */
    private static GradientDrawable card(int fill, int line, int radius,
            float density)
    {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setStroke(Math.max(1, Math.round(density)), line);
        drawable.setCornerRadius(radius * density);
        return drawable;
    }

    @Override public void onClick(View view)
    {
        Context context = view.getContext();
        try
        {
            String value = readUrl(context);
            URI uri = new URI(value);
            // A rejected URL is thrown as URISyntaxException, so it shares the toast path with
            // read and parse errors.
            if (!"https".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null
                || uri.getHost().isEmpty() || uri.getUserInfo() != null) throw new URISyntaxException(value, "https URL required");
            // toASCIIString percent-encodes any non-ASCII characters before Uri.parse.
            // ActivityNotFoundException is a RuntimeException, so having nothing to open the link
            // with also ends in the toast.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(uri.toASCIIString())));
        }
        catch (IOException | URISyntaxException | RuntimeException ignored)
        {
            Toast.makeText(context,
                    "Plus indirme bağlantısı şu anda kullanılamıyor.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the asset one char at a time as UTF-8 and returns it trimmed.
     */
    private static String readUrl(Context context) throws IOException
    {
        try (InputStreamReader reader = new InputStreamReader(
                context.getAssets().open(URL_ASSET), StandardCharsets.UTF_8))
        {
            StringBuilder value = new StringBuilder();
            int next;
            while ((next = reader.read()) != -1)
            {
                // The check runs before each append, so 2048 characters are accepted and reading a
                // 2049th throws. A 2048-character URL followed by a newline is therefore rejected.
                if (value.length() >= MAX_URL_LENGTH) throw new IOException(
                        "Download link exceeds its maximum length");
                value.append((char) next);
            }
            return value.toString().trim();
        }
    }
}
