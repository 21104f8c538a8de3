/*
 * Robolectric tests of the Preferences activity. Before each test, setUp stores a PIN and an
 * auto-lock time of 20, then builds the activity so the screen starts from those values. Tests act
 * on the list rows or spinners, run the main looper so posted callbacks fire, and then check
 * either the SharedPreferences files or the intents the activity recorded. The prefs helper comes
 * from StartTest, so both test classes read and write the same preference files as the app.
 */
package com.bravalix.whatsapp.locker;

import static com.bravalix.whatsapp.locker.StartTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The four preference rows, the way back to HomeScreen and the banner. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /**
     * Rebuilt in setUp, so no test sees another test's activity.
     */
    private Preferences screen;
    private ListView rows;

    @Before
    public void setUp() {
        // Both values are written before buildActivity because the screen reads them while it is
        // created; the spinner check for "20" depends on this.
        prefs("MiscValues").edit().putString("Password", "2468").commit();
        prefs("Preferences").edit().putInt("AutoLockTime", 20).commit();
        screen = Robolectric.buildActivity(Preferences.class).setup().get();
        rows = (ListView) screen.findViewById(R.id.pref_list);
        // Runs any tasks still queued on the main looper before a test reads or clicks the rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Uses the position as a child index, so it only works for rows that are laid out; getChildAt
     * returns null for any other index.
     */
    void clickRow(int position) {
        rows.performItemClick(rows.getChildAt(position), position, 0);
    }

    @Test
    public void changePasswordVerifiesTheCurrentOneFirst() {
        clickRow(0);
        // getNextStartedActivity removes the intent from the recorded queue, so each intent can be
        // read only once.
        Intent verify = shadowOf(screen).getNextStartedActivity();
        assertEquals(PasswordScreen.class.getName(), verify.getComponent().getClassName());
        assertEquals("Preferences", verify.getStringExtra("Activity"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void uninstallRowTogglesTheUninstallLock() {
        clickRow(1);
        // The defaults are the opposite of the expected values, so a missing key fails the
        // assertion instead of passing.
        assertTrue(prefs("Preferences").getBoolean("EnableUninstallLock", false));
        clickRow(1);
        assertFalse(prefs("Preferences").getBoolean("EnableUninstallLock", true));
    }

    @Test
    public void minutesSpinnerShowsAndStoresTheAutoLockTime() {
        Spinner minutes = (Spinner) rows.getChildAt(2).findViewById(R.id.min_select);
        assertEquals("20", minutes.getSelectedItem());
        // Selecting index 3 stores 10; the listener runs only after the looper is idled on the
        // next line.
        minutes.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, prefs("Preferences").getInt("AutoLockTime", 0));
    }

    @Test
    public void loginTypeStoresPreferredLoginAndCreatesAMissingPattern() {
        Spinner type = (Spinner) rows.getChildAt(3).findViewById(R.id.type_select);
        assertEquals("PIN", type.getSelectedItem());
        // No pattern was stored in setUp, so choosing Pattern (index 1) also starts the
        // create-pattern screen.
        type.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pattern", prefs("Preferences").getString("PreferredLogin", null));
        assertEquals(PatternLockScreen.ACTION_CREATE_PATTERN, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void backAndUpReturnToHomeScreen() {
        screen.onBackPressed();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), home.getComponent().getClassName());
        assertEquals("Preferences", home.getStringExtra("Activity"));
        // The back press above already took its intent off the queue, so this checks only the
        // intent started by the Up button.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals(HomeScreen.class.getName(), PinTest.started(screen));
    }

    @Test
    public void bannerAdViewIsPutInTheAdLayout() {
        assertTrue(((ViewGroup) screen.findViewById(R.id.pref_ad)).getChildAt(0) instanceof AdView);
    }
}
