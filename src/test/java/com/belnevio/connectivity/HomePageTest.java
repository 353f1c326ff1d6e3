package com.belnevio.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevio.connectivity.pairing.PairingFlowTest;
import static com.belnevio.connectivity.pairing.PairingFlowTest.tap;
import com.pelnotro.jyandroid.ForegroundService.MainService;
import com.pelnotro.jyandroid.MainApp.MainActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    private MainActivity activity;
    private LinearLayout nav;

    @Before
    public void open() {
        RuntimeEnvironment.getApplication().getSharedPreferences("connection", Context.MODE_PRIVATE).edit().putInt("mode", 2).commit();
        MainActivity.setCurrentTab(0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        nav = (LinearLayout) ((LinearLayout) activity.viewPager.getParent()).getChildAt(1);
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean selected(View row) {
        return ((GradientDrawable) row.getBackground()).getColor().getDefaultColor() == 0xFFFFCC00;
    }

    private View openSettingsDialog() {
        tap(nav, "Bağlantı");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(selected(nav.getChildAt(1)));
        return dialog.getWindow().getDecorView();
    }

    @Test
    public void homePageIsRestyledAndWaitsForTheConnection() {
        Button connection = view(R.id.user_defined_app_detail_view_button_create_shortcut);
        assertEquals("Scorpion 2Pro", connection.getText().toString());
        assertNotNull(connection.getCompoundDrawables()[0]);
        assertFalse(connection.isClickable());
        assertFalse(view(R.id.user_defined_app_detail_view_button_delete_shortcut).isClickable());
        TextView activate = view(R.id.license_activate);
        assertEquals(view(R.id.license_detail).getParent(), activate.getParent());
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) activate.getParent()).getOrientation());
        assertEquals("Etkinleştir", activate.getText().toString());
        assertEquals("Bağlantı bekleniyor", ((TextView) view(R.id.bottom_app_content_photo_viewing_method)).getText().toString());
        assertEquals(View.GONE, ((View) view(R.id.bottom_app_content_device_connect_status_description).getParent()).getVisibility());
        assertTrue(selected(nav.getChildAt(0)));
    }

    @Test
    public void bannerFollowsTheMainServiceConnectionWhileAyarlarShows() throws Exception {
        tap(nav, "Ayarlar");
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals(MainService.class.getName(), start.getComponent().getClassName());
        ServiceController<MainService> service = Robolectric.buildService(MainService.class, start).create().startCommand(0, 1);
        TextView banner = view(R.id.bottom_app_content_photo_viewing_method);
        for (int tries = 0; tries < 300 && !"Bağlandı".contentEquals(banner.getText()); tries++) {
            idle();
            Thread.sleep(10);
        }
        tap(nav, "Ana sayfa");
        assertEquals("Bağlandı", banner.getText().toString());
        ImageView picture = view(R.id.bottom_app_content_device_connect_status_description);
        assertEquals(View.VISIBLE, ((View) picture.getParent()).getVisibility());
        assertNotNull(picture.getDrawable());
        tap(nav, "Ayarlar");
        service.destroy();
        idle();
        tap(nav, "Ana sayfa");
        assertEquals("Bağlantı bekleniyor", banner.getText().toString());
    }

    @Test
    public void aSwipeKeepsThePageThatTheBarShows() {
        View pager = activity.viewPager;
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step <= 10; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + step * 10, action, pager.getWidth() - 10 - step * 25, 100, 0);
            pager.dispatchTouchEvent(event);
            event.recycle();
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertTrue(selected(nav.getChildAt(0)));
    }

    @Test
    public void navigationChoosesThePage() {
        tap(nav, "Ayarlar");
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertTrue(selected(nav.getChildAt(2)));
        // The dialog opened from the settings page gives its tab back to Ayarlar when it closes.
        openSettingsDialog();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        idle();
        assertTrue(selected(nav.getChildAt(2)));
        tap(nav, "Ana sayfa");
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertTrue(selected(nav.getChildAt(0)));
    }

    @Test
    public void currentAdapterStoresModeZeroAndReturnsHome() {
        tap(nav, "Ayarlar");
        View dialog = openSettingsDialog();
        tap(dialog, "Mevcut adaptör");
        assertEquals(0, activity.getSharedPreferences("connection", Context.MODE_PRIVATE).getInt("mode", -1));
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(selected(nav.getChildAt(0)));
    }

    @Test
    public void recognitionChoiceIsStoredAndRepainted() {
        View dialog = openSettingsDialog();
        tap(dialog, "Açık");
        assertEquals(1, activity.getSharedPreferences("recognition", Context.MODE_PRIVATE).getInt("mode", -1));
        assertTrue(selected(PairingFlowTest.find(dialog, "Açık")));
        assertFalse(selected(PairingFlowTest.find(dialog, "Kapalı")));
        tap(dialog, "Kapalı");
        assertEquals(0, activity.getSharedPreferences("recognition", Context.MODE_PRIVATE).getInt("mode", -1));
        assertTrue(selected(PairingFlowTest.find(dialog, "Kapalı")));
    }

    @Test
    public void plusUpgradeOpensTheLinkOrToastsForABrokenAsset() {
        View dialog = openSettingsDialog();
        tap(dialog, "Plus’a yükselt");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/gasp2pro/plus", opened.getDataString());
        Context withoutAsset = new ContextWrapper(activity) {
            @Override public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        new PlusUpgradeClick().onClick(new View(withoutAsset));
        assertEquals("Plus indirme bağlantısı şu anda kullanılamıyor.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void activationCardOpensTheActivationDialog() {
        view(R.id.license_activate).performClick();
        assertEquals("Etkinleştirme", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
