/*
 * Collects a security question, its answer and an optional password hint, and stores them in the
 * "MiscValues" preferences. The password screen opens it after a password is first saved. Confirm
 * requires a non-empty question and answer before writing all three values and going to the home
 * screen; the hint may be blank. Cancel and back both return to password setup without saving.
 */
package com.bravalix.whatsapp.locker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

public class SetSecurityQuestion extends ActionBarActivity implements View.OnClickListener
{

    public static EditText SecurityQuestion, SecurityAnswer, PasswordHint;
    public static ImageButton SecurityCheck, SecurityCancel;
    /**
     * Preferences handle opened in onCreate and used when the user confirms.
     */
    public static SharedPreferences SPMiscValues;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_security_question);

        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header));

        SecurityQuestion = (EditText) findViewById(R.id.security_question);
        SecurityAnswer = (EditText) findViewById(R.id.security_answer);
        PasswordHint = (EditText) findViewById(R.id.security_hint);

        SecurityCheck = (ImageButton) findViewById(R.id.sec_check);
        SecurityCancel = (ImageButton) findViewById(R.id.sec_cancel);
        SecurityCheck.setOnClickListener(this);
        SecurityCancel.setOnClickListener(this);

        SPMiscValues = getSharedPreferences("MiscValues", MODE_PRIVATE);

    }

    @Override
    public void onBackPressed()
    {
        // The password screen finished itself before opening this one, so back starts it again
        // rather than only closing this screen.
        Intent SetPwd = new Intent(this, SetPasswordScreen.class);
        startActivity(SetPwd);
        finish();

    }

    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.sec_check:
                // Only the question and the answer are required; an empty hint is stored as an
                // empty string.
                if (SecurityQuestion.getText().toString().length() != 0 && SecurityAnswer.getText().toString().length() != 0)
                {
                    // Each value is written with its own editor and commit, so the three keys are
                    // stored by three separate synchronous writes.
                    SPMiscValues.edit().putString("SecurityQuestion", SecurityQuestion.getText().toString()).commit();
                    SPMiscValues.edit().putString("SecurityAnswer", SecurityAnswer.getText().toString()).commit();
                    SPMiscValues.edit().putString("PasswordHint", PasswordHint.getText().toString()).commit();

                    Intent Home = new Intent(this, HomeScreen.class);
                    startActivity(Home);
                    finish();
                }
                else
                {
                    // When both fields are empty, the question is the one reported.
                    if (SecurityQuestion.getText().toString().length() == 0) {
                        Toast.makeText(this, "Please, enter valid Security Question", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "Please, enter valid Security Answer", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.sec_cancel:
                // Cancel mirrors back: it reopens password setup and drops anything typed here.
                Intent SetPwd = new Intent(this, SetPasswordScreen.class);
                startActivity(SetPwd);
                finish();
                break;
            default:
                break;
        }
    }

}
