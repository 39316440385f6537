/*
 * Shows the intro video in full screen after applying the language stored under "LANGUAGE" in
 * "MyPrefsNew". The video finishing, a touch being lifted, or the Enter or D-pad centre key each
 * opens Update and closes this screen.
 */
package com.dratatix.smartx2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;
import com.dratatix.smartx2.ui.Update;

import java.util.Locale;

public class Intro extends Activity {

    VideoView videoView;
    String videoUri;
    SharedPreferences prefs;
    String language;

    /**
     * Builds a locale with country "TN" from the code, makes it the default, applies it to the
     * base context's resources and saves the code back, so the stored value is rewritten on every
     * launch.
     */
    public void setAppLanguage(String appLanguage){
        Locale locale = new Locale(appLanguage, "TN");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
        SharedPreferences.Editor editor = getSharedPreferences("MyPrefsNew", MODE_PRIVATE).edit();
        editor.putString("LANGUAGE", appLanguage);
        editor.commit();
    }

    /**
     * Reacts to every ACTION_UP anywhere on the screen and still passes the event on to normal
     * dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:

                Intent intent = new Intent(getBaseContext(), Update.class);
                startActivity(intent);
                finish();
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        setContentView(R.layout.intro);

        prefs = getSharedPreferences("MyPrefsNew", Context.MODE_PRIVATE);
        // "1" is used when no language was saved; any exception from setAppLanguage is ignored so
        // the video still plays.
        language = prefs.getString("LANGUAGE", "1");

        try {setAppLanguage(language);}catch(Exception e){}

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        final float density = getResources().getDisplayMetrics().density;
        videoView = findViewById(R.id.videoView);
        // Places the video surface above the window so it shows over the layout.
        videoView.setZOrderMediaOverlay(true);
        videoView.setZOrderOnTop(true);
        videoUri = "android.resource://" + getPackageName() + "/" + R.raw.intro;
        Uri uri = Uri.parse(videoUri);
        videoView.setVideoURI(uri);
        videoView.start();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Intent intent = new Intent(getBaseContext(), Update.class);
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Enter and D-pad centre skip the intro; other keys keep their default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                Intent intent = new Intent(getBaseContext(), Update.class);
                startActivity(intent);
                finish();
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        // Restarts playback when the user returns to this screen; on the first resume the video
        // was already started in onCreate.
        super.onResume();
        videoView.start();
    }
}
