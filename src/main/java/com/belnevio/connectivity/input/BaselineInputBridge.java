/*
 * Accepts only input mode 0, throwing for any other mode, and hands the optional completion to one
 * shared background thread; status is always an empty bundle and stop does nothing.
 */
package com.belnevio.connectivity.input;

import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BaselineInputBridge {
    /**
     * One worker thread runs the completions one at a time, in the order they were submitted.
     */
    private static final ExecutorService BARRIER_WORKER = Executors.newSingleThreadExecutor();

    public static void setModeWithBarrier(
            int mode,
            Object superuserLease,
            Object foregroundToken,
            Runnable completion
    ) {
        if (mode != 0) {
            throw new IllegalArgumentException("Unknown input transport");
        }
        if (completion != null) BARRIER_WORKER.execute(completion);
    }

    public static Bundle getStatus() {
        return Bundle.EMPTY;
    }

    public static void stop() {}
}
