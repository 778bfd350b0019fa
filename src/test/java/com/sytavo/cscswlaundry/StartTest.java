package com.sytavo.cscswlaundry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.sytavo.cscswlaundry.testing.MachineLink;
import com.sytavo.cscswlaundry.testing.Screens;
import com.sytavo.cscswlaundry.ui.MainActivityV2;
import com.sytavo.cscswlaundry.ui.SplashActivity;
import com.sytavo.cscswlaundry.ui.signIn.EntranceActivityV2;
import com.sytavo.stub.server.ServerState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The app's start: no stored user lands on the signed-out screen; a stored user on home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void idle() {
        // Runs whatever is still queued on the main looper before the next test starts.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newUserLandsOnSignedOutScreen() {
        MachineLink.install();
        assertTrue(Screens.start() instanceof EntranceActivityV2);
    }

    @Test
    public void locationSwitchedOnFromSplashStillAsksForBluetooth() {
        MachineLink.install();
        Screens.server();
        Screens.grantAll();
        Application app = RuntimeEnvironment.getApplication();
        // grantAll granted everything, so these two Bluetooth permissions are taken back and are
        // still left to ask for after location.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With GPS off, the splash starts a screen for a result; the test waits because this
        // happens on the main looper.
        assertTrue(Screens.await(() -> shadowOf(splash).peekNextStartedActivityForResult() != null));
        Intent settings = shadowOf(splash).getNextStartedActivityForResult().intent;
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Returns from that screen with GPS now on, as if the user had switched location on there.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_OK, null);
        // The splash must go on to request the Bluetooth permissions rather than stop after
        // location.
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(splash.isFinishing());
    }

    @Test
    public void storedUserStartsOnHomeWithServerBalance() {
        MachineLink.install();
        ServerState state = Screens.server().state();
        // The balance of 1250 is expected on screen as "$12.50", that is, as cents.
        state.addUser("start@example.com", "secret1", "2125550100", "1").balance = 1250;
        Activity home = Screens.signIn(Screens.start(), "start@example.com", "secret1");
        assertTrue(home instanceof MainActivityV2);
        home.finish();

        // A fresh splash now finds the user stored by the earlier sign-in.
        Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Screens.await(again::isFinishing);
        Activity stored = Screens.next(again);
        assertTrue(stored instanceof MainActivityV2);
        // The balance arrives with a server reply on the main looper, so the test awaits it.
        assertTrue(Screens.await(() -> Screens.texts(stored).contains("$12.50")));
        assertTrue(Screens.texts(stored).toString(), Screens.texts(stored).contains("start@example.com"));
    }
}
