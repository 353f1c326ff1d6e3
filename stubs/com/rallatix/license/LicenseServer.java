/*
 * Stand-in for the vendor's licence server, which can't be reached here. It answers in-process and
 * always refuses: no key or licence id is ever accepted, a recovery request is only recorded as
 * pending (the vendor's approval never comes), and no transfer is ever opened.
 */
package com.rallatix.license;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

final class LicenseServer {
    private static final AtomicInteger REQUESTS = new AtomicInteger();

    static final class Answer {
        final boolean valid;
        final String reason;
        /** The licence id an acceptance carries; "" on a refusal. */
        final String licenseId;

        Answer(boolean valid, String reason, String licenseId) {
            this.valid = valid;
            this.reason = reason;
            this.licenseId = licenseId;
        }
    }

    private LicenseServer() {}

    static Answer authorize(String key, String deviceId) throws IOException {
        return new Answer(false, "INVALID_KEY", "");
    }

    static Answer requestRecovery(String key, String deviceId) throws IOException {
        return new Answer(false, "RECOVERY_PENDING:" + String.format("R%05d", REQUESTS.incrementAndGet()), "");
    }

    static boolean transferOpen(String key, String deviceId) throws IOException {
        return false;
    }
}
