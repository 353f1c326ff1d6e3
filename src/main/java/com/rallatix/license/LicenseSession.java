package com.rallatix.license;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The licence state of this process. The stored licence id survives restarts, but allowed() is
 * never stored: each start has to be accepted by the licence server again.
 */
public final class LicenseSession {
    private static final String PREFERENCES = "license";
    private static final String LICENSE_ID = "license_id";
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<Listener> LISTENERS = new CopyOnWriteArrayList<>();

    private static Context context;
    private static volatile String id = "";
    private static volatile boolean allowed;

    public interface Listener {
        void changed(boolean valid, String reason);
    }

    private interface Request {
        LicenseServer.Answer send() throws Exception;
    }

    private LicenseSession() {}

    /**
     * Loads the stored id once for the application; a later call with the same application does
     * nothing.
     */
    public static synchronized void initialize(Context caller) {
        final Context application = caller.getApplicationContext();
        if (context == application) return;
        context = application;
        allowed = false;
        id = preferences().getString(LICENSE_ID, "");
    }

    public static String id() {
        return id;
    }

    public static boolean allowed() {
        return allowed;
    }

    public static void add(Listener listener) {
        if (!LISTENERS.contains(listener)) LISTENERS.add(listener);
    }

    public static void remove(Listener listener) {
        LISTENERS.remove(listener);
    }

    /** An empty key sends the stored id instead. */
    public static void authorize(String key) {
        final String sent = key.isEmpty() ? id : key;
        final String device = deviceId(context);
        ask(() -> LicenseServer.authorize(sent, device));
    }

    public static void requestRecovery(String key) {
        final String device = deviceId(context);
        ask(() -> LicenseServer.requestRecovery(key, device));
    }

    public static String message(String reason) {
        if (reason.startsWith("RECOVERY_PENDING:")) {
            return "Onay talebin satıcıya iletildi. Talep numarası: " + reason.substring("RECOVERY_PENDING:".length());
        }
        switch (reason) {
            case "INVALID_KEY": return "Lisans anahtarı geçersiz. Anahtarı kontrol edip tekrar dene.";
            case "OTHER_PHONE": return "Bu lisans başka bir telefona bağlı.";
            case "RECOVERY_REVIEW_REQUIRED": return "Bu telefon için satıcı onayı gerekiyor. Satıcıya bildirim gönderebilirsin.";
            case "MIGRATION_REQUIRED": return "Lisansın bu telefona taşınması gerekiyor. Satıcıya bildirim gönder.";
            case "RECOVERY_EXPIRED": return "Onay talebinin süresi doldu. Satıcıya yeniden bildirim gönder.";
            case "RECOVERY_STALE": return "Onay talebi artık geçerli değil. Satıcıya yeniden bildirim gönder.";
            default: return "Anahtar doğrulanamadı. İnternet bağlantını kontrol edip tekrar dene.";
        }
    }

    @SuppressLint("HardwareIds")
    static String deviceId(Context caller) {
        final String value = Settings.Secure.getString(caller.getContentResolver(), Settings.Secure.ANDROID_ID);
        return value == null ? "" : value;
    }

    private static SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static void ask(Request request) {
        WORKER.execute(() -> {
            boolean valid;
            String reason;
            try {
                final LicenseServer.Answer answer = request.send();
                valid = answer.valid;
                reason = answer.reason;
                if (valid) {
                    id = answer.licenseId;
                    preferences().edit().putString(LICENSE_ID, id).apply();
                    allowed = true;
                }
            } catch (Exception failed) {
                valid = false;
                reason = "REQUEST_FAILED";
            }
            final boolean result = valid;
            final String why = reason;
            MAIN.post(() -> {
                for (Listener listener : LISTENERS) listener.changed(result, why);
            });
        });
    }
}
