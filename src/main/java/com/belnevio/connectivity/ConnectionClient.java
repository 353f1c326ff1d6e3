/*
 * The stored connection mode, and the receiver that turns MainService's connection changes into
 * banner refreshes on the main thread.
 */
package com.belnevio.connectivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.pelnotro.jyandroid.ForegroundService.MainService;

final class ConnectionClient
{
    private static final String PREFERENCES = "connection", MODE = "mode";
    private static int mode;
    /** The application context the receiver is registered on; once for each application. */
    private static Context registeredOn;

    private ConnectionClient() {}

    static void initialize(Activity activity)
    {
        Context application = activity.getApplicationContext();
        mode = preferences(application).getInt(MODE, 0);
        if (registeredOn == application) return;
        registeredOn = application;
        Handler main = new Handler(Looper.getMainLooper());
        application.registerReceiver(new BroadcastReceiver()
        {
            @Override public void onReceive(Context context, Intent intent) { ConnectionsUi.postScorpionBanner(main); }
        }, new IntentFilter(MainService.CONNECTION_CHANGED), Context.RECEIVER_NOT_EXPORTED);
    }

    static int selectedMode() { return mode; }

    static void select(Context context, int selected)
    {
        mode = selected;
        preferences(context).edit().putInt(MODE, selected).apply();
    }

    private static SharedPreferences preferences(Context context)
    {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
