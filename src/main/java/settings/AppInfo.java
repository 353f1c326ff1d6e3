package settings;

import android.os.Build;

import app.buildinfo.BuildInfo;

public final class AppInfo {
    private AppInfo() {}

    public static String getVersionDetails() {
        return "Sürüm: " + BuildInfo.VERSION_NAME + " (" + BuildInfo.VERSION_CODE + ")\n"
                + "Dağıtım: " + BuildInfo.FLAVOR + "\n"
                + "Derleme: " + BuildInfo.BUILD_TYPE;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
