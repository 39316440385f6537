/*
 * Shows the app's settings screen: the activity copies account extras from its launching intent
 * into static fields, fills a device info array, and attaches a preference fragment that acts on
 * each list choice. The fragment's change listeners wipe cached files and hash keys, drop history
 * tables, open Login or Update, flip the EPG flag, and switch the app locale through setLanguage,
 * which needs appContext to be set by the activity's onCreate first. A numeric lock password lives
 * under STORAGE_PASSWORD in the MyPrefsNew file and is mirrored in the fragment's storagePassword
 * field. Turning security_list on or off opens dialogs that check that password, or the code from
 * Global, before the list value is allowed to stay. The Back key returns to Menu with the same
 * extras this screen received.
 */
package com.dratatix.smartx2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.db.IptvDatabaseHelper;
import com.dratatix.smartx2.R;
import com.dratatix.smartx2.util.Global;

import java.io.File;
import java.util.Locale;

// This class is used to manage the Settings menu
public class Settings extends Activity {


    /**
     * Account values copied from the launching intent in onCreate. They are static so the nested
     * static fragment can read them, and so onKeyDown can hand them back to Menu. They hold
     * whatever the most recently created Settings instance received.
     */
    static String activeCode;
    static String uid;
    static String serial;
    static String model;
    static String message;
    /**
     * Application context captured in onCreate. getAppContext, setLanguage and the fragment all
     * read it, so they need an activity onCreate to have run first; before that they see null.
     */
    private static Context appContext;

    /**
     * Fourteen labelled device lines, allocated in onCreate just before loadDeviceInfo fills
     * indexes 0 to 13.
     */
    String[] infoLine;
    /**
     * Indeterminate horizontal progress dialog that onCreate sets up with the downloading text;
     * the user can cancel it.
     */
    ProgressDialog mProgressDialog;

    public static Context getAppContext() {
        return appContext;
    }

    // Applies the given language to the app resources and stores it in the preferences
    public static void setLanguage(String language) {
        // The country part is fixed at "TN", so a language code such as "fr" becomes the locale
        // fr_TN.
        Locale locale = new Locale(language, "TN");

        // Setting the JVM default as well makes later locale-dependent formatting in this process
        // follow the choice, not just resource lookups.
        Locale.setDefault(locale);

        Configuration config = new Configuration();

        config.locale = locale;
        // updateConfiguration on the application context's resources affects strings loaded from
        // now on; views already on screen keep their old text until they are rebuilt.
        appContext.getResources().updateConfiguration(config, getAppContext().getResources().getDisplayMetrics());

        // The chosen code is saved to MyPrefsNew under LANGUAGE with a blocking commit, so it is
        // on disk before the method returns.
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("MyPrefsNew", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("LANGUAGE", language);
        editor.commit();

    }

    /**
     * Builds each device line from the uid extra and android.os.Build fields. infoLine must
     * already be a 14-element array, or the write to index 13 throws. The brand is written twice,
     * at index 4 and again at index 11, under different labels.
     */
    public void loadDeviceInfo() {

        infoLine[0] = "MAC Address: " + uid;
        infoLine[1] = "MODEL: " + android.os.Build.MODEL;
        infoLine[2] = "SERIAL: " + android.os.Build.SERIAL;
        infoLine[3] = "Manufacture: " + android.os.Build.MANUFACTURER;
        infoLine[4] = "brand: " + android.os.Build.BRAND;
        infoLine[5] = "type: " + android.os.Build.TYPE;
        infoLine[6] = "user: " + android.os.Build.USER;
        // VERSION_CODES.BASE is a fixed constant rather than the running device's API level; index
        // 12 holds SDK_INT for that.
        infoLine[7] = "BASE: " + android.os.Build.VERSION_CODES.BASE;

        infoLine[8] = "INCREMENTAL " + android.os.Build.VERSION.INCREMENTAL;
        infoLine[9] = "ID: " + android.os.Build.ID;
        infoLine[10] = "BOARD: " + android.os.Build.BOARD;
        infoLine[11] = "BRAND: " + android.os.Build.BRAND;
        infoLine[12] = "SDK  " + android.os.Build.VERSION.SDK_INT;
        infoLine[13] = "Version Android: " + android.os.Build.VERSION.RELEASE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigning through this still sets the single static field, which every later
        // getAppContext call returns.
        this.appContext = getApplicationContext();


        setContentView(R.layout.settings);
        // Keeps the screen from turning off for as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(this.getResources().getString(R.string.CheckAppVersion_java_downloading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
        Intent myIntent = this.getIntent();
        // getExtras() must return a bundle, so callers have to start this activity with extras. A
        // missing key only leaves that field null, but a missing bundle throws here.
        activeCode = myIntent.getExtras().getString("ACTIVECODE");
        uid = myIntent.getExtras().getString("UID");
        serial = myIntent.getExtras().getString("SERIAL");
        model = myIntent.getExtras().getString("MODEL");
        message = myIntent.getExtras().getString("MSG");
        // Allocated just before loadDeviceInfo, which writes all 14 slots.
        infoLine = new String[14];
        loadDeviceInfo();


        SettingsFragment mTopFragmentHolder = new SettingsFragment();

        FragmentManager fgm = getFragmentManager();
        FragmentTransaction transaction = fgm.beginTransaction();

        // On first creation the fragment is added under the tag Setting_fragment. After a restore,
        // the FragmentManager re-creates the earlier fragment by itself, so adding it again here
        // would stack a second copy on the same container.
        if (savedInstanceState == null) {
            transaction.add(R.id.relative_layout, mTopFragmentHolder, "Setting_fragment");
            transaction.commit();

        } else {
            fgm.findFragmentByTag("Setting_fragment");
        }

    }

    // This method is used to detect when the user presses the Back key and return to the menu
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here: Menu is started with the five values this activity received, and
        // finish removes Settings from the stack so that Back from Menu does not land here again.
        // Every other key keeps its default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Intent intent = new Intent(this, Menu.class);
            intent.putExtra("ACTIVECODE", activeCode);
            intent.putExtra("UID", uid);
            intent.putExtra("SERIAL", serial);
            intent.putExtra("MODEL", model);
            intent.putExtra("MSG", message);
            startActivity(intent);
            finish();

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Preference screen built from R.xml.settings_screen. Each list choice acts through a listener
     * set in onCreate, while security_list is handled through the shared preference listener that
     * onResume registers and onPause removes.
     */
    public static class SettingsFragment extends PreferenceFragment implements OnSharedPreferenceChangeListener {

        Global globalApp;

        /**
         * Looked up again in onSharedPreferenceChanged; the dialog callbacks call setValueIndex on
         * it to move the lock state. In these dialogs, index 0 always goes with enabling
         * securityInfo and index 1 with disabling it.
         */
        ListPreference securityList;

        /**
         * Database helper used by the reset history choice to drop all tables.
         */
        IptvDatabaseHelper HistoryStore;
        /**
         * Counts taps on the version entry. The first tap opens a 3 second window, and a posted
         * runnable sets the count back to 0 when that window ends.
         */
        int tapVersion = 0;

        /**
         * Change-password entry. It is enabled only while the security list value is 1, or after a
         * lock password has been confirmed in a dialog.
         */
        Preference securityInfo;


        /**
         * Code taken from Global in onCreate. The change-password and unlock dialogs accept it in
         * place of storagePassword.
         */
        String masterPassword;
        /**
         * In-memory copy of STORAGE_PASSWORD from MyPrefsNew. Each dialog that commits a new value
         * also updates it, so later checks in this fragment see the change without rereading the
         * file. Null or empty means no lock password is set.
         */
        String storagePassword;

        /**
         * Shows a non-cancellable dialog offering to open Update, but only once the tap count
         * passes 4, for example on the fifth tap inside the 3 second window. For counts up to 4 it
         * does nothing.
         */
        public void showNewVersionDialog(int tapVersion) {

            if (tapVersion > 4) {


                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Because setCancelable(false) is set, Back and outside touches cannot dismiss the
                // dialog; one of the two buttons must be chosen.
                builder.setMessage(this.getResources().getString(R.string.CheckAppVersion_java_a_new_version))
                        .setCancelable(false)
                        .setPositiveButton(this.getResources().getString(R.string.CheckAppVersion_java_update_now), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {

                                // Starts Update with no extras, unlike the location and
                                // change-code entries below, which pass ACTIVECODE, UID and RESET.
                                Intent intent = new Intent(getActivity(), Update.class);

                                startActivity(intent);

                            }
                        })
                        .setNegativeButton(this.getResources().getString(R.string.CheckAppVersion_java_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {

                                dialog.dismiss();

                            }
                        });
                final AlertDialog alert = builder.create();
                alert.show();


            }

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            // The helper is built on the application context, so it does not hold a reference to
            // the fragment's activity.
            HistoryStore = new IptvDatabaseHelper(getAppContext());

            // Every findPreference below expects its key in this XML. A missing key returns null,
            // and the next call on that preference throws.
            addPreferencesFromResource(R.xml.settings_screen);
            // The application object must be the Global subclass, or this cast throws.
            globalApp = (Global) getAppContext().getApplicationContext();
            masterPassword = globalApp.getFallbackCode();
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPrefsNew", Context.MODE_PRIVATE);
            // Null when no password has ever been saved; the security dialogs treat null and empty
            // the same way.
            storagePassword = sharedPreferences.getString("STORAGE_PASSWORD", null);
            sharedPreferences.getString("A", "");
            sharedPreferences.getString("AL", "");

            ListPreference appUpdate = (ListPreference) findPreference("force_update_list");
            appUpdate.getEntry();
            // Acts only on value "1". The files directory is removed recursively, the five HASH
            // keys in MyPrefsNew are set to empty strings with a blocking commit, and then Login
            // is started. Returning true lets the list persist the new value, so the stored choice
            // becomes "1".
            appUpdate.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newUpdate) {
                    if (newUpdate.toString().equals("1")) {
                        globalApp.deleteRecursively(new File(getAppContext().getFilesDir().getPath()));
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPrefsNew", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("HASH", "");
                        editor.putString("HASH_IP", "");
                        editor.putString("HASH_MOV", "");
                        editor.putString("HASH_SER", "");
                        editor.putString("HASH_RAD", "");
                        editor.commit();
                        Toast.makeText(getAppContext(), getResources().getString(R.string.update_done_successfully), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getAppContext(), Login.class);
                        startActivity(intent);
                    }


                    return true;
                }
            });
            ListPreference updateLocation = (ListPreference) findPreference("location_update_list");
            updateLocation.getEntry();
            // Value "1" opens Update with the account code, the uid and RESET set to 1. Any other
            // value is only stored, because the listener returns true.
            updateLocation.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newUpdate) {
                    if (newUpdate.toString().equals("1")) {

                        Intent intent = new Intent(getAppContext(), Update.class);
                        intent.putExtra("ACTIVECODE", activeCode);
                        intent.putExtra("UID", uid);
                        intent.putExtra("RESET", 1);
                        startActivity(intent);
                    }


                    return true;
                }
            });
            ListPreference resetHistory = (ListPreference) findPreference("reset_history_list");
            appUpdate.getEntry();
            // Value "1" drops every table through the helper, shows a toast and starts Login; any
            // other value is only stored.
            resetHistory.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newUpdate) {
                    if (newUpdate.toString().equals("1")) {
                        HistoryStore.dropAllTables();
                        Toast.makeText(getAppContext(), getResources().getString(R.string.history_was_deleted), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getAppContext(), Login.class);
                        startActivity(intent);
                    }


                    return true;
                }
            });
            ListPreference EPG_PlusList = (ListPreference) findPreference("epg_plus_list");
            EPG_PlusList.getEntry();

            // Writes the opposite of the chosen value to epg_list in the default preferences.
            // Choice "1" stores "0", and every other choice stores "1"; both writes use a blocking
            // commit.
            EPG_PlusList.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newChoice) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getAppContext().getApplicationContext());

                    if (newChoice.toString().equals("1")) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("epg_list", "0");
                        editor.commit();
                    } else {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("epg_list", "1");
                        editor.commit();
                    }

                    return true;
                }
            });

            ListPreference ChangeCodeList = (ListPreference) findPreference("change_code_list");
            ChangeCodeList.getEntry();

            // Value "1" clears ACTIVECODE_SHARE and UID_SHARE, because putting null through the
            // editor removes a key. It then opens Update with the current code, the uid and RESET
            // set to 0.
            ChangeCodeList.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newChoice) {
                    if (newChoice.toString().equals("1")) {
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPrefsNew", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("ACTIVECODE_SHARE", null);
                        editor.putString("UID_SHARE", null);
                        editor.commit();

                        Intent intent = new Intent(getAppContext(), Update.class);
                        intent.putExtra("ACTIVECODE", activeCode);
                        intent.putExtra("UID", uid);
                        intent.putExtra("RESET", 0);
                        startActivity(intent);
                    }

                    return true;

                }
            });

            Preference accountPreference = findPreference("acount_info_list");
            // Joins the message extra, a localized label and the code. For example, message
            // "Active" and code "123" produce "Active / <label> : 123". A missing extra shows as
            // the text null.
            accountPreference.setSummary(message + " / " + getResources().getString(R.string.Settings_java_your_code_is) + " : " + activeCode);

            Preference telegram = findPreference("telegram_list");

            // Inflates the telegram_qrcode layout into a plain dialog. LinkMovementMethod makes
            // the links in tv_link respond to clicks. Returning true marks the click as handled.
            telegram.setOnPreferenceClickListener(new OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    View view = inflater.inflate(R.layout.telegram_qrcode, null);
                    builder.setView(view);
                    TextView tvLink = (TextView) view.findViewById(R.id.tv_link);
                    tvLink.setMovementMethod(LinkMovementMethod.getInstance());

                    builder.show();

                    return true;
                }
            });

            try {
                // Reads the versionName of this app's own package. If the lookup throws, the catch
                // below only prints the trace, and the version entry is left with no summary and
                // no click listener.
                String versionName = getAppContext().getPackageManager().getPackageInfo(getAppContext().getPackageName(), 0).versionName;


                Preference version = findPreference("version_list");

                version.setSummary(versionName);


                version.setOnPreferenceClickListener(new OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference arg0) {

                        // With taps 1 to 5 inside the window, the count goes 1, 2, 3, 4, 5. Only
                        // the first tap schedules the reset. From the second tap on,
                        // showNewVersionDialog receives the count, so the dialog first appears on
                        // tap 5 and again on each further tap until the reset runs.
                        if (tapVersion == 0) {


                            // new Handler() binds to the thread that handles this click, the main
                            // thread, so the reset also runs on the main thread and needs no
                            // locking.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {

                                    tapVersion = 0;
                                }
                            }, 3000);

                            tapVersion++;


                        } else {
                            tapVersion++;
                            showNewVersionDialog(tapVersion);


                        }

                        return true;
                    }
                });
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            securityInfo = findPreference("security_info_list");

            securityInfo.setOnPreferenceClickListener(new OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    // Lollipop and later use the material alert dialog theme; older systems get
                    // the default builder.
                    final AlertDialog.Builder builder = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ? new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert) : new AlertDialog.Builder(getActivity()));
                    LinearLayout Linear = new LinearLayout(getActivity());
                    Linear.setOrientation(LinearLayout.VERTICAL);
                    final EditText alertPasswordOld = new EditText(getActivity());
                    alertPasswordOld.setHint(getResources().getString(R.string.Settings_java_old_password));
                    // Numeric password input hides the typed digits and limits the keyboard to
                    // numbers.
                    alertPasswordOld.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
                    Linear.addView(alertPasswordOld);
                    final EditText alertPasswordNew = new EditText(getActivity());
                    alertPasswordNew.setHint(getResources().getString(R.string.Settings_java_new_password));
                    alertPasswordNew.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
                    Linear.addView(alertPasswordNew);
                    builder.setTitle(getResources().getString(R.string.Settings_java_change_password))
                            .setPositiveButton(getResources().getString(R.string.Settings_java_yes), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    // With no stored password, the Yes button only disables the
                                    // old-password field. Nothing is saved, and the dialog closes
                                    // as usual after the button press.
                                    if (storagePassword == null || storagePassword.isEmpty() ) {
                                        alertPasswordOld.setEnabled(false);
                                    } else {

                                        // If the old entry matches the stored password, the new
                                        // field's text is committed to STORAGE_PASSWORD and copied
                                        // into storagePassword. An empty new entry is stored as
                                        // empty, which the security list handler then treats as no
                                        // password.
                                        if (alertPasswordOld.getText().toString().equals(storagePassword)) {
                                            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPrefsNew", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sharedPreferences.edit();

                                            editor.putString("STORAGE_PASSWORD", alertPasswordNew.getText().toString());
                                            // Commit values
                                            editor.commit();
                                            storagePassword = alertPasswordNew.getText().toString();

                                            Toast.makeText(getActivity(), getResources().getString(R.string.Settings_java_match_password), Toast.LENGTH_SHORT).show();
                                        } else {
                                            // Otherwise, the code from Global is accepted in the
                                            // same way, with a different toast. Any other input
                                            // changes nothing and shows the mismatch toast.
                                            if (alertPasswordOld.getText().toString().equals(masterPassword)) {
                                                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPrefsNew", Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = sharedPreferences.edit();

                                                editor.putString("STORAGE_PASSWORD", alertPasswordNew.getText().toString());
                                                // Commit values
                                                editor.commit();
                                                storagePassword = alertPasswordNew.getText().toString();
                                                Toast.makeText(getActivity(), getResources().getString(R.string.Settings_java_password_master), Toast.LENGTH_SHORT).show();
                                            } else {


                                                Toast.makeText(getActivity(), getResources().getString(R.string.Settings_java_not_match_password), Toast.LENGTH_SHORT).show();

                                            }
                                        }
                                    }
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.Settings_java_no), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setView(Linear)
                            .show();

                    // Returning false leaves the click to the default preference handling after
                    // the dialog is shown.
                    return false;
                }
            });

            ListPreference vodTrailer = (ListPreference) findPreference("vod_auto_trailer_list");
            vodTrailer.getEntry();

            ListPreference AutoLauncherList = (ListPreference) findPreference("auto_launcher_list");
            AutoLauncherList.getEntry();


            ListPreference curent_TimeList = (ListPreference) findPreference("curent_time_list");
            curent_TimeList.getEntry();

            ListPreference osd_TimeList = (ListPreference) findPreference("osd_time_list");
            osd_TimeList.getEntry();

            ListPreference osd_Transparence = (ListPreference) findPreference("osd_transparence_list");
            osd_Transparence.getEntry();

            ListPreference languageList = (ListPreference) findPreference("language_list");
            languageList.getEntry();
            languageList.getValue();

            languageList.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newLanguage) {

                    // Values "1" to "6" map to en, fr, de, es, it and ar. Any other value leaves
                    // the locale unchanged but is still stored, because the method returns true.
                    // equals is called on the Object itself, so only a String value can match.
                    String languageCode = "";
                    if (newLanguage.equals("1")) {
                        languageCode = "en";
                        setLanguage(languageCode);
                    } else if (newLanguage.equals("2")) {
                        languageCode = "fr";
                        setLanguage(languageCode);
                    } else if (newLanguage.equals("3")) {
                        languageCode = "de";
                        setLanguage(languageCode);
                    } else if (newLanguage.equals("4")) {
                        languageCode = "es";
                        setLanguage(languageCode);
                    } else if (newLanguage.equals("5")) {
                        languageCode = "it";
                        setLanguage(languageCode);
                    } else if (newLanguage.equals("6")) {
                        languageCode = "ar";
                        setLanguage(languageCode);
                    }

                    return true;
                }
            });

            // Sets the starting state of the password entry from the stored list value: enabled
            // for "1", disabled otherwise. getValue must not return null here, so the XML needs a
            // default or a value must already be saved.
            securityList = (ListPreference) findPreference("security_list");
            securityList.getEntry();
            String securityVal = securityList.getValue();
            securityInfo.setEnabled(false);
            if (securityVal.equals("1")) {
                securityInfo.setEnabled(true);

            } else {
                securityInfo.setEnabled(false);
            }


        }

        @Override
        public void onResume() {
            super.onResume();
            // The listener is active only while the fragment is resumed and is removed in onPause,
            // so the dialogs in onSharedPreferenceChanged do not open while the fragment is off
            // screen.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Looks the list up again and reads its value before checking the key, so getValue
            // must be non-null on every change, whatever the key.
            securityList = (ListPreference) findPreference("security_list");
            securityList.getEntry();
            String securityVal = securityList.getValue();
            if (key.equals("security_list")) {

                // Turning the lock on with no password asks for a new one twice. If a password is
                // already set, it simply enables the change entry.
                if (securityVal.equals("1")) {
                    if (storagePassword == null || storagePassword.isEmpty()) {


                        final AlertDialog.Builder builder = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ? new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert) : new AlertDialog.Builder(getActivity()));
                        LinearLayout Linear = new LinearLayout(getActivity());
                        Linear.setOrientation(LinearLayout.VERTICAL);
                        final EditText alertPasswordOld = new EditText(getActivity());
                        alertPasswordOld.setHint(getResources().getString(R.string.Settings_java_enter_new_password));
                        alertPasswordOld.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
                        Linear.addView(alertPasswordOld);
                        final EditText alertPasswordNew = new EditText(getActivity());
                        alertPasswordNew.setHint(getResources().getString(R.string.Settings_java_confirm_new_password));
                        alertPasswordNew.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
                        Linear.addView(alertPasswordNew);
                        builder.setTitle(getResources().getString(R.string.Settings_java_configuration_new_password))
                                .setPositiveButton(getResources().getString(R.string.Settings_java_yes), new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        // The two fields must match exactly, and not be empty, before the value is
                                        // stored and kept in storagePassword for later checks in
                                        // this fragment.
                                        if (alertPasswordOld.getText().toString().equals(alertPasswordNew.getText().toString()) && !alertPasswordNew.getText().toString().isEmpty()) {
                                            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPrefsNew", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sharedPreferences.edit();

                                            editor.putString("STORAGE_PASSWORD", alertPasswordNew.getText().toString());
                                            // Commit values
                                            editor.commit();
                                            // setValueIndex persists the list value. If that
                                            // changes what is stored, this listener can run again
                                            // for security_list, and by then storagePassword is
                                            // already set.
                                            storagePassword = alertPasswordNew.getText().toString();
                                            securityInfo.setEnabled(true);
                                            securityList.setValueIndex(0);
                                            Toast.makeText(getActivity(), getResources().getString(R.string.Settings_java_match_password), Toast.LENGTH_SHORT).show();


                                        } else {

                                            Toast.makeText(getActivity(), getResources().getString(R.string.Settings_java_not_match_password), Toast.LENGTH_SHORT).show();
                                            securityInfo.setEnabled(false);
                                            // On a mismatch or an empty entry, the lock is put
                                            // back off and nothing is saved.
                                            securityList.setValueIndex(1);
                                        }
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.Settings_java_no), new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        // No password was set, so the lock goes back off.
                                        securityInfo.setEnabled(false);
                                        securityList.setValueIndex(1);
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setView(Linear)
                                .show();
                    } else {

                        securityInfo.setEnabled(true);
                    }
                } else {
                    // Turning the lock off when no password is set needs no check, so nothing
                    // happens.
                    if (storagePassword == null || storagePassword.isEmpty()) {


                    } else {


                        // Turning the lock off while a password is set asks for it. Either the
                        // stored password or the code from Global turns the lock off. A wrong
                        // entry, or No, restores index 0 and keeps the change entry enabled.
                        final AlertDialog.Builder builder = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ? new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert) : new AlertDialog.Builder(getActivity()));
                        LinearLayout Linear = new LinearLayout(getActivity());
                        Linear.setOrientation(LinearLayout.VERTICAL);

                        final EditText alertPasswordOld = new EditText(getActivity());
                        // The single field has no hint, unlike the fields in the other two
                        // dialogs.
                        alertPasswordOld.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
                        Linear.addView(alertPasswordOld);
                        builder.setTitle(getResources().getString(R.string.Settings_java_confirmation_password))
                                .setPositiveButton(getResources().getString(R.string.Settings_java_yes), new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        if (alertPasswordOld.getText().toString().equals(storagePassword)) {


                                            Toast.makeText(getActivity(), getResources().getString(R.string.Settings_java_password_correct), Toast.LENGTH_SHORT).show();
                                            securityInfo.setEnabled(false);
                                            securityList.setValueIndex(1);

                                        } else {

                                            // The code from Global unlocks in the same way as the
                                            // stored password, differing only in its toast.
                                            if (alertPasswordOld.getText().toString().equals(masterPassword)) {
                                                Toast.makeText(getActivity(), getResources().getString(R.string.Settings_java_password_master), Toast.LENGTH_SHORT).show();
                                                securityInfo.setEnabled(false);
                                                securityList.setValueIndex(1);
                                            } else {

                                                Toast.makeText(getActivity(), getResources().getString(R.string.Settings_java_password_incorrect), Toast.LENGTH_SHORT).show();
                                                securityInfo.setEnabled(true);
                                                securityList.setValueIndex(0);
                                            }


                                        }
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.Settings_java_no), new DialogInterface.OnClickListener() {

                                    // Cancelling keeps the lock on by restoring index 0 and
                                    // re-enabling the change entry.
                                    public void onClick(DialogInterface dialog, int which) {
                                        securityInfo.setEnabled(true);
                                        securityList.setValueIndex(0);
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setView(Linear)
                                .show();
                    }


                }


            }


        }


    }


}
