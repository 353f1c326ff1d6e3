package com.rallatix.license;

import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Watches, for one screen at a time, whether the vendor has opened a transfer of the typed key to
 * this phone. The watch list is only touched on the main thread.
 */
public final class TransferAvailability {
    private static final long INTERVAL_MS = 5_000L;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private static final Map<LicenseActivity, Runnable> WATCHES = new HashMap<>();

    private TransferAvailability() {}

    public static void start(LicenseActivity activity, EditText key) {
        stop(activity);
        final String device = LicenseSession.deviceId(activity);
        final Runnable watch = new Runnable() {
            @Override public void run() {
                if (WATCHES.get(activity) != this) return;
                final String typed = key.getText().toString().trim();
                final Runnable self = this;
                WORKER.execute(() -> {
                    boolean open;
                    try {
                        open = LicenseServer.transferOpen(typed, device);
                    } catch (Exception failed) {
                        open = false;
                    }
                    if (open) MAIN.post(() -> {
                        if (WATCHES.get(activity) != self) return;
                        stop(activity);
                        activity.notifyTransferAvailable();
                    });
                });
                MAIN.postDelayed(this, INTERVAL_MS);
            }
        };
        WATCHES.put(activity, watch);
        MAIN.postDelayed(watch, INTERVAL_MS);
    }

    public static void stop(LicenseActivity activity) {
        final Runnable watch = WATCHES.remove(activity);
        if (watch != null) MAIN.removeCallbacks(watch);
    }
}
