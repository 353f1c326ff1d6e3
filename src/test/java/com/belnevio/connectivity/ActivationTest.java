package com.belnevio.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.provider.Settings;
import android.view.View;

import com.belnevio.connectivity.pairing.PairingFlowTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    private Activity host;

    @Before
    public void open() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private ShadowAlertDialog showActivation() {
        ConnectionActivity.showActivation(host);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog shadow = shadowOf(dialog);
        assertEquals("Etkinleştirme", shadow.getTitle().toString());
        assertEquals(2, shadow.getItems().length);
        return shadow;
    }

    private String nextScreen() {
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void wiredItemOpensTheWiredScreen() {
        showActivation().clickOnItem(0);
        assertEquals("com.pelnotro.jyandroid.ADB.ManageAdbActivityWired", nextScreen());
    }

    @Test
    public void wirelessItemOpensTheScreenOrWithPermissionThePanel() {
        showActivation().clickOnItem(1);
        assertEquals("com.pelnotro.jyandroid.ADB.ManageAdbActivityWireless", nextScreen());

        ShadowSettings.setCanDrawOverlays(true);
        showActivation().clickOnItem(1);
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(host).getNextStartedActivity().getAction());
        View panel = PairingFlowTest.panel();
        assertTrue(PairingFlowTest.find(panel, "Eşleştirme kodu") != null);
        // The panel is one per process: closing it leaves none for the next test.
        PairingFlowTest.tap(panel, "Kapat");
    }
}
