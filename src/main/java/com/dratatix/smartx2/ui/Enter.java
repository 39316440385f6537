/*
 * Runs a startup activation check. It recovers a server address and two key strings from encrypted
 * private preferences, then encrypts the activation code, UID, serial and model from the launching
 * intent and sends them as the query of a background GET request. The reply is base64-decoded,
 * decrypted and parsed into an AuthData record. Depending on its status code, the returned fields
 * are re-encrypted and saved to the same preferences, and then Menu or Login is opened and this
 * activity finishes. onCreate must run first, because fetch and onPostExecute read the keys,
 * preferences and intent values it sets.
 */
package com.dratatix.smartx2.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dratatix.smartx2.R;
import com.dratatix.smartx2.util.Global;

import auth.AuthData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Enter extends Activity{
	
	SharedPreferences.Editor prefsEditor;
	SharedPreferences prefs;
	
	ProgressBar progressBar;
	
	AuthData authData;
	
	Global app ;
	
	boolean firstRun;
	
	/**
	 * These are static, so every instance of the activity shares them. onCreate sets them, and the
	 * worker thread in fetch and the UI-thread callback in onPostExecute read them.
	 */
	static String authUrl,encKeyOne,encKeyTwo,activeCode,uid,serial,model;
	
	Intent intent;

	
	/**
	 * These strings come from the Global application object. They are the second and third
	 * arguments of every aesEncrypt/aesDecrypt call on preference values. Network traffic instead
	 * uses hashes of encKeyOne and encKeyTwo.
	 */
	String keyPrimary, keySecondary;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().getDecorView().setSystemUiVisibility(5894);
		
		setContentView(R.layout.enter);
		
		authData = new AuthData();
		
		progressBar = findViewById(R.id.progressBar_enter);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		app = (Global) getApplication();

		
		
		keyPrimary = app.deriveKeyFromTokenG();
		keySecondary = app.deriveIvFromTokenH();
		

		prefs = getSharedPreferences("MyPrefsNew",Context.MODE_PRIVATE);
		// firstRun defaults to true when FIRST was never written. The "001" and "000" branches
		// write it back unchanged.
		firstRun = prefs.getBoolean("FIRST", true);

		// Only UnsupportedEncodingException is caught here. If it occurs, the affected static
		// field keeps whatever value it already held, which may be null.
		try {
			
			authUrl = Global.aesDecrypt(
				    app.base64DecodeNoWrap(prefs.getString("AUTH", "")),
				    keyPrimary, keySecondary);
			encKeyOne = Global.aesDecrypt(
				    app.base64DecodeNoWrap(prefs.getString("K1", "")),
				    keyPrimary, keySecondary);
			encKeyTwo = Global.aesDecrypt(
				    app.base64DecodeNoWrap(prefs.getString("K2", "")),
				    keyPrimary, keySecondary);			
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}	
		

		
		Intent intent = getIntent();	

		// A key missing from the extras yields null, and string concatenation below turns that
		// into the text "null".
		activeCode = intent.getExtras().getString("ACTIVECODE");
		uid = intent.getExtras().getString("UID");
		serial = intent.getExtras().getString("SERIAL");
		model = intent.getExtras().getString("MODEL");

		
		
		if(app.hasSharedPrefsFile()){   // delete old sharedpreference 
			app. clearSharedPreferences(getBaseContext(), "MyPrefs");
		}
		
		try {
		
			// Example: activeCode "1234", uid "u1", serial "s9" and model "m2" give
			// "1234*u1*s9*m2". That text is encrypted with hashLower32(encKeyOne) and
			// hashLower16(encKeyTwo), then base64-encoded, and becomes the whole query string
			// after "?". Any exception in this block is swallowed, so no request is sent and the
			// progress bar never appears.
			String plain = activeCode + "*" + uid + "*" + serial + "*" + model;
			String json  = app.base64EncodeUtf8(
			    Global.aesEncrypt(plain, app.hashLower32(encKeyOne), app.hashLower16(encKeyTwo)));
				
			// Requête GET lancée en arrière plan 
			new AuthTask().execute(authUrl +"?"+ json);					

		} catch (Exception e) {

		}
							
	}

	
	/**
	 * Runs on the AsyncTask worker thread. It returns the decrypted JSON text only when both
	 * decryption and parseAuth succeed. A timeout, an I/O error, or a decryption or parse failure
	 * all return null, which onPostExecute treats as no usable reply.
	 */
	private String fetch(String requestUrl) {
	    HttpURLConnection connection = null;
	    BufferedReader reader = null;
	    try {
	        URL url = new URL(requestUrl);
	        connection = (HttpURLConnection) url.openConnection();
	        // The User-Agent is a five-digit number from randomInRange followed by crc32Hex of the
	        // UTF-8 bytes of the activation code. activeCode must be non-null here, because a
	        // NullPointerException is not among the exceptions this method catches.
	        connection.setRequestProperty(
	                "User-Agent",
	                app.randomInRange(10000, 99999) + Global.crc32Hex(activeCode.getBytes(StandardCharsets.UTF_8))
	        );
	        connection.setRequestMethod("GET");
	        // The connect timeout is 5000 ms. Exceeding it raises SocketTimeoutException, which is
	        // logged below and ends in a null return.
	        connection.setConnectTimeout(5000);
	        connection.connect();

	        InputStream inputStream = connection.getInputStream();

	        if (inputStream == null) {
	            Log.v("UrlConnection", "inputStream is empty");
	            return null;
	        }

	        reader = new BufferedReader(new InputStreamReader(inputStream));
	        String result = app.readStream(inputStream);
	        try {
	        	
	            // The body must be base64 text of data encrypted under the same derived keys used
	            // for the request. parseAuth fills authData as a side effect and hands back the
	            // same string.
	            String jsonString = Global.aesDecrypt(
	                    app.base64DecodeNoWrap(result),
	                    app.hashLower32(encKeyOne),
	                app.hashLower16(encKeyTwo)
	            );	        		        		
	        	
			    return parseAuth(jsonString);

				
			} catch (Exception e) {
				  e.printStackTrace();
				  Log.v("UrlConnection", "ReadJson : " + e.getLocalizedMessage());
			}
	                
	                
	    } catch (SocketTimeoutException e) {
	    	Log.v("UrlConnection", "TimeOut");
	    } catch (IOException e) {
	        Log.e("UrlConnection", "Error ", e);
	    } finally {
	        if (connection != null) {
	            connection.disconnect();
	        }
	        if (reader != null) {
	            try {
	                reader.close();
	            } catch (IOException e) {
	                Log.e("UrlConnection", "Error closing stream", e);
	            }
	        }
	    }
	    return null;
	}

	/**
	 * Expects an object whose "authentification" array holds the record as its first element, and
	 * ignores any further elements. The eleven fields before uphide are required. A missing one
	 * throws JSONException, returns null, and leaves authData holding only the fields read before
	 * it.
	 */
	private String parseAuth(String jsonString) {
	    if (jsonString == null) {
	        Log.v("decryption", "null");
	        return null;
	    }
	    try {
	        JSONObject jsonObject = new JSONObject(jsonString);
	        JSONArray array = jsonObject.getJSONArray("authentification");
	        JSONObject r = array.getJSONObject(0);
	        authData.setStatus(r.getString("status"));
	        authData.setMsg(r.getString("msg"));
	        authData.setCheck(r.getString("check"));
	        authData.setA(r.getString("a"));
	        authData.setAl(r.getString("al"));
	        authData.setHr(r.getString("hr"));
	        authData.setEps(r.getString("eps"));
	        authData.setCn(r.getString("cn"));
	        authData.setRep(r.getString("rep"));
	        authData.setEve(r.getString("eve"));
	        authData.setCode(r.getString("code"));
	        // uphide is optional. When it is absent, the literal "uphide" is stored in its place.
	        try {
	            authData.setUphide(r.getString("uphide"));
	        } catch (Exception e) {
	            authData.setUphide("uphide");
	        }
	        return jsonString;
	    } catch (JSONException je) {
	        Log.v("decryption", je.getLocalizedMessage());
	        return null;
	    }
	}


	/**
	 * An inner class, so that its callbacks can reach the activity's fields. doInBackground runs
	 * on a worker thread, while onPreExecute and onPostExecute run on the UI thread.
	 */
	public class AuthTask extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... strings) {
	    return fetch(strings[0]);
		}

		@Override		
		protected void onPreExecute(){
		
			progressBar.setVisibility(View.VISIBLE);
		
		}
		
		@Override		
		protected void onPostExecute(String r){
		
			// A non-null result means the reply decrypted and parsed, so authData is filled. This
			// is the only branch that hides the progress bar.
			if (r!=null) {
				progressBar.setVisibility(View.GONE);

				try {
					// On status "001", most returned fields are AES-encrypted with the preference
					// keys and base64-encoded. UID_SHARE, A and AL are stored as plain text, and
					// ACCOUNT_VALIDE is set to "true". commit writes synchronously, so the values
					// are on disk before Menu starts.
					if(authData.getStatus().equals("001")){
						
					    prefsEditor = prefs.edit();
					    prefsEditor.putString("ACTIVECODE_SHARE", app.base64EncodeUtf8(Global.aesEncrypt(authData.getCode(), keyPrimary, keySecondary)));
					    prefsEditor.putString("UID_SHARE", uid);
					    prefsEditor.putString("SERVER_OK", "true");
					    prefsEditor.putString("ACCOUNT_VALIDE", "true");
					    prefsEditor.putString("CHECK", app.base64EncodeUtf8(Global.aesEncrypt(authData.getCheck(),keyPrimary, keySecondary)));
					    prefsEditor.putString("REP", app.base64EncodeUtf8(Global.aesEncrypt(authData.getRep(),keyPrimary, keySecondary)));
					    prefsEditor.putString("EPS", app.base64EncodeUtf8(Global.aesEncrypt(authData.getEps(),keyPrimary, keySecondary)));
					    prefsEditor.putString("HR", app.base64EncodeUtf8(Global.aesEncrypt(authData.getHr(),keyPrimary, keySecondary)));
					    prefsEditor.putString("CN", app.base64EncodeUtf8(Global.aesEncrypt(authData.getCn(),keyPrimary, keySecondary)));
					    prefsEditor.putString("EVE", app.base64EncodeUtf8(Global.aesEncrypt(authData.getEve(),keyPrimary, keySecondary)));
					    prefsEditor.putString("UPHIDE", app.base64EncodeUtf8(Global.aesEncrypt(authData.getUphide(),keyPrimary, keySecondary)));
					    prefsEditor.putString("A", authData.getA());
					    prefsEditor.putString("AL", authData.getAl());
					    prefsEditor.putBoolean("FIRST", firstRun);
					    prefsEditor.commit();
						
	
					    
					    // Menu receives the code returned by the server rather than the one from
					    // the launching intent, along with the server's message.
					    intent = new Intent(Enter.this, Menu.class);
						
						intent.putExtra("ACTIVECODE", authData.getCode());
						intent.putExtra("UID", uid);
						intent.putExtra("SERIAL", serial);
						intent.putExtra("MODEL", model);
						intent.putExtra("MSG", authData.getMsg());

						startActivity(intent);
						finish();
					}									
					else if (authData.getStatus().equals("000")) {
						Toast.makeText(getBaseContext(), "Info : "+authData.getMsg(),  Toast.LENGTH_SHORT).show();
						
					    prefsEditor = prefs.edit();
					    prefsEditor.putString("ACTIVECODE_SHARE", app.base64EncodeUtf8(Global.aesEncrypt(authData.getCode(), keyPrimary, keySecondary)));
					    prefsEditor.putString("UID_SHARE", uid);
					    prefsEditor.putString("SERVER_OK", "true");
					    prefsEditor.putString("ACCOUNT_VALIDE", "false");
					    prefsEditor.putString("CHECK",app.base64EncodeUtf8( Global.aesEncrypt(authData.getCheck(), keyPrimary, keySecondary)));
					    prefsEditor.putString("REP", app.base64EncodeUtf8(Global.aesEncrypt(authData.getRep(), keyPrimary, keySecondary)));
					    prefsEditor.putString("EPS", app.base64EncodeUtf8(Global.aesEncrypt(authData.getEps(), keyPrimary, keySecondary)));
					    prefsEditor.putString("HR", app.base64EncodeUtf8(Global.aesEncrypt(authData.getHr(),keyPrimary, keySecondary)));
					    prefsEditor.putString("CN", app.base64EncodeUtf8(Global.aesEncrypt(authData.getCn(),keyPrimary, keySecondary)));
					    prefsEditor.putString("EVE",app.base64EncodeUtf8( Global.aesEncrypt(authData.getEve(), keyPrimary, keySecondary)));
					    prefsEditor.putString("UPHIDE",app.base64EncodeUtf8( Global.aesEncrypt(authData.getUphide(), keyPrimary, keySecondary)));
					    prefsEditor.putString("A", "");
					    prefsEditor.putString("AL", "");
					    prefsEditor.putBoolean("FIRST", firstRun);
					    prefsEditor.commit();
						
						Intent intent = new Intent(Enter.this, Login.class);
						startActivity(intent);
						finish();									
					}	
					else{
						Toast.makeText(getBaseContext(), "Info : NA",  Toast.LENGTH_SHORT).show();
			        	 String ac = null;
            	
							try
							{
				        	// Decodes and decrypts the saved ACTIVECODE_SHARE. If either step
				        	// throws, ac falls back to "0000".
				        	ac = app.base64DecodeNoWrap(prefs.getString("ACTIVECODE_SHARE", ""));

								ac=Global.aesDecrypt(ac, keyPrimary, keySecondary);
							}
							catch (Exception e)
							{
								e.printStackTrace();
				        	 ac = "0000";

							}
											
							
						intent = new Intent(Enter.this, Menu.class);
						intent.putExtra("ACTIVECODE", ac);
						intent.putExtra("UID", uid);
						intent.putExtra("SERIAL", serial);
						intent.putExtra("MODEL", model);
						intent.putExtra("MSG", "NO Message");

						startActivity(intent);
				         finish();
					}
				} catch (Exception e) {
					// Any exception from the status branches above, such as a null status, lands
					// here. It takes the same fallback to Menu with the saved code and "NO
					// Message".
					Toast.makeText(getBaseContext(), "Info : NO Message ",  Toast.LENGTH_SHORT).show();
		        	 String ac = null;
         	
							try
							{
			        	ac = app.base64DecodeNoWrap(prefs.getString("ACTIVECODE_SHARE", ""));

								ac=Global.aesDecrypt(ac, keyPrimary, keySecondary);
							}
							catch (Exception e2)
							{
								e2.printStackTrace();
			        	 ac = "0000";

							}
										
						
					intent = new Intent(Enter.this, Menu.class);
					intent.putExtra("ACTIVECODE", ac);
					intent.putExtra("UID", uid);
					intent.putExtra("SERIAL", serial);
					intent.putExtra("MODEL", model);
					intent.putExtra("MSG", "NO Message");

					startActivity(intent);
			         finish();
					
					e.getLocalizedMessage();
					Log.v("enter_postexecute", e.getLocalizedMessage());

				}
			}
			  else {
				  // A null result covers network failure, timeout, and decryption or parse
				  // failure. The same fallback applies, and the progress bar stays visible until
				  // finish.
				  Toast.makeText(getBaseContext(), "***",  Toast.LENGTH_SHORT).show(); 
		        	 String ac = null;
         	
							try
							{
			        	ac = app.base64DecodeNoWrap(prefs.getString("ACTIVECODE_SHARE", ""));

								ac=Global.aesDecrypt(ac, keyPrimary, keySecondary);
							}
							catch (Exception e)
							{
								e.printStackTrace();
			        	 ac = "0000";

							}
											
						
					intent = new Intent(Enter.this, Menu.class);
					intent.putExtra("ACTIVECODE", ac);
					intent.putExtra("UID", uid);
					intent.putExtra("SERIAL", serial);
					intent.putExtra("MODEL", model);
					intent.putExtra("MSG", "NO Message");

					startActivity(intent);
			         finish();
			}						
			
			
			
		}

  }		

	
}
