/*
 * The bottom navigation of the main screen and the settings dialog it opens.
 */
package com.belnevio.connectivity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelnotro.jyandroid.MainApp.MainActivity;

import java.io.IOException;
import java.io.InputStream;

final class DesignSettings
{
    private DesignSettings() {}

    /** Adds the navigation under the pager; the pager's column holds only the pager until then. */
    static void addNav(MainActivity activity)
    {
        LinearLayout content = (LinearLayout)activity.viewPager.getParent();
        if (content.getChildCount() > 1) return;
        LinearLayout nav = new LinearLayout(activity);
        int padding = ConnectionActivity.dp(activity, 6); nav.setPadding(padding, padding, padding, padding);
        String[] tabs = {"Ana sayfa", "Bağlantı", "Ayarlar"};
        for (int tab = 0; tab < tabs.length; tab++)
        {
            TextView item = ConnectionActivity.text(activity, tabs[tab], 14, 0xFF151515, true);
            item.setGravity(Gravity.CENTER); item.setOnClickListener(new DesignSettingsClick(activity, 0, tab));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ConnectionActivity.dp(activity, 44), 1);
            params.setMargins(padding, 0, padding, 0); nav.addView(item, params);
        }
        paintNav(nav, activity.viewPager.getCurrentItem() == 0 ? 0 : 2);
        content.addView(nav, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    static void paintNav(LinearLayout nav, int tab)
    {
        for (int index = 0, count = nav.getChildCount(); index < count; index++)
            nav.getChildAt(index).setBackground(RecognitionControls.look(index == tab));
    }

    static ScrollView build(MainActivity activity)
    {
        LinearLayout layout = ConnectionActivity.column(activity, 22); layout.setBackgroundColor(0xFFFFCC50);
        TextView title = ConnectionActivity.text(activity, "GASP 2 • Bağlantı", 21, 0xFF151516, true);
        ConnectionActivity.addBrandLogo(title); layout.addView(title);
        Button adapter = ConnectionActivity.button(activity, "Mevcut adaptör", false); adapter.setTextColor(0xFF151516);
        adapter.setBackground(RecognitionControls.look(ConnectionClient.selectedMode() == 0)); ConnectionsUi.applyConnectionArt(adapter, 0, false);
        adapter.setTag(0); adapter.setOnClickListener(new DesignSettingsClick(activity, 1, 0)); layout.addView(adapter, row(activity));
        PlusUpgradeClick.add(activity, layout);

        // The recognition rows get a column of their own, so repainting them leaves the adapter row alone.
        LinearLayout recognition = new LinearLayout(activity); recognition.setOrientation(LinearLayout.VERTICAL);
        recognition.addView(ConnectionActivity.text(activity, "Ekran tanıma", 17, 0xFF151516, true), row(activity));
        String[] modes = {"Kapalı", "Açık"}; int stored = RecognitionControls.stored(activity);
        for (int mode = 0; mode < modes.length; mode++)
        {
            Button choice = ConnectionActivity.button(activity, modes[mode], false); choice.setTextColor(0xFF151516);
            choice.setBackground(RecognitionControls.look(mode == stored)); choice.setTag(mode);
            choice.setOnClickListener(new DesignSettingsClick(activity, 3, mode)); recognition.addView(choice, row(activity));
        }
        layout.addView(recognition);
        ScrollView scroll = new ScrollView(activity); scroll.setFillViewport(true); scroll.addView(layout);
        return scroll;
    }

    private static LinearLayout.LayoutParams row(Context context)
    {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = ConnectionActivity.dp(context, 14);
        return params;
    }

    /** The asset as a drawable, null when it can't be opened or decoded. */
    static Drawable draw(Context context, String asset)
    {
        try (InputStream input = context.getAssets().open(asset))
        {
            return Drawable.createFromStream(input, asset);
        }
        catch (IOException ignored)
        {
            return null;
        }
    }
}
