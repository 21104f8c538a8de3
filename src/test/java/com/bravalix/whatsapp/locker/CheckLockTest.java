/*
 * Drives CheckLock as the lock alarm would. Each check puts a chosen activity on top of the shadow
 * task list, starts the service with the alarm's saved intent, waits for threads the service
 * started, and reads the next activity the application started. The static CheckLock.LastFront
 * carries the last front activity across runs, so it is reset to null wherever a check must count
 * as a new visit. setUp stores a PIN and turns the target lock on.
 */
package com.bravalix.whatsapp.locker;

import static com.bravalix.whatsapp.locker.StartTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** CheckLock, started by HomeScreen's alarm, raises the unlock screen over the locked app and the uninstaller. */
@RunWith(RobolectricTestRunner.class)
public class CheckLockTest {

    private Intent alarmIntent;

    @Before
    public void setUp() {
        // LastFront is static and outlives a test. Without this reset, a test could find the
        // target already handled and get no prompt.
        CheckLock.LastFront = null;
        // The intent comes from HomeScreen's scheduled alarm, so CheckLock starts with exactly
        // what the alarm sends.
        alarmIntent = HomeScreenTest.lockAlarmIntent();
        prefs("MiscValues").edit().putString("Password", "2468").putBoolean("TargetAppLock", true).commit();
    }

    /** Puts the given activity in front, starts CheckLock as the alarm does, waits for its thread and returns the screen it opened. */
    Intent check(String frontPackage, String frontClass) throws InterruptedException {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(frontPackage, frontClass);
        // A single task whose top activity is the given component stands for the screen in front.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // Threads alive before the start are recorded so that only threads born during the command
        // are joined. Joining older threads, such as the current one, would just wait out the
        // timeout.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        Robolectric.buildService(CheckLock.class, alarmIntent).create().startCommand(0, 1);
        // Each new thread gets up to five seconds. A thread still running after that is not waited
        // for, and whatever it starts later is missed.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (!before.contains(thread))
                thread.join(5000);
        // This returns null when CheckLock opened nothing. Each started activity is taken off the
        // queue once read.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    Intent checkTarget() throws InterruptedException {
        return check(HomeScreen.PackageName, HomeScreen.PackageName + ".Main");
    }

    @Test
    public void lockedTargetInFrontOpensPasswordScreenOncePerVisit() throws Exception {
        Intent unlock = checkTarget();
        assertEquals(PasswordScreen.class.getName(), unlock.getComponent().getClassName());
        assertEquals("CheckLock", unlock.getStringExtra("Activity"));
        assertEquals(HomeScreen.PackageName, unlock.getStringExtra("PackageName"));
        // A second check with the same front activity, and LastFront left as set, opens nothing:
        // one prompt per visit.
        assertNull(checkTarget());
    }

    @Test
    public void noPromptWithinAutoLockTimeOrWithTheLockOff() throws Exception {
        prefs("Preferences").edit().putInt("AutoLockTime", 5).commit();
        // An unlock four minutes ago falls inside an auto-lock time of 5, so no prompt appears.
        prefs("MiscValues").edit().putLong("LastLockOpened", System.currentTimeMillis() - 4 * 60 * 1000).commit();
        assertNull(checkTarget());

        // The reset makes the second half a fresh visit, so only the switched-off lock explains
        // the missing prompt.
        CheckLock.LastFront = null;
        prefs("MiscValues").edit().remove("LastLockOpened").putBoolean("TargetAppLock", false).commit();
        assertNull(checkTarget());
    }

    @Test
    public void preferredPatternOpensPatternScreenWhoseUnlockLetsTheAppOn() throws Exception {
        prefs("MiscValues").edit().putString("Pattern", "3579").commit();
        prefs("Preferences").edit().putString("PreferredLogin", "Pattern").commit();
        PatternLockScreen screen = PatternTest.open(checkTarget());
        // CheckLock passes no forgot PendingIntent to the pattern screen, so the pattern screen
        // hides its forgot button.
        assertEquals(View.GONE, screen.findViewById(R.id.forgot_pattern).getVisibility());
        PatternTest.draw(screen, "3579");
        // Unlocking for a CheckLock caller only stamps LastLockOpened and finishes; no further
        // screen is started.
        assertTrue(prefs("MiscValues").getLong("LastLockOpened", 0) > 0);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void uninstallerInFrontOpensUnlockOnlyWithUninstallLock() throws Exception {
        String installer = "com.android.packageinstaller", uninstaller = installer + ".UninstallerActivity";
        // Without EnableUninstallLock, the uninstaller in front opens nothing, even though the
        // target lock is on.
        assertNull(check(installer, uninstaller));
        CheckLock.LastFront = null;
        prefs("Preferences").edit().putBoolean("EnableUninstallLock", true).commit();
        assertEquals(PasswordScreen.class.getName(), check(installer, uninstaller).getComponent().getClassName());
    }
}
