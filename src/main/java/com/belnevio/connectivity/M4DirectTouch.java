/*
 * Static launch check for M4 direct touch that callers cannot pass.
 */
package com.belnevio.connectivity;

public final class M4DirectTouch
{
    /**
     * Whether this runtime may be launched. Always false.
     */
    public static boolean canLaunch()
    {
        return false;
    }
}
