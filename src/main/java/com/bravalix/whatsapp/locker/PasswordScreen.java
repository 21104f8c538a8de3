/*
 * Shows a numeric keypad that builds a PIN in a text field and checks it against the "Password"
 * string stored in the "MiscValues" preferences. onCreate reads the calling screen's name from the
 * "Activity" extra into the static FromActivity. On a match, onClick uses that name to choose the
 * next step: HomeScreen, SetPasswordScreen, or recording the unlock time and possibly finishing.
 * The digit, delete and long-press handlers all go through AppendPassChar, DeletePassChar and
 * DeletePassword, which rewrite the whole field text. Two other buttons hand off to
 * PatternLockScreen with the saved pattern or to CheckSecurityQuestion.
 */
package com.bravalix.whatsapp.locker;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.Calendar;

public class PasswordScreen extends ActionBarActivity implements View.OnClickListener,View.OnLongClickListener,View.OnTouchListener{
	
	/**
	 * Views and preference handles are static, so they hold whatever the most recently created
	 * instance assigned in onCreate.
	 */
	public static EditText Password;
	public static ImageButton Button0,Button1,Button2,Button3,Button4,Button5,Button6,Button7,Button8,Button9,ButtonEnter,ButtonDelete, ForgotPassword;
	public static Button PatternLock;
	public static SharedPreferences SPPref,SPMiscValues;
	/**
	 * Because these are static, a launch whose intent has no extras keeps the FromActivity value
	 * left by an earlier launch.
	 */
	public static String FromActivity = null, PackageName = null;
	/**
	 * Request code used when PatternLockScreen is started for a result; Preferences passes the
	 * same code.
	 */
	static final int REQ_ENTER_PATTERN = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_screen);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
		
		// The caller names itself in the "Activity" extra; a "CheckLock" caller also passes the
		// locked app's package name.
		Intent FromActivityIntent = getIntent();
		Bundle FromActivityBundle = null;
		if(FromActivityIntent.getExtras()!=null)
		{
			FromActivityBundle = FromActivityIntent.getExtras();
			FromActivity = FromActivityBundle.getString("Activity");
		}
		if(FromActivity.equals("CheckLock"))
			PackageName = FromActivityBundle.getString("PackageName");
		
		// Both stores are opened here before any click can arrive, since the Enter and pattern
		// handlers read them.
		SPMiscValues = getSharedPreferences("MiscValues", Context.MODE_PRIVATE);
		SPPref = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		
		Password = (EditText)findViewById(R.id.password_screen_field);
		Button1 = (ImageButton)findViewById(R.id.number_1);
		Button2 = (ImageButton)findViewById(R.id.number_2);
		Button3 = (ImageButton)findViewById(R.id.number_3);
		Button4 = (ImageButton)findViewById(R.id.number_4);
		Button5 = (ImageButton)findViewById(R.id.number_5);
		Button6 = (ImageButton)findViewById(R.id.number_6);
		Button7 = (ImageButton)findViewById(R.id.number_7);
		Button8 = (ImageButton)findViewById(R.id.number_8);
		Button9 = (ImageButton)findViewById(R.id.number_9);
		Button0 = (ImageButton)findViewById(R.id.number_0);
		ButtonEnter = (ImageButton)findViewById(R.id.enter_button);
		ButtonDelete = (ImageButton)findViewById(R.id.delete_button);
		ForgotPassword = (ImageButton)findViewById(R.id.forgot_password);
		PatternLock = (Button)findViewById(R.id.pattern_lock);
		
		// The field gets a touch listener rather than a click listener so that touching it does
		// not open the soft keyboard; digits come only from the on-screen buttons.
		Password.setOnTouchListener(this);
		Button1.setOnClickListener(this);
		Button2.setOnClickListener(this);
		Button3.setOnClickListener(this);
		Button4.setOnClickListener(this);
		Button5.setOnClickListener(this);
		Button6.setOnClickListener(this);
		Button7.setOnClickListener(this);
		Button8.setOnClickListener(this);
		Button9.setOnClickListener(this);
		Button0.setOnClickListener(this);
		ButtonEnter.setOnClickListener(this);
		ButtonDelete.setOnClickListener(this);
		// A long press on delete clears the whole field, while a short press removes one
		// character.
		ButtonDelete.setOnLongClickListener(this);
		ForgotPassword.setOnClickListener(this);
		PatternLock.setOnClickListener(this);
	}

	/**
	 * Input type is set to TYPE_NULL only while the native handler runs, so cursor placement still
	 * works but no keyboard opens, and the field's own type is put back afterwards.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent me) {
		
		int inTypeEnter = Password.getInputType();  // backup the input type
	    Password.setInputType(InputType.TYPE_NULL); // disable soft input
	    Password.onTouchEvent(me);               // call native handler
	    Password.setInputType(inTypeEnter);  // restore input type
	    return true; // consume touch event
	}
	
	/**
	 * Back does not leave this screen; it only shows a toast.
	 */
	@Override
	public void onBackPressed() {
		Toast.makeText(PasswordScreen.this, "Please, enter your password first", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.number_1:
				AppendPassChar("1");
				break;
			case R.id.number_2:
				AppendPassChar("2");
				break;
			case R.id.number_3:
				AppendPassChar("3");
				break;
			case R.id.number_4:
				AppendPassChar("4");
				break;
			case R.id.number_5:
				AppendPassChar("5");
				break;
			case R.id.number_6:
				AppendPassChar("6");
				break;
			case R.id.number_7:
				AppendPassChar("7");
				break;
			case R.id.number_8:
				AppendPassChar("8");
				break;
			case R.id.number_9:
				AppendPassChar("9");
				break;
			case R.id.number_0:
				AppendPassChar("0");
				break;
			case R.id.delete_button:
				DeletePassChar();
				break;
			case R.id.enter_button:
				// A missing stored password (null) always counts as a mismatch, so every entry is
				// rejected until one is set.
				String PW = SPMiscValues.getString("Password", null);
				if(PW != null && PW.equals(Password.getText().toString()))
				{
					// A successful PIN entry records PIN as the preferred login, which PrefListRow
					// reads to preselect its type spinner.
					SPPref.edit().putString("PreferredLogin", "Password").commit();
					// Example: with the right PIN, a launch from SplashScreen or HomeScreen goes
					// to HomeScreen, and a launch from Preferences goes to SetPasswordScreen so
					// the PIN can be changed.
					if(FromActivity.equals("SplashScreen")||FromActivity.equals("HomeScreen"))
					{
						Intent HomeIntent = new Intent(PasswordScreen.this, HomeScreen.class);
						startActivity(HomeIntent);
						finish();
					}
					else if(FromActivity.equals("Preferences"))
					{
						Intent SetPwd = new Intent(PasswordScreen.this, SetPasswordScreen.class);
						startActivity(SetPwd);
						finish();
					}
					else
					{
						// Any other caller gets the unlock time stored as "LastLockOpened" in
						// milliseconds, but only a "CheckLock" caller finishes; otherwise the
						// screen stays open.
						Calendar C = Calendar.getInstance();
						SPMiscValues.edit().putLong("LastLockOpened", C.getTimeInMillis()).commit();
						if(FromActivity.equals("CheckLock"))
							finish();
					}
				}
				else
				{
					Toast.makeText(PasswordScreen.this, "Password is incorrect", Toast.LENGTH_SHORT).show();
					// A wrong entry clears the field so the next attempt starts empty.
					DeletePassword();
				}
				break;
			case R.id.pattern_lock:
				// Pattern login is offered only when a pattern string is saved. It is sent as a
				// char array, together with a PendingIntent for CheckSecurityQuestion and the
				// caller name as the "Activity" extra.
				if(SPMiscValues.getString("Pattern", null) != null)
				{
					Intent PIntent = new Intent(PasswordScreen.this, CheckSecurityQuestion.class);
					PendingIntent PIForgotPattern = PendingIntent.getActivity(getBaseContext(), 0, PIntent, 0);
					char[] savedPattern = SPMiscValues.getString("Pattern", null).toCharArray();
					Intent intent = new Intent(PatternLockScreen.ACTION_COMPARE_PATTERN, null, PasswordScreen.this, 
							PatternLockScreen.class);
					intent.putExtra(PatternLockScreen.EXTRA_PATTERN, savedPattern);
					intent.putExtra(PatternLockScreen.EXTRA_PENDING_INTENT_FORGOT_PATTERN, PIForgotPattern);
					intent.putExtra("Activity", FromActivity);
					startActivityForResult(intent, REQ_ENTER_PATTERN);
				}
				else
					Toast.makeText(PasswordScreen.this, "Please set Pattern Lock first or enter PIN", Toast.LENGTH_SHORT).show();
				break;
			case R.id.forgot_password:
				Intent forgot_pass = new Intent(PasswordScreen.this, CheckSecurityQuestion.class);
				startActivity(forgot_pass);
				break;
		}	
	}

	@Override
	public boolean onLongClick(View v) {
		DeletePassword();
		return true;
	}
	
	/**
	 * Appends one digit and moves the cursor to the end; e.g. field "12" plus "3" becomes "123"
	 * with the cursor at index 3.
	 */
	public void AppendPassChar(String PassChar){
		
		String temp = Password.getText().toString();
		if(temp.length()==0)
			Password.setText(PassChar);
		else
			Password.setText(temp+PassChar);
		Password.setSelection(Password.getText().toString().length());	
	}
	
	/**
	 * Removes the last character and does nothing on an empty field; e.g. "123" becomes "12" with
	 * the cursor at 2.
	 */
	public void DeletePassChar(){
		
		String temp = Password.getText().toString();
		if(temp.length()>0)
		{
			Password.setText(temp.substring(0,temp.length()-1));
			Password.setSelection(Password.getText().toString().length());	
		}
	}
	
	/**
	 * Clears the field only when it holds text; setText(null) leaves it empty.
	 */
	public void DeletePassword(){
		
		String temp = Password.getText().toString();
		if(temp.length()>0)
		{
			Password.setText(null);
		}
	}
}
