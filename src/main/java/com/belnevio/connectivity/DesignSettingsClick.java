/*
 * Acts as a single click listener whose behaviour is chosen by kind. Kind 0 drives the bottom
 * navigation and opens the settings dialog, kind 1 applies a connection mode from that dialog,
 * kind 2 opens activation, and any other kind goes to RecognitionControls. The open settings
 * dialog is held in a static weak reference, so a kind 1 listener, a separate instance, can close
 * what a kind 0 listener opened. The opener also listens for dismissal so it can repaint the
 * navigation.
 */
package com.belnevio.connectivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnotro.jyandroid.MainApp.MainActivity;

import java.lang.ref.WeakReference;

/** Shared shell for navigation and settings choices. */
final class DesignSettingsClick implements View.OnClickListener, DialogInterface.OnDismissListener
{
    private static WeakReference<AlertDialog> activeSettings;
    /**
     * Set only on the instance that opened the settings dialog; onDismiss uses it to find the
     * navigation row.
     */
    private WeakReference<View> navAnchor;
    final MainActivity activity;
    final int kind, mode;
    DesignSettingsClick(MainActivity activity, int kind, int mode)
    { this.activity = activity; this.kind = kind; this.mode = mode; }

    /**
     * Repaints every sibling tagged with an Integer mode, giving the matching one the selected
     * fill; untagged siblings are skipped.
     */
    static void updateModeHighlight(View selected, int selectedMode)
    {
        ViewParent parent = selected.getParent();
        if (!(parent instanceof LinearLayout)) return;
        LinearLayout modes = (LinearLayout)parent;
        for (int index = 0, count = modes.getChildCount(); index < count; index++)
        {
            View child = modes.getChildAt(index); Object tag = child.getTag();
            if (!(tag instanceof Integer)) continue;
            int mode = (Integer)tag, color = mode == selectedMode ? 0xFFFFCC00 : 0xFFFFDC50;
            child.setBackground(ConnectionActivity.background(color, 18, 0xFFFF9200));
        }
    }

    @Override public void onClick(View view)
    {
        int mode = this.mode;
        ViewPager2 pager = activity.viewPager;
        if (kind == 0)
        {
            DesignSettings.paintNav((LinearLayout)view.getParent(), mode);
            if (mode == 1)
            {
                View settings = DesignSettings.build(activity);
                AlertDialog dialog = new AlertDialog.Builder(activity).setView(settings).show();
                dialog.setOnDismissListener(this); navAnchor = new WeakReference<View>(view);
                activeSettings = new WeakReference<AlertDialog>(dialog);
                return;
            }
            if (mode != 0)
            {
                RecyclerView.Adapter<?> adapter = pager.getAdapter();
                // Other modes go to page 2 when the pager has at least three pages and to page 1
                // otherwise; with a two-page adapter, mode 2 lands on page 1.
                mode = adapter == null || adapter.getItemCount() < 3 ? 1 : 2;
            }

            MainActivity.setCurrentTab(mode); pager.setCurrentItem(mode);
        }
        else if (kind == 1)
        {
            // Only mode 0 is applied: it saves the mode, returns to the first page, rebuilds the
            // home screen and closes the settings dialog, whose dismissal then repaints the
            // navigation.
            if (mode == 0)
            {
                ConnectionClient.select(activity, mode); updateModeHighlight(view, mode); MainActivity.setCurrentTab(0);
                pager.setCurrentItem(0); ConnectionsUi.refreshHome();
                if (activeSettings != null)
                {
                    AlertDialog dialog = activeSettings.get(); if (dialog != null) dialog.dismiss();
                }

            }
        }
        else if (kind == 2) ConnectionActivity.showActivation(activity);
        else RecognitionControls.choose(activity, view, mode);
    }

    @Override public void onDismiss(DialogInterface dialog)
    {
        if (navAnchor == null) return;
        View view = navAnchor.get(); if (view == null) return;
        LinearLayout navigation = (LinearLayout)view.getParent(); if (navigation == null) return;
        // Page 0 keeps tab 0 highlighted; any other page highlights tab 2.
        int tab = activity.viewPager.getCurrentItem() == 0 ? 0 : 2;
        DesignSettings.paintNav(navigation, tab);
    }
}
