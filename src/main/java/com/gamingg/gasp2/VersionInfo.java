package com.gamingg.gasp2;

import android.content.Context;
import android.content.pm.PackageManager;

public final class VersionInfo {
    private VersionInfo() {}

    /** The installed version name, "" when the package can't be read. */
    public static String name(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
