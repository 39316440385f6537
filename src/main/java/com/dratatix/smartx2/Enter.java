/*
 * Sends the activation code, UID, serial and model received from the launching screen to the
 * secondary server, decrypts the reply and chooses the next screen from its status. onCreate
 * encrypts the four values into one query string and starts AuthTask. The task's background step
 * fetches the raw body and hands it through publishProgress to onProgressUpdate on the UI thread,
 * which decrypts it and lets handleAuthResponse fill authHelper. onPostExecute then reads
 * authHelper, writes the outcome to the "MyPrefs" preferences and opens Choose_slider or Login.
 */
package com.dratatix.smartx2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import auth.AuthResult;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Enter extends Activity {

    ProgressBar progressBar;
    /**
     * Static, so shared by every instance; set from the intent extras in onCreate and read by
     * AuthTask for the user agent, the stored preferences and the extras passed on.
     */
    static String activeCode, uid, serial, model;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    Intent launchIntent;
    /**
     * Read from "FIRST" with a default of true, and written back unchanged by every onPostExecute
     * branch, so this screen never changes the flag.
     */
    boolean isFirstLaunch;
    Global app;
    String baseUrl;
    /**
     * Filled only by handleAuthResponse; onPostExecute branches on its status.
     */
    AuthResult authHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        setContentView(R.layout.enter);
        authHelper = new AuthResult();

        progressBar = findViewById(R.id.progressBar_enter);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        app = (Global)getApplication();
        // If decoding fails the exception is only printed and baseUrl stays null.
        try { baseUrl = app.base64Decode(app.getSecondaryUrlEncoded()); } catch (UnsupportedEncodingException e) { e.printStackTrace(); }

        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        isFirstLaunch = prefs.getBoolean("FIRST", true);

        Intent intent = getIntent();
        activeCode = intent.getExtras().getString("ACTIVECODE");
        uid        = intent.getExtras().getString("UID");
        serial     = intent.getExtras().getString("SERIAL");
        model      = intent.getExtras().getString("MODEL");

        try {
            // Fields are joined with '*' in a fixed order, e.g. code "A1", uid "U", serial "S" and
            // model "M" give "A1*U*S*M".
            String plain = activeCode + "*" + uid + "*" + serial + "*" + model;
            // The key is the 32-character secondary path hash (32 bytes, so AES-256) and the IV
            // the 16-character host hash; onProgressUpdate decrypts the reply with the same pair.
            String enc = Global.aesEncrypt(plain, app.hashSecondaryPath32(), app.hashSecondaryHost16());
            // The Base64 ciphertext can hold '+', '/', '=' and line breaks, so it is URL-encoded
            // and sent as the whole query string, with no parameter name.
            String auUrl = baseUrl + "/auth.php?" + URLEncoder.encode(enc, "UTF-8");
            // Any failure above is swallowed, in which case no request is sent and this screen
            // stays open.
            new AuthTask().execute(auUrl);
        } catch (Exception ignored) { }
    }

    public class AuthTask extends AsyncTask<String, String, String> {
        @Override protected void onPreExecute(){ progressBar.setVisibility(View.VISIBLE); }
        @Override
        protected String doInBackground(String... params) {
            try {
                HttpClient client = new DefaultHttpClient();
                HttpParams httpParams = client.getParams();
                int rnd = app.randomInt(10000, 99999);
                // The user agent is a random five-digit number followed by the eight-character
                // uppercase CRC32 of the activation code, e.g. 48213 and 0x1A2B3C4D give
                // "482131A2B3C4D".
                HttpProtocolParams.setUserAgent(httpParams, rnd + Global.crc32Hex(activeCode.getBytes(StandardCharsets.UTF_8)));
                HttpResponse response = client.execute(new HttpGet(params[0]));
                InputStream in = response.getEntity().getContent();
                // A null entity stream becomes an empty body, which decrypts to null, so
                // authHelper is left unfilled.
                String s = (in != null) ? app.readStreamToString(in) : "";
                // The body goes through publishProgress so decryption and parsing run on the UI
                // thread in onProgressUpdate; AsyncTask delivers that update before onPostExecute,
                // which relies on authHelper already being set.
                publishProgress(s);
            } catch (Exception ignored) { }
            // The result is always null; onPostExecute ignores its argument.
            return null;
        }
        @Override
        protected void onPostExecute(String file_url) {
            progressBar.setVisibility(View.GONE);

            // 001 TRUE
            // 000 false
            // autres = failed to connect
            try {
                // A null status makes equals throw, so it is handled like a failed connection in
                // the catch block.
                if (authHelper.getStatus().equals("001")){

                    prefsEditor = prefs.edit();
                    // The activation code is stored AES-encrypted with the key-part hashes, not
                    // the server hashes, and then URL-encoded; every branch stores it the same
                    // way.
                    prefsEditor.putString("ACTIVECODE_SHARE",
                            URLEncoder.encode(Global.aesEncrypt(activeCode, app.hashKeyPart1_32(), app.hashKeyPart2_16()),"UTF-8"));

                    prefsEditor.putString("UID_SHARE", uid);
                    prefsEditor.putString("SERVER_OK", "true");
                    prefsEditor.putString("ACCOUNT_VALIDE", "true");
                    // The server's check value is stored encrypted the same way, while A and AL
                    // are stored as plain text.
                    prefsEditor.putString("CHECK",URLEncoder.encode(Global.aesEncrypt(authHelper.getCheck(), app.hashKeyPart1_32(), app.hashKeyPart2_16()),"UTF-8"));

                    prefsEditor.putString("A",authHelper.getA());
                    prefsEditor.putString("AL",authHelper.getAl());

                    prefsEditor.putBoolean("FIRST", isFirstLaunch);
                    // commit writes synchronously, so the values are on disk before the next
                    // screen starts.
                    prefsEditor.commit();

                    launchIntent = new Intent(Enter.this, Choose_slider.class);
                    launchIntent.putExtra("ACTIVECODE", activeCode);
                    launchIntent.putExtra("UID", uid);
                    launchIntent.putExtra("SERIAL", serial);
                    launchIntent.putExtra("MODEL", model);
                    launchIntent.putExtra("MSG", authHelper.getMsg()); // msg
                    startActivity(launchIntent);
                    finish();

                }
                else if (authHelper.getStatus().equals("000")){
                    // A refused account still marks the server as reachable, but marks the account
                    // invalid, clears check, A and AL, and goes to Login with no extras.
                    Toast.makeText(getBaseContext(), authHelper.getMsg(), Toast.LENGTH_SHORT).show();

                    prefsEditor = prefs.edit();
                    prefsEditor.putString("ACTIVECODE_SHARE",
                            URLEncoder.encode(Global.aesEncrypt(activeCode, app.hashKeyPart1_32(), app.hashKeyPart2_16()),"UTF-8"));

                    prefsEditor.putString("UID_SHARE", uid);
                    prefsEditor.putString("SERVER_OK", "true");
                    prefsEditor.putString("ACCOUNT_VALIDE", "false");
                    prefsEditor.putString("CHECK", "");
                    prefsEditor.putString("A","");
                    prefsEditor.putString("AL","");
                    prefsEditor.putBoolean("FIRST", isFirstLaunch);
                    prefsEditor.commit();

                    Intent intent = new Intent(Enter.this, Login.class);
                    startActivity(intent);
                    finish();
                }
                else {
                    // Any other status sets SERVER_OK to false and leaves ACCOUNT_VALIDE
                    // unwritten, so its previous value stays; the user still proceeds to
                    // Choose_slider with a fixed message.
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("ACTIVECODE_SHARE",
                            URLEncoder.encode(Global.aesEncrypt(activeCode, app.hashKeyPart1_32(), app.hashKeyPart2_16()),"UTF-8"));

                    prefsEditor.putString("UID_SHARE", uid);
                    prefsEditor.putString("SERVER_OK", "false");
                    prefsEditor.putString("CHECK", "");
                    prefsEditor.putString("A","");
                    prefsEditor.putString("AL","");
                    prefsEditor.putBoolean("FIRST", isFirstLaunch);
                    prefsEditor.commit();

                    launchIntent = new Intent(Enter.this, Choose_slider.class);
                    launchIntent.putExtra("ACTIVECODE", activeCode);
                    launchIntent.putExtra("UID", uid);
                    launchIntent.putExtra("SERIAL", serial);
                    launchIntent.putExtra("MODEL", model);
                    launchIntent.putExtra("MSG","NO Message");
                    startActivity(launchIntent);
                    finish();
                }
            }
            catch (final Exception ex) {

                // Any exception in the branches above, such as a null status or an encryption that
                // returned null, ends here and repeats the unknown-status path.
                prefsEditor = prefs.edit();
                try { prefsEditor.putString("ACTIVECODE_SHARE",
                        URLEncoder.encode(Global.aesEncrypt(activeCode, app.hashKeyPart1_32(), app.hashKeyPart2_16()),"UTF-8")); }
                catch (UnsupportedEncodingException e) { e.printStackTrace(); }

                prefsEditor.putString("UID_SHARE", uid);
                prefsEditor.putString("SERVER_OK", "false");
                prefsEditor.putString("CHECK", "");
                prefsEditor.putString("A","");
                prefsEditor.putString("AL","");
                prefsEditor.putBoolean("FIRST", isFirstLaunch);
                prefsEditor.commit();

                launchIntent = new Intent(Enter.this, Choose_slider.class);
                launchIntent.putExtra("ACTIVECODE", activeCode);
                launchIntent.putExtra("UID", uid);
                launchIntent.putExtra("SERIAL", serial);
                launchIntent.putExtra("MODEL", model);
                launchIntent.putExtra("MSG", "NO Message"); // msg
                startActivity(launchIntent);
                finish();

                final String exceptionMsg = ex.getLocalizedMessage() ;
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            try {
                // The body is URL-decoded before Base64 and AES decryption, reversing the encoding
                // used for the request; a failure is printed and authHelper stays unfilled.
                String decrypted = Global.aesDecrypt(URLDecoder.decode(progress[0],"UTF-8"),
                        app.hashSecondaryPath32(), app.hashSecondaryHost16());
                handleAuthResponse(decrypted);
            }catch (Exception e){ try { e.printStackTrace(); } catch (Exception e2){ e2.printStackTrace(); } }
        }
    }

    /**
     * Expects a JSON object whose "authentification" array holds at least one object with status,
     * msg, check, a and al. Fields are copied only from element 0, in that order, so a missing key
     * throws after the earlier setters have run and the rest keep their previous values. An empty
     * array or a null response changes nothing.
     */
    private void handleAuthResponse(String response) {
        if (response != null) {
            try {
                JSONObject obj = new JSONObject(response);
                JSONArray auth_msg = obj.getJSONArray("authentification");
                for (int i = 0; i < auth_msg.length(); i++) {
                    auth_msg.getJSONObject(i);
                    authHelper.setStatus(auth_msg.getJSONObject(0).getString("status")); // 000 / 001
                    authHelper.setMsg(auth_msg.getJSONObject(0).getString("msg")); // msg
                    authHelper.setCheck(auth_msg.getJSONObject(0).getString("check")); // check
                    authHelper.setA(auth_msg.getJSONObject(0).getString("a"));
                    authHelper.setAl(auth_msg.getJSONObject(0).getString("al"));
                }
            } catch (JSONException ignored) { }
        }
    }

}
