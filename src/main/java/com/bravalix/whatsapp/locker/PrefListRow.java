/*
 * Supplies the four fixed rows of the preferences list, each inflated from its own layout by
 * position, with no data objects behind them. Row 1 binds a checkbox to the "EnableUninstallLock"
 * flag. Row 2 binds a spinner of minute values to "AutoLockTime", and row 3 binds a PIN/Pattern
 * spinner to "PreferredLogin"; each listener commits its change at once. All reads and writes go
 * through the static SharedPreferences in Preferences, so those must be assigned before rows are
 * drawn. Row 0 has no widgets of its own, and its click is handled by Preferences.
 */
package com.bravalix.whatsapp.locker;

import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

public class PrefListRow extends BaseAdapter {
	
	/**
	 * The hosting activity, used for the inflater, toasts and starting activities, including
	 * startActivityForResult for the pattern setup.
	 */
	public ActionBarActivity context;
	
	public PrefListRow(ActionBarActivity c)
	{
		context = c;
	}

	@Override
	public int getCount() {
		
		// The count is fixed, and getView builds content only for positions 0 to 3.
		return 4;
	}

	@Override
	public Object getItem(int position) {
		
		// Rows carry no data objects, so getItem returns null and every id is 0.
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
			
		// The incoming convertView is always replaced by a fresh inflation, because each position
		// uses a different layout, and a recycled row of another type would not match.
		LayoutInflater inflater = context.getLayoutInflater();
		switch(position)
		{
			case 0:
				view = inflater.inflate(R.layout.change_password, null);
				
				break;
				
			case 1:
				view = inflater.inflate(R.layout.uninstall_lock, null);
				CheckBox UninstallLockCheck = (CheckBox)view.findViewById(R.id.uninstall_lock_check);
				// The stored state is set before the listener is attached, so loading it does not
				// trigger a write or a toast.
				UninstallLockCheck.setChecked(Preferences.SPPref.getBoolean("EnableUninstallLock", false));
				UninstallLockCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
					
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
						 if (isChecked){
							Preferences.SPPref.edit().putBoolean("EnableUninstallLock", true).commit();
							Toast.makeText(context, "Uninstall Lock is enabled", Toast.LENGTH_SHORT).show();
						}
						else{
							Preferences.SPPref.edit().putBoolean("EnableUninstallLock", false).commit();
							Toast.makeText(context, "Uninstall Lock is disabled", Toast.LENGTH_SHORT).show();
						}
					}
				});
				break;
				
			case 2:
				view = inflater.inflate(R.layout.auto_lock, null);
				final Spinner AutoLockMins = (Spinner)view.findViewById(R.id.min_select);
				// Spinner positions map to minutes through this array; e.g. position 2 shows "5"
				// and stores 5.
				final String[] MinsChoices = {"0", "1", "5", "10", "20", "30"};
				ArrayAdapter<String> adapter_mins = new ArrayAdapter<String>(context,
				        android.R.layout.simple_spinner_item, MinsChoices);
				adapter_mins.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				AutoLockMins.setAdapter(adapter_mins);
				// Turns stored minutes back into a spinner position; e.g. 20 selects position 4. A
				// value not in the list gets no setSelection call here.
				switch(Preferences.SPPref.getInt("AutoLockTime", 0))
				{
				case 0:
					AutoLockMins.setSelection(0);
					break;
				case 1:
					AutoLockMins.setSelection(1);
					break;
				case 5:
					AutoLockMins.setSelection(2);
					break;
				case 10:
					AutoLockMins.setSelection(3);
					break;
				case 20:
					AutoLockMins.setSelection(4);
					break;
				case 30:
					AutoLockMins.setSelection(5);
					break;
				}
				AutoLockMins.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

					@Override
					public void onItemSelected(AdapterView<?> adapterView, View selectedView, int itemPosition, long itemId) {
						// This is the inverse of the mapping above; e.g. position 3 stores 10
						// minutes.
						switch(itemPosition)
						{
						case 0:
							Preferences.SPPref.edit().putInt("AutoLockTime", 0).commit();
							break;
						case 1:
							Preferences.SPPref.edit().putInt("AutoLockTime", 1).commit();
							break;
						case 2:
							Preferences.SPPref.edit().putInt("AutoLockTime", 5).commit();
							break;
						case 3:
							Preferences.SPPref.edit().putInt("AutoLockTime", 10).commit();
							break;
						case 4:
							Preferences.SPPref.edit().putInt("AutoLockTime", 20).commit();
							break;
						case 5:
							Preferences.SPPref.edit().putInt("AutoLockTime", 30).commit();
							break;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
					}
				});
				break;
				
			case 3:
				view = inflater.inflate(R.layout.password_type, null);
				final Spinner PwdType = (Spinner)view.findViewById(R.id.type_select);
				final String[] TypeChoices = {"PIN", "Pattern"};
				ArrayAdapter<String> adapter_type = new ArrayAdapter<String>(context,
				        android.R.layout.simple_spinner_item, TypeChoices);
				adapter_type.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				PwdType.setAdapter(adapter_type);
				// With both a PIN and a pattern saved, the preferred login picks the selection and
				// defaults to PIN. With only a PIN, PIN is shown; otherwise Pattern is shown.
				if(Preferences.SPMiscValues.getString("Password", null) != null && Preferences.SPMiscValues.getString("Pattern", null) != null)
				{
					if(Preferences.SPPref.getString("PreferredLogin", "Password").equals("Password"))
						PwdType.setSelection(0);
					else
						PwdType.setSelection(1);
				}
				else if(Preferences.SPMiscValues.getString("Password", null) != null)
					PwdType.setSelection(0);
				else
					PwdType.setSelection(1);
				PwdType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

					@Override
					public void onItemSelected(AdapterView<?> adapterView, View selectedView, int itemPosition, long itemId) {
						// Choosing a type stores it as preferred. If no credential of that type
						// exists yet, it starts the matching setup: SetPasswordScreen for a PIN,
						// or PatternLockScreen in create mode for a pattern.
						switch(itemPosition)
						{
						case 0:
							Preferences.SPPref.edit().putString("PreferredLogin", "Password").commit();
							if(Preferences.SPMiscValues.getString("Password", null) == null)
							{
								Intent SetPwd = new Intent(context, SetPasswordScreen.class);
								context.startActivity(SetPwd);	
							}
							break;
						case 1:
							Preferences.SPPref.edit().putString("PreferredLogin", "Pattern").commit();
							if(Preferences.SPMiscValues.getString("Pattern", null) == null)
							{
								final Intent intent = new Intent(PatternLockScreen.ACTION_CREATE_PATTERN, null, context,
										PatternLockScreen.class);
								// The result returns to the hosting activity under
								// SetPasswordScreen's request code.
								context.startActivityForResult(intent, SetPasswordScreen.REQ_CREATE_PATTERN);
							}
							break;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
					}
				});
				break;
				
			default:
				break;
		}
		// For any position above 3, the incoming view is returned unchanged.
		return view;
	}

}
