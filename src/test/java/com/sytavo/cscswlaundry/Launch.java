package com.sytavo.cscswlaundry;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.sytavo.cscswlaundry.testing.MachineLink;
import com.sytavo.cscswlaundry.testing.Screens;
import com.sytavo.cscswlaundry.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here: starts the server stand-in, grants what a user
 * grants, launches the manifest's launcher activity and prints each screen reached.
 * Run with: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        Screens.server();
        Screens.grantAll();
        MachineLink.install();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (screen != null) {
            Activity shown = screen;
            Screens.await(() -> shown.isFinishing() || shadowOf(shown).peekNextStartedActivity() != null);
            System.out.println("== " + shown.getClass().getSimpleName() + ": " + Screens.texts(shown));
            screen = Screens.next(shown);
        }
    }
}
