/*
 * The screen recognition choice of the settings dialog: stored, and shown on the rows tagged with
 * their mode.
 */
package com.belnevio.connectivity;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.pelnotro.jyandroid.MainApp.MainActivity;

final class RecognitionControls
{
    private static final String PREFERENCES = "recognition", MODE = "mode";

    private RecognitionControls() {}

    static int stored(Context context)
    {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getInt(MODE, 0);
    }

    static void choose(MainActivity activity, View row, int mode)
    {
        activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putInt(MODE, mode).apply();
        DesignSettingsClick.updateModeHighlight(row, mode);
    }

    /** The selected and plain looks of a mode row, as DesignSettingsClick paints them. */
    static GradientDrawable look(boolean selected)
    {
        return ConnectionActivity.background(selected ? 0xFFFFCC00 : 0xFFFFDC50, 18, 0xFFFF9200);
    }
}
