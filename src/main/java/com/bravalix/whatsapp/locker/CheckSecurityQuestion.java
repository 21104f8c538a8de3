/*
 * Handles credential recovery by showing the stored security question and password hint and
 * checking the typed answer against the stored "SecurityAnswer". A correct answer opens
 * SetPasswordScreen and closes this screen. Cancel or Back instead sends the user to a lock
 * screen, chosen by the same stored-password/pattern/"PreferredLogin" rule used elsewhere, and
 * then finishes. When the pattern screen is used, it is given a PendingIntent that reopens this
 * activity, which serves as its forgot-pattern action. The views and preference handles are static
 * fields set in onCreate and read by the handlers.
 */
package com.bravalix.whatsapp.locker;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class CheckSecurityQuestion extends ActionBarActivity implements View.OnClickListener {

public static TextView SecurityQuestion, PasswordHint;
public static ImageButton SecurityCheck, SecurityCancel;
public static EditText SecurityAnswer;
/**
 * Both are assigned in onCreate, which must run before onBackPressed or onClick read them.
 */
public static SharedPreferences SPMiscValues, SPPref;

@Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_security_question);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
        SecurityQuestion = (TextView)findViewById(R.id.security_question2);
        SecurityAnswer = (EditText)findViewById(R.id.security_answer2);
        PasswordHint = (TextView)findViewById(R.id.security_hint2);
        SecurityCheck = (ImageButton)findViewById(R.id.security_check);
        SecurityCancel = (ImageButton)findViewById(R.id.security_cancel);
        SecurityCheck.setOnClickListener(this);
        SecurityCancel.setOnClickListener(this);
        SPMiscValues = getSharedPreferences("MiscValues",MODE_PRIVATE);
        SPPref = getSharedPreferences("Preferences",MODE_PRIVATE);
        SecurityQuestion.setText(SPMiscValues.getString("SecurityQuestion",null));
        // Question and hint are read once at creation, so values saved while this screen is open
        // are not shown until it is recreated.
        PasswordHint.setText(SPMiscValues.getString("PasswordHint",null));
        }

@Override
public void onBackPressed() {
        if ((SPMiscValues.getString("Password",null) != null ) && (SPMiscValues.getString("Pattern",null) != null)) {
        if (SPPref.getString("PreferredLogin","Password").equals("Password")){
        Intent Pwd = new Intent(CheckSecurityQuestion.this,PasswordScreen.class);
        Pwd.putExtra("Activity","CheckSecurityQuestion");
        startActivity(Pwd);
        }
        else {
        final Intent PIntent = new Intent(this, CheckSecurityQuestion.class);
        // Request code 0 and flags 0 mean that a PendingIntent equal to an existing one is reused
        // rather than duplicated. The pattern screen can use it to come back here when the user
        // forgets the pattern.
        PendingIntent PIForgotPattern = PendingIntent.getActivity(getBaseContext(), 0, PIntent, 0);
        Intent intent = new Intent(PatternLockScreen.ACTION_COMPARE_PATTERN,null, this, PatternLockScreen.class);
        intent.putExtra(PatternLockScreen.EXTRA_PATTERN, SPMiscValues.getString("Pattern", null).toCharArray());
        intent.putExtra(PatternLockScreen.EXTRA_PENDING_INTENT_FORGOT_PATTERN, PIForgotPattern);
        intent.putExtra("Activity", "Preferences");
        startActivityForResult(intent, PasswordScreen.REQ_ENTER_PATTERN);
        }
        }
        else if (SPMiscValues.getString("Password",null) != null) {
        Intent Pwd = new Intent(CheckSecurityQuestion.this,PasswordScreen.class);
        Pwd.putExtra("Activity","CheckSecurityQuestion");
        startActivity(Pwd);
        }
        else {
        final Intent PIntent = new Intent(this, CheckSecurityQuestion.class);
        PendingIntent PIForgotPattern = PendingIntent.getActivity(getBaseContext(), 0, PIntent, 0);
        Intent intent = new Intent(PatternLockScreen.ACTION_COMPARE_PATTERN,null, this, PatternLockScreen.class);
        intent.putExtra(PatternLockScreen.EXTRA_PATTERN, SPMiscValues.getString("Pattern", null).toCharArray());
        intent.putExtra(PatternLockScreen.EXTRA_PENDING_INTENT_FORGOT_PATTERN, PIForgotPattern);
        intent.putExtra("Activity", "Preferences");
        startActivityForResult(intent, PasswordScreen.REQ_ENTER_PATTERN);
        }
        // This screen is closed on every back press, whichever lock screen was launched, so it
        // never stays under the lock screen.
        finish();
        }

@Override
public void onClick(View view)
        {
        switch(view.getId())
                {
                case (R.id.security_check):
                // The check is an exact, case-sensitive match with no trimming: "Paris " does not
                // match a stored "Paris". If no answer is stored, getString returns null,
                // equals(null) is false, and every attempt shows the toast.
                if (SecurityAnswer.getText().toString().equals(SPMiscValues.getString("SecurityAnswer",null))) {
                Intent SetPwd = new Intent(CheckSecurityQuestion.this, SetPasswordScreen.class);
                startActivity(SetPwd);
                finish();
                break;
                }
                else {
                Toast.makeText(CheckSecurityQuestion.this,"Wrong Security Answer",Toast.LENGTH_SHORT).show();
                break;
                }
                // Cancel follows the same screen choice as Back. The only difference is the
                // "Activity" extra passed to the pattern screen.
                case (R.id.security_cancel):
                if ((SPMiscValues.getString("Password",null) != null ) && (SPMiscValues.getString("Pattern",null) != null)) {
                SPPref = getSharedPreferences("Preferences", MODE_PRIVATE);
                if (SPPref.getString("PreferredLogin", "Password").equals("Password")) {
                Intent Pwd = new Intent(CheckSecurityQuestion.this, PasswordScreen.class);
                Pwd.putExtra("Activity", "CheckSecurityQuestion");
                startActivity(Pwd);
                }
                else {
                final Intent PIntent = new Intent(this, CheckSecurityQuestion.class);
                PendingIntent PIForgotPattern = PendingIntent.getActivity(getBaseContext(), 0, PIntent, 0);
                Intent intent = new Intent(PatternLockScreen.ACTION_COMPARE_PATTERN, null, this, PatternLockScreen.class);
                intent.putExtra(PatternLockScreen.EXTRA_PATTERN, SPMiscValues.getString("Pattern", null).toCharArray());
                intent.putExtra(PatternLockScreen.EXTRA_PENDING_INTENT_FORGOT_PATTERN, PIForgotPattern);
                intent.putExtra("Activity", "CheckSecurityQuestion");
                startActivityForResult(intent, PasswordScreen.REQ_ENTER_PATTERN);
                }
        }
                else if (SPMiscValues.getString("Password", null) != null) {
                Intent Pwd = new Intent(CheckSecurityQuestion.this,PasswordScreen.class);
                Pwd.putExtra("Activity","CheckSecurityQuestion");
                startActivity(Pwd);
                }
                else {
                final Intent PIntent = new Intent(this, CheckSecurityQuestion.class);
                PendingIntent PIForgotPattern = PendingIntent.getActivity(getBaseContext(), 0, PIntent, 0);
                Intent intent = new Intent(PatternLockScreen.ACTION_COMPARE_PATTERN, null, this, PatternLockScreen.class);
                intent.putExtra(PatternLockScreen.EXTRA_PATTERN, SPMiscValues.getString("Pattern", null).toCharArray());
                intent.putExtra(PatternLockScreen.EXTRA_PENDING_INTENT_FORGOT_PATTERN, PIForgotPattern);
                intent.putExtra("Activity", "checkSecurityQuestion");
                startActivityForResult(intent, PasswordScreen.REQ_ENTER_PATTERN);
                }
        // The finish and break are shared by all three cancel branches, so the activity closes
        // whichever lock screen was started.
        finish();
        break;
        }
        }
        }
