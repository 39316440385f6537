/*
 * Hosts the app's preference screen. onCreate copies the account extras from the launching intent
 * into static fields, stores the application context in a static field, and shows SettingsFragment
 * inside R.id.relative_layout. The fragment loads R.xml.settings_screen and attaches listeners for
 * language, file wipe, history reset, code reset, and a numeric password that guards a security
 * option, all kept in the "MyPrefs" SharedPreferences file. onCreate must run before setLanguage
 * or any fragment code, because both read the static context it sets. Pressing back starts
 * Choose_slider with the same five extras and closes this screen.
 */
package com.dratatix.smartx2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import database.DatabaseHelper;

import java.io.File;
import java.util.Locale;

public class Settings extends Activity {

	/**
	 * Read from the launching intent in onCreate and passed on unchanged to Choose_slider on back,
	 * or to Player_more after the password prompt. They are static, so the nested fragment reads
	 * them directly, and each new launch of this activity overwrites them.
	 */
	static String activeCode, uid, serial, model, message;
	/**
	 * Assigned in onCreate. It is null until the first onCreate, so getAppContext returns null and
	 * setLanguage cannot be used before then.
	 */
	private static Context context;
	
	public static Context getAppContext() {
        return context;
    }  
	
	/**
	 * Builds a locale from the given code with country "TN", makes it the JVM default, and pushes
	 * it into the application resources' configuration. It then saves the code under LANGUAGE in
	 * MyPrefs; commit writes synchronously. For example, "fr" gives the locale fr_TN.
	 */
	public static void setLanguage(String language_code){
		Locale locale = new Locale(language_code, "TN");
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		Settings.getAppContext().getResources().updateConfiguration(config, Settings.getAppContext().getResources().getDisplayMetrics());
		
		SharedPreferences settings = context.getSharedPreferences("MyPrefs", android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("LANGUAGE",language_code);
		editor.commit();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		// retrieve application context for later use
		context = getApplicationContext();
		
		setContentView(R.layout.settings);
		Intent intent = getIntent();
		// getExtras() must be non-null, so the caller has to attach a bundle. A missing key only
		// leaves the matching field null.
		activeCode = intent.getExtras().getString("ACTIVECODE");
		uid = intent.getExtras().getString("UID");
		message = intent.getExtras().getString("MSG");
		serial = intent.getExtras().getString("SERIAL");
		model = intent.getExtras().getString("MODEL");
		// keep screen lightened
	    Window window = Settings.this.getWindow();
	    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    
	    // Display the fragment as the main content.
		SettingsFragment mPrefsFragment = new SettingsFragment();
		FragmentManager mFragmentManager = getFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
		// The fragment is added only on a fresh start. After recreation the FragmentManager
		// restores the earlier instance under the tag "Setting_fragment", and adding again would
		// stack a second copy. The lookup in the else branch only reassigns the local variable.
		if (savedInstanceState == null) {
			mFragmentTransaction.add(R.id.relative_layout,mPrefsFragment, "Setting_fragment");
			mFragmentTransaction.commit();
		}
		else {
			mPrefsFragment = (SettingsFragment) mFragmentManager
					.findFragmentByTag("Setting_fragment");
		}  
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always goes to Choose_slider rather than the previous activity and forwards the
		// account extras. Returning true consumes the key, so the screen is finished only here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(this,Choose_slider.class);
			i.putExtra("ACTIVECODE", activeCode);
			i.putExtra("UID", uid);
			i.putExtra("SERIAL", serial);
			i.putExtra("MODEL", model);
			i.putExtra("MSG", message);
			startActivity(i);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Caches values read once in onCreate: activationCode from Global.getPinCode, and
	 * storagePassword and adminFlag from MyPrefs. Every dialog that writes STORAGE_PASSWORD also
	 * updates storagePassword in memory, so later checks see the new value without rereading the
	 * file.
	 */
	public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener{
		String activationCode;
		Global globalState;
		/**
		 * Counts clicks on the account info row as a string of zeros. Only its length matters, and
		 * showPasswordDialog empties it once it reaches five.
		 */
		String pinEntry="";
		String storagePassword;
		String adminFlag;
		DatabaseHelper myhistory;
		ListPreference listpref_security;
		Preference pref_security;

		/**
		 * Called after each account-info click with the grown counter and returns while it is
		 * under five characters. At five the counter is reset, so the next prompt needs another
		 * five clicks. If a password is stored, a numeric prompt opens. For example, clicks 1 to 4
		 * give lengths 1 to 4 and return, while click 5 gives "00000" and opens the dialog.
		 */
		private void showPasswordDialog(String passwrd) {
			final String password=passwrd;
			if(password.length()<5)return;
			pinEntry="";
			// retrieve password 
			if(storagePassword==null || storagePassword.isEmpty()) return;
			else{
		        AlertDialog.Builder alert;
		        // The Material alert theme is used only from API 21, where
		        // android.R.style.Theme_Material_Dialog_Alert exists. Older devices get the
		        // default dialog theme.
		        alert = (Build.VERSION.SDK_INT >= 21) ? new AlertDialog.Builder(getActivity(),android.R.style.Theme_Material_Dialog_Alert) 
		        		 : new AlertDialog.Builder(getActivity());
				LinearLayout layout = new LinearLayout(getActivity());
				layout.setOrientation(LinearLayout.VERTICAL);
		        final EditText input = new EditText(getActivity());
		        // Number class combined with the password variation gives a digit keypad with
		        // masked characters.
		        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD); 
		        layout.addView(input);
		        alert.setTitle(getResources().getString(R.string.Settings_java_confirmation_password)).setPositiveButton(getResources().getString(R.string.Settings_java_yes), new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
						
		        		// Either the stored password or the activation code is accepted, with
		        		// exact string comparison. The activation code therefore still works after
		        		// the stored password has been changed.
		        		if(input.getText().toString().equals(storagePassword) || input.getText().toString().equals( activationCode)){
		    				Intent i = new Intent(Settings.getAppContext(),Player_more.class);
		    				i.putExtra("ACTIVECODE", activeCode);
		    				i.putExtra("UID", uid);
		    				i.putExtra("SERIAL", serial);
		    				i.putExtra("MODEL", model);
		    				i.putExtra("MSG", message);
		    				startActivity(i);
		    				return;
		        			}

			    		Toast.makeText(getActivity(), getResources().getString(R.string.Settings_java_password_incorrect), Toast.LENGTH_SHORT).show();
		            }
		        }).setNegativeButton(getResources().getString(R.string.Settings_java_no), new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {

		            }
		        }).setIcon(android.R.drawable.ic_delete).setView(layout).show();
			}
			
		}
		
		
		
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Built on the application context rather than the activity. Only the reset-history
			// option uses it.
			myhistory=new DatabaseHelper(Settings.getAppContext());
			addPreferencesFromResource(R.xml.settings_screen);
			// The cast requires Global to be the application class; otherwise it throws
			// ClassCastException.
			globalState = (Global) Settings.getAppContext().getApplicationContext();
			activationCode = globalState.getPinCode();
			SharedPreferences settings = getActivity().getSharedPreferences("MyPrefs", android.content.Context.MODE_PRIVATE);
			// Null when no password has ever been saved. Every password path treats null and empty
			// alike as "no password set".
			storagePassword = settings.getString("STORAGE_PASSWORD",null);
			adminFlag = settings.getString("A", "");
			settings.getString("AL", "");
			
			//****************************************** language list
			ListPreference listpref_language = (ListPreference) findPreference("language_list");
			listpref_language.getEntry();
			listpref_language.getValue();
			
			listpref_language.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
			{
				@Override
			    public boolean onPreferenceChange(Preference pref, Object newVal) 
			    {
			        String code;
					// Maps list values to language codes: "1" en, "2" fr, "3" de, "4" es, "5" it,
					// "6" ar. Any other value skips setLanguage but still returns true, so the
					// list saves it anyway.
					if(newVal.equals("1"))
			        	code="en";
			        else if(newVal.equals("2"))
			        	code="fr";
			        else if(newVal.equals("3"))
			        	code="de";
			        else if(newVal.equals("4"))
			        	code="es";
			        else if(newVal.equals("5"))
			        	code="it";
			        else if(newVal.equals("6"))
			        	code="ar";
			        else
			        	return true;
			        
			        setLanguage(code);
			        // Returning true lets the ListPreference persist the chosen value.
			        return true;
			    }
			});
			
			//****************************************** force update list
			ListPreference listpref_force_update = (ListPreference) findPreference("force_update_list");
			listpref_force_update.getEntry();
	        listpref_force_update.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
	        {
	            @Override
	            public boolean onPreferenceChange(Preference pref, Object newVal)
	            {
	            	// Value "1" deletes everything under the app's internal files directory
	            	// through Global.deleteRecursively, blanks HASH in MyPrefs, and opens Login.
	            	// Any other value is simply accepted and saved.
	            	if(newVal.toString().equals("1"))
	            	{
	            		// DELETE
		        		globalState.deleteRecursively(new File(Settings.getAppContext().getFilesDir().getPath()));
		        			    		
		        		SharedPreferences settings = getActivity().getSharedPreferences("MyPrefs", android.content.Context.MODE_PRIVATE);
		        		SharedPreferences.Editor editor = settings.edit();
		        		editor.putString ("HASH", "");
		        		editor.commit();
		        		// FINISH
	            		Toast.makeText(Settings.getAppContext(), getResources().getString(R.string.update_done_successfully), Toast.LENGTH_SHORT).show();
	            		Intent intent = new Intent(Settings.getAppContext(), Login.class);
	            		startActivity(intent);
	            	}
	            	return true;
	            }
	        });
	        
	        //****************************************** reset historic list
	        ListPreference listpref_reset_history = (ListPreference) findPreference("reset_history_list");
			listpref_force_update.getEntry();
	        listpref_reset_history.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
	        {
	            @Override
	            public boolean onPreferenceChange(Preference pref, Object newVal)
	            {
	            	// Value "1" empties the history through DatabaseHelper.clearHistory and opens
	            	// Login. This activity is not finished, so it stays on the back stack.
	            	if(newVal.toString().equals("1"))
	            	{
	            		// DELETE History
	            		myhistory.clearHistory();
	            		// FINISH
	                	Toast.makeText(Settings.getAppContext(), getResources().getString(R.string.history_was_deleted), Toast.LENGTH_SHORT).show();
	            		Intent intent = new Intent(Settings.getAppContext(), Login.class);
	            		startActivity(intent);
	            	}
	            	return true;
	            }
	        });
	        //****************************************** change code list
			ListPreference listpref_change_code = (ListPreference) findPreference("change_code_list");
			listpref_change_code.getEntry();
	        listpref_change_code.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
	        {
	            @Override
	            public boolean onPreferenceChange(Preference pref, Object newVal)
	            {
	            	// Value "1" puts null for ACTIVECODE_SHARE and UID_SHARE, which removes those
	            	// keys from MyPrefs, and then starts Intro.
	            	if(newVal.toString().equals("1"))
	            	{
	            		// DELETE
		        		SharedPreferences settings = getActivity().getSharedPreferences("MyPrefs", android.content.Context.MODE_PRIVATE);
		        		SharedPreferences.Editor editor = settings.edit();
	            		editor.putString ("ACTIVECODE_SHARE", null);
	            		editor.putString ("UID_SHARE", null);
		        		editor.commit();
		        		
	            		Intent intent = new Intent(Settings.getAppContext(), Intro.class);
	                	startActivity(intent);
	            	}
	            	return true;
	            }
	        });
	      //****************************************** account info list
			Preference myPref = (Preference) findPreference("acount_info_list");
			// The summary joins the MSG extra, a localized label, and the active code, all taken
			// from the static fields set in Settings.onCreate.
			myPref.setSummary(message + " / "+ getResources().getString(R.string.Settings_java_your_code_is) + " : " + activeCode);
	        myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
	        {
	            @Override
	            public boolean onPreferenceClick(Preference preference) 
	            {
	            	// Clicks count only while security_list holds "1" and MyPrefs key "A" is "1".
	            	// Returning false leaves the click to the preference's default handling.
	            	if(listpref_security.getValue().equals("1") && adminFlag.equals("1"))
	            	{
						// each click adds one mark; the password prompt opens once five are collected
						pinEntry+="0";
						showPasswordDialog(pinEntry);
	            	}
	                return false;
	            }
	        });
	        
	        //****************************************** version list
			try {
				// Looks up the version name from the package manager. If the lookup fails, the
				// exception is only logged and the summary keeps its XML value.
				String versionName = Settings.getAppContext().getPackageManager().getPackageInfo(Settings.getAppContext().getPackageName(), 0).versionName;
				Preference myPrefVersion = (Preference) findPreference("version_list");
				myPrefVersion.setSummary(versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			//****************************************** security info list
			String listValueSecurity;
			// Opens a dialog asking for the old password and a new one. The checks run when the
			// positive button is pressed.
			pref_security = (Preference) findPreference("security_info_list");
	        pref_security.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
	        {
	            @Override
	            public boolean onPreferenceClick(Preference preference) 
	            {
				        AlertDialog.Builder alert;
				        alert = (Build.VERSION.SDK_INT >= 21) ? new AlertDialog.Builder(getActivity(),android.R.style.Theme_Material_Dialog_Alert) 
				        		 : new AlertDialog.Builder(getActivity());
						LinearLayout layout = new LinearLayout(getActivity());
						layout.setOrientation(LinearLayout.VERTICAL);
						final EditText old_pass = new EditText(getActivity());
						old_pass.setHint(getResources().getString(R.string.Settings_java_old_password));
						old_pass.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD); 
						layout.addView(old_pass);
						final EditText new_pass = new EditText(getActivity());
						new_pass.setHint(getResources().getString(R.string.Settings_java_new_password));
						new_pass.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD); 
						layout.addView(new_pass);
				        alert.setTitle(getResources().getString(R.string.Settings_java_change_password)).setPositiveButton(getResources().getString(R.string.Settings_java_yes), new DialogInterface.OnClickListener() {
				            @Override
				            public void onClick(DialogInterface dialog, int which) {
								// With no stored password, the positive button only disables the
								// old-password field and saves nothing.
								if(storagePassword==null || storagePassword.isEmpty()) {
					        		old_pass.setEnabled(false);
									return;
								}
								else{
									
					        		// The old value may be the stored password or the activation
					        		// code. Either way the new value goes to STORAGE_PASSWORD and
					        		// to storagePassword, and only the toast differs. The new
					        		// value is not checked, so an empty entry stores "", which
					        		// every other path then treats as no password.
					        		if(old_pass.getText().toString().equals(storagePassword)){
										SharedPreferences settings = getActivity().getSharedPreferences("MyPrefs", android.content.Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = settings.edit();
										editor.putString("STORAGE_PASSWORD",new_pass.getText().toString());
										editor.commit();
										storagePassword = new_pass.getText().toString();
					            		Toast.makeText(getActivity(), getResources().getString(R.string.Settings_java_match_password), Toast.LENGTH_SHORT).show();
					            		return;
					        			}
						        	if(old_pass.getText().toString().equals( activationCode)){
										SharedPreferences settings = getActivity().getSharedPreferences("MyPrefs", android.content.Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = settings.edit();
										editor.putString("STORAGE_PASSWORD",new_pass.getText().toString());
										editor.commit();
										storagePassword = new_pass.getText().toString();
					            		Toast.makeText(getActivity(), getResources().getString(R.string.Settings_java_password_master), Toast.LENGTH_SHORT).show();
					            		return;
					        			}

				            		Toast.makeText(getActivity(), getResources().getString(R.string.Settings_java_not_match_password), Toast.LENGTH_SHORT).show();
								}
				            }
				        }).setNegativeButton(getResources().getString(R.string.Settings_java_no), new DialogInterface.OnClickListener() {
				            @Override
				            public void onClick(DialogInterface dialog, int which) {

				            }
				        }).setIcon(android.R.drawable.ic_dialog_alert).setView(layout).show();
	            	return false;
	            }
	        });
	        //****************************************** Auto trailer list
			listpref_security = (ListPreference) findPreference("security_list");
			ListPreference pref__auto_trailer = (ListPreference) findPreference("vod_auto_trailer_list");
			ListPreference listpref_auto_launcher = (ListPreference) findPreference("auto_launcher_list");
			ListPreference listpref_current_time = (ListPreference) findPreference("curent_time_list");
			ListPreference listpref_osd_time = (ListPreference) findPreference("osd_time_list");
			ListPreference listpref_osd_transparence = (ListPreference) findPreference("osd_transparence_list");
			pref__auto_trailer.getEntry();
			listpref_auto_launcher.getEntry();
			listpref_current_time.getEntry();
			listpref_osd_time.getEntry();
			listpref_osd_transparence.getEntry();
	        //****************************************** admin security
			listpref_security.getEntry();
			listValueSecurity = listpref_security.getValue();
			// The change-password row is enabled only while security_list holds "1". security_list
			// must have a value, either an XML default or a saved one, because equals is called on
			// it directly.
			pref_security.setEnabled(false);
			if(listValueSecurity.equals("1")){
				pref_security.setEnabled(true);
				
				}
			else pref_security.setEnabled(false);
		}
	 
	    
	    /**
	     * Unregistering here and registering in onResume keep the two calls paired. Changes made
	     * while the fragment is paused therefore open no dialogs.
	     */
	    @Override
	    public void onPause() {
	        super.onPause();
	        getPreferenceScreen().getSharedPreferences()
	                .unregisterOnSharedPreferenceChangeListener(this);
	       
	    }
	    @Override
	    public void onResume() {
	        super.onResume();
	        getPreferenceScreen().getSharedPreferences()
	                .registerOnSharedPreferenceChangeListener(this);
	    
		      
	    }
	    
		/**
		 * Reacts only to security_list; index 0 is treated as on ("1") and index 1 as off. Turning
		 * it on without a stored password asks for a new one twice, and turning it on with one
		 * just enables the change-password row. Turning it off asks for the stored password or
		 * activation code, and a wrong entry or cancel switches it back on.
		 */
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// Looked up again on each change instead of reusing the field, so the current
			// preference object is read.
			listpref_security = (ListPreference) findPreference("security_list");
			listpref_security.getEntry();
			String listValue = listpref_security.getValue();
			if(key.equals("security_list")){
				if(listValue.equals("1")){
					// retrieve password 
					if(storagePassword==null || storagePassword.isEmpty()) {
						AlertDialog.Builder alert;
				        alert = (Build.VERSION.SDK_INT >= 21) ? new AlertDialog.Builder(getActivity(),android.R.style.Theme_Material_Dialog_Alert) 
				        		 : new AlertDialog.Builder(getActivity());
						LinearLayout layout = new LinearLayout(getActivity());
						layout.setOrientation(LinearLayout.VERTICAL);
						final EditText password1 = new EditText(getActivity());
						password1.setHint(getResources().getString(R.string.Settings_java_enter_new_password));
						password1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD); 
						layout.addView(password1);
						final EditText password2 = new EditText(getActivity());
						password2.setHint(getResources().getString(R.string.Settings_java_confirm_new_password));
						password2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD); 
						layout.addView(password2);
				        alert.setTitle(getResources().getString(R.string.Settings_java_configuration_new_password)).setPositiveButton(getResources().getString(R.string.Settings_java_yes), new DialogInterface.OnClickListener() {
				            @Override
				            public void onClick(DialogInterface dialog, int which) {
								// The two entries must be exactly equal. Two empty entries also
								// match and store "".
								if(password1.getText().toString().equals(password2.getText().toString())){
									SharedPreferences settings = getActivity().getSharedPreferences("MyPrefs", android.content.Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = settings.edit();
									editor.putString("STORAGE_PASSWORD",password2.getText().toString());
									editor.commit();
									storagePassword = password2.getText().toString();
				        			pref_security.setEnabled(true);
				            		Toast.makeText(getActivity(), getResources().getString(R.string.Settings_java_match_password), Toast.LENGTH_SHORT).show();
				        			// Writes the on entry back so the list agrees with the newly
				        			// saved password. A mismatch below writes index 1 so the list
				        			// shows off.
				        			listpref_security.setValueIndex(0);
				            		return;
				        			}
				            	Toast.makeText(getActivity(), getResources().getString(R.string.Settings_java_not_match_password), Toast.LENGTH_SHORT).show();
				        		pref_security.setEnabled(false);
			        			listpref_security.setValueIndex(1);
				            }
				        }).setNegativeButton(getResources().getString(R.string.Settings_java_no), new DialogInterface.OnClickListener() {
				            @Override
				            public void onClick(DialogInterface dialog, int which) {
				            	// No password was set, so security goes back to off as on a mismatch.
				        		pref_security.setEnabled(false);
			        			listpref_security.setValueIndex(1);
				            }
				        }).setIcon(android.R.drawable.ic_dialog_alert).setView(layout).show();
					}
					else{
						pref_security.setEnabled(true);
					}
					}
					else{
						// retrieve password 
						if(storagePassword==null || storagePassword.isEmpty()) return;
						else{
					        AlertDialog.Builder alert;
					        alert = (Build.VERSION.SDK_INT >= 21) ? new AlertDialog.Builder(getActivity(),android.R.style.Theme_Material_Dialog_Alert) 
					        		 : new AlertDialog.Builder(getActivity());
							LinearLayout layout = new LinearLayout(getActivity());
							layout.setOrientation(LinearLayout.VERTICAL);
					        final EditText password = new EditText(getActivity());
					        password.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD); 
					        layout.addView(password);
					        alert.setTitle(getResources().getString(R.string.Settings_java_confirmation_password)).setPositiveButton(getResources().getString(R.string.Settings_java_yes), new DialogInterface.OnClickListener() {
					            @Override
					            public void onClick(DialogInterface dialog, int which) {
									
					        		// A correct stored password or activation code lets security
					        		// turn off: the row is disabled and the list is set to index
					        		// 1.
					        		if(password.getText().toString().equals(storagePassword)){
					            		Toast.makeText(getActivity(), getResources().getString(R.string.Settings_java_password_correct), Toast.LENGTH_SHORT).show();
					        			pref_security.setEnabled(false);
					        			listpref_security.setValueIndex(1);
					            		return;
					        			}
						        	if(password.getText().toString().equals( activationCode)){
					            		Toast.makeText(getActivity(), getResources().getString(R.string.Settings_java_password_master), Toast.LENGTH_SHORT).show();
					        			pref_security.setEnabled(false);
					        			listpref_security.setValueIndex(1);
					            		return;
					        			}

				            		// A wrong entry puts the list back to on (index 0) and keeps
				            		// the row enabled, so security cannot be turned off without
				            		// one of the two secrets.
				            		Toast.makeText(getActivity(), getResources().getString(R.string.Settings_java_password_incorrect), Toast.LENGTH_SHORT).show();
					        		pref_security.setEnabled(true);
				        			listpref_security.setValueIndex(0);
					            }
					        }).setNegativeButton(getResources().getString(R.string.Settings_java_no), new DialogInterface.OnClickListener() {
					            @Override
					            public void onClick(DialogInterface dialog, int which) {
				        			// Cancelling is treated like a wrong entry: security stays on.
				        			pref_security.setEnabled(true);
				        			listpref_security.setValueIndex(0);
					            }
					        }).setIcon(android.R.drawable.ic_dialog_info).setView(layout).show();
						}
						}
			}
			
		}
	}
}
