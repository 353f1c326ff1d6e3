package com.pelnotro.jyandroid.ForegroundService;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.belnevio.connectivity.input.BaselineInputBridge;

/**
 * The app's foreground service: it switches the input transport and holds the connection. Each
 * change of the connection is told by a package-local CONNECTION_CHANGED broadcast.
 */
public class MainService extends Service {
    public static final String CONNECTION_CHANGED = "com.pelnotro.jyandroid.connectionChanged";
    private static final String CHANNEL = "main_service";

    private static volatile MainService instance;
    private volatile Bundle connection;

    public static MainService getInstance() {
        return instance;
    }

    public Bundle getConnection() {
        return connection;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(CHANNEL, "GASP 2 bağlantısı", NotificationManager.IMPORTANCE_LOW));
        startForeground(2, new Notification.Builder(this, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle("GASP 2 Pro")
                .setContentText("Bağlantı hizmeti çalışıyor")
                .build());
        BaselineInputBridge.setModeWithBarrier(0, null, this, () -> {
            connection = BaselineInputBridge.getStatus();
            connectionChanged();
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        BaselineInputBridge.stop();
        connection = null;
        instance = null;
        connectionChanged();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void connectionChanged() {
        sendBroadcast(new Intent(CONNECTION_CHANGED).setPackage(getPackageName()));
    }
}
