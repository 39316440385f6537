/*
 * Shows an activation-code login screen and forwards the code with device identifiers to Enter.
 * onCreate reads the code saved under ACTIVECODE_SHARE, URL-decodes and AES-decrypts it when it
 * holds letters, and prefills the input with it. When the saved SERVER_OK and ACCOUNT_VALIDE flags
 * are both "true", it skips the screen and starts Enter at once. Otherwise the login button sends
 * the typed code, the wlan0 MAC, the Android ID and the model. Pressing Back goes to the home
 * screen and closes the task.
 */
package com.dratatix.smartx2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.List;

public class Login extends Activity {
	Button loginButton;
	Button cancelButton;
	EditText codeInput;
	String enteredCode;
	String activeCode;
	String activeCodeShare;
	Global app;
	/**
	 * key32 and key16 are set in onCreate and are used there only to decrypt the saved code.
	 */
	String key32;
	String key16;
	int sdkVersion;
	SharedPreferences prefs;

	/**
	 * Returns true on the first letter found, so "1234" gives false and "a1%2B" gives true; an
	 * empty string gives false.
	 */
	public boolean containsLetter(String s) {
		for (char c : s.toCharArray())
			if (Character.isLetter(c))
				return true;
		return false;
	}

	/**
	 * Looks for the interface named wlan0 and renders its hardware address as colon-separated hex.
	 * It returns "" when there is no such interface, when it has no address, or when enumeration
	 * throws.
	 */
	public static String getWlanMacAddress() {
		String out = "";
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : interfaces) {
				if (nif.getName().equalsIgnoreCase("wlan0")) {
					byte[] macBytes = nif.getHardwareAddress();
					if (macBytes == null) {
						return "";
					}

					StringBuilder res1 = new StringBuilder();
					for (byte b : macBytes) {
						// Masking with 0xFF stops sign extension, so byte -1 becomes "ff" rather
						// than "ffffffff". There is no zero padding: bytes 0x0A,0xFF give "a:ff".
						res1.append(Integer.toHexString(b & 0xFF) + ":");
					}

					// Removes the trailing colon; an empty byte array leaves the builder empty and
					// returns "".
					if (res1.length() > 0) {
						res1.deleteCharAt(res1.length() - 1);
					}
					return res1.toString();
				}
			}
		} catch (Exception ex) {
		}
		return out;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

		setContentView(R.layout.login);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		app = (Global) getApplicationContext();

		sdkVersion = Build.VERSION.SDK_INT;
		TextView textViewEnterCode = (TextView) findViewById(R.id.textView_enter_code);
		codeInput = (EditText) findViewById(R.id.editText_login);
		loginButton = (Button) findViewById(R.id.button_login_ok);
		cancelButton = (Button) findViewById(R.id.button_login_cancel);
		codeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		String serial = android.provider.Settings.Secure.getString(getApplicationContext().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		String uid = getWlanMacAddress();
		// Each key is the SHA-256 of a key part as hex, cut to 32 and 16 characters and
		// lowercased.
		key32 = Global.toHexString(app.sha256(app.getKeyPart1())).substring(0, 32).toLowerCase();
		key16 = Global.toHexString(app.sha256(app.getKeyPart2())).substring(0, 16).toLowerCase();
		// The literal string "null" is the default, so a missing entry is told apart by string
		// comparison and gives an empty activeCode.
		activeCodeShare = prefs.getString("ACTIVECODE_SHARE", "null");
		try {
			if (!activeCodeShare.equals("null")) {
				String decodeShare1 = activeCodeShare;
				// A stored value with no letters is used as the code directly. Any other value is
				// taken as URL-encoded ciphertext and decrypted.
				if (containsLetter(activeCodeShare) == true) {
					decodeShare1 = URLDecoder.decode(activeCodeShare, "UTF-8");
					activeCode = Global.aesDecrypt(decodeShare1, key32, key16);
				} else {
					activeCode = decodeShare1;
				}
			} else {
				activeCode = "";
			}
			codeInput.setText(activeCode);
		} catch (UnsupportedEncodingException e) {
			// If UTF-8 decoding fails, the raw stored value is shown as the code.
			activeCode = activeCodeShare;
			codeInput.setText(activeCode);
			e.printStackTrace();
		}


		prefs.getString("ACTIVECODE_SHARE", null);
		prefs.getString("UID_SHARE", null);
		// Either flag may be null when never saved; the equals calls below then throw and are
		// caught, so no auto-forward happens.
		String serverOk = prefs.getString("SERVER_OK", null);
		String accountValide = prefs.getString("ACCOUNT_VALIDE", null);
		// The listeners below are anonymous classes, which can only read final locals, hence these
		// copies.
		final String finalUid = uid;
		final String finalSerial = serial;
		String model = android.os.Build.MODEL;
		// Spaces are replaced, so "Pixel 4 XL" becomes "Pixel_4_XL".
		model = model.replaceAll(" ", "_");
		final String finalModel = model;

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				codeInput.setText("");
				codeInput.setFocusable(true);
				codeInput.setFocusableInTouchMode(true);
			}
		});
		codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// On Done, hides the keyboard and makes the input unfocusable so focus moves to
				// the login button; the cancel button makes it focusable again.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					codeInput.setFocusable(false);
					codeInput.setFocusableInTouchMode(false);
					loginButton.requestFocus();
					return true; // consume.
				}
				return false; // pass on to other listeners.

			}
		});
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens on an empty input. finish() removes Login from the back stack
				// after Enter starts.
				if (codeInput.length() >= 1) {
					enteredCode = codeInput.getText().toString();
					Intent i = new Intent(getBaseContext(), Enter.class);
					i.putExtra("ACTIVECODE", enteredCode);
					i.putExtra("UID", finalUid);
					i.putExtra("SERIAL", finalSerial);
					i.putExtra("MODEL", finalModel);
					startActivity(i);
					finish();
				}
			}
		});
		;
		try {
			// Auto-forwards only when both flags are exactly "true" and a code was set above.
			if (serverOk.equals("true")) {
				if (accountValide.equals("true")) {
					if (activeCode != null) {
						Intent i = new Intent(getBaseContext(), Enter.class);
						i.putExtra("ACTIVECODE", activeCode);
						i.putExtra("UID", uid);
						i.putExtra("SERIAL", serial);
						i.putExtra("MODEL", model);
						startActivity(i);
						finish();
					}
				}
			}
		} catch(Exception e) {}
		try {
			if (serverOk.equals("true")) {
				if (accountValide.equals("false")) {
				}
			}
		} catch(Exception e) {}
		try {
			if (serverOk.equals("false")) {
			}
		} catch(Exception e) {}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			// finishAffinity exists only from API 16, so level 15 and below close just this
			// activity.
			if (sdkVersion <= 15){
				finish();
			}else {
				finishAffinity();
			}
			return true;
		}
		return false;
	}
}
