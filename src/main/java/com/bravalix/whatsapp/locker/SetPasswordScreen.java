/*
 * Lets the user choose a numeric password on an on-screen keypad by typing it into an entry field
 * and a confirm field, and saves it under "Password" in the "MiscValues" preferences. Touching
 * either field moves focus there without opening the system keyboard. The digit, delete and
 * long-press-delete keys then edit whichever field has focus. Enter checks that both entries are
 * at least four characters and identical, stores the value, and moves on to security-question
 * setup if no question is stored yet, otherwise to the home screen. A separate button opens
 * pattern creation instead.
 */
package com.bravalix.whatsapp.locker;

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

@SuppressWarnings({"deprecation", "ResultOfMethodCallIgnored"})
public class SetPasswordScreen extends ActionBarActivity implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

	// Static references to the layout's views, reassigned on every onCreate; the keypad helpers
	// below read them rather than looking the views up again.
	public static EditText EnterField, ConfirmField;
	public static ImageButton Button1, Button2, Button3, Button4, Button5, Button6, Button7, Button8, Button9, Button0, ButtonEnter, ButtonDelete;
	public static Button PatternLock;
	// Request code sent with the pattern-creation request.
	static final int REQ_CREATE_PATTERN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_password_screen);

        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header));

        EnterField = (EditText) findViewById(R.id.password_field);
        ConfirmField = (EditText) findViewById(R.id.confirm_field);

        Button1 = (ImageButton) findViewById(R.id.number_1);
        Button2 = (ImageButton) findViewById(R.id.number_2);
        Button3 = (ImageButton) findViewById(R.id.number_3);
        Button4 = (ImageButton) findViewById(R.id.number_4);
        Button5 = (ImageButton) findViewById(R.id.number_5);
        Button6 = (ImageButton) findViewById(R.id.number_6);
        Button7 = (ImageButton) findViewById(R.id.number_7);
        Button8 = (ImageButton) findViewById(R.id.number_8);
        Button9 = (ImageButton) findViewById(R.id.number_9);
        Button0 = (ImageButton) findViewById(R.id.number_0);
        ButtonEnter = (ImageButton) findViewById(R.id.enter_button);
        ButtonDelete = (ImageButton) findViewById(R.id.delete_button);

        PatternLock = (Button) findViewById(R.id.pattern_lock);

        // Only touch is hooked on the fields, so their text changes come from the keypad buttons
        // and not from a soft keyboard.
        EnterField.setOnTouchListener(this);
        ConfirmField.setOnTouchListener(this);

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
        // A short click on delete removes one character, while a long press clears the whole
        // focused field.
        ButtonDelete.setOnLongClickListener(this);

        PatternLock.setOnClickListener(this);
    }

    public boolean onTouch(View v, MotionEvent me){
        switch (v.getId())
        {
        case R.id.password_field:
        	// Saves the input type and sets TYPE_NULL while the field handles the touch, so focus
        	// and caret move without raising the soft keyboard. It then restores the type so the
        	// text keeps its configured display.
        	int inTypeEnter = EnterField.getInputType();
            EnterField.setInputType(InputType.TYPE_NULL);
            EnterField.onTouchEvent(me);
            EnterField.setInputType(inTypeEnter);
            break;

        case R.id.confirm_field:
        	int inTypeConfirm = ConfirmField.getInputType();
            ConfirmField.setInputType(InputType.TYPE_NULL);
            ConfirmField.onTouchEvent(me);
            ConfirmField.setInputType(inTypeConfirm);
            break;
        default:
            break;
        }

        // Returning true consumes every touch, so the fields only see touches through the explicit
        // onTouchEvent calls above.
        return true;
    }

    @Override
    public void onBackPressed(){
        // Back closes the screen without saving anything typed.
        finish();
    }

	public void onClick(View v)
	{
	    switch (v.getId())
	    {
	    // Each digit key appends its digit to whichever of the two fields currently has focus.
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
	    	SharedPreferences SPMiscValues;
	    	String EnterPwd = EnterField.getText().toString();
	    	String ConfirmPwd = ConfirmField.getText().toString();
	    	// The checks run in order and each one shows a toast and leaves without saving: both
	    	// fields empty, then either field under four characters, then lengths differing, then
	    	// contents differing. For example, "1234" with "123" stops at the four-character
	    	// check.
	    	if(EnterPwd.length() == 0 && ConfirmPwd.length() == 0)
	    	{
	    		Toast.makeText(this, "Please Enter Password", Toast.LENGTH_SHORT).show();
	    		break;
	    	}
	    	else if (EnterPwd.length() < 4 || ConfirmPwd.length() < 4)
	    	{
	    		Toast.makeText(this, "Password should be atleast 4 characters long", Toast.LENGTH_SHORT).show();
	    		break;
	    	}
	    	else if (EnterPwd.length() != ConfirmPwd.length())
	    	{
	    		Toast.makeText(this, "Passwords do not match", Toast.LENGTH_SHORT).show();
	    		break;
	    	}
	    	else if( !EnterPwd.equals(ConfirmPwd))
	    	{
	    		Toast.makeText(this, "Passwords do not match", Toast.LENGTH_SHORT).show();
	    		break;
	    	}
	    	else
	    	{
	    			SPMiscValues = getSharedPreferences("MiscValues", MODE_PRIVATE);
	    			SharedPreferences.Editor editor = SPMiscValues.edit();
	    			editor.putString("Password", EnterPwd);
	    			// commit writes synchronously, so the password is stored before the next
	    			// screen starts.
	    			editor.commit();

	    			// A missing security question marks first-time setup, so the user goes on to
	    			// define one; otherwise they go straight to the home screen.
	    			if(SPMiscValues.getString("SecurityQuestion", null) == null)
	    			{
		    			Intent SecQue = new Intent(this, SetSecurityQuestion.class);
		    	        startActivity(SecQue);
	    			}
	    			else {
	    				Intent Home = new Intent(this, HomeScreen.class);
	    		        startActivity(Home);
					}

			        // Finishing leaves this screen off the back stack; the security-question
			        // screen restarts it explicitly when the user goes back.
			        finish();
	    	}

	    	break;

	    case R.id.pattern_lock:
	    	// Opens the pattern screen in create mode and closes this one, so any digits typed
	    	// here are dropped.
	    	Intent intent = new Intent(PatternLockScreen.ACTION_CREATE_PATTERN, null, this, PatternLockScreen.class);
		    startActivityForResult(intent, REQ_CREATE_PATTERN);
	    	finish();
	    	break;
        default:
            break;
	    }
	}

	public boolean onLongClick(View v) {
		DeletePassword();
		return true;
	}

	// Finds the target field from the window's current focus; if focus is on neither field, the
	// digit is ignored.
	public void AppendPassChar(String PassChar)
	{
	    switch (this.getWindow().getCurrentFocus().getId())
	    {
	    case R.id.password_field:
	    	String tempEnter = EnterField.getText().toString();
	    	if( tempEnter.length() == 0)
	    	{
	    		EnterField.setText(PassChar);
	    	}
	    	else {
	    		// Appends to the end, so "12" plus "3" gives "123".
	    		EnterField.setText(tempEnter + PassChar);
	    	}
	    	// setText moves the caret, so it is put back after the last character so that appends
	    	// and deletes keep acting at the end.
	    	EnterField.setSelection(EnterField.getText().toString().length());
		    break;
	    case R.id.confirm_field:
	    	String tempConfirm = ConfirmField.getText().toString();
	    	if( tempConfirm.length() == 0)
	    	{
	    		ConfirmField.setText(PassChar);
	    	}
	    	else {
	    		ConfirmField.setText(tempConfirm + PassChar);
	    	}
	    	ConfirmField.setSelection(ConfirmField.getText().toString().length());
	    	break;
        default:
            break;
	    }
	}

	public void DeletePassChar()
	{
		 switch (this.getWindow().getCurrentFocus().getId())
		    {
		    case R.id.password_field:
		    	String tempEnter = EnterField.getText().toString();
		    	if( tempEnter.length() > 0)
		    	{
		    		// Drops the last character, so "1234" becomes "123"; the length check above
		    		// keeps substring from getting an end index of -1 on an empty field.
		    		EnterField.setText(tempEnter.substring(0, EnterField.getText().toString().length() - 1 ));
		    		EnterField.setSelection(EnterField.getText().toString().length());
		    	}
			    break;

		    case R.id.confirm_field:
		    	String tempConfirm = ConfirmField.getText().toString();
		    	if( tempConfirm.length() > 0)
		    	{
		    		ConfirmField.setText(tempConfirm.substring(0, ConfirmField.getText().toString().length() - 1 ));
		    		ConfirmField.setSelection(ConfirmField.getText().toString().length());
		    	}
		    	break;
            default:
                break;
		    }
	}

	// Clears the focused field entirely; an already empty field is left as it is.
	public void DeletePassword()
	{
		 switch (this.getWindow().getCurrentFocus().getId())
		    {
		    case R.id.password_field:

			    	String tempEnter = EnterField.getText().toString();
			    	if( tempEnter.length() > 0)
			    	{
			    		EnterField.setText(null);
			    	}
			    break;

		    case R.id.confirm_field:

		    	String tempConfirm = ConfirmField.getText().toString();
		    	if( tempConfirm.length() > 0)
		    	{
		    		ConfirmField.setText(null);
		    	}
		    	break;
            default:
                break;
		    }
	}
}
