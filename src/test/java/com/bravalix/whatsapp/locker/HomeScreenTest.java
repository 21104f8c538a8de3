/*
 * Builds HomeScreen through Robolectric and checks how it reacts to the device state the shadows
 * supply. The checks cover the target status text and lock switch, the repeating alarm that starts
 * CheckLock, the unlock prompt when the screen is restarted, the about dialog, the menu and the
 * banner. installTarget and lockAlarmIntent are shared with other test classes. installTarget
 * changes the shadow package manager, so it must run before a screen is opened for that screen to
 * see the target. Stored values are read back through StartTest.prefs.
 */
package com.bravalix.whatsapp.locker;

import static com.bravalix.whatsapp.locker.StartTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The home screen's status and switch, the lock alarm, the lock on return, the menu and the banner. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /** Installs the target app with a launcher entry, as a device would hold it. */
    static void installTarget() {
        // Registers the package, then its Main activity and a MAIN/LAUNCHER filter for that
        // activity, so both a package lookup and a launcher query find the target.
        PackageInfo target = new PackageInfo();
        target.packageName = HomeScreen.PackageName;
        target.applicationInfo = new ApplicationInfo();
        target.applicationInfo.packageName = HomeScreen.PackageName;
        ComponentName main = new ComponentName(HomeScreen.PackageName, HomeScreen.PackageName + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(target);
        packages.addActivityIfNotPresent(main);
        packages.addIntentFilterForActivity(main, launcher);
    }

    static HomeScreen open() {
        // setup runs the lifecycle up to resumed and visible, so onCreate work such as scheduling
        // the alarm and adding the banner has already happened.
        return Robolectric.buildActivity(HomeScreen.class).setup().get();
    }

    @Test
    public void statusAndSwitchFollowTheTargetAppAndTheLock() {
        HomeScreen screen = open();
        // With no target installed, the status reads NotInstalled and the switch only shows a
        // toast, leaving TargetAppLock unset.
        assertEquals(HomeScreen.NotInstalled, PinTest.text(screen, R.id.found_status));
        screen.findViewById(R.id.lock_switch).performClick();
        assertEquals("Please install WhatsApp First", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs("MiscValues").getBoolean("TargetAppLock", false));

        installTarget();
        // A fresh screen is opened after installing so that it sees the target.
        screen = open();
        assertEquals(HomeScreen.InstalledNotLocked, PinTest.text(screen, R.id.found_status));
        screen.findViewById(R.id.lock_switch).performClick();
        assertTrue(prefs("MiscValues").getBoolean("TargetAppLock", false));
        assertEquals(HomeScreen.InstalledLocked, PinTest.text(screen, R.id.found_status));
        // A third instance shows the stored lock state carries over into a new screen.
        screen = open();
        assertEquals(HomeScreen.InstalledLocked, PinTest.text(screen, R.id.found_status));
        screen.findViewById(R.id.lock_switch).performClick();
        assertFalse(prefs("MiscValues").getBoolean("TargetAppLock", true));
        assertEquals(HomeScreen.InstalledNotLocked, PinTest.text(screen, R.id.found_status));
    }

    /** HomeScreen's repeating alarm starts CheckLock every second. */
    static Intent lockAlarmIntent() {
        // Opening HomeScreen schedules the alarm, and the next scheduled alarm is taken to be the
        // lock alarm.
        open();
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // RTC with a 1000 ms interval is a wall-clock alarm that repeats every second and does not
        // wake the device.
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(1000, alarm.getIntervalMs());
        // The PendingIntent must target a service. Its saved intent is what CheckLockTest replays.
        assertTrue(shadowOf(alarm.operation).isService());
        return shadowOf(alarm.operation).getSavedIntent();
    }

    @Test
    public void alarmRepeatsEverySecondAndStartsCheckLock() {
        assertEquals(CheckLock.class.getName(), lockAlarmIntent().getComponent().getClassName());
    }

    @Test
    public void returningToHomeScreenAsksForTheUnlock() {
        prefs("MiscValues").edit().putString("Password", "2468").commit();
        ActivityController<HomeScreen> home = Robolectric.buildActivity(HomeScreen.class).setup();
        // Pause, stop and then restart stand for leaving the screen and coming back. Coming back
        // must start the PIN screen and finish the home screen.
        home.pause().stop().restart();
        Intent unlock = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(PasswordScreen.class.getName(), unlock.getComponent().getClassName());
        // With a HomeScreen caller, a right entry leads back to the home screen, as
        // PatternLockScreen also does for this extra.
        assertEquals("HomeScreen", unlock.getStringExtra("Activity"));
        assertTrue(home.get().isFinishing());
    }

    @Test
    public void menuOpensPreferencesAndAboutRatesTheApp() {
        HomeScreen screen = open();
        shadowOf(screen).clickMenuItem(R.id.action_about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Version: 1.0", shadowOf(about).getTitle().toString());
        assertEquals("Developed by: Example Studio", shadowOf(about).getMessage().toString());
        // The negative button rates the app. Idling the main looper lets the click handler run
        // before the started activity is read.
        about.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // checkActivities is off by default, so the store URI is started even though no app could
        // take it.
        assertEquals("market://details?id=" + screen.getPackageName(), shadowOf(screen).getNextStartedActivity().getDataString());
        // no store app: only a browser takes the link
        String web = "http://play.google.com/store/apps/details?id=" + screen.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        // A browser is registered for the web URI and checkActivities is turned on, so starting
        // the store URI now fails and the rating falls back to the web address.
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(screen.getApplication()).checkActivities(true);
        about.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(web, shadowOf(screen).getNextStartedActivity().getDataString());

        // Choosing preferences starts that screen and finishes this one.
        shadowOf(screen).clickMenuItem(R.id.action_preferences);
        assertEquals(Preferences.class.getName(), PinTest.started(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bannerAdViewIsPutInTheAdLayout() {
        // The AdView must be the first child of home_screen_ad, so that layout has to start empty
        // before showbanner adds to it.
        assertTrue(((ViewGroup) open().findViewById(R.id.home_screen_ad)).getChildAt(0) instanceof AdView);
    }
}
