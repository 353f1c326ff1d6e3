/*
 * Robolectric tests of LicenseActivity covering key submission, a blank key, the recovery request,
 * waiting on another phone, a valid answer and the support and back actions. Each test builds and
 * sets up the activity. Tests call activity.changed(ok, reason) directly to put the screen into
 * the state for a reason code. Then they check visibility, texts, the clipboard, the started
 * activity and scheduled main looper tasks. find returns the first TextView in the decor view
 * whose text starts with the given prefix, hidden views included. waitFor polls for up to about
 * five seconds of real time while draining the main looper.
 */
package com.rallatix.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LicenseActivityTest {
    private ActivityController<LicenseActivity> controller;
    private LicenseActivity activity;

    @Before
    public void open() {
        controller = Robolectric.buildActivity(LicenseActivity.class).setup();
        activity = controller.get();
    }

    private TextView find(String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
                TextView found = find(((ViewGroup) view).getChildAt(index), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private EditText key() {
        // The key field is the fourth child (index 3) of the label's parent.
        return (EditText) ((ViewGroup) find("Lisans anahtarı").getParent()).getChildAt(3);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int tries = 0; tries < 500 && !done.getAsBoolean(); tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void typedKeyIsRefusedAndSubmitComesBack() throws Exception {
        TextView submit = find("Etkinleştir");
        TextView status = find("İlk etkinleştirmede");
        key().setText("GASP-1234-5678");
        submit.performClick();
        // Submit is disabled and the status shows the verifying text while the check runs. It is
        // enabled again only when the answer arrives, which waitFor polls for.
        assertFalse(submit.isEnabled());
        assertEquals("Anahtar doğrulanıyor…", status.getText().toString());
        waitFor(submit::isEnabled);
        // The refusal text comes from LicenseSession.message for INVALID_KEY; access stays denied
        // and no next screen starts.
        assertEquals(LicenseSession.message("INVALID_KEY"), status.getText().toString());
        assertFalse(LicenseSession.allowed());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void blankKeyAsksNothing() throws Exception {
        TextView submit = find("Etkinleştir");
        // A whitespace-only key counts as empty: the prompt appears and submit stays enabled.
        key().setText("   ");
        submit.performClick();
        TextView status = find("Lisans anahtarını yaz.");
        assertTrue(submit.isEnabled());
        // Real and looper time both pass, and the status must still hold the prompt, so no request
        // answered later.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lisans anahtarını yaz.", status.getText().toString());
    }

    @Test
    public void recoveryReasonShowsRecoverAndPendingShowsCopy() throws Exception {
        // MIGRATION_REQUIRED shows the recover button and hides the copy button.
        activity.changed(false, "MIGRATION_REQUIRED");
        TextView recover = find("Satıcıya Bildirim Gönder");
        TextView copy = find("Talep numarasını kopyala");
        assertEquals(View.VISIBLE, recover.getVisibility());
        assertEquals(View.GONE, copy.getVisibility());
        key().setText("GASP-1234-5678");
        recover.performClick();
        // The recovery request runs asynchronously. When it ends, the copy button replaces the
        // recover button.
        waitFor(() -> copy.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, recover.getVisibility());
        copy.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied request id must end the confirmation text, and a later INVALID_KEY state
        // hides the copy button again.
        String requestId = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(find("Onay talebin satıcıya iletildi.").getText().toString().endsWith(requestId));
        activity.changed(false, "INVALID_KEY");
        assertEquals(View.GONE, copy.getVisibility());
    }

    @Test
    public void otherPhoneWaitsForATransferThatNeverOpens() throws Exception {
        activity.changed(false, "OTHER_PHONE");
        TextView status = find("Bu lisans başka bir telefona bağlı.");
        assertTrue(find("Etkinleştir").isEnabled());
        // Three 6-second looper advances with short real sleeps let several waiting rounds run;
        // the status must keep the other-phone text.
        for (int tick = 0; tick < 3; tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(status.getText().toString().startsWith("Bu lisans başka bir telefona bağlı."));
        controller.pause();
        // Duration.ZERO here means no task is scheduled. Pausing leaves none, and resuming
        // schedules the next check 5,000 ms after now.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        controller.resume();
        assertEquals(Duration.ofMillis(SystemClock.uptimeMillis() + 5_000), shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        activity.changed(false, "INVALID_KEY");
        controller.pause().resume();
        // After INVALID_KEY replaces the other-phone state, resuming schedules nothing.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void validAnswerStillStopsAtTheGate() {
        activity.changed(true, "");
        assertEquals("Anahtar doğrulandı.", find("Anahtar doğrulandı.").getText().toString());
        // A valid answer only shows the verified text. LicenseGate.prepareLaunch still returns
        // false, so nothing starts and the activity stays open.
        assertFalse(LicenseGate.prepareLaunch());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void whatsappOpensTheSupportLinkAndBackEndsTheTask() {
        find("WhatsApp Destek Hattı").performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().startsWith("https://wa.me/"));
        activity.onBackPressed();
        // Back finishes the activity rather than leaving it to the default handling.
        assertTrue(activity.isFinishing());
    }
}
