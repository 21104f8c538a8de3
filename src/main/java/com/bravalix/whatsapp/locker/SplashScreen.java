/*
 * Shows a splash layout for one second, then routes by which credentials are stored in
 * "MiscValues". With neither a password nor a pattern, it opens password setup. With only a
 * password, it opens the password screen, and with only a pattern, the pattern compare screen.
 * With both, "PreferredLogin" in the "Preferences" store decides, defaulting to the password. The
 * pattern screen is given the stored pattern and a pending intent for the security-question check
 * used when the pattern is forgotten. The splash always finishes once it has dispatched.
 */
package com.bravalix.whatsapp.locker;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

@SuppressWarnings({"deprecation"})
public class SplashScreen extends Activity
{
    // Delay before routing, in milliseconds.
    private static final int SPLASH_TIME_OUT = 1000;
    // Request code sent with the pattern-compare request.
    private static final int REQ_ENTER_PATTERN = 2;
    private static SharedPreferences SPMiscValues, SPPref;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        // A Handler created without a looper uses the current (UI) thread, so the routing runs on
        // the main thread after the delay.
        new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {

                SPMiscValues = getSharedPreferences("MiscValues", MODE_PRIVATE);

                /*
                Passwords are not set. Goto SetPassword Activity
                 */
                if (SPMiscValues.getString("Password", null) == null
                        && SPMiscValues.getString("Pattern", null) == null) {

                    Intent SetPwd = new Intent(SplashScreen.this, SetPasswordScreen.class);
                    startActivity(SetPwd);

                /*
                Password and Pattern are set. Goto preferred one (options: Password or Pattern)
                 */
                } else if (SPMiscValues.getString("Password", null) != null
                        && SPMiscValues.getString("Pattern", null) != null) {
                    SPPref = getSharedPreferences("Preferences", MODE_PRIVATE);

                    // A missing key counts as "Password"; any other stored value selects the
                    // pattern screen.
                    if (SPPref.getString("PreferredLogin", "Password").equals("Password")) {
                        Intent Pwd = new Intent(SplashScreen.this, PasswordScreen.class);
                        // The "Activity" extra tells the unlock screen that it was opened from the
                        // splash.
                        Pwd.putExtra("Activity", "SplashScreen");
                        startActivity(Pwd);

                    } else {
                        Intent PIntent = new Intent(SplashScreen.this, CheckSecurityQuestion.class);
                        // Wraps a launch of the security-question check, so the pattern screen can
                        // fire it when the user reports a forgotten pattern; request code and
                        // flags are both 0.
                        PendingIntent PIForgotPattern = PendingIntent.getActivity(getBaseContext(), 0, PIntent, 0);

                        Intent intent = new Intent(PatternLockScreen.ACTION_COMPARE_PATTERN, null, SplashScreen.this, PatternLockScreen.class);
                        // This branch requires "Pattern" to be non-null, so toCharArray here
                        // always receives a string.
                        intent.putExtra(PatternLockScreen.EXTRA_PATTERN, SPMiscValues.getString("Pattern", null).toCharArray());
                        intent.putExtra(PatternLockScreen.EXTRA_PENDING_INTENT_FORGOT_PATTERN, PIForgotPattern);
                        intent.putExtra("Activity", "SplashScreen");
                        startActivityForResult(intent, REQ_ENTER_PATTERN);
                    }

                    /*
                    Password only set. Goto Password screen
                     */
                } else if (SPMiscValues.getString("Password", null) != null) {

                    Intent Pwd = new Intent(SplashScreen.this, PasswordScreen.class);
                    Pwd.putExtra("Activity", "SplashScreen");
                    startActivity(Pwd);

                    /*
                    Only Pattern is set. Goto Pattern Unlock screen
                     */
                } else {

                    Intent PIntent = new Intent(SplashScreen.this, CheckSecurityQuestion.class);
                    PendingIntent PIForgotPattern = PendingIntent.getActivity(getBaseContext(), 0, PIntent, 0);

                    Intent intent = new Intent(PatternLockScreen.ACTION_COMPARE_PATTERN, null, SplashScreen.this, PatternLockScreen.class);
                    // Reached only when no password is stored and the first branch failed, so
                    // "Pattern" is non-null here as well.
                    intent.putExtra(PatternLockScreen.EXTRA_PATTERN, SPMiscValues.getString("Pattern", null).toCharArray());
                    intent.putExtra(PatternLockScreen.EXTRA_PENDING_INTENT_FORGOT_PATTERN, PIForgotPattern);
                    intent.putExtra("Activity", "SplashScreen");
                    startActivityForResult(intent, REQ_ENTER_PATTERN);
                }

                // Finishing right after starting the next screen leaves the splash off the back
                // stack.
                finish();
        	}
		},SPLASH_TIME_OUT);
    }
}
