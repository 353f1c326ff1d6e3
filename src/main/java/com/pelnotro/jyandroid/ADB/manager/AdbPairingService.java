package com.pelnotro.jyandroid.ADB.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.belnevio.connectivity.pairing.PairingEngineBridge;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Pairs with this device's wireless-debugging service. PairingEngineBridge hands it each start and
 * calls its engine, n, by reflection.
 */
public class AdbPairingService extends Service {
    private static final String CHANNEL = "adb_pairing";

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        PairingEngineBridge.attach(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PairingEngineBridge.handleStartCommand(this, intent, startId);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        PairingEngineBridge.detach(this);
        worker.shutdownNow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The engine: pairs off the main thread and returns the notification shown meanwhile. */
    Notification n(String code, int port) {
        PairingEngineBridge.onEngineInvocation(this);
        worker.execute(() -> {
            boolean success = false;
            Throwable error = null;
            try {
                success = AdbPairingClient.pair("127.0.0.1", port, code);
            } catch (Exception failed) {
                error = failed;
            }
            final boolean paired = success;
            final Throwable cause = error;
            main.post(() -> {
                PairingEngineBridge.onPairingResult(this, paired, cause);
                stopSelf();
            });
        });
        getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(CHANNEL, "Kablosuz eşleştirme", NotificationManager.IMPORTANCE_LOW));
        return new Notification.Builder(this, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle("Kablosuz eşleştirme")
                .setContentText("Eşleştiriliyor… port " + port)
                .build();
    }
}
