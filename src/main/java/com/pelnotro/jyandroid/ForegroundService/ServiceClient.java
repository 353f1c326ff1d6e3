package com.pelnotro.jyandroid.ForegroundService;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.pelnotro.jyandroid.App;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import model.ServiceResponse;

/**
 * The client of the account service: the signed-in plan, activation codes and logout.
 */
public final class ServiceClient {
    public static final String LOGIN_STATUS_CHANGED = "com.pelnotro.jyandroid.loginStatusChanged";

    private static final ServiceClient INSTANCE = new ServiceClient();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    public interface ResultListener {
        /** resp is null on success; responseTime is in milliseconds. */
        void onResult(ServiceResponse resp, long responseTime);
    }

    public static final class Plan {
        public final String planName;
        /** Seconds since the epoch. */
        public final long expiresAt;

        public Plan(String planName, long expiresAt) {
            this.planName = planName;
            this.expiresAt = expiresAt;
        }
    }

    private ServiceClient() {}

    public static ServiceClient getInstance() {
        return INSTANCE;
    }

    public void activate(String code, ResultListener listener) {
        worker.execute(() -> {
            long start = SystemClock.elapsedRealtime();
            ServiceResponse resp;
            try {
                String reason = AccountService.activate(code.trim());
                resp = reason == null ? null : refusal(reason);
            } catch (Exception failed) {
                resp = refusal("Hizmete ulaşılamadı.");
            }
            final ServiceResponse answer = resp;
            final long responseTime = SystemClock.elapsedRealtime() - start;
            main.post(() -> listener.onResult(answer, responseTime));
        });
    }

    private static ServiceResponse refusal(String reason) {
        ServiceResponse resp = new ServiceResponse();
        resp.data.put("reason", reason);
        return resp;
    }

    public Plan getPlan() {
        return AccountService.plan();
    }

    public boolean isActive() {
        Plan plan = getPlan();
        return plan != null && plan.expiresAt * 1000L > System.currentTimeMillis();
    }

    public void logout() {
        AccountService.signOut();
        App app = App.getInstance();
        app.sendBroadcast(new Intent(LOGIN_STATUS_CHANGED).setPackage(app.getPackageName()));
    }
}
