/*
 * Runs one pairing attempt at a time between a caller's listener and a pairing service in the same
 * package. submit records a pending request under a random token and starts the service; the
 * service passes its start command to handleStartCommand, which matches the token, calls the
 * service's engine method by reflection and puts its notification in the foreground. The service
 * reports engine starts through onEngineInvocation and finished runs through onPairingResult,
 * while attach and detach track which service instance is current. All shared state is guarded by
 * LOCK, each request's outcome reaches its listener at most once on the main thread, and timers
 * fail requests that never get an answer.
 */
package com.belnevio.connectivity.pairing;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.UUID;

public final class PairingEngineBridge {
    public static final String SERVICE_CLASS =
            "com.pelnotro.jyandroid.ADB.manager.AdbPairingService";

    private static final String ACTION =
            "com.belnevio.connectivity.pairing.SUBMIT_CONFIRMED";
    private static final String EXTRA_CODE = "gasp_pairing_code";
    private static final String EXTRA_PORT = "gasp_pairing_port";
    private static final String EXTRA_TOKEN = "gasp_pairing_token";

    private static final Object LOCK = new Object();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * The current service instance; calls from any other instance are ignored.
     */
    private static WeakReference<Service> attached = new WeakReference<>(null);
    /**
     * The request waiting for a result; while it is set, new submissions are refused.
     */
    private static Request pending;
    /**
     * The request that the counted engine run belongs to; a result is delivered only to this
     * request.
     */
    private static Request operationOwner;
    /**
     * Engine runs started but not yet finished: onEngineInvocation adds one and onPairingResult
     * takes one away.
     */
    private static int outstanding;
    private static boolean invokingHelper;

    public interface Listener {
        void onPairingResult(boolean success, String message);
    }

    private PairingEngineBridge() {}

    /**
     * Refuses at once, without starting anything, if a request is pending or any engine run is
     * still in flight.
     */
    public static void submit(Context context, PairingInput input, Listener listener) {
        Request request = new Request(listener);
        synchronized (LOCK) {
            if (pending != null || outstanding > 0) {
                deliver(request, false,
                        "Başka bir eşleştirme sürüyor. Sonucunu bekleyip tekrar dene.");
                return;
            }
            pending = request;
        }

        Intent intent = new Intent(ACTION);
        // The explicit component uses the caller's own package, so the intent can only reach the
        // named service class in this app.
        intent.setComponent(new ComponentName(context.getPackageName(), SERVICE_CLASS));
        intent.putExtra(EXTRA_TOKEN, request.token);
        intent.putExtra(EXTRA_CODE, input.code);
        intent.putExtra(EXTRA_PORT, input.pairingPort);
        try {
            context.startForegroundService(intent);
        } catch (RuntimeException ex) {
            fail(request,
                    "Eşleştirme hizmeti açılamadı. GASP 2'yi açıp yeniden dene.");
            return;
        }

        // After ten seconds the request fails unless the engine call was seen; the identity check
        // keeps this timer from failing a later request.
        MAIN.postDelayed(new Runnable() {
            @Override public void run() {
                synchronized (LOCK) {
                    if (pending == request && !request.invocationObserved) {
                        fail(request,
                                "Eşleştirme hizmeti yanıt vermedi. GASP 2'ye dönüp yeniden dene.");
                    }
                }
            }
        }, 10_000L);
    }

    public static void attach(Service service) {
        // Services of any other class are ignored.
        if (!SERVICE_CLASS.equals(service.getClass().getName())) return;
        synchronized (LOCK) {
            Service previous = attached.get();
            // If a new instance replaces a live one while a run is owned, that run's result can no
            // longer arrive, so its owner is failed before the counters are reset.
            if (previous != null && previous != service && operationOwner != null) {
                fail(operationOwner,
                        "Eşleştirme hizmeti yeniden başladı. Yeni kodla tekrar dene.");
            }
            attached = new WeakReference<>(service);
            outstanding = 0;
            operationOwner = null;
        }
    }

    public static void detach(Service service) {
        synchronized (LOCK) {
            // A detach from an older instance is ignored, so it cannot clear a newer attachment.
            if (attached.get() != service) return;
            if (pending != null) {
                fail(pending,
                        "Eşleştirme hizmeti kapandı; sonuç doğrulanamadı.");
            }
            attached.clear();
            operationOwner = null;
            outstanding = 0;
        }
    }

    /**
     * Returns true for any intent with this bridge's action, marking it as handled here, and false
     * otherwise.
     */
    public static boolean handleStartCommand(Service service, Intent intent, int startId) {
        if (intent == null || !ACTION.equals(intent.getAction())) return false;
        String token = intent.getStringExtra(EXTRA_TOKEN);
        String code = intent.getStringExtra(EXTRA_CODE);
        int port = intent.getIntExtra(EXTRA_PORT, -1);
        // The extras are removed once read, so the code, port and token no longer stay in the
        // intent object.
        intent.removeExtra(EXTRA_CODE);
        intent.removeExtra(EXTRA_PORT);
        intent.removeExtra(EXTRA_TOKEN);

        final Request request;
        synchronized (LOCK) {
            request = pending;
            if (request == null || !request.token.equals(token)) {
                // A missing or non-matching token marks a stale start; stopSelf(startId) stops the
                // service only when no later start has come in, and only while no run is in
                // flight.
                if (outstanding == 0) service.stopSelf(startId);
                return true;
            }
            if (attached.get() != service || outstanding > 0) {
                fail(request,
                        "Eşleştirme hazır değil. Devam eden işlemin sonucunu bekle.");
                return true;
            }
        }

        try {
            // parse checks the values again; its IllegalArgumentException message goes to the
            // listener unchanged.
            final PairingInput input = PairingInput.parse(code, Integer.toString(port));
            Method engine = service.getClass().getDeclaredMethod("n", String.class, int.class);
            // Only the engine method that returns a Notification is accepted, so the result can be
            // used as the foreground notification.
            if (engine.getReturnType() != Notification.class) {
                throw new NoSuchMethodException("Pairing engine signature changed");
            }
            engine.setAccessible(true);
            Object result;
            // Lets onEngineInvocation tell this call apart from engine runs started elsewhere.
            synchronized (LOCK) { invokingHelper = true; }
            try {
                result = engine.invoke(service, input.code, input.pairingPort);
            } finally {
                synchronized (LOCK) { invokingHelper = false; }
            }
            // The flag is set only when onEngineInvocation fires during this call as the sole run;
            // otherwise the result cannot be tied to this request.
            if (!request.invocationObserved || !(result instanceof Notification)) {
                fail(request,
                        "Eşleştirme bağlantısı eksik. Bu sürümün entegrasyonu kontrol edilmeli.");
                return true;
            }
            service.startForeground(1, (Notification) result);
            // After the engine starts, the request gets up to 35 more seconds for onPairingResult
            // before it fails.
            MAIN.postDelayed(new Runnable() {
                @Override public void run() {
                    synchronized (LOCK) {
                        if (pending == request) {
                            fail(request,
                                    "Eşleştirme sonucu henüz alınamadı. Pencereyi kapatıp GASP 2 etkinleştirme sayfasından kontrol edebilirsin.");
                        }
                    }
                }
            }, 35_000L);
        } catch (IllegalArgumentException ex) {
            fail(request, ex.getMessage());
        } catch (ReflectiveOperationException ex) {
            fail(request,
                    "Mevcut eşleştirme motoruna erişilemedi. Uygulama sürümünü kontrol et.");
        } catch (RuntimeException ex) {
            fail(request,
                    "Eşleştirme başlatılamadı. Gerekli izinleri ve kablosuz hata ayıklamayı kontrol et.");
        }
        return true;
    }

    /**
     * Each engine start is counted. Only a first run that begins during the helper call claims the
     * pending request. For example, if a run is already in flight, outstanding becomes 2, the
     * pending request fails and no owner is set.
     */
    public static void onEngineInvocation(Service service) {
        synchronized (LOCK) {
            if (attached.get() != service) return;
            outstanding++;
            if (outstanding == 1 && invokingHelper && pending != null) {
                operationOwner = pending;
                pending.invocationObserved = true;
            } else {
                if (pending != null) {
                    fail(pending,
                            "Başka bir eşleştirme başlatıldı. İşlemler bitince yeni kodla tekrar dene.");
                }
                operationOwner = null;
            }
        }
    }

    public static void onPairingResult(Service service, boolean success, Throwable error) {
        synchronized (LOCK) {
            // A report with no counted run is dropped, so outstanding never goes below zero.
            if (attached.get() != service || outstanding == 0) return;
            outstanding--;
            Request request = operationOwner;
            operationOwner = null;
            // The result is delivered only when its owner is still pending; a request that already
            // failed through a timer or fail gets nothing more.
            if (request != null && pending == request) {
                pending = null;
                deliver(request, success,
                        success
                                ? "Eşleştirme tamamlandı. GASP 2 etkinleştirmeyi kontrol edecek."
                                : "Eşleştirme başarısız. Yeni 6 haneli kodu ve eşleştirme portunu kontrol et.");
            }
        }
    }

    /**
     * The identity check makes repeat calls harmless: only the first call for a still-pending
     * request delivers anything.
     */
    private static void fail(Request request, String message) {
        synchronized (LOCK) {
            if (pending != request) return;
            pending = null;
            if (operationOwner == request) operationOwner = null;
        }
        deliver(request, false, message);
    }

    /**
     * Posts to the main thread, so listeners are never called while LOCK is held; nothing is
     * delivered if the listener has already been collected.
     */
    private static void deliver(final Request request,
                                final boolean success,
                                final String message) {
        MAIN.post(new Runnable() {
            @Override public void run() {
                Listener listener = request.listener.get();
                if (listener != null) listener.onPairingResult(success, message);
            }
        });
    }

    /**
     * The random token ties a service start to this request, and the weak listener reference keeps
     * the bridge from holding the caller alive.
     */
    private static final class Request {
        final String token = UUID.randomUUID().toString();
        final WeakReference<Listener> listener;
        boolean invocationObserved;
        Request(Listener listener) { this.listener = new WeakReference<>(listener); }
    }
}
