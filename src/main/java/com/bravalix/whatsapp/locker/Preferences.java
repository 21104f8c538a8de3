/*
 * Settings screen with a banner ad and a list whose rows come from PrefListRow. onCreate opens the
 * "Preferences" and "MiscValues" stores into static fields that PrefListRow reads and writes.
 * Tapping the first row sends the user to check the current credential first, through
 * PasswordScreen for a PIN or PatternLockScreen in compare mode for a pattern. Tapping the second
 * row toggles its checkbox. Back and the action-bar up button both restart HomeScreen, and the
 * screen finishes itself when paused while another package's activity is on top.
 */
package com.bravalix.whatsapp.locker;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class Preferences extends ActionBarActivity implements AdapterView.OnItemClickListener {
	
	public ListView PrefListView;
	public PrefListRow PLR;
	/**
	 * These are static so PrefListRow's rows and listeners can reach the same stores through the
	 * class.
	 */
	public static SharedPreferences SPPref, SPMiscValues;
	private AdView adView;
	private final String BannerID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	private AdRequest adRequestBanner;
	private LinearLayout AdLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferences);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
		
		AdLayout = (LinearLayout)findViewById(R.id.pref_ad);
		// The ad view is built in code, loads its request, and is added to the pref_ad container.
		adView = new AdView(this);
	    adView.setAdSize(AdSize.SMART_BANNER);
	    adView.setAdUnitId(BannerID);
	    adRequestBanner = new AdRequest.Builder().build();
	    adView.loadAd(adRequestBanner);
	    AdLayout.addView(adView);
	    // The container is sized only after an ad loads: 50 dp high and full width. For example,
	    // on a display with density 2.0 that height is 100 px.
	    adView.setAdListener(new AdListener(){
	    	public void onAdLoaded(){
	    		super.onAdLoaded();
	    		ViewGroup.LayoutParams params = AdLayout.getLayoutParams();
	    		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
	    		params.height = px;
	    		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
	    		AdLayout.setLayoutParams(params);
	    	}
	    });
	    
		PrefListView = (ListView)findViewById(R.id.pref_list);
		PLR = new PrefListRow(this);
		PrefListView.setAdapter(PLR);
		PrefListView.setOnItemClickListener(this);
		
		// The adapter reads these stores when it builds rows during layout, which runs after
		// onCreate returns, so assigning them after setAdapter still comes before any getView
		// call.
		SPPref = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		SPMiscValues = getSharedPreferences("MiscValues", Context.MODE_PRIVATE);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		switch(position)
		{
			// The check screen depends on what is stored. With both a PIN and a pattern, the
			// preferred login picks. With only a PIN, PasswordScreen opens; otherwise the saved
			// pattern is compared. Each path passes "Preferences" as the caller.
			case 0:
				if(Preferences.SPMiscValues.getString("Password", null) != null && Preferences.SPMiscValues.getString("Pattern", null) != null)
				{
					if(Preferences.SPPref.getString("PreferredLogin", "Password").equals("Password"))
					{
						// When PasswordScreen sees "Preferences" as the caller, it moves on to
						// SetPasswordScreen after a correct PIN.
						Intent SetPassword = new Intent(Preferences.this, PasswordScreen.class);
						SetPassword.putExtra("Activity", "Preferences");
						startActivity(SetPassword);
					}
					else
					{
						// The PendingIntent for CheckSecurityQuestion is handed to
						// PatternLockScreen under its forgot-pattern extra.
						Intent PIntent = new Intent(Preferences.this, CheckSecurityQuestion.class);
						PendingIntent PIForgotPattern = PendingIntent.getActivity(getBaseContext(), 0, PIntent, 0);
						final Intent intent = new Intent(PatternLockScreen.ACTION_COMPARE_PATTERN, null, Preferences.this, 
								PatternLockScreen.class);
						intent.putExtra(PatternLockScreen.EXTRA_PATTERN, Preferences.SPMiscValues.getString("Pattern", null).toCharArray());
						intent.putExtra(PatternLockScreen.EXTRA_PENDING_INTENT_FORGOT_PATTERN, PIForgotPattern);
						intent.putExtra("Activity", "Preferences");
						startActivityForResult(intent, PasswordScreen.REQ_ENTER_PATTERN);
					}
				}
				else if(Preferences.SPMiscValues.getString("Password", null) != null)
				{
					Intent SetPassword = new Intent(Preferences.this, PasswordScreen.class);
					SetPassword.putExtra("Activity", "Preferences");
					startActivity(SetPassword);
				}
				else
				{
					Intent PIntent = new Intent(Preferences.this, CheckSecurityQuestion.class);
					PendingIntent PIForgotPattern = PendingIntent.getActivity(getBaseContext(), 0, PIntent, 0);
					final Intent intent = new Intent(PatternLockScreen.ACTION_COMPARE_PATTERN, null, Preferences.this, 
							PatternLockScreen.class);
					intent.putExtra(PatternLockScreen.EXTRA_PATTERN, Preferences.SPMiscValues.getString("Pattern", null).toCharArray());
					intent.putExtra(PatternLockScreen.EXTRA_PENDING_INTENT_FORGOT_PATTERN, PIForgotPattern);
					intent.putExtra("Activity", "Preferences");
					startActivityForResult(intent, PasswordScreen.REQ_ENTER_PATTERN);
				}
				// Preferences finishes right after starting whichever check screen was chosen.
				finish();
				break;
				
			case 1:
				CheckBox UninstallLockCheck = (CheckBox)view.findViewById(R.id.uninstall_lock_check);
				// The checkbox's own listener in PrefListRow stores the choice and shows the toast.
				UninstallLockCheck.performClick();
				break;
		}
		
	}
	
	@Override
	public void onBackPressed() {
		Intent HomeIntent = new Intent(Preferences.this, HomeScreen.class);
		HomeIntent.putExtra("Activity", "Preferences");
		// On API levels above 11 the task is cleared, so HomeScreen starts as the only activity;
		// on lower levels no flags are set.
		if(Build.VERSION.SDK_INT > 11)
			HomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(HomeIntent);
		finish();
	}

	@Override
    public void onPause(){
		// The check runs before super.onPause. When another package's activity is on top, this
		// settings screen finishes instead of staying in the task.
		if(isApplicationSentToBackground(this))
			finish();
		super.onPause();
	}
	
	/**
	 * Looks at the top activity of the most recent task and returns true only when it belongs to a
	 * different package; an empty task list gives false.
	 */
	public boolean isApplicationSentToBackground(final Context context) {
 		  ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
 		  List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
 		  if (!tasks.isEmpty()) {
 			  ComponentName topActivity = tasks.get(0).topActivity;
 			  if (!topActivity.getPackageName().equals(context.getPackageName())) {
 				  return true;
 			  }    
 		  }
 		  return false;
	}

    /**
     * The up button repeats the back-press navigation to HomeScreen, and every item, handled or
     * not, returns true.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
	        case android.R.id.home:
	        	Intent HomeIntent = new Intent(Preferences.this, HomeScreen.class);
	    		HomeIntent.putExtra("Activity", "Preferences");
	    		if(Build.VERSION.SDK_INT > 11)
	    			HomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    		startActivity(HomeIntent);
	    		finish();
	    		break;
        }
        return true;
    }	
}
