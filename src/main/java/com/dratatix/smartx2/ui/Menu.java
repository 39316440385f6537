/*
 * Shows a full-screen main menu as a horizontal, zoomed carousel of seven entries. A D-pad centre
 * or Enter press on the centred item, or a tap on an item's icon, opens the matching screen and
 * passes on the extras this activity was started with. onCreate copies those extras into static
 * fields and applies first-run preference defaults. It also starts a clock that refreshes every
 * second and a background download speed test, and fills the header with the connection type, a
 * signal icon and the account message. Left and right keys move currentPosition and scroll the
 * carousel, while Back presses build up a code that, on a match, deletes the files directory and
 * clears the stored HASH preference. Positions 0 to 6 tie the adapter's label and icon arrays to
 * both selection switches, so all three must change together.
 */
package com.dratatix.smartx2.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;

import androidx.core.content.ContextCompat;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.dratatix.smartx2.R;
import com.dratatix.smartx2.Player_more;
import com.dratatix.smartx2.util.Global;

import app.db.IptvDatabaseHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.SpeedTestSocket;

public class Menu extends Activity  {
	RelativeLayout timeLayout;
	RecyclerView horizontalList;
	Global app;
	/**
	 * These are static, so the values copied from the starting intent in onCreate are shared by
	 * every Menu instance and read by the open methods when they build the next screen's intent.
	 */
	static String activeCode, userId, serialNumber, model, message, packId;
	/**
	 * pinInput gains one character per Back key press and is cleared only when checkResetCode
	 * finds a match.
	 */
	String timeListSetting, pinInput = "";
	/**
	 * Starts at -1, which no adapter position equals, so onCenterItemChanged handles every centre
	 * change.
	 */
	public static int selectedPosition = -1;
	/**
	 * currentPosition is the carousel index the D-pad keys scroll to, kept between 0 and itemCount
	 * - 1; lastSelected records the most recently centred position.
	 */
	int sdkVersion, itemCount, currentPosition, lastSelected, messageDigits;
	SimpleDateFormat timeFormat;
	Handler handler;
	private static TextView speedView, connectionTypeView, accountInfoView;
	ImageView connectionIcon;
	TextView clockView;
	Runnable clockTicker;
	boolean  firstRun;
	SharedPreferences appPrefs, defaultPrefs ;
	private ConnectionClassManager connectionClassManager;

	public Menu() {
		ConnectionQuality connectionQuality = ConnectionQuality.UNKNOWN;
	}

	// CHECK PERMISSIONS
	private boolean hasStoragePermission() {
		return (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.menu);

			app = (Global) getApplicationContext();
			try {
				int versionCode = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			appPrefs = getSharedPreferences("MyPrefsNew", Context.MODE_PRIVATE);
			// FIRST defaults to true, so on a fresh install the block below writes the list
			// display defaults once and then stores FIRST as false; commit() writes synchronously
			// before the code continues.
			firstRun = appPrefs.getBoolean("FIRST", true);
			if (firstRun) {
				defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				SharedPreferences.Editor editDefault = defaultPrefs.edit();
				editDefault.putString("iptv_display_list", "1");
				editDefault.putString("vod_display_list", "1");
				editDefault.commit();

				SharedPreferences.Editor edit = appPrefs.edit();
				edit.putBoolean("FIRST", false);
				edit.commit();
			}
			defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			// This value decides whether the clock is visible: "1", which is also the default when
			// unset, shows the time layout, and any other value hides it.
			timeListSetting = defaultPrefs.getString("curent_time_list", "1");


			// Must equal the length of the adapter's labels and iconIds arrays and the seven cases
			// in both selection switches; the adapter sizes itself from this value.
			itemCount = 7;

			// Integer division: 7 / 2 gives 3, so the carousel opens centred on the fourth entry.
			currentPosition = itemCount / 2;
			IptvDatabaseHelper db = new IptvDatabaseHelper(this);
			Intent intent = getIntent();
			// getExtras() must not return null here; a launch without extras throws before any of
			// the views below are bound.
			activeCode = intent.getExtras().getString("ACTIVECODE");
			userId = intent.getExtras().getString("UID");
			serialNumber = intent.getExtras().getString("SERIAL");
			model = intent.getExtras().getString("MODEL");
			message = intent.getExtras().getString("MSG");
			packId = intent.getExtras().getString("PACK_ID");
		timeLayout = ((RelativeLayout) findViewById(R.id.time));
		if(timeListSetting.equals("1")){
			timeLayout.setVisibility(View.VISIBLE);
		}else{
			timeLayout.setVisibility(View.GONE);
		}
		accountInfoView = (TextView) findViewById(R.id.userAccountInformation);
		connectionTypeView = (TextView) findViewById(R.id.userTYpeConnection);
		speedView = (TextView) findViewById(R.id.userSpeedConnection);
		connectionIcon = (ImageView) findViewById(R.id.img_type_cnx);
		ImageView speedIcon = (ImageView) findViewById(R.id.img_speed_cnx);
		clockView = (TextView) findViewById(R.id.menu_time );
			// SPEED
		try {
			// Runs the speed test off the main thread; if execute itself throws, the speed text
			// falls back to the zero bit-rate string.
			new SpeedTestTask().execute();
		}catch (Exception ex){
			speedView.setText(getResources().getString(R.string.Choose_slider_java_BitRate_0));
		}

			// LIST
			float density = getResources().getDisplayMetrics().density;
			int screenSize = getResources().getConfiguration().screenLayout;
			final CarouselAdapter adapter = new CarouselAdapter(this);
			 horizontalList = (RecyclerView) findViewById(R.id.list_horizontal);
			// Focus on the list lets the key listener, which is installed on each centre change,
			// receive D-pad centre and Enter presses.
			horizontalList.requestFocus();
		setupCarousel(horizontalList, new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, false), adapter);

			sdkVersion = Build.VERSION.SDK_INT;


			handler = new Handler();
			clockTicker = new Runnable() {

				@Override
				public void run() {
					timeFormat = new SimpleDateFormat("HH:mm");
					clockView.setText("" + timeFormat.format(new Date()));

					// refresh every second
					handler.postDelayed(this, 1000);
				}
			};
			// The first run happens synchronously so the time shows at once; after that, each run
			// reposts itself on handler every 1000 ms and formats the current time as HH:mm.
			clockTicker.run();

		// setSelected(true) lets these TextViews scroll their text when the layout gives them
		// marquee ellipsizing.
		accountInfoView.setSelected(true);
		connectionTypeView.setSelected(true);
		speedView.setSelected(true);

		try {
			accountInfoView.setText(message);
			// All non-digit characters are removed before parsing, so "12 days left" gives 12. A
			// message with no digits keeps the default colour.
			messageDigits = Integer.parseInt(message.replaceAll("[\\D]", ""));
			// For example, "30 days" parses to 30 and keeps the default colour, while any value of
			// 14 or less turns the text red.
			if(messageDigits<15){
				accountInfoView.setTextColor(Color.parseColor("#FC0000"));
			}

		}catch(Exception ignore){
		}

		// The whole connection block sits in one try, so any exception leaves the connection views
		// as they were laid out.
		try{
			connectionClassManager = ConnectionClassManager.getInstance();
			DeviceBandwidthSampler.getInstance();
			connectionClassManager.getCurrentBandwidthQuality().toString();
			ConnectivityManager connManager = (ConnectivityManager)getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
			if (networkInfo != null) {
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					WifiManager wm = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					WifiInfo wi = wm.getConnectionInfo();
					int rssi = wi.getRssi();
					// calculateSignalLevel buckets the RSSI into levels counted from 0, and each
					// level selects the strength drawable with the same number; any other value
					// falls back to strength 0.
					int level = WifiManager.calculateSignalLevel(rssi, 4);
					connectionTypeView.setText(getResources().getString(R.string.Choose_slider_java_type_wifi));
					if (level == 0) {
						connectionIcon.setImageResource(R.drawable.cnx_strenght_0);
					} else if (level == 1) {
						connectionIcon.setImageResource(R.drawable.cnx_strenght_1);
					} else if (level == 2) {
						connectionIcon.setImageResource(R.drawable.cnx_strenght_2);
					} else if (level == 3) {
						connectionIcon.setImageResource(R.drawable.cnx_strenght_3);
					} else if (level == 4) {
						connectionIcon.setImageResource(R.drawable.cnx_strenght_4);
					} else {
						connectionIcon.setImageResource(R.drawable.cnx_strenght_0);
					}
				} else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
					connectionTypeView.setText(getResources().getString(R.string.Choose_slider_java_type_ethernet));
					connectionIcon.setImageResource(R.drawable.cnx_sthernet);
				} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					connectionTypeView.setText(getResources().getString(R.string.Choose_slider_java_type_mobile_data));
					connectionIcon.setImageResource(R.drawable.cnx_mobile_data);

				// The subtype is only read here, nothing depends on it
				if (networkInfo.getSubtype() != TelephonyManager.NETWORK_TYPE_GPRS &&
						networkInfo.getSubtype() != TelephonyManager.NETWORK_TYPE_EDGE &&
						networkInfo.getSubtype() != TelephonyManager.NETWORK_TYPE_EVDO_0 &&
						networkInfo.getSubtype() != TelephonyManager.NETWORK_TYPE_EVDO_A) {
					networkInfo.getSubtype();
				}
			}
			} else {
				// With no active network only a toast is shown, and the connection type and icon
				// keep their layout defaults.
				Toast.makeText(getBaseContext(),getResources().getString(R.string.Choose_slider_java_not_connected), Toast.LENGTH_LONG).show();
			}
			ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
			// A second lookup checks whether the active network is actually connected, not just
			// present.
			if (activeInfo != null && activeInfo.isConnected()) {
				setNetworkConnected(true);
			} else {
				setNetworkConnected(false);
			}

		}catch (Exception ignore){
		}

		// Runtime permission requests exist only from API 23; on older versions the permission is
		// granted at install.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!hasStoragePermission()) {
				requestStoragePermission();
			}
		}

	}
	private void setupCarousel(final RecyclerView list, CarouselLayoutManager layoutManager, final CarouselAdapter adapter) {
		layoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());
		list.setLayoutManager(layoutManager);
		list.setHasFixedSize(true);
		list.setAdapter(adapter);

		// Starts the carousel on currentPosition, the middle entry set in onCreate, so the D-pad
		// keys can move in both directions.
		list.smoothScrollToPosition(currentPosition);

		// CenterScrollListener snaps the scrolled item to the centre, which in turn fires the
		// centre selection listener below.
		list.addOnScrollListener(new CenterScrollListener());
		layoutManager.addOnItemSelectionListener(new CarouselLayoutManager.OnCenterItemSelectionListener() {

			@Override
			public void onCenterItemChanged(final int position) {
				if (selectedPosition != position) {
					int storedPosition = adapter.positions[position];
					// Adds itemCount to the stored value while keeping its remainder. With
					// itemCount 7, a stored 3 becomes (1 + 0) * 7 + 3 = 10, and on the next change
					// (1 + 1) * 7 + 3 = 17, so positions[position] % itemCount always equals the
					// original index.
					adapter.positions[position] = (1 + (storedPosition / itemCount)) * itemCount + (storedPosition % itemCount);
					adapter.notifyItemChanged(position);
					lastSelected = position;
				}
				// The key listener is replaced on every centre change so that its captured
				// position matches the centred entry; Enter or D-pad centre then opens that entry.
				list.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
							switch (position) {
								case 0: {
									openSettings();
									break;
								}
								case 1: {
									openQuran();
									break;
								}
								case 2: {
									openVod();
									break;
								}
								case 3: {
									openIptv();
									break;
								}
								case 4: {
									openEvents();
									break;
								}
								case 5: {
									openRadio();
									break;
								}
								case 6: {
									showExitDialog();
									break;
								}
							}
						}
						// Returning false leaves the key unconsumed, so the default handling of
						// the event continues.
						return false;
					}
				});
			}
		});
	}
    private void requestStoragePermission() {
		// If the user has already denied the permission once, only a toast is shown and no new
		// request is made during this call.
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			// Provide an additional rationale to the user if the permission was not granted
			// and the user would benefit from additional context for the use of the permission.
			Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();

		} else {
			// Request the permission. The result will be received in onRequestPermissionsResult().
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
		}
	}

	private void checkResetCode(String passcode){
		String resetCode = "00000";

		// CLEAR APP DATA
		if(passcode.equals(resetCode)){
			pinInput = "";
			String path = getBaseContext().getFilesDir().getPath();
			app.deleteRecursively(new File(path));
			SharedPreferences pref = this.getBaseContext().getSharedPreferences("MyPrefsNew", Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = pref.edit();
			ed.putString("HASH",  "");
			ed.commit();
		}
	}

	/**
	 * setCancelable(false) means the dialog closes only through its two buttons; Cancel just
	 * dismisses it.
	 */
	public void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.Choose_slider_java_do_you_want_exit)).setCancelable(
				false).setPositiveButton(getResources().getString(R.string.Choose_slider_java_confirm),
				new DialogInterface.OnClickListener() {
					@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
					@Override
					public void onClick(DialogInterface dialog, int id) {

						// Brings the home screen forward before finishing, so leaving does not
						// reveal another screen of this app.
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						// finishAffinity exists from API 16; on API 15 and below only this
						// activity is finished.
						if (sdkVersion <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
							finish();
						} else {
							Menu.this.finishAffinity();
						}
					}
				}).setNegativeButton(getResources().getString(R.string.Choose_slider_java_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Events receives only the active code and user id, whereas the other screens also get serial,
	 * model and message, and Radio and Vod additionally get PACK_ID.
	 */
	public void openEvents(){
		Intent intent = new Intent(this, Events.class);
		intent.putExtra("ACTIVECODE", activeCode);
		intent.putExtra("UID", userId);
		startActivity(intent);
	}

	public void openIptv(){
		Intent intent = new Intent(this, Player_more.class);
		intent.putExtra("ACTIVECODE", activeCode);
		intent.putExtra("UID", userId);
		intent.putExtra("SERIAL", serialNumber);
		intent.putExtra("MODEL", model);
		intent.putExtra("MSG", message);
		startActivity(intent);
	}

	public void openQuran(){
		Intent intent = new Intent(this, Quran.class);
		intent.putExtra("ACTIVECODE", activeCode);
		intent.putExtra("UID", userId);
		intent.putExtra("SERIAL", serialNumber);
		intent.putExtra("MODEL", model);
		intent.putExtra("MSG", message);
		startActivity(intent);
	}

	public void openRadio(){
		Intent intent = new Intent(this, Radio.class);
		intent.putExtra("ACTIVECODE", activeCode);
		intent.putExtra("UID", userId);
		intent.putExtra("SERIAL", serialNumber);
		intent.putExtra("MODEL", model);
		intent.putExtra("MSG", message);
		intent.putExtra("PACK_ID", packId);
		startActivity(intent);
	}

	public void openSettings(){
		Intent intent = new Intent(this, Settings.class);
		intent.putExtra("ACTIVECODE", activeCode);
		intent.putExtra("UID", userId);
		intent.putExtra("SERIAL", serialNumber);
		intent.putExtra("MODEL", model);
		intent.putExtra("MSG", message);
		startActivity(intent);
	}

	public void openVod(){
		Intent intent = new Intent(this, Vod.class);
		intent.putExtra("ACTIVECODE", activeCode);
		intent.putExtra("UID", userId);
		intent.putExtra("SERIAL", serialNumber);
		intent.putExtra("MODEL", model);
		intent.putExtra("MSG", message);
		intent.putExtra("PACK_ID", packId);
		startActivity(intent);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
		// Request code 1 is the one used in requestStoragePermission. The result is only logged,
		// and an empty grantResults array, as on an interrupted request, counts as denied.
		if (requestCode == 1) {
			String message = "Permission Denied, You cannot use local drive .";
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				message = "Permission Granted, Now you can use local drive .";
			}
			Log.e("value", message);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Kills the whole process, so the clock callbacks, the running speed test and the static
		// fields all end with this activity.
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Each Back press appends one character and then checks the input against the reset code.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_BACK) {
			pinInput = pinInput + "0";
			checkResetCode(pinInput);
		}
		if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
			// The bounds keep currentPosition between 0 and itemCount - 1; for example, at 0 a
			// left press does nothing, and otherwise the carousel scrolls to the new index.
			if(currentPosition > 0) {
				horizontalList.smoothScrollToPosition(--currentPosition);
			}
		}
		if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
			if(currentPosition < itemCount-1) {
				horizontalList.smoothScrollToPosition(++currentPosition);
			}
		}
		// Every key is reported as unhandled here, including the ones that scroll the carousel.
		return false;
	}

	public void setNetworkConnected(boolean value){

	}

	public static String formatBytes(double size) {
		if (size <= 0) return "0";
		final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
		// Counts the 1024-fold steps from the base-1024 logarithm: 1536 gives 1.06, truncated to
		// 1, so the result is 1536 / 1024 = "1.5 KB", while 500 gives 0 and formats as "500 B".
		// The units array covers values below 1024^5.
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}

	/**
	 * Serves the seven menu entries by position and keeps a per-item counter array, positions,
	 * that onCenterItemChanged advances.
	 */
	private final class CarouselAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private final String[] labels;
		private final int[] iconIds;
		private final int[] colors;
		private final int[] positions;
		LayoutInflater inflater;
		private final Random random = new Random();
		private Context context;
		private int itemTotal;
		CarouselAdapter(Context context) {

			labels = new String[]{
					Menu.this.getResources().getString(R.string.Choose_slider_java_settings),
					Menu.this.getResources().getString(R.string.Choose_slider_java_quran),
					Menu.this.getResources().getString(R.string.Choose_slider_java_vod),
					Menu.this.getResources().getString(R.string.Choose_slider_java_live),
					Menu.this.getResources().getString(R.string.Choose_slider_java_events),
					Menu.this.getResources().getString(R.string.Choose_slider_java_radio),
					Menu.this.getResources().getString(R.string.Choose_slider_java_exit),
			};
			iconIds = new int[]{
					R.drawable.settings,
					R.drawable.quran,
					R.drawable.vod,
					R.drawable.iptv,
					R.drawable.events,
					R.drawable.radio,
					R.drawable.exit,
			};



			// The item count is captured once at construction, so later changes to itemCount do
			// not resize the adapter.
			this.itemTotal = itemCount;
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			colors = new int[itemCount];
			positions = new int[itemCount];
			// Each item gets a random opaque colour and its own index as its starting value in
			// positions.
			for (int i = 0; i < itemCount; i++) {
				colors[i] = Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
				positions[i] = i;
			}
			}

			@Override
			public int getItemCount() {
				return itemTotal;
			}

			/**
			 * The label and icon are read from the arrays by adapter position, so both arrays must
			 * hold itemCount entries; the position is also stored as the image's tag.
			 */
			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
				((ItemHolder) holder).titleView.setText(labels[position]);
				((ItemHolder) holder).imageView.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(),iconIds[position], null));
				((ItemHolder) holder).imageView.setTag(position);
			}

			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				// Inflating with a null parent ignores the layout_ attributes on item_view's root
				// view.
				View view = inflater.inflate(R.layout.item_view, null);
				return new ItemHolder(view);
			}
		}

	/**
	 * Runs one download speed test from a background thread and reports the live transfer rate
	 * into speedView.
	 */
	public class SpeedTestTask extends AsyncTask<Void, Void, String> {
	@Override
		protected String doInBackground(Void... params) {
			SpeedTestSocket speedTester = new SpeedTestSocket();
					speedTester.addSpeedTestListener(new ISpeedTestListener() {
							@Override
							public void onProgress(final float percent, final SpeedTestReport report) {
								try {
									// Each progress report replaces the speed text with the
									// current transfer rate formatted by formatBytes. Any
									// exception is ignored, so the previous text stays. Reports come on
									// JSpeedTest's own thread, so the text is set on the main thread.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
									speedView.setText(getResources().getString(R.string.Choose_slider_java_BitRate) + formatBytes(report.getTransferRateOctet().doubleValue()));
										}
									});
								}catch (Exception ignore){}
							}

							@Override
							public void onCompletion(final SpeedTestReport report) {

							}

							@Override
							public void onError(final SpeedTestError speedTestError, final String error) {

							}

						});
					// The download target is the base returned by app.serverOr for the given
					// fallback, with /1M.iso appended; progress then arrives through the listener
					// above.
					speedTester.startDownload(app.serverOr("http://ipv4.ikoula.testdebit.info") + "/1M.iso"); // here you can insert the download link of a file


			// Returns no result, since the speed text is updated only from onProgress.
			return null;
		}

	}

	/**
	 * Binds an item's title and circular icon, and opens the matching screen when the icon is
	 * tapped.
	 */
	public class ItemHolder extends RecyclerView.ViewHolder {
		TextView titleView;
		CircleImageView imageView;


		public ItemHolder(View view) {
			super(view);
			titleView = (TextView) view.findViewById(R.id.c_item_1);
			imageView = (CircleImageView) view.findViewById(R.id.profilePicture);

			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// getAdapterPosition returns NO_POSITION (-1) when the holder is not bound,
					// which matches no case, so such a tap does nothing.
					int position = ItemHolder.this.getAdapterPosition();

					// These cases mirror the key listener in setupCarousel, and both must follow
					// the label order in CarouselAdapter.
					switch (position) {
						case 0: {
							openSettings();
							break;
						}
						case 1: {
							openQuran();
							break;
						}
						case 2: {
							openVod();
							break;
						}
						case 3: {
							openIptv();
							break;
						}
						case 4: {
							openEvents();
							break;
						}
						case 5: {
							openRadio();
							break;
						}
						case 6: {
							showExitDialog();
							break;
						}


					}
				}
			});

		}
	}

}
