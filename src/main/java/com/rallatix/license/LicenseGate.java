package com.rallatix.license;

/**
 * The last check before the main screen opens.
 */
public final class LicenseGate {
    private LicenseGate() {}

    public static boolean prepareLaunch() {
        return LicenseSession.allowed();
    }
}
