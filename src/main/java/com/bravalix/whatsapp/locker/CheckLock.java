/*
 * Runs as a background service that, on each start command, spawns a thread to look at the
 * foreground task and decide whether to put a lock screen in front of it. A prompt is only
 * considered when the foreground package has changed since the previous sample and is not this
 * app. It fires for the locked package when "TargetAppLock" is on and the auto-lock interval has
 * passed since "LastLockOpened". It also fires for the system uninstaller activity when
 * "EnableUninstallLock" is on. The static fields LastFront and CurrFront carry state between
 * samples, and a lock on the class object serializes the sampling threads.
 */
package com.bravalix.whatsapp.locker;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.Calendar;
import java.util.List;

public class CheckLock extends Service {

    /**
     * Re-read from storage each time a new foreground package is seen, so changes made by other
     * screens apply on the next sample.
     */
    public static SharedPreferences SPMiscValues;
    public static SharedPreferences SPPref;
    private static final String PackageLocked = "com.whatsapp"; //Put Package Name To Lock Here
    /**
     * CurrFront is the package on top in the current sample and LastFront the one from the last
     * sample that was not this app. Both are static so every sampling thread sees the same values.
     */
    public static String LastFront = null, CurrFront = null;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command runs the check on a fresh thread. HomeScreen's alarm sends one about
        // every second, so these threads are short-lived and frequent.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // One sample at a time: LastFront and CurrFront are shared by the threads of
                // overlapping ticks.
                synchronized (CheckLock.class) {
                    ActivityManager mActivityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
                    // Two tasks are requested but only entry 0, the task currently on top, is
                    // read.
                    List<ActivityManager.RunningTaskInfo> TaskList = mActivityManager.getRunningTasks(2);
                    // While this app is on top (its own lock screens included), the sample is
                    // skipped and LastFront is left alone. After the user unlocks and returns to
                    // the locked package, CurrFront then equals LastFront and no second prompt
                    // appears.
                    if (!TaskList.get(0).topActivity.getPackageName().equals(getApplicationContext().getPackageName())) {
                        CurrFront = TaskList.get(0).topActivity.getPackageName();
                        // A prompt is raised only on a change of foreground package. If the locked
                        // package stays on top for ten ticks, only the first tick can launch a
                        // screen.
                        if (!CurrFront.equals(LastFront)) {
                            SPMiscValues = getSharedPreferences("MiscValues",Context.MODE_PRIVATE);
                            SPPref = getSharedPreferences("Preferences",Context.MODE_PRIVATE);
                            // The exact package-name match means activities of other packages
                            // never trigger this branch, even while the lock is enabled.
                            if (CurrFront.equals(PackageLocked) && SPMiscValues.getBoolean("TargetAppLock",false) ) {
                                long LastLockOpened = SPMiscValues.getLong("LastLockOpened",0);
                                int AutoLockTime = SPPref.getInt("AutoLockTime",0);
                                // AutoLockTime is in minutes. For example, 5 gives 1000*60*5 =
                                // 300000 ms; if the lock was last opened 200000 ms ago, no screen
                                // is shown. With the default 0, any positive gap prompts.
                                long SelectedMilliSec = 1000*60 * AutoLockTime;
                                if ( Calendar.getInstance().getTimeInMillis() - LastLockOpened > SelectedMilliSec) {
                                    // Choice of screen: if both a password and a pattern are
                                    // stored, "PreferredLogin" decides (default "Password"). If
                                    // only a password is stored, the password screen is used.
                                    // Otherwise the pattern screen is used.
                                    if ( (SPMiscValues.getString("Password",null) != null) &&
                                            (SPMiscValues.getString("Pattern",null) != null)) {
                                        if (SPPref.getString("PreferredLogin","Password").equals("Password")){
                                            Intent i = new Intent(CheckLock.this, PasswordScreen.class);
                                            // A service has no activity task of its own, so
                                            // NEW_TASK is needed to start an activity from it.
                                            // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the
                                            // password screen out of the back stack and the
                                            // recents list.
                                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                            i.putExtra("PackageName",CurrFront);
                                            i.putExtra("Activity","CheckLock");
                                            startActivity(i);
                                        }
                                        else {
                                            // The stored pattern string is passed as a char array
                                            // under PatternLockScreen's extra key, for the compare
                                            // action to check against. This launch sets NEW_TASK
                                            // only.
                                            Intent i = new Intent(PatternLockScreen.ACTION_COMPARE_PATTERN, null, CheckLock.this, PatternLockScreen.class);
                                            i.putExtra(PatternLockScreen.EXTRA_PATTERN, SPMiscValues.getString("Pattern", null).toCharArray());
                                            i.putExtra("Activity", "CheckLock");
                                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(i);
                                        }
                                    }
                                    else if ( SPMiscValues.getString("Password", null) != null) {
                                        Intent i = new Intent(CheckLock.this, PasswordScreen.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                        i.putExtra("PackageName",CurrFront);
                                        i.putExtra("Activity","CheckLock");
                                        startActivity(i);

                                    }
                                    else {
                                        Intent i = new Intent(PatternLockScreen.ACTION_COMPARE_PATTERN, null, CheckLock.this, PatternLockScreen.class);
                                        i.putExtra(PatternLockScreen.EXTRA_PATTERN, SPMiscValues.getString("Pattern", null).toCharArray());
                                        i.putExtra("Activity", "CheckLock");
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(i);
                                    }
                                }
                            }
                            else if ( (SPPref.getBoolean("EnableUninstallLock",false)) &&
                                    (TaskList.get(0).topActivity.getClassName().equals("com.android.packageinstaller.UninstallerActivity")) ) {
                                if ( (SPMiscValues.getString("Password",null) != null) &&
                                        (SPMiscValues.getString("Pattern",null) != null)) {
                                    if (SPPref.getString("PreferredLogin","Password").equals("Password")){
                                        Intent i = new Intent(CheckLock.this, PasswordScreen.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                        i.putExtra("PackageName",CurrFront);
                                        i.putExtra("Activity","CheckLock");
                                        startActivity(i);
                                    }
                                    else {
                                        Intent i = new Intent(PatternLockScreen.ACTION_COMPARE_PATTERN, null, CheckLock.this, PatternLockScreen.class);
                                        i.putExtra(PatternLockScreen.EXTRA_PATTERN, SPMiscValues.getString("Pattern", null).toCharArray());
                                        i.putExtra("Activity", "CheckLock");
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(i);
                                    }
                                }
                                else if ( SPMiscValues.getString("Password", null) != null) {
                                    Intent i = new Intent(CheckLock.this, PasswordScreen.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    i.putExtra("PackageName",CurrFront);
                                    i.putExtra("Activity","CheckLock");
                                    startActivity(i);

                                }
                                else {
                                    Intent i = new Intent(PatternLockScreen.ACTION_COMPARE_PATTERN, null, CheckLock.this, PatternLockScreen.class);
                                    i.putExtra(PatternLockScreen.EXTRA_PATTERN, SPMiscValues.getString("Pattern", null).toCharArray());
                                    i.putExtra("Activity", "CheckLock");
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                }
                            }
                        }
                        // The last sampled package is remembered here, including ones that caused
                        // no prompt, so that switching away and back to the locked package counts
                        // as a new change.
                        LastFront = CurrFront;
                    }
                }
            }
        };
        Thread t = new Thread(r);
        t.start();
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }
}
