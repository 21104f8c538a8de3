/*
 * Robolectric tests of which screen the app opens at start, depending on the credentials that are
 * stored. launch() finds the launcher activity through the package manager, builds it, moves the
 * main looper clock forward 1 s so the delayed start runs, and returns the intent it recorded.
 * Each test writes preference values before calling launch, and later calls in the same test see
 * the earlier writes. prefs() is shared with other test classes so they all use the app's own
 * preference files.
 */
package com.bravalix.whatsapp.locker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The launcher entry of the manifest opens SplashScreen, which after 1 s opens the screen the stored credentials pick. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Launches the app as Android's launcher does and returns the intent of the screen that opens. */
    @SuppressWarnings("unchecked")
    static Intent launch() throws Exception {
        // getLaunchIntentForPackage reads the MAIN/LAUNCHER entry in the manifest, so the test
        // follows the manifest instead of naming a class.
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is loaded by name, so the cast is unchecked, which is why the warning is
        // suppressed.
        Activity splash = Robolectric.buildActivity((Class<Activity>) Class.forName(launcher.getComponent().getClassName()), launcher).setup().get();
        // Advancing less than 1 s leaves the delayed start unrun, so next would be null and the
        // line after the next one would throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println(launcher.getComponent().getShortClassName() + " opened " + next.getComponent().getShortClassName());
        return next;
    }

    /**
     * MODE_PRIVATE with the same file name opens the file the activities read, so values written
     * here decide their behaviour.
     */
    static SharedPreferences prefs(String file) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    @Test
    public void freshInstallOpensSetPasswordScreen() throws Exception {
        // Neither Password nor Pattern is stored, so the app takes the set-password path.
        assertEquals(SetPasswordScreen.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void storedPinOpensPasswordScreen() throws Exception {
        prefs("MiscValues").edit().putString("Password", "1234").commit();
        Intent next = launch();
        assertEquals(PasswordScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("SplashScreen", next.getStringExtra("Activity"));
    }

    @Test
    public void storedPatternOpensPatternScreenAndPreferredLoginPicksBetweenBoth() throws Exception {
        // Each launch adds to the same files, so this runs in order: a pattern alone opens the
        // compare screen; adding a PIN makes the PIN screen win; then PreferredLogin "Pattern"
        // switches back to the pattern screen.
        prefs("MiscValues").edit().putString("Pattern", "1235").commit();
        Intent next = launch();
        assertEquals(PatternLockScreen.ACTION_COMPARE_PATTERN, next.getAction());
        assertEquals("1235", new String(next.getCharArrayExtra(PatternLockScreen.EXTRA_PATTERN)));

        prefs("MiscValues").edit().putString("Password", "1234").commit();
        assertEquals(PasswordScreen.class.getName(), launch().getComponent().getClassName());
        prefs("Preferences").edit().putString("PreferredLogin", "Pattern").commit();
        assertEquals(PatternLockScreen.class.getName(), launch().getComponent().getClassName());
    }
}
