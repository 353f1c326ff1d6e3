package com.pelnotro.jyandroid;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import settings.AppInfo;
import settings.AppState;

public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppState.getInstance().applyLanguage();
    }

    public static void openSupport(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/900000000000")));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "Bağlantıyı açabilecek bir uygulama bulunamadı.", Toast.LENGTH_SHORT).show();
        }
    }

    public static void sendFeedback(Activity activity) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, "GASP 2 Pro geri bildirim");
        send.putExtra(Intent.EXTRA_TEXT, AppInfo.getVersionDetails() + "\nCihaz: " + AppInfo.getDeviceName() + "\n\n");
        activity.startActivity(Intent.createChooser(send, "Geri bildirim gönder"));
    }
}
