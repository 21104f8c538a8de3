/*
 * Exercises PatternLockScreen through its PatternView with synthetic touch events. draw turns a
 * digit string into a down event, a series of moves and an up event at the dot centres, and open
 * builds the screen from a given intent. The tests cover creating a pattern from
 * SetPasswordScreen, refusals in create mode, unlocking with the intent StartTest.launch returns,
 * and the forgot button. Stored values are checked through StartTest.prefs.
 */
package com.bravalix.whatsapp.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Creating a pattern by drawing it twice, and unlocking with it. */
@RunWith(RobolectricTestRunner.class)
public class PatternTest {

    /** Drags a finger across the grid through the given dots ('1' to '9', row by row). */
    static void draw(PatternLockScreen screen, String dots) {
        View grid = screen.findViewById(R.id.pattern_view);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length(); i++) {
            int dot = dots.charAt(i) - '1';
            // These coordinates mirror PatternView's centres, so each point lands in the middle of
            // its dot, well inside the touch radius. For example, dot '5' is index 4: column 1,
            // row 1, the centre of the grid.
            float x = (dot % 3 + 0.5f) * grid.getWidth() / 3, y = (dot / 3 + 0.5f) * grid.getHeight() / 3;
            // There is one event per dot. The first is ACTION_DOWN, which clears any earlier
            // stroke, and the rest are moves. Because nothing falls between points, a jump from
            // '1' to '3' does not cross '2'.
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            // ACTION_UP at the last point hands the stroke to the listener.
            if (i == dots.length() - 1)
                grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    static PatternLockScreen open(Intent intent) {
        return Robolectric.buildActivity(PatternLockScreen.class, intent).setup().get();
    }

    @Test
    public void patternDrawnTwiceFromSetPasswordScreenIsStoredAndOpensSecurityQuestion() {
        SetPasswordScreen setPassword = Robolectric.buildActivity(SetPasswordScreen.class).setup().get();
        setPassword.findViewById(R.id.pattern_lock).performClick();
        // The pattern button in SetPasswordScreen supplies the create-mode intent.
        PatternLockScreen screen = open(shadowOf(setPassword).getNextStartedActivity());
        // The first stroke becomes FirstPattern; the second matches it, so the pattern is
        // committed and the screen moves on.
        draw(screen, "14753");
        draw(screen, "14753");
        assertEquals("14753", StartTest.prefs("MiscValues").getString("Pattern", null));
        // No security question is stored yet, so creation goes on to set one.
        assertEquals(SetSecurityQuestion.class.getName(), PinTest.started(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void tooShortOrUnmatchedPatternsStoreNothing() {
        PatternLockScreen screen = open(new Intent(PatternLockScreen.ACTION_CREATE_PATTERN, null, RuntimeEnvironment.getApplication(), PatternLockScreen.class));
        TextView message = (TextView) screen.findViewById(R.id.pattern_message);
        // Three dots fall short of the four-dot minimum.
        draw(screen, "123");
        assertEquals("Connect at least 4 dots, try again", message.getText().toString());
        // Two four-dot strokes that differ are refused.
        draw(screen, "1235");
        draw(screen, "1236");
        assertEquals("Patterns do not match, draw a new pattern", message.getText().toString());
        // the unmatched pattern starts over: it has to be drawn twice again
        draw(screen, "1236");
        // The third stroke only became a new first stroke, so nothing was stored or started.
        assertNull(StartTest.prefs("MiscValues").getString("Pattern", null));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void rightPatternFromSplashScreenOpensHomeScreenAndWrongOneOpensNothing() throws Exception {
        StartTest.prefs("MiscValues").edit().putString("Pattern", "2589").commit();
        // This is compare mode, with the stored pattern and a SplashScreen caller.
        PatternLockScreen screen = open(StartTest.launch());
        draw(screen, "2587");
        assertEquals("Pattern is incorrect", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // In compare mode, back only shows a toast and the screen stays open.
        screen.onBackPressed();
        assertTrue(!screen.isFinishing());

        // The right pattern sends a SplashScreen caller to HomeScreen and records Pattern as the
        // preferred login.
        draw(screen, "2589");
        assertEquals(HomeScreen.class.getName(), PinTest.started(screen));
        assertEquals("Pattern", StartTest.prefs("Preferences").getString("PreferredLogin", null));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void forgotButtonOpensSecurityQuestion() throws Exception {
        StartTest.prefs("MiscValues").edit().putString("Pattern", "2589").commit();
        PatternLockScreen screen = open(StartTest.launch());
        // The launch intent carries the forgot PendingIntent, so the button is shown. Its target
        // is read from the application's queue, not the screen's, because the activity is started
        // by sending the PendingIntent.
        screen.findViewById(R.id.forgot_pattern).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CheckSecurityQuestion.class.getName(), next.getComponent().getClassName());
    }
}
