/*
 * Drives the PIN screens by clicking their on-screen keypad and reading their fields, toasts and
 * started activities. Small helpers press keys looked up by resource name, read TextViews and the
 * next started activity, and build screens with an Activity extra naming the caller. unlock and
 * setPin chain these helpers into complete entries. Stored values are read back from the
 * MiscValues and Preferences files through StartTest.prefs, which the other test classes also use.
 */
package com.bravalix.whatsapp.locker;

import static com.bravalix.whatsapp.locker.StartTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Setting a PIN and the security question, unlocking with the PIN, recovering it. */
@RunWith(RobolectricTestRunner.class)
public class PinTest {

    static void type(Activity screen, String digits) {
        // Each character maps to a view id named number_ plus that character, looked up at run
        // time. Only characters that have such a key, the digits, may be passed.
        for (char digit : digits.toCharArray())
            screen.findViewById(screen.getResources().getIdentifier("number_" + digit, "id", screen.getPackageName())).performClick();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String started(Activity screen) {
        // This throws when nothing was started, because the shadow then returns null. Tests that
        // expect no start call getNextStartedActivity directly and assert null.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    static <T extends Activity> T open(Class<T> screen, String fromActivity) {
        // The Activity extra is what PasswordScreen and PatternLockScreen branch on after a right
        // entry.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("Activity", fromActivity)).setup().get();
    }

    /** Opens PasswordScreen from the given screen, types the PIN and presses Enter. */
    static PasswordScreen unlock(String fromActivity, String pin) {
        PasswordScreen screen = open(PasswordScreen.class, fromActivity);
        type(screen, pin);
        // Enter checks the typed digits against the stored Password.
        screen.findViewById(R.id.enter_button).performClick();
        return screen;
    }

    /** Types a PIN into both fields of SetPasswordScreen and presses Enter. */
    static SetPasswordScreen setPin(String enter, String confirm) {
        SetPasswordScreen screen = Robolectric.buildActivity(SetPasswordScreen.class).setup().get();
        type(screen, enter);
        // The keypad types into whichever field has focus, so focus moves to the confirm field
        // before the second entry.
        screen.findViewById(R.id.confirm_field).requestFocus();
        type(screen, confirm);
        screen.findViewById(R.id.enter_button).performClick();
        return screen;
    }

    @Test
    public void keypadPinIsStoredAndOpensSecurityQuestionThenHomeScreen() {
        SetPasswordScreen screen = setPin("1234", "1234");
        // The PIN is stored, and because no security question exists yet, setting one comes next.
        assertEquals("1234", prefs("MiscValues").getString("Password", null));
        assertEquals(SetSecurityQuestion.class.getName(), started(screen));
        assertTrue(screen.isFinishing());

        // Once a question exists, a new PIN goes straight to HomeScreen.
        prefs("MiscValues").edit().putString("SecurityQuestion", "Pet?").commit();
        assertEquals(HomeScreen.class.getName(), started(setPin("5678", "5678")));
    }

    @Test
    public void setPinRefusesEmptyShortAndUnmatchedAndDeleteEditsTheFocusedField() {
        // The refusals come in order: empty, shorter than four, and mismatched. None of them
        // stores a Password.
        setPin("", "");
        assertEquals("Please Enter Password", ShadowToast.getTextOfLatestToast());
        setPin("123", "123");
        assertEquals("Password should be atleast 4 characters long", ShadowToast.getTextOfLatestToast());
        SetPasswordScreen screen = setPin("1234", "1235");
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
        assertNull(prefs("MiscValues").getString("Password", null));

        // Focus is still on the confirm field, so delete removes only that field's last digit,
        // from 1235 to 123. A long press clears the field.
        screen.findViewById(R.id.delete_button).performClick();
        assertEquals("123", text(screen, R.id.confirm_field));
        assertEquals("1234", text(screen, R.id.password_field));
        screen.findViewById(R.id.delete_button).performLongClick();
        assertEquals("", text(screen, R.id.confirm_field));
    }

    @Test
    public void securityQuestionIsStoredOrRefusedAndCancelReturnsToSetPassword() {
        SetSecurityQuestion screen = Robolectric.buildActivity(SetSecurityQuestion.class).setup().get();
        // The question is checked first and the answer second; each missing one gets its own
        // toast.
        screen.findViewById(R.id.sec_check).performClick();
        assertEquals("Please, enter valid Security Question", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.security_question)).setText("Pet?");
        screen.findViewById(R.id.sec_check).performClick();
        assertEquals("Please, enter valid Security Answer", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.security_answer)).setText("Rex");
        ((EditText) screen.findViewById(R.id.security_hint)).setText("dog");
        screen.findViewById(R.id.sec_check).performClick();
        // All three entries are stored under MiscValues, where PasswordScreen and
        // CheckSecurityQuestion later read them.
        assertEquals("Pet?", prefs("MiscValues").getString("SecurityQuestion", null));
        assertEquals("Rex", prefs("MiscValues").getString("SecurityAnswer", null));
        assertEquals("dog", prefs("MiscValues").getString("PasswordHint", null));
        assertEquals(HomeScreen.class.getName(), started(screen));

        screen = Robolectric.buildActivity(SetSecurityQuestion.class).setup().get();
        // Cancel goes back to SetPasswordScreen.
        screen.findViewById(R.id.sec_cancel).performClick();
        assertEquals(SetPasswordScreen.class.getName(), started(screen));
    }

    @Test
    public void rightPinGoesOnByTheCallingScreen() {
        prefs("MiscValues").edit().putString("Password", "2468").commit();
        // A SplashScreen caller goes on to HomeScreen and records Password as the preferred login.
        assertEquals(HomeScreen.class.getName(), started(unlock("SplashScreen", "2468")));
        assertEquals("Password", prefs("Preferences").getString("PreferredLogin", null));

        // A Preferences caller goes on to change the lock.
        assertEquals(SetPasswordScreen.class.getName(), started(unlock("Preferences", "2468")));

        // A CheckLock caller starts nothing and only stamps the unlock time before finishing.
        PasswordScreen screen = unlock("CheckLock", "2468");
        assertTrue(prefs("MiscValues").getLong("LastLockOpened", 0) > 0);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wrongPinBackAndPatternButtonKeepThePasswordScreen() {
        prefs("MiscValues").edit().putString("Password", "2468").commit();
        // A wrong PIN empties the field so it can be typed again.
        PasswordScreen screen = unlock("HomeScreen", "2469");
        assertEquals("Password is incorrect", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(screen, R.id.password_screen_field));
        // Back is refused while the screen is locked.
        screen.onBackPressed();
        assertEquals("Please, enter your password first", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // The pattern button works only once a Pattern is stored. It then passes the same Activity
        // extra on to the compare-mode pattern screen.
        screen.findViewById(R.id.pattern_lock).performClick();
        assertEquals("Please set Pattern Lock first or enter PIN", ShadowToast.getTextOfLatestToast());
        prefs("MiscValues").edit().putString("Pattern", "1478").commit();
        screen.findViewById(R.id.pattern_lock).performClick();
        Intent pattern = shadowOf(screen).getNextStartedActivity();
        assertEquals(PatternLockScreen.ACTION_COMPARE_PATTERN, pattern.getAction());
        assertEquals("HomeScreen", pattern.getStringExtra("Activity"));
    }

    @Test
    public void securityAnswerRecoversThePin() {
        // The answer is compared case-sensitively, so "rex" fails where "Rex" passes.
        prefs("MiscValues").edit().putString("Password", "2468").putString("SecurityQuestion", "Pet?")
                .putString("SecurityAnswer", "Rex").putString("PasswordHint", "dog").commit();
        PasswordScreen locked = open(PasswordScreen.class, "SplashScreen");
        locked.findViewById(R.id.forgot_password).performClick();
        // The forgot button's intent opens CheckSecurityQuestion, which shows the stored question
        // and hint.
        CheckSecurityQuestion screen = Robolectric.buildActivity(CheckSecurityQuestion.class, shadowOf(locked).getNextStartedActivity()).setup().get();
        assertEquals("Pet?", text(screen, R.id.security_question2));
        assertEquals("dog", text(screen, R.id.security_hint2));
        ((EditText) screen.findViewById(R.id.security_answer2)).setText("rex");
        screen.findViewById(R.id.security_check).performClick();
        assertEquals("Wrong Security Answer", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.security_answer2)).setText("Rex");
        screen.findViewById(R.id.security_check).performClick();
        // A right answer leads on to setting a new PIN.
        assertEquals(SetPasswordScreen.class.getName(), started(screen));

        // Cancel and back both return to PasswordScreen, and cancel also finishes the screen.
        screen = Robolectric.buildActivity(CheckSecurityQuestion.class).setup().get();
        screen.findViewById(R.id.security_cancel).performClick();
        assertEquals(PasswordScreen.class.getName(), started(screen));
        assertTrue(screen.isFinishing());

        screen = Robolectric.buildActivity(CheckSecurityQuestion.class).setup().get();
        screen.onBackPressed();
        assertEquals(PasswordScreen.class.getName(), started(screen));
    }
}
