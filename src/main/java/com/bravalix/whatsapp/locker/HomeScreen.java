/*
 * Serves as the main screen: it shows whether the target package is installed and locked, and a
 * button toggles the "TargetAppLock" flag that CheckLock reads. onCreate also schedules a
 * repeating alarm that starts CheckLock every 1000 ms, which keeps the foreground checks running.
 * When the activity is restarted and AdShown is false, it sends the user through a password or
 * pattern screen and finishes itself. onPause finishes it when another package's task has come to
 * the front. The menu opens Preferences or an about dialog with a rate action. Ad fields and
 * helpers such as IntAd, AdShown, pauseTime and setAdLayouts come from CrossProm.
 */
package com.bravalix.whatsapp.locker;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.List;

public class HomeScreen extends CrossProm implements View.OnClickListener {
/**
 * The package looked up by CheckApp, plus the three status texts shown for its not-installed,
 * unlocked and locked states.
 */
public static final String PackageName = "com.whatsapp";
public static final String NotInstalled = "WhatsApp is not installed. Please install WhatsApp";
public static final String InstalledNotLocked = "WhatsApp is not Locked";
public static final String InstalledLocked = "WhatsApp is locked and protected";
public static SharedPreferences SPMiscValues, SPPref;
/**
 * Set once in onCreate from CheckApp. onClick relies on it, so installing the package while this
 * screen is open has no effect until it is recreated.
 */
public static boolean AppFound;
public static ImageView LockStatusImage;
public static LinearLayout BannerLayout, FoundBackground, CrossPromLayout;
public static ImageButton LockChangeButton;
public static String FromActivity = null;
public static TextView AppFoundText;
public static Calendar cal;
public static Intent intent;
public static PendingIntent pintent;
public static AlarmManager alarm;

@Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
        layoutInflater = this.getLayoutInflater();
        Intent FromActivityIntent = getIntent();
        // FromActivity is static, so it is cleared first: a launch whose intent has no extras
        // must not keep the value from an earlier launch.
        FromActivity = null;
        // The caller tag comes from the "Activity" extra. IntAd becomes false only for the exact
        // value "Preferences"; a missing extra or any other value sets it true.
        if (FromActivityIntent.getExtras() != null) {
        FromActivity = FromActivityIntent.getExtras().getString("Activity");
        }
        if (FromActivity != null && FromActivity.equals("Preferences")) {
        IntAd = false;
        } else {
        IntAd = true;
        }

        BannerLayout = (LinearLayout)findViewById(R.id.home_screen_ad);
        CrossPromLayout = (LinearLayout)findViewById(R.id.cross_prom_add);
        setAdLayouts(CrossPromLayout,BannerLayout,this);
        showbanner();

        SPMiscValues = getSharedPreferences("MiscValues",MODE_PRIVATE);
        SPPref = getSharedPreferences("Preferences",MODE_PRIVATE);
        FoundBackground = (LinearLayout)findViewById(R.id.found_background);
        AppFoundText = (TextView)findViewById(R.id.found_status);
        LockStatusImage = (ImageView)findViewById(R.id.found_image);
        LockChangeButton = (ImageButton)findViewById(R.id.lock_switch);
        LockChangeButton.setOnClickListener(this);
        // The scan must finish before the status branches below, which read AppFound.
        AppFound = CheckApp(PackageName);

        // Start the lock-check service every second
        alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        cal = Calendar.getInstance();

        intent = new Intent(this, CheckLock.class);
        pintent = PendingIntent.getService(this, 0, intent, 0);
        // RTC alarms do not wake the device. The first start is due now, then one follows every
        // 1000 ms. An equal intent with request code 0 yields a matching PendingIntent, so each
        // onCreate replaces the earlier schedule instead of adding a second one.
        alarm.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(),1000, pintent);

        // Three display states: not installed, installed with the flag off, and installed with the
        // flag on. The flag defaults to false when it has never been stored.
        if (!AppFound) {
        LockStatusImage.setBackgroundResource(R.drawable.cross_button);
        AppFoundText.setText(NotInstalled);
        LockChangeButton.setBackgroundResource(R.drawable.off_button);
        FoundBackground.setBackgroundResource(R.drawable.not_locked_bg);
        }
        else if (!SPMiscValues.getBoolean("TargetAppLock", false)) {
        LockStatusImage.setBackgroundResource(R.drawable.cross_button);
        AppFoundText.setText(InstalledNotLocked);
        LockChangeButton.setBackgroundResource(R.drawable.off_button);
        FoundBackground.setBackgroundResource(R.drawable.not_locked_bg);
        }
        else {
        LockStatusImage.setBackgroundResource(R.drawable.check_icon);
        AppFoundText.setText(InstalledLocked);
        LockChangeButton.setBackgroundResource(R.drawable.on_button);
        FoundBackground.setBackgroundResource(R.drawable.locked_bg);
        }
        }

@Override
public void onClick(View view) {
        if (!AppFound) {
        Toast.makeText(this, "Please install WhatsApp First", Toast.LENGTH_SHORT).show();
        }
        else if (!SPMiscValues.getBoolean("TargetAppLock",false)) {
        LockStatusImage.setBackgroundResource(R.drawable.check_icon);
        AppFoundText.setText(InstalledLocked);
        LockChangeButton.setBackgroundResource(R.drawable.on_button);
        FoundBackground.setBackgroundResource(R.drawable.locked_bg);
        Toast.makeText(this, "WhatsApp is now locked and protected", Toast.LENGTH_SHORT).show();
        // commit() writes synchronously. CheckLock reads the flag from the same preferences file
        // when it sees a new foreground package, so the change applies from its next check.
        SPMiscValues.edit().putBoolean("TargetAppLock",true).commit();
        }
        else {
        LockStatusImage.setBackgroundResource(R.drawable.cross_button);
        AppFoundText.setText(InstalledNotLocked);
        LockChangeButton.setBackgroundResource(R.drawable.off_button);
        FoundBackground.setBackgroundResource(R.drawable.not_locked_bg);
        Toast.makeText(this, "WhatsApp is now unlocked and unprotected", Toast.LENGTH_SHORT).show();
        SPMiscValues.edit().putBoolean("TargetAppLock",false).commit();
        }
        }

@Override
public void onRestart() {
        // On restart the user must re-authenticate unless AdShown is set. The screen is chosen by
        // the same rule as the other lock launches, with "HomeScreen" as the caller tag.
        if (!AdShown) {
        if ((SPMiscValues.getString("Password", null) != null) && (SPMiscValues.getString("Pattern", null) != null)) {
        if (SPPref.getString("PreferredLogin", "Password").equals("Password")) {
        Intent ShowPwd = new Intent(HomeScreen.this, PasswordScreen.class);
        ShowPwd.putExtra("Activity", "HomeScreen");
        startActivity(ShowPwd);
        // Each branch finishes this activity right after starting the lock screen, so no unlocked
        // home screen is left behind it.
        finish();
        } else {
        final Intent PIntent = new Intent(this, CheckSecurityQuestion.class);
        PendingIntent PIForgotPattern = PendingIntent.getActivity(getBaseContext(), 0, PIntent, 0);
        Intent intent = new Intent(PatternLockScreen.ACTION_COMPARE_PATTERN, null, this, PatternLockScreen.class);
        intent.putExtra(PatternLockScreen.EXTRA_PATTERN, SPMiscValues.getString("Pattern", null).toCharArray());
        intent.putExtra(PatternLockScreen.EXTRA_PENDING_INTENT_FORGOT_PATTERN, PIForgotPattern);
        intent.putExtra("Activity", "HomeScreen");
        startActivityForResult(intent, PasswordScreen.REQ_ENTER_PATTERN);
        finish();
        }
        } else if (SPMiscValues.getString("Password", null) != null) {
        Intent ShowPwd = new Intent(HomeScreen.this, PasswordScreen.class);
        ShowPwd.putExtra("Activity", "HomeScreen");
        startActivity(ShowPwd);
        finish();
        } else {
        final Intent PIntent = new Intent(this, CheckSecurityQuestion.class);
        PendingIntent PIForgotPattern = PendingIntent.getActivity(getBaseContext(), 0, PIntent, 0);
        Intent intent = new Intent(PatternLockScreen.ACTION_COMPARE_PATTERN, null, this, PatternLockScreen.class);
        intent.putExtra(PatternLockScreen.EXTRA_PATTERN, SPMiscValues.getString("Pattern", null).toCharArray());
        intent.putExtra(PatternLockScreen.EXTRA_PENDING_INTENT_FORGOT_PATTERN, PIForgotPattern);
        intent.putExtra("Activity", "HomeScreen");
        startActivityForResult(intent, PasswordScreen.REQ_ENTER_PATTERN);
        finish();
        }
        }
        super.onRestart();
        }

/**
 * Scans every installed application and stops at the first hit. A package counts as found only if
 * its name equals the argument field, it has a launch intent, and it is not this app. An installed
 * package with no launcher entry returns false.
 */
public boolean CheckApp(String PackageName) {
        boolean app_found = false;
        PackageManager PM = this.getPackageManager();
        List<ApplicationInfo> AppInfos = PM.getInstalledApplications(PackageManager.GET_META_DATA);
        for (int i =0; i < AppInfos.size(); i++) {
        // The third test compares against HomeScreen.PackageName, not the method parameter that
        // shadows it.
        if (PM.getLaunchIntentForPackage(AppInfos.get(i).packageName) != null && !(AppInfos.get(i).packageName.equals(this.getPackageName())) && AppInfos.get(i).packageName.equals(HomeScreen.PackageName)) {
        app_found = true;
        break;
        }
        }
        return app_found;
        }

@Override
public void onPause(){
        // If another package's task is already on top, this activity finishes, so a later return
        // starts it fresh through onCreate. pauseTime records the pause moment in milliseconds.
        if(isApplicationSentToBackground(this)){
        this.finish();
        }
        pauseTime=System.currentTimeMillis();
        super.onPause();
        }

public boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested. An empty list returns false, so the activity stays alive
        // when the task list cannot be read.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
        ComponentName topActivity = tasks.get(0).topActivity;
        if (!topActivity.getPackageName().equals(context.getPackageName())) {
        return true;
        }
        }
        return false;
        }

@Override
public boolean onCreateOptionsMenu(Menu menu) {
// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_screen, menu);
        return true;
        }

@Override
public boolean onOptionsItemSelected(MenuItem item) {
// Handle action bar item clicks here. The action bar will
// automatically handle clicks on the Home/Up button, so long
// as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        Intent IntPref = null;
        switch (id) {
        case R.id.action_preferences:
        IntPref = new Intent(HomeScreen.this,Preferences.class);
        startActivity(IntPref);
        finish();
        break;
        case R.id.action_about:
        AlertDialog.Builder AlertDialogBuilder = new AlertDialog.Builder(this);
        try {
        // If this app's own package info cannot be found, the exception is printed and the dialog
        // appears without a title.
        AlertDialogBuilder.setTitle("Version: " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
        }
        AlertDialogBuilder.setMessage("Developed by: Example Studio");
        // Rate button: open the store page of this app
        AlertDialogBuilder.setNegativeButton("Rate", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
        try {
        // The store app is tried first through the market scheme. If no activity can handle that
        // intent, the same page is opened as a web address.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + HomeScreen.this.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + HomeScreen.this.getPackageName())));
        }
        }
        });
        AlertDialogBuilder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
        // Cancel
        dialog.cancel();
        }
        });
        // create alert dialog
        AlertDialog Alert = AlertDialogBuilder.create();
        // show alert
        Alert.show();
        break;
        }
        // Both handled items, and any other item, fall through to the superclass result.
        return super.onOptionsItemSelected(item);
        }
}
