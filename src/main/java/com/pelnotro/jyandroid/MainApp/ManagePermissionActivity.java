package com.pelnotro.jyandroid.MainApp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

/**
 * Lists the permission the pairing panel needs, with its state; a tap opens its settings page.
 */
public class ManagePermissionActivity extends Activity {
    private TextView overlay;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setTitle("İzinleri yönet");
        overlay = new TextView(this);
        overlay.setPadding(48, 48, 48, 48);
        overlay.setOnClickListener(view -> startActivity(new Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()))));
        setContentView(overlay);
    }

    @Override
    protected void onResume() {
        super.onResume();
        overlay.setText("Diğer uygulamaların üzerinde göster: "
                + (Settings.canDrawOverlays(this) ? "İzin verildi" : "İzin verilmedi"));
    }
}
