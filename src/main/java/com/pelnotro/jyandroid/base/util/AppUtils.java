package com.pelnotro.jyandroid.base.util;

import android.content.Context;
import android.graphics.Point;
import android.util.Size;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.pelnotro.jyandroid.App;

import java.io.File;

import dialog.AlertDialogBuilder;

public final class AppUtils {
    private AppUtils() {}

    public static String getString(int id) {
        return App.getInstance().getString(id);
    }

    public static void showMessage(ViewGroup host, String title, String message, String button) {
        AlertDialogBuilder builder = new AlertDialogBuilder(host, title, message);
        builder.addButton(new AlertDialogBuilder.DialogButton(button, AlertDialogBuilder.DialogButton.ButtonStyle.DEFAULT, b -> { }));
        builder.show();
    }

    /**
     * Deletes everything inside the directory. Returns 0 when nothing is left in it, or when it
     * does not exist, and otherwise the number of entries that could not be deleted.
     */
    public static int probeDirectory(String path) {
        File[] entries = new File(path).listFiles();
        if (entries == null) return 0;
        int left = 0;
        for (File entry : entries) {
            if (entry.isDirectory()) left += probeDirectory(entry.getPath());
            if (!entry.delete()) left++;
        }
        return left;
    }

    public static final class DisplayHelper {
        private DisplayHelper() {}

        public static Size getScreenSize() {
            WindowManager windows = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);
            Point size = new Point();
            windows.getDefaultDisplay().getRealSize(size);
            return new Size(size.x, size.y);
        }
    }
}
