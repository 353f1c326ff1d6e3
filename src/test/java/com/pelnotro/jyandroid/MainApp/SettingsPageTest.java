/*
 * Robolectric tests of the settings page hosted in MainActivity's view pager. Before each test,
 * openSettings resets the current tab to 0, builds the activity, checks it opened on tab 0 and
 * switches to page 1. It then keeps the page and the "app_state" preferences for the tests. Tests
 * change switches, choice groups, the language spinner and dialogs. They check AppState, the
 * stored preferences, shown texts and the intents started from the activity or application. find
 * searches the whole decor view and keeps the last match, so dialog texts win over page texts with
 * the same prefix.
 */
package com.pelnotro.jyandroid.MainApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotro.jyandroid.App;
import com.pelnotro.jyandroid.ForegroundService.ServiceClient;
import com.pelnotro.jyandroid.base.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import settings.AppState;

@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {
    private MainActivity activity;
    private SettingsPageView page;
    private SharedPreferences stored;

    @Before
    public void openSettings() {
        // Set before building, since the assertion below checks the activity opens on this tab.
        MainActivity.setCurrentTab(0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, activity.viewPager.getCurrentItem());
        // Switched without animation and the looper drained so the settings page is attached
        // before tests use it.
        activity.viewPager.setCurrentItem(1, false);
        idle();
        page = activity.settingsPage;
        stored = App.getInstance().getSharedPreferences("app_state", Context.MODE_PRIVATE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int tries = 0; tries < 500 && !done.getAsBoolean(); tries++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The last shown view whose text starts with text: a dialog's views come after the page's. */
    private TextView find(String text) {
        // A one-element array serves as an out parameter, so each later match in the recursion
        // overwrites the earlier one.
        TextView[] found = new TextView[1];
        search(activity.getWindow().getDecorView(), text, found);
        return found[0];
    }

    private static void search(View view, String text, TextView[] found) {
        // Hidden views and their subtrees are skipped. EditTexts are not skipped, and the search
        // continues into a matched view's children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) found[0] = (TextView) view;
        if (view instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) search(((ViewGroup) view).getChildAt(index), text, found);
        }
    }

    private void tap(String text) {
        assertTrue(text, find(text).performClick());
        idle();
    }

    private Intent nextScreen() {
        // getNextStartedActivity consumes the intent, so successive calls return successive
        // starts.
        ShadowActivity shadow = shadowOf(activity);
        return shadow.getNextStartedActivity();
    }

    @Test
    public void settingsPageShowsDeviceInfoAndActiveConnectionMode() {
        assertTrue(page.isAttachedToWindow());
        assertTrue(page.deviceInfoText.getText().toString().contains("Android: "));
        // The default connection mode reads as wired.
        assertEquals("Kablolu", page.connectionModeText.getText().toString());
        assertTrue(find("2.9.72") != null);
    }

    @Test
    public void switchesStoreTheirValues() {
        page.overlaySwitch.setChecked(true);
        assertTrue(AppState.getInstance().isOverlayEnabled());
        assertNotNull(find("Bu seçenek oyun çubuğunun"));
        page.compatSwitch.setChecked(true);
        page.touchCompatSwitch.setChecked(true);
        page.debugSwitch.setChecked(true);
        assertTrue(AppState.getInstance().isDebug());
        // Turning root mode on clears both compat switches and stores ROOT as the touch mode; an
        // explanation text is shown with it.
        page.rootModeSwitch.setChecked(true);
        assertTrue(AppState.getInstance().isRootMode());
        assertFalse(AppState.getInstance().isCompat());
        assertFalse(AppState.getInstance().isTouchCompat());
        assertEquals("ROOT", stored.getString("touch_mode", ""));
        assertNotNull(find("Sistem düzeyinde dokunmatik modunu"));
    }

    @Test
    public void modeGroupsStoreANewChoiceAndAskForARestart() {
        tap("Yatay");
        assertEquals(AppState.ScreenMode.LANDSCAPE, AppState.getInstance().getScreenMode());
        // A new screen mode is stored at once and a restart note is shown.
        assertNotNull(find("Bu ayarı değiştirdikten sonra"));
        tap("Kablosuz");
        assertEquals(AppState.ConnectionMode.WIRELESS, AppState.getInstance().getPreferredConnectionMode());
        // The running process keeps the mode it started with until the restart.
        assertEquals(AppState.ConnectionMode.WIRED, AppState.getInstance().getConnectionMode());
        assertNotNull(find("Değişikliğin geçerli olması için"));
    }

    @Test
    @Config(qualifiers = "tr")
    public void chosenLanguageIsUsedAfterARestart() {
        // Rows 2 and 3 are each chosen and then followed by a simulated restart. The stored name
        // must be AppLanguage.values()[row], so spinner rows follow the enum's order.
        for (int row : new int[] {2, 3}) {
            page.languageSpinner.setSelection(row);
            idle();
            // A restart: the device's locale again, then the app's start and a new main screen.
            RuntimeEnvironment.setQualifiers("tr");
            App.getInstance().onCreate();
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            page = activity.settingsPage;
            idle();
            assertEquals(row, page.languageSpinner.getSelectedItemPosition());
            assertEquals(AppState.AppLanguage.values()[row].name(), stored.getString("language", ""));
        }
    }

    @Test
    public void tapOnVersionShowsTheDetails() {
        TextView version = find("2.9.72");
        long now = SystemClock.uptimeMillis();
        // Down and up 50 ms and one pixel apart make a tap rather than a drag. The details dialog
        // shows the version with a number in parentheses, and Tamam makes that text unfindable.
        version.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        version.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 6, 5, 0));
        assertNotNull(find("Sürüm: 2.9.72 (353)"));
        tap("Tamam");
        assertEquals(null, find("Sürüm: 2.9.72 (353)"));
    }

    @Test
    public void activationCodeIsRefusedWithTheServiceReason() throws Exception {
        tap("Etkinleştirme kodunu kullan");
        // The code field is the third child (index 2) of the prompt's parent.
        EditText code = (EditText) ((ViewGroup) find("Etkinleştirme kodunu girin").getParent()).getChildAt(2);
        code.setText("ABCD-1234");
        tap("Tamam");
        // The refusal arrives asynchronously, so the test polls until the message carries the
        // service's reason.
        waitFor(() -> find("Etkinleştirme başarısız. Nedeni: Geçersiz etkinleştirme kodu.") != null);
    }

    @Test
    public void logoutAsksThenTheBroadcastRefreshesTheCards() throws Exception {
        // The static plan is set by reflection to a plan expiring 86,400 seconds, one day, after
        // now, in seconds. After a refresh the subscription card replaces the login card.
        // Confirming logout swaps them back.
        Field plan = Class.forName("com.pelnotro.jyandroid.ForegroundService.AccountService").getDeclaredField("plan");
        plan.setAccessible(true);
        plan.set(null, new ServiceClient.Plan("GASP 2 Pro Plus", System.currentTimeMillis() / 1000 + 86_400));
        page.refreshSubscriptionViews();
        assertEquals(View.VISIBLE, page.subscriptionCard.getVisibility());
        assertEquals("GASP 2 Pro Plus", page.planNameText.getText().toString());
        assertEquals(View.GONE, page.loginCard.getVisibility());
        tap("Oturumu kapat");
        assertNotNull(find("Oturumu kapatmak istiyor musunuz?"));
        tap("Tamam");
        assertEquals(View.GONE, page.subscriptionCard.getVisibility());
        assertEquals(View.VISIBLE, page.loginCard.getVisibility());
    }

    @Test
    public void rowsOpenTheirScreens() {
        // These two rows are clicked directly through their fields, the others by their label
        // text.
        page.loginRow.performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
        tap("İzinleri yönet");
        assertEquals(ManagePermissionActivity.class.getName(), nextScreen().getComponent().getClassName());
        page.activateDeviceRow.performClick();
        assertEquals(ActivateAnotherDeviceActivity.class.getName(), nextScreen().getComponent().getClassName());
        tap("İmleç stili");
        // The pointer style row first opens a dialog; its Özelleştir button starts the customizing
        // screen.
        assertNotNull(find("Şu anki imleç stili"));
        tap("Özelleştir");
        assertEquals(CustomizePointerStyleActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void supportFeedbackAndYoutubeStartTheirIntents() {
        tap("Destek hattı");
        assertTrue(nextScreen().getDataString().startsWith("https://wa.me/"));
        tap("Geri bildirim gönder");
        // Feedback goes through a chooser wrapping a send intent whose text includes the version.
        Intent chooser = nextScreen();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Sürüm: 2.9.72"));
        tap("YouTube kanalı");
        // This start is read from the application's shadow, not the activity's, so the row starts
        // it from the application context.
        Intent youtube = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals("com.google.android.youtube", youtube.getPackage());
    }

    @Test
    public void resetDataAsksThenEmptiesTheDatabasesFolder() throws Exception {
        File databases = new File(App.getInstance().getDataDir(), "databases");
        // Creates a nested directory with a file in it, so the check shows reset empties the
        // folder, subfolders included.
        assertTrue(new File(databases, "cache").mkdirs());
        assertTrue(new File(databases, "cache/main.db").createNewFile());
        tap("Verileri sıfırla");
        assertNotNull(find("Tüm uygulama verileri silinsin mi?"));
        tap("Tamam");
        assertEquals(0, databases.list().length);
        assertNotNull(find("Değişikliğin geçerli olması için"));
    }

    @Test
    public void probeDirectoryReportsWhatCannotBeDeleted() {
        // A missing directory gives 0, while the fdinfo directory of the running process gives a
        // non-zero result.
        assertEquals(0, AppUtils.probeDirectory(new File(App.getInstance().getDataDir(), "missing").getPath()));
        assertNotEquals(0, AppUtils.probeDirectory("/proc/self/fdinfo/"));
    }
}
