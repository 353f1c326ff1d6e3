/*
 * Robolectric tests that drive the wireless pairing flow from the wireless screen through the
 * overlay panel to the pairing service, plus direct tests of PairingSession and
 * PairingEngineBridge. Each test gets the application, a fresh AdbPairingServer and a set-up
 * wireless activity. The test plays the host side using the server's port() and code(). Host
 * discovery is simulated by calling the listeners recorded by the shadow NsdManager, and the
 * pairing service is run from the start intent the flow recorded. Helpers find views by text
 * prefix, tap them, then drain the main looper, so work posted by a click has run before the next
 * assertion.
 */
package com.belnevio.connectivity.pairing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Rect;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotro.jyandroid.ADB.ManageAdbActivityWireless;
import com.pelnotro.jyandroid.ADB.manager.AdbPairingServer;
import com.pelnotro.jyandroid.ADB.manager.AdbPairingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PairingFlowTest {
    private Application app;
    private AdbPairingServer server;
    private ActivityController<ManageAdbActivityWireless> wireless;

    @Before
    public void open() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A new server for every test, whose port and code are the only values that let the flow
        // finish pairing.
        server = new AdbPairingServer();
        wireless = Robolectric.buildActivity(ManageAdbActivityWireless.class).setup();
    }

    @After
    public void close() throws Exception {
        server.close();
        // Dismisses any panel a test left showing by tapping its close button, after the server is
        // closed.
        if (panel() != null) tap(panel(), "Kapat");
    }

    private static ShadowWindowManagerImpl windows() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
    }

    /** The pairing panel: the overlay in the window manager, null when none is shown. */
    public static View panel() {
        // The activity's own windows are not of the overlay type, so the first overlay-typed view
        // is the panel.
        for (View view : windows().getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) return view;
        }
        return null;
    }

    public static TextView find(View view, String text) {
        // An invisible or gone view ends the search for its whole subtree, so hidden keys and
        // messages are never matched.
        if (view.getVisibility() != View.VISIBLE) return null;
        // EditTexts are skipped so a field's typed digits never match a keypad label such as "1".
        // Prefix matching lets a test name only the start of a longer status text.
        if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().toString().startsWith(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
                TextView found = find(((ViewGroup) view).getChildAt(index), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void tap(View root, String text) {
        // performClick returns true only when a click listener ran, so a label without one fails
        // with the label as the message.
        assertTrue(text, find(root, text).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 500 rounds of draining the looper and sleeping 10 ms, about five seconds of
     * real time. This lets work on other threads post its result back to the main thread. The
     * final assertion fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int tries = 0; tries < 500 && !done.getAsBoolean(); tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private ShadowNsdManager nsd() {
        return Shadow.extract(app.getSystemService(Context.NSD_SERVICE));
    }

    /** Plays the host's NSD: this device's pairing service is found and resolves to the port. */
    private void discover(int port) {
        // Delivered first without host or port, as found services are; the same object is then
        // filled in and resolved.
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName("adb-local");
        found.setServiceType(LocalAdbDiscovery.SERVICE_TYPE);
        // Index 0 assumes PairingFlow.start already registered exactly the discovery this flow
        // uses.
        nsd().getDiscoveryListeners(LocalAdbDiscovery.SERVICE_TYPE).get(0).onServiceFound(found);
        found.setHost(InetAddress.getLoopbackAddress());
        found.setPort(port);
        // The resolve listener exists only because onServiceFound made the flow call
        // resolveService, so this step must follow the found callback.
        NsdManager.ResolveListener resolver = nsd().getResolveListeners(found).get(0);
        resolver.onServiceResolved(found);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View openPanel() {
        // The permission is granted first; without it start sends the user to the permission
        // screen instead of showing the panel.
        ShadowSettings.setCanDrawOverlays(true);
        PairingFlow.start(wireless.get());
        discover(server.port());
        assertTrue(find(panel(), "Eşleştirme portu bulundu.") != null);
        return panel();
    }

    private void type(View panel, String code) {
        // Each digit is entered by tapping the panel's own keypad key with that label, not by
        // setting field text.
        for (char digit : code.toCharArray()) tap(panel, String.valueOf(digit));
    }

    /** Plays the host: runs the recorded start of the pairing service. */
    private void runPairingService() {
        // The flow only records the start. The test checks that the recorded start targets the
        // bridge's service class, then builds the service from it with start id 1, which is what
        // pairs against the server.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PairingEngineBridge.SERVICE_CLASS, start.getComponent().getClassName());
        Robolectric.buildService(AdbPairingService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void wirelessScreenAsksForThePermissionThenOpensThePanel() {
        // Without overlay permission the button leads to the overlay permission screen and no
        // panel appears.
        tap(wireless.get().getWindow().getDecorView(), "Kod penceresini aç");
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(wireless.get()).getNextStartedActivity().getAction());
        assertNull(panel());
        ShadowSettings.setCanDrawOverlays(true);
        // Pause and resume stand for returning from settings: once permission is granted, resume
        // opens developer settings and shows the panel.
        wireless.pause().resume();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(wireless.get()).getNextStartedActivity().getAction());
        assertTrue(find(panel(), "Eşleştirme kodu") != null);
    }

    @Test
    public void rightCodePairsAndReturnsToTheWirelessScreen() throws Exception {
        View panel = openPanel();
        type(panel, server.code());
        tap(panel, "Tamam");
        runPairingService();
        waitFor(() -> find(panel, "Eşleştirme tamamlandı.") != null);
        // On success the flow starts the activation activity from the application context. The
        // next resume of the wireless screen leaves no panel.
        assertEquals(new ComponentName(app, PairingFlow.ACTIVATION_CLASS), shadowOf(app).getNextStartedActivity().getComponent());
        wireless.pause().resume();
        assertNull(panel());
    }

    @Test
    public void wrongCodeFailsAndLetsTheUserTryAgain() throws Exception {
        View panel = openPanel();
        // Adds one modulo 1,000,000 and pads to six digits, so the code keeps its format but never
        // equals the right one: 123456 gives 123457, and 999999 wraps to 000000.
        type(panel, String.format("%06d", (Integer.parseInt(server.code()) + 1) % 1_000_000));
        tap(panel, "Tamam");
        // Confirming stops discovery while a pairing runs. After the failure, exactly one
        // discovery listener is registered again and Tamam is enabled for a retry.
        assertNull(nsd().getDiscoveryListeners(LocalAdbDiscovery.SERVICE_TYPE));
        runPairingService();
        waitFor(() -> find(panel, "Eşleştirme başarısız.") != null);
        assertTrue(find(panel, "Tamam").isEnabled());
        assertEquals(1, nsd().getDiscoveryListeners(LocalAdbDiscovery.SERVICE_TYPE).size());
    }

    @Test
    public void fiveDigitsShowTheInputRuleAndKapatCloses() {
        View panel = openPanel();
        type(panel, "12345");
        tap(panel, "Tamam");
        // Five digits are refused with the six-digit rule toast before any service start is
        // recorded.
        assertEquals("Eşleştirme kodu 6 haneli olmalı.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        // The chevron key expands the step-by-step help, whose first step must then be on screen.
        tap(panel, "⌄");
        assertTrue(find(panel, "1. Kablosuz hata ayıklamayı aç.").isShown());
        tap(panel, "Kapat");
        assertNull(panel());
    }

    private static EditText field(View view, String hint) {
        // Unlike find, this matches EditTexts, identified by their hint because they have no fixed
        // text.
        if (view instanceof EditText && hint.contentEquals(((EditText) view).getHint())) return (EditText) view;
        for (int index = 0; view instanceof ViewGroup && index < ((ViewGroup) view).getChildCount(); index++) {
            EditText found = field(((ViewGroup) view).getChildAt(index), hint);
            if (found != null) return found;
        }
        return null;
    }

    /** A finger down at (x, y), then each later action 60 px left of and 40 px below it. */
    private static void touch(View view, float x, float y, int... actions) {
        // Every event uses the same down and event time. For example, touch(v, 10, 10, DOWN, MOVE,
        // UP) sends (10, 10), then (-50, 50) twice. Coordinates are local to the view the events
        // are dispatched to.
        for (int action : actions) {
            long now = SystemClock.uptimeMillis();
            boolean moved = action != MotionEvent.ACTION_DOWN;
            MotionEvent event = MotionEvent.obtain(now, now, action, moved ? x - 60 : x, moved ? y + 40 : y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void portTypedOnTheKeypadPairsWhenDiscoveryFails() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        PairingFlow.start(wireless.get());
        View panel = panel();
        // A failed discovery start makes the panel show the error code and ask for the port to be
        // typed.
        nsd().getDiscoveryListeners(LocalAdbDiscovery.SERVICE_TYPE).get(0).onStartDiscoveryFailed(LocalAdbDiscovery.SERVICE_TYPE, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(find(panel, "Eşleştirme portu aranamadı (3). Portu ekrandan gir.") != null);
        EditText port = field(panel, "Port"), code = field(panel, "6 haneli kod");
        // The keypad starts on the code field, so this fills the code while the port stays empty
        // and the range toast follows.
        type(panel, server.code());
        tap(panel, "Tamam");
        assertEquals("Eşleştirme portu 1 ile 65535 arasında olmalı.", ShadowToast.getTextOfLatestToast());
        // Touching the port field moves keypad input there; 70000 is over 65535, giving the second
        // toast.
        touch(port, 5, 5, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        type(panel, "70000");
        tap(panel, "Tamam");
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(port.isEnabled());
        // The backspace key is looked up next to the field. Two presses turning 70000 into 700
        // show it removes one character from the end.
        tap((View) port.getParent(), "⌫");
        tap((View) port.getParent(), "⌫");
        assertEquals("700", port.getText().toString());
        tap((View) port.getParent(), "⌫");
        tap((View) port.getParent(), "⌫");
        tap((View) port.getParent(), "⌫");
        type(panel, String.valueOf(server.port()));
        // After deleting the code's last digit and retyping it, the code must equal the server's,
        // proving it was kept while the port was edited.
        touch(code, 5, 5, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        tap((View) code.getParent(), "⌫");
        type(panel, server.code().substring(5));
        assertEquals(server.code(), code.getText().toString());
        tap(panel, "Tamam");
        runPairingService();
        waitFor(() -> find(panel, "Eşleştirme tamamlandı.") != null);
    }

    @Test
    public void draggingTheHeaderMovesThePanelWithTheFingerAndKeepsItOnScreen() {
        View panel = openPanel();
        // The port field was filled from the resolved service.
        assertEquals(String.valueOf(server.port()), field(panel, "Port").getText().toString());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) panel.getLayoutParams();
        Rect screen = new Rect(0, 0, app.getResources().getDisplayMetrics().widthPixels, app.getResources().getDisplayMetrics().heightPixels);
        Rect before = new Rect(), after = new Rect();
        // Gravity.apply turns gravity and the x and y offsets into a screen frame as the window
        // manager does. Comparing frames keeps the check right whichever way the gravity makes
        // offsets run.
        Gravity.apply(params.gravity, params.width, panel.getHeight(), screen, params.x, params.y, before);
        // Dragging the header 60 px left and 40 px down must move the panel frame by exactly that,
        // and it must stay inside the screen.
        touch(find(panel, "Eşleştirme kodu"), 10, 10, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        Gravity.apply(params.gravity, params.width, panel.getHeight(), screen, params.x, params.y, after);
        assertEquals(before.left - 60, after.left);
        assertEquals(before.top + 40, after.top);
        assertTrue(screen.contains(after));
    }

    @Test
    public void sessionAcceptsOnlyValidNewPortsAndStopsChangingOnceAbandoned() {
        PairingSession session = new PairingSession();
        // Ports outside 1 to 65535 are refused, and offering the port already held returns false.
        assertFalse(session.offerPairingPort(0));
        assertFalse(session.offerPairingPort(65536));
        assertTrue(session.offerPairingPort(37_001));
        assertFalse(session.offerPairingPort(37_001));
        session.setManualCode("12a456");
        try {
            // A non-digit code throws IllegalArgumentException and leaves the session in EDITING.
            session.confirm();
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals(PairingSession.Stage.EDITING, session.stage());
        }
        session.setManualCode("123456");
        // A valid code returns the input carrying the held port and moves the session to PAIRING.
        PairingInput input = session.confirm();
        assertEquals(37_001, input.pairingPort);
        assertEquals(PairingSession.Stage.PAIRING, session.stage());
        session.setManualCode("999999");
        // While pairing, new ports are refused and a second confirm throws IllegalStateException,
        // even after a code change.
        assertFalse(session.offerPairingPort(40_000));
        try {
            session.confirm();
            fail();
        } catch (IllegalStateException expected) {
            assertFalse(session.editable());
        }
        // A failed completion clears the code, keeps the port and makes the session editable
        // again.
        session.complete(false);
        assertEquals("", session.code());
        assertEquals("37001", session.port());
        assertTrue(session.editable());
        session.abandon();
        session.setManualCode("123456");
        // Once abandoned, neither a completion nor a new port moves the session out of ABANDONED.
        session.complete(true);
        assertFalse(session.offerPairingPort(40_000));
        assertEquals(PairingSession.Stage.ABANDONED, session.stage());
    }

    /** Records the bridge's answers; the bridge holds listeners weakly, the test strongly. */
    private static final class Answers implements PairingEngineBridge.Listener {
        final List<String> messages = new ArrayList<>();

        @Override public void onPairingResult(boolean success, String message) {
            // Stored as the success flag, a space, then the message, so tests can match prefixes
            // like "false ...".
            messages.add(success + " " + message);
        }
    }

    @Test
    public void bridgeTakesOneRequestAtATimeAndIgnoresAStaleStart() {
        Answers first = new Answers(), second = new Answers(), third = new Answers();
        PairingInput input = PairingInput.parse("123456", "37001");
        PairingEngineBridge.submit(app, input, first);
        // The first request's start intent is kept so it can be run after that request has timed
        // out.
        Intent stale = shadowOf(app).getNextStartedService();
        // A second submit while one is pending is answered at once with the busy message; the
        // first keeps waiting.
        PairingEngineBridge.submit(app, input, second);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.messages.get(0).startsWith("false Başka bir eşleştirme sürüyor."));
        // Advancing the clock 11 seconds runs the bridge's reply timeout, which fails the first
        // request with the no-answer message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(first.messages.get(0).startsWith("false Eşleştirme hizmeti yanıt vermedi."));

        PairingEngineBridge.submit(app, input, third);
        // Running the first request's intent while the third is pending makes the service stop
        // itself without answering the third. Only destroying the service answers it, with the
        // service-closed message.
        ServiceController<AdbPairingService> service = Robolectric.buildService(AdbPairingService.class, stale).create().startCommand(0, 7);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(third.messages.isEmpty());
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(third.messages.get(0).startsWith("false Eşleştirme hizmeti kapandı"));
    }

    @Test
    public void bridgeReportsAServiceThatCannotStart() {
        Context refusing = new ContextWrapper(app) {
            // Throws as the platform can when a foreground service is not allowed to start.
            @Override public ComponentName startForegroundService(Intent service) {
                throw new IllegalStateException("not allowed");
            }
        };
        Answers answers = new Answers(), next = new Answers();
        PairingEngineBridge.submit(refusing, PairingInput.parse("123456", "37001"), answers);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answers.messages.get(0).startsWith("false Eşleştirme hizmeti açılamadı."));
        // A second submit gets the same start failure rather than the busy message, so a failed
        // start leaves no request pending.
        PairingEngineBridge.submit(refusing, PairingInput.parse("123456", "37001"), next);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(next.messages.get(0).startsWith("false Eşleştirme hizmeti açılamadı."));
    }
}
