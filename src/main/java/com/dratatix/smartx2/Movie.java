/*
 * Shows the detail page of one movie or series episode from intent extras and launches its trailer
 * or player. onCreate copies the extras into static fields. It shows saved watch progress from
 * DatabaseHelper, builds the description text and loads the logo with Picasso. Both buttons
 * forward the same extras to the next activity, with "xxxx" in the channel string replaced by the
 * activation code.
 */
package com.dratatix.smartx2;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import helper.DatabaseHelper;
import helper.TextFormatter;

import com.squareup.picasso.Picasso;

public class Movie extends Activity {
	/**
	 * These fields are static, so each new Movie overwrites them for every instance. The click
	 * listeners read them at click time.
	 */
	static String activeCode;
	static String movieId;
	static String name;
	static String parent;
	static String channel;
	static String genre;
	static String language;
	static String description;
	static String actors;
	static String date;
	static String dateAdded;
	static String logo;
	static String thumb;
	static String trailer;
	static String rate;
	TextView titleTextView;
	TextView descTextView;
	boolean isSerie;
	ImageView logoImage;
	Button playButton;
	Button playTrailerBouton;
	ProgressBar pb;
    TextView pbPourc;
	DatabaseHelper accDb;

	
	@Override
   	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		setContentView(R.layout.movie);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		accDb = new DatabaseHelper(this);
		pb = (ProgressBar) findViewById(R.id.progressBar_process);
		pbPourc = (TextView) findViewById(R.id.percentage_process);
		titleTextView = (TextView) findViewById(R.id.textView_image_name);
			titleTextView.setSelected(true);
		descTextView = (TextView) findViewById(R.id.textView_description_edit);
		logoImage = (ImageView) findViewById(R.id.imageView_image_name);
		playButton = (Button) findViewById(R.id.play_button);
		playTrailerBouton = (Button) findViewById(R.id.play_trailer);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		activeCode = extras.getString("ACTIVECODE");
		extras.getString("UID");
		extras.getString("SERIAL");
		extras.getString("MODEL");
		movieId = extras.getString("ID");
		name = extras.getString("NAME");
		parent = extras.getString("PARENT");
		channel = extras.getString("CH");
		genre = extras.getString("GENRE");
		description = extras.getString("DESC");
		actors = extras.getString("ACTORS");
		date = extras.getString("DATE");
		dateAdded = extras.getString("DATEA");
		logo = extras.getString("LOGO");
		thumb = extras.getString("THUMB");
		trailer = extras.getString("TRAILER");
		rate = extras.getString("RATE");
		language = extras.getString("LANG");
		// countProgress decides whether a saved row exists; with none the bar and label show 0.
		if (accDb.countProgress(movieId) != 0) {
			Cursor res = accDb.getProgress(movieId);
			while (res.moveToNext()) {
				// Columns 2 and 3 are parsed as integers and divided in integer math before
				// rounding, so 299 and 1000 give 29, not 30. A zero in column 3 throws
				// ArithmeticException. If several rows match, the last one sets the bar.
				int percentage = Math.round(Integer.parseInt(res.getString(2)) * 100 / Integer.parseInt(res.getString(3)));
				pb.setProgress(percentage);
				pbPourc.setText(percentage + " %");
			}
			res.close();
		} else {
			pb.setProgress(0);
			pbPourc.setText("0 %");
		}
		// Series entries hide the trailer button, so only play stays.
		isSerie = extras.getBoolean("IS_SERIE");
		if (isSerie) {
			playTrailerBouton.setVisibility(View.GONE);
		}
		titleTextView.setText(TextFormatter.format(name));
		// Each label and value pair is separated by blank lines. A null extra is printed as
		// "null".
		descTextView.setText(getResources().getString(R.string.description) + " \n \n" + description + "\n \n "
				+  getResources().getString(R.string.language)
				+ " : "+ language+"\n \n "+ getResources().getString(R.string.genre) + " : " + genre + "\n \n "
				+ getResources().getString(R.string.actors) + " : " + actors + "\n \n "
				+ getResources().getString(R.string.date) + " : " + date);
		descTextView.setMovementMethod(new ScrollingMovementMethod());
		// fit() scales the image to the ImageView's measured size.
		Picasso.with(getBaseContext())
				.load(logo)
				.fit().into(logoImage);
		// Starts with focus on play so the first key press activates it.
		playButton.requestFocus();

		playTrailerBouton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(Movie.this, VOD_Trailer.class);
				i.putExtra("ID", movieId);
				i.putExtra("NAME", name);
				i.putExtra("PARENT", parent);
				// The placeholder is swapped for the code: "a/xxxx/b" with code 5555 becomes
				// "a/5555/b". A null channel throws here.
				i.putExtra("CH", channel.replace("xxxx", activeCode));
				i.putExtra("GENRE", genre);
				i.putExtra("DESC", description);
				i.putExtra("ACTORS", actors);
				i.putExtra("DATE", date);
				i.putExtra("DATEA", dateAdded);
				i.putExtra("LOGO", logo);
				i.putExtra("THUMB", thumb);
				i.putExtra("TRAILER", trailer);
				i.putExtra("RATE", rate);
				i.putExtra("LANG", language);
				startActivity(i);
			}
		});

		// Same extras as the trailer button, but the player activity is started instead.
		playButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
					Intent open_video = new Intent(Movie.this, VOD_player_2.class);
					open_video.putExtra("ID", movieId);
					open_video.putExtra("NAME", name);
					open_video.putExtra("PARENT", parent);
					open_video.putExtra("CH", channel.replace("xxxx", activeCode));
					open_video.putExtra("GENRE", genre);
					open_video.putExtra("DESC", description);
					open_video.putExtra("ACTORS", actors);
					open_video.putExtra("DATE", date);
					open_video.putExtra("DATEA", dateAdded);
					open_video.putExtra("LOGO", logo);
					open_video.putExtra("THUMB", thumb);
					open_video.putExtra("TRAILER", trailer);
					open_video.putExtra("RATE", rate);
					open_video.putExtra("LANG", language);
					startActivity(open_video);
				}
		});
	}
}
