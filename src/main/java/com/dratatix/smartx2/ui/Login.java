/*
 * Shows a code-entry screen that identifies the device and hands off to the Enter activity.
 * onCreate builds a uid from the Wi-Fi and eth0 MAC addresses according to the active network
 * type, restores a saved code from shared preferences (decrypting it when it holds letters) and
 * wires up the buttons. The code, uid, ANDROID_ID and model go to Enter as extras, either when
 * login is tapped or at once when the stored server and account flags are both "true". Back sends
 * the user to the home screen and closes the task.
 */
package com.dratatix.smartx2.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dratatix.smartx2.R;
import com.dratatix.smartx2.util.Global;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.List;

public class Login extends Activity
{
	SharedPreferences prefs;
	TextView versionView;
	EditText codeInput;
	Button loginButton;
	Button cancelButton;
	/**
	 * Raw ACTIVECODE_SHARE value, or the string "null" when nothing is stored.
	 */
	String savedCode;
	String activeCode;
	/**
	 * Device identifier sent to Enter; stays null when there is no active network.
	 */
	String uid;
	String enteredCode;
	String wifiMac;
	String ethMac;
	Global appContext;
	String derivedKey;
	String derivedIv;

	/**
	 * Finds the interface named wlan0 and joins its bytes as lowercase hex with colons; bytes are
	 * not zero-padded, so 0x0A becomes "a", not "0a". Any exception is swallowed, and a missing
	 * interface or hardware address yields an empty string.
	 */
	public static String getWlanMacAddress() {
		String macAddress = "";
		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				if(nif.getName().equalsIgnoreCase("wlan0")){
					byte[] macBytes = nif.getHardwareAddress();
					if (macBytes == null) {
						return "";
					}

					StringBuilder res1 = new StringBuilder();
					for (byte b : macBytes) {
						res1.append(Integer.toHexString(b & 0xFF) + ":");
					}

					if (res1.length() > 0) {
						res1.deleteCharAt(res1.length() - 1);
					}
					macAddress = res1.toString();
					break;
				}
			}
		} catch (Exception ex) {
		}
		return macAddress;
	}

	//Function For read mac address eth0
	public static String readFile(String path) throws IOException {
		StringBuffer fileData = new StringBuffer(1000);
		BufferedReader reader = new BufferedReader(new FileReader(path));
		char[] buf = new char[1024];
		int numRead = 0;
		while ((numRead = reader.read(buf)) != -1) {
			String readData = String.valueOf(buf, 0, numRead);
			fileData.append(readData);
		}

		reader.close();

		return fileData.toString();
	}

	public String readEthMac() {
		try {
			// The first 17 characters fit six colon-separated hex pairs ("XX:XX:XX:XX:XX:XX") and
			// drop the trailing newline the sysfs file ends with. An IOException makes this return
			// null, which later turns into the text "null" inside uid.
			return readFile("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	int sdkVersion;

	/**
	 * Tells a stored code that needs decryption from one saved as plain digits; an empty string
	 * returns false.
	 */
	public boolean containsLetter(String s)
	{
		for(char c : s.toCharArray())
		{
			if(Character.isLetter(c))
			{
				return true;
			}
		}

		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View decorView = getWindow().getDecorView();
		// Immersive full screen: hide the status and navigation bars.
		int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		decorView.setSystemUiVisibility(uiOptions);

		setContentView(R.layout.login);

		versionView = (TextView) findViewById(R.id.versionTV);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		appContext = (Global)getApplicationContext();
		sdkVersion = android.os.Build.VERSION.SDK_INT;

		TextView enterCodePrompt = (TextView) findViewById(R.id.textView_enter_code);
		codeInput = (EditText) findViewById(R.id.editText_login);
		loginButton = (Button) findViewById(R.id.button_login_ok);
		cancelButton = (Button) findViewById(R.id.button_login_cancel);

		final String serial = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		try
		{
			wifiMac = getWlanMacAddress();
		}
		catch(Exception e)
		{
			wifiMac="NA";
			Log.v("MacAdress_wifi", e.getLocalizedMessage());
		}
		try
		{
			ethMac = readEthMac();
		}
		catch(Exception e)
		{
			ethMac="NA";
			Log.v("MacAdress_eth0", e.getLocalizedMessage());
		}

		ConnectivityManager conMgr = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		// The uid pairs two MACs by network type, e.g. on Wi-Fi it is "<wlan0 mac>+<eth0 mac>";
		// other types fall back to fixed parts.
		if (activeNetwork != null) {
			if(activeNetwork.getType()==ConnectivityManager.TYPE_WIFI)
			{
				uid=(wifiMac+"+"+ethMac);
			}
			else
				if(activeNetwork.getType()==ConnectivityManager.TYPE_ETHERNET)
				{
					uid=(ethMac+"+"+ethMac);
				}
				else
					if(activeNetwork.getType()==ConnectivityManager.TYPE_MOBILE)
					{
						uid=(wifiMac+"+eth0");
					}
					else
					{
						uid="0+0";
					}
		}
		PackageInfo pInfo;
		try {
			pInfo = getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0);
			versionView.setText(getResources().getString(R.string.version_prompt) + " " + pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			versionView.setText(getResources().getString(R.string.version_prompt) + " 0.0");
			e.printStackTrace();
		}
		// The stored code is read from MyPrefs or MyPrefsNew, and the same flag picks how it is
		// decoded below.
		if(appContext.hasSharedPrefsFile()==true)
		{
			prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
		}else
		{
			prefs = getSharedPreferences("MyPrefsNew", MODE_PRIVATE);
		}

		// The key and IV must be derived before the saved code is decrypted a few lines down.
		derivedKey = appContext.deriveKeyFromTokenG();
		derivedIv = appContext.deriveIvFromTokenH();

		savedCode = prefs.getString("ACTIVECODE_SHARE", "null");
		try
		{
			// "null" is the default passed to getString above, so it marks that no code was ever
			// saved.
			if(savedCode.equals("null"))
			{
				activeCode = "";
				codeInput.setText(activeCode);
			}
			else
			{
				if(containsLetter(savedCode))
				{
					if(appContext.hasSharedPrefsFile()==true)
					{
						// Codes from MyPrefs are URL-decoded before decryption, while codes from
						// MyPrefsNew are base64-decoded instead.
						activeCode = Global.aesDecrypt(URLDecoder.decode(savedCode, "UTF-8"), derivedKey, derivedIv);
					}
					else
					{
						activeCode = Global.aesDecrypt(appContext.base64DecodeNoWrap(savedCode), derivedKey, derivedIv);
					}
					codeInput.setText(activeCode);
				}
				else
				{
					// A code with no letters is taken as already plain and shown unchanged.
					activeCode=savedCode;
					codeInput.setText(activeCode);
				}
			}

		} catch (UnsupportedEncodingException e) {
			// If URL decoding fails, the raw stored value is shown as the code.
			activeCode=savedCode;
			codeInput.setText(activeCode);
			e.printStackTrace();
		}

		prefs.getString("ACTIVECODE_SHARE", null);
		prefs.getString("UID_SHARE", null);
		final String serveurOk = prefs.getString("SERVER_OK", null);
		final String accountOk = prefs.getString("ACCOUNT_VALIDE", null);
		final String model = Build.MODEL.replaceAll(" ", "_");

		cancelButton.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {
	            // Clearing the field also makes it editable again after Done has made it
	            // unfocusable.
	            codeInput.setText("");
	            codeInput.setFocusable(true);
	            codeInput.setFocusableInTouchMode(true);
	        }
	    });
		
		codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        // On Done the keyboard is hidden and the field stops taking focus, so focus moves
		        // to the login button.
		        if (actionId == EditorInfo.IME_ACTION_DONE) {
		        	 InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		             imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		        	codeInput.setFocusable(false);
		            codeInput.setFocusableInTouchMode(false);
		            loginButton.requestFocus();
		            handled = true;
		        }
		        return handled;
		    }
		});

		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field does nothing; any non-empty text is sent, not only the saved
				// code.
				if(codeInput.length()>=1)
				{
					enteredCode = codeInput.getText().toString();
					Intent intent = new Intent(getBaseContext(), Enter.class);
					intent.putExtra("ACTIVECODE", enteredCode);
					intent.putExtra("UID", uid);
					intent.putExtra("SERIAL", serial);
					intent.putExtra("MODEL", model);
					startActivity(intent);
					// finish() removes this screen, so going back from Enter does not return here.
					finish();
				}
			}
		});

		try
		{
			// When SERVER_OK or ACCOUNT_VALIDE is missing, equals on null throws and the catch
			// skips auto-login, leaving the screen for manual entry.
			if(serveurOk.equals("true") && accountOk.equals("true"))
			{
				if(activeCode != null)
				{
					// Auto-login sends the restored code, not the field text, with the same extras
					// as the login button.
					Intent intent = new Intent(getBaseContext(), Enter.class);
					intent.putExtra("ACTIVECODE", activeCode);
					intent.putExtra("UID", uid);
					intent.putExtra("SERIAL", serial);
					intent.putExtra("MODEL", model);
					startActivity(intent);
					finish();
				}
			}
		}
		catch(Exception e)
		{

		}
		try
		{
			if(serveurOk.equals("true") && accountOk.equals("false"))
			{
			}
		}
		catch(Exception e)
		{

		}
		try
		{

			if(serveurOk.equals("false"))
			{
			}
		}
		catch(Exception e)
		{

		}


	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back launches the home screen, then closes this activity; the event is consumed by
		// returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent setIntent = new Intent(Intent.ACTION_MAIN);
	        setIntent.addCategory(Intent.CATEGORY_HOME);
	        setIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(setIntent);
	        // finishAffinity only exists from API 16, so older releases close just this activity.
	        if (sdkVersion <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			{
	        	finish();
			}
	        else
	        	finishAffinity();

	    	return true;
		}

	    return false;
	}
	

}
