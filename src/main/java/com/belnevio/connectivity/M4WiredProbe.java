/*
 * Static USB probe that rejects every device, so no attached device is treated as wired.
 */
package com.belnevio.connectivity;

import android.hardware.usb.UsbDevice;

public final class M4WiredProbe
{
    /**
     * Whether {@code device} is an acceptable wired M4 candidate. Always false.
     */
    public static boolean isWiredCandidate(UsbDevice device)
    {
        return false;
    }
}
