/*
 * PatternView reports each finished stroke to onPatternDrawn, which acts on the mode that onCreate
 * fixes once from the intent action. In create mode, FirstPattern carries the first stroke to the
 * next call, and any failure resets it so the user starts over. Both preference files are reopened
 * into static fields that other screens can share. Back leaves only the create flow; the compare
 * flow can be left only by drawing the right pattern.
 */
package com.bravalix.whatsapp.locker;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

/**
 * Pattern screen. ACTION_CREATE_PATTERN draws a pattern twice and stores it as "Pattern";
 * ACTION_COMPARE_PATTERN checks a drawn pattern against EXTRA_PATTERN and goes on by the
 * "Activity" extra, as PasswordScreen does for a PIN.
 */
@SuppressWarnings({"deprecation"})
public class PatternLockScreen extends ActionBarActivity implements PatternView.OnPatternListener, View.OnClickListener {

	public static final String ACTION_CREATE_PATTERN = "com.bravalix.whatsapp.locker.CREATE_PATTERN";
	public static final String ACTION_COMPARE_PATTERN = "com.bravalix.whatsapp.locker.COMPARE_PATTERN";
	public static final String EXTRA_PATTERN = "com.bravalix.whatsapp.locker.PATTERN";
	public static final String EXTRA_PENDING_INTENT_FORGOT_PATTERN = "com.bravalix.whatsapp.locker.PENDING_INTENT_FORGOT_PATTERN";
	private static final int MIN_DOTS = 4;

	public static SharedPreferences SPMiscValues, SPPref;
	private PatternView PatternGrid;
	private TextView Message;
	private boolean Create;
	private String FirstPattern = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pattern_lock_screen);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header));

		SPMiscValues = getSharedPreferences("MiscValues", MODE_PRIVATE);
		SPPref = getSharedPreferences("Preferences", MODE_PRIVATE);
		// Any action other than the create action, including none, means compare mode. Compare
		// mode reads EXTRA_PATTERN on every stroke, so callers must supply it.
		Create = ACTION_CREATE_PATTERN.equals(getIntent().getAction());

		Message = (TextView) findViewById(R.id.pattern_message);
		Message.setText(Create ? "Draw a pattern of at least " + MIN_DOTS + " dots" : "Draw your pattern");
		PatternGrid = (PatternView) findViewById(R.id.pattern_view);
		PatternGrid.setOnPatternListener(this);

		Button Forgot = (Button) findViewById(R.id.forgot_pattern);
		// The button is hidden when the caller passed no PendingIntent. onClick sends that same
		// extra, so the button must not be reachable without it.
		if (getIntent().getParcelableExtra(EXTRA_PENDING_INTENT_FORGOT_PATTERN) == null)
			Forgot.setVisibility(View.GONE);
		Forgot.setOnClickListener(this);
	}

	@Override
	public void onPatternDrawn(String Pattern) {
		// The grid is cleared before the result is handled, so every outcome, retries included,
		// starts from an empty grid.
		PatternGrid.clearPattern();
		if (Create) {
			// Length counts dots, since PatternView writes one character per dot. For example,
			// "123" is three dots and is refused.
			if (Pattern.length() < MIN_DOTS) {
				// Resetting here means a short stroke after a good first stroke also throws that
				// first stroke away.
				FirstPattern = null;
				Message.setText("Connect at least " + MIN_DOTS + " dots, try again");
			} else if (FirstPattern == null) {
				FirstPattern = Pattern;
				Message.setText("Draw the pattern again to confirm");
			} else if (!FirstPattern.equals(Pattern)) {
				// A mismatch discards both strokes. After "1235" then "1236", the next "1236" is
				// taken as a new first stroke, not as a confirmation.
				FirstPattern = null;
				Message.setText("Patterns do not match, draw a new pattern");
			} else {
				SPMiscValues.edit().putString("Pattern", Pattern).commit();
				// If no security question is stored yet, the user is sent to set one before
				// reaching the home screen.
				if (SPMiscValues.getString("SecurityQuestion", null) == null)
					startActivity(new Intent(this, SetSecurityQuestion.class));
				else
					startActivity(new Intent(this, HomeScreen.class));
				finish();
			}
		} else if (Pattern.equals(new String(getIntent().getCharArrayExtra(EXTRA_PATTERN)))) {
			// Recording the pattern as the preferred login makes later unlock prompts open this
			// screen rather than the PIN pad.
			SPPref.edit().putString("PreferredLogin", "Pattern").commit();
			String FromActivity = getIntent().getStringExtra("Activity");
			// SplashScreen and HomeScreen callers go on to the home screen, and a Preferences
			// caller goes on to change the lock. Any other caller, such as the lock check, only
			// gets the unlock time recorded.
			if ("SplashScreen".equals(FromActivity) || "HomeScreen".equals(FromActivity))
				startActivity(new Intent(this, HomeScreen.class));
			else if ("Preferences".equals(FromActivity))
				startActivity(new Intent(this, SetPasswordScreen.class));
			else
				SPMiscValues.edit().putLong("LastLockOpened", Calendar.getInstance().getTimeInMillis()).commit();
			// Every matched case finishes the screen, whichever branch ran above.
			finish();
		} else {
			// A wrong pattern leaves FirstPattern and the screen unchanged, so the user simply
			// draws again.
			Toast.makeText(this, "Pattern is incorrect", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			((PendingIntent) getIntent().getParcelableExtra(EXTRA_PENDING_INTENT_FORGOT_PATTERN)).send();
		} catch (PendingIntent.CanceledException e) {
			// A cancelled PendingIntent is only logged, and the screen stays open.
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Only the create flow may be abandoned with back; in compare mode back never closes the
		// screen.
		if (Create)
			finish();
		else
			Toast.makeText(this, "Please, draw your pattern first", Toast.LENGTH_SHORT).show();
	}
}
