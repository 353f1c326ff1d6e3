package com.pelnotro.jyandroid.ForegroundService.UI;

import com.pelnotro.jyandroid.App;

import java.io.File;

public final class ScreenshotStore {
    private ScreenshotStore() {}

    /** The picture of the current pointer style, in the app's files folder. */
    public static String getPath() {
        return new File(App.getInstance().getFilesDir(), "pointer_style.png").getPath();
    }
}
