package com.dratatix.smartx2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dratatix.smartx2.R;
import com.dratatix.smartx2.util.Global;

import org.apache.http.impl.client.DefaultHttpClient;

import org.apache.http.StatusLine;
import org.apache.http.HttpResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.client.methods.HttpGet;

import models.VersionInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Update extends Activity{
	
	TextView versionText ;
	ArrayList<VersionInfo> versionInfos;
	int installedVersionCode;
	ProgressDialog progressDialog;
	NetworkInfo activeNetwork;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	/**
	 * Shared by both download tasks and both install methods, so the names always agree.
	 */
	public String apkFileName="SmartX2.apk";
	/**
	 * Chooses which server's URL and key pair are in use. fetchContent reads it on the background
	 * thread, so it has to be set before the next VersionCheckTask is started.
	 */
	int attemptIndex = 0;

    String primaryHost;
    String secondaryHost;
    String tertiaryHost;
    String primaryPath;
    String secondaryPath;
    String tertiaryPath;
    Global app ;

	@Override
	protected void onCreate(Bundle  savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
	            | View.SYSTEM_UI_FLAG_FULLSCREEN
	            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		setContentView(R.layout.update);
		preferences = getSharedPreferences("MyPrefsNew", 0);
		
		// Network state is read once here. Reconnecting later has no effect until the activity is
		// recreated.
		activeNetwork = ((ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		
		versionText = (TextView) findViewById(R.id.text_version);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.CheckAppVersion_java_downloading));
		progressDialog.setIndeterminate(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(true);

		// Keeps the screen on for the whole check and download.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        app = (Global) getApplication();
        try {
            // Hosts go through serverOr and paths do not. If the exception below is thrown, the
            // remaining fields stay null and the URLs become "null/null".
            primaryHost    = app.serverOr(app.decryptWithTokens(app.base64DecodeUtf8(app.getTokenA())));
            secondaryHost  = app.serverOr(app.decryptWithTokens(app.base64DecodeUtf8(app.getTokenC())));
            tertiaryHost   = app.serverOr(app.decryptWithTokens(app.base64DecodeUtf8(app.getTokenE())));
            primaryPath    = app.decryptWithTokens(app.base64DecodeUtf8(app.getTokenB()));
            secondaryPath  = app.decryptWithTokens(app.base64DecodeUtf8(app.getTokenD()));
            tertiaryPath   = app.decryptWithTokens(app.base64DecodeUtf8(app.getTokenF()));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String installedVersionName = pinfo.versionName;
			// If the lookup fails, installedVersionCode stays 0, so any positive server version
			// counts as newer.
			installedVersionCode = pinfo.versionCode;
			
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}


		versionInfos    = new ArrayList<>();
	
		new NetworkCheckTask().execute();
	}

	/**
	 * Only checks whether a network exists, then starts the date check.
	 */
	public class NetworkCheckTask extends AsyncTask<String , String, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// "0" means no active network, "1" connected and "2" a network that is not connected.
			// Only "0" stops the flow, so "2" still goes on to the date check.
			if (activeNetwork == null)
	            return "0";
	        else if (activeNetwork.isConnected())
	        	return "1";
	            else 
	            	return "2";
	        			
		}


		@Override
		protected void onPostExecute(String result) {
			if(!result.equals("0"))
				new DateCheckTask().execute();
			else{
		        startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0);
				versionText.setText(getResources().getString(R.string.reopen));
				Toast.makeText(getBaseContext(), R.string.Enter_java_not_connected,Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
		
	}
	
	
	/**
	 * Compares the server day, taken from an HTTP Date header, with the device day before any
	 * version request is made.
	 */
	public class DateCheckTask extends AsyncTask<String , String, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String res= "0";
			String publishDate;
			try {
				DefaultHttpClient client = new DefaultHttpClient();
				HttpGet request = new HttpGet(app.serverOr("https://google.com/"));

				HttpResponse response = client.execute(request);
		        StatusLine statusLine = response.getStatusLine();
		      
		        if (statusLine.getStatusCode() == 200){
		        	// Locale.ENGLISH is needed because the HTTP Date header always uses English
		        	// day and month names, such as "Tue, 4 Jan 2022 10:00:00 GMT".
		        	SimpleDateFormat df = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z",Locale.ENGLISH);
		            publishDate = response.getFirstHeader("Date").getValue();
		            // server date in whole days since the epoch
		            res = String.valueOf(df.parse(publishDate).getTime() / (24 * 60 * 60 * 1000));
		        } else{
		        	// Close the body so the connection is released before the failure is thrown.
		        	response.getEntity().getContent().close();
		        	throw new IOException(statusLine.getReasonPhrase());
		        }
			} catch (IOException e) {
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return res;
		}


		@Override
		protected void onPostExecute(String result) {
			if(!result.equals(null)){										
				// Local time reduced to whole days since the epoch, the same unit as the server
				// value. For example, 1,641,600,000,000 ms / 86,400,000 = 19,000. Both sides come
				// from epoch milliseconds, so time zones do not matter, but the days differ after
				// a skew that crosses midnight UTC.
				int okDate = (int) (new Date().getTime() / (24 * 60 * 60 * 1000));
				// If the server request failed, result is still "0". That never equals today, so
				// the user is sent to the date settings.
				if(okDate != Integer.valueOf(result)){
					Toast.makeText(getBaseContext(),R.string.date_change,Toast.LENGTH_LONG).show();
					startActivityForResult(new Intent("android.settings.DATE_SETTINGS"), 0);
					versionText.setText(getResources().getString(R.string.reopen));
				}else
	                new VersionCheckTask().execute(primaryHost + "/" + primaryPath);
			}
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Fetches and handles the version document. A null result retries the next server, up to three
	 * in total, and then goes to Login.
	 */
	public class VersionCheckTask extends AsyncTask<String , String, String>{

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			return fetchContent(params[0]);
		}


		@Override
		protected void onPostExecute(String result) {
			
			if(result!=null){
				// parseVersions appends only on a full parse, and a successful parse ends the
				// retries, so element 0 comes from the server that answered. An empty version
				// skips the update prompt but still stores the keys.
				if(!versionInfos.get(0).getVersion().equals("")){
					// The version must be a decimal integer. It is compared with the installed
					// versionCode, and a non-numeric value throws here on the UI thread.
					if(Integer.parseInt(versionInfos.get(0).getVersion()) > installedVersionCode){
						AlertDialog.Builder builder = new AlertDialog.Builder(Update.this);
                        builder.setMessage(getResources().getString(R.string.CheckAppVersion_java_a_new_version))
							       .setCancelable(false)
							       .setPositiveButton(getResources().getString(R.string.CheckAppVersion_java_update_now), new DialogInterface.OnClickListener() {
							           public void onClick(final DialogInterface dialog, final int id) {
							        	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							        	    	AppCacheDownloadTask appCacheDownloadTask= new AppCacheDownloadTask(Update.this);
							        	    	appCacheDownloadTask.execute(versionInfos.get(0).getUrl());
											} else {
												ExternalCacheDownloadTask externalCacheDownloadTask = new ExternalCacheDownloadTask(Update.this);
												externalCacheDownloadTask.execute(versionInfos.get(0).getUrl());
											}
							        		
							           }
							       });
						// Declining the update still stores the keys and continues to Login.
						builder.setNegativeButton(getResources().getString(R.string.CheckAppVersion_java_cancel), new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								
								try {
									editor = preferences.edit();
									// AUTH, K1 and K2 are stored AES-encrypted with the token G
									// key and IV, then Base64-encoded. The same three entries are
									// written on all three paths to Login, so any reader must use
									// the same key and IV.
									editor.putString("AUTH", app.base64EncodeUtf8(Global.aesEncrypt(versionInfos.get(0).getAuth(),
												app.deriveKeyFromTokenG(), app.deriveIvFromTokenH())));
									editor.putString("K1", app.base64EncodeUtf8(Global.aesEncrypt(versionInfos.get(0).getK1(),
												app.deriveKeyFromTokenG(), app.deriveIvFromTokenH())));
									editor.putString("K2", app.base64EncodeUtf8(Global.aesEncrypt(versionInfos.get(0).getK2(),
												app.deriveKeyFromTokenG(), app.deriveIvFromTokenH())));
									editor.commit();
									Intent intent = new Intent(Update.this, Login.class);
									startActivity(intent);
									finish();
								} catch (UnsupportedEncodingException e1) {
									Toast.makeText(getBaseContext(),"Eroor ..", Toast.LENGTH_SHORT).show();
									e1.printStackTrace();
								}				
							
							}
						});
							AlertDialog alertDialog = builder.create();	
							alertDialog.show();
			
		            }else{
		            	try {
							editor = preferences.edit();
							editor.putString("AUTH", app.base64EncodeUtf8(Global.aesEncrypt(versionInfos.get(0).getAuth(),
									app.deriveKeyFromTokenG(), app.deriveIvFromTokenH())));
							editor.putString("K1", app.base64EncodeUtf8(Global.aesEncrypt(versionInfos.get(0).getK1(),
									app.deriveKeyFromTokenG(), app.deriveIvFromTokenH())));
							editor.putString("K2", app.base64EncodeUtf8(Global.aesEncrypt(versionInfos.get(0).getK2(),
									app.deriveKeyFromTokenG(), app.deriveIvFromTokenH())));
							editor.commit();
												
		            	} catch (UnsupportedEncodingException e1) {
		            		Toast.makeText(getBaseContext(),"Eroor ..", Toast.LENGTH_SHORT).show();
		            		e1.printStackTrace();
		            	}
						Intent intent = new Intent(Update.this, Login.class);
						startActivity(intent);
						finish();	
		            }

				}else{
					Toast.makeText(getBaseContext(),"empty V", Toast.LENGTH_SHORT).show();
					try {
						editor = preferences.edit();
						editor.putString("AUTH", app.base64EncodeUtf8(Global.aesEncrypt(versionInfos.get(0).getAuth(),
								app.deriveKeyFromTokenG(), app.deriveIvFromTokenH())));
						editor.putString("K1", app.base64EncodeUtf8(Global.aesEncrypt(versionInfos.get(0).getK1(),
								app.deriveKeyFromTokenG(), app.deriveIvFromTokenH())));
						editor.putString("K2", app.base64EncodeUtf8(Global.aesEncrypt(versionInfos.get(0).getK2(),
								app.deriveKeyFromTokenG(), app.deriveIvFromTokenH())));
						editor.commit();
											
					} catch (UnsupportedEncodingException e1) {
						Toast.makeText(getBaseContext(),"Eroor ..", Toast.LENGTH_SHORT).show();
						e1.printStackTrace();
					}
					Intent intent = new Intent(Update.this, Login.class);
					startActivity(intent);
					finish();
					
				}
			}else{
				// fall back to the next server, then give up and go to login
				if (attemptIndex == 0) {
					Toast.makeText(getBaseContext(),"*", Toast.LENGTH_SHORT).show();
					// Advance the index before starting the task, because fetchContent picks the
					// decryption key from attemptIndex.
					attemptIndex = 1;
					new VersionCheckTask().execute(secondaryHost + "/" + secondaryPath);
				} else if (attemptIndex == 1) {
					Toast.makeText(getBaseContext(),"**", Toast.LENGTH_SHORT).show();
					attemptIndex = 2;
					new VersionCheckTask().execute(tertiaryHost + "/" + tertiaryPath);
				} else {
					Toast.makeText(getBaseContext(),"***", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(Update.this, Login.class);
					startActivity(intent);
					finish();
				}	           	
			}
		}
	}
	
	
	/**
	 * Fetches the version document from Url and decrypts it with the key pair for attemptIndex. It
	 * returns the decrypted text after a successful parse, or null on any network, decrypt or JSON
	 * failure.
	 */
	private String fetchContent(String Url)  {
		URL url;
		HttpURLConnection connection = null;
		InputStream inputStream = null;
		BufferedReader reader = null;
				
		try {
			url = new URL(Url);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("User-Agent", app.getTokenI());
	        connection.setRequestMethod("GET");
	        // Only the connect timeout is set, to 5000 ms. Reads have no timeout of their own.
	        connection.setConnectTimeout(5000);
	        connection.connect();
	        inputStream = connection.getInputStream();
	
			if (inputStream == null) {
	            Log.v("UrlConnection", "inputStream is empty");
	            return null;
			}
				
			// Reading is done by app.readStream. The reader exists so that closing it in finally
			// also closes inputStream.
			reader = new BufferedReader(new InputStreamReader(inputStream));
			String inputLine = app.readStream(inputStream);
			try {
					// each server uses its own key pair
					switch (attemptIndex) {
						case 0:
							return parseVersions(
									Global.aesDecrypt(
											app.base64DecodeNoWrap(inputLine),
											app.deriveKeyFromTokenA(),
											app.deriveIvFromTokenA()
									)
							);
						case 1:
							return parseVersions(
									Global.aesDecrypt(
											app.base64DecodeNoWrap(inputLine),
											app.deriveKeyFromTokenC(),
											app.deriveIvFromTokenC()
									)
							);
						default:
							return parseVersions(
									Global.aesDecrypt(
											app.base64DecodeNoWrap(inputLine),
											app.deriveKeyFromTokenE(),
											app.deriveIvFromTokenE()
									)
							);
					}
	            } catch (Exception e) {
	                Log.v("UrlConnection", "ReadJson : " + e.getLocalizedMessage());
	                e.printStackTrace();
	            }
		} catch (SocketTimeoutException s) {
	        Log.v("UrlConnection", "TimeOut");
		} catch(IOException e) { 
			Log.e("UrlConnection", "Error ", e);
		} finally { 
			if (connection != null) 
				connection.disconnect(); 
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
		 * Parses only the first element of a JSON array. All seven keys are required: a missing
		 * one throws JSONException, which returns null and triggers the next server. On success
		 * the decrypted text is returned only as a non-null signal.
		 */
		private String parseVersions(String result){
			if(result!=null){			
				try {	                	
				    JSONObject jsonObject = new JSONArray(result).getJSONObject(0);
				   
				    VersionInfo versionInfo = new VersionInfo();
					versionInfo.setVersion(jsonObject.getString("version"));
					versionInfo.setName(jsonObject.getString("name"));
					versionInfo.setDate(jsonObject.getString("date"));
					versionInfo.setUrl(jsonObject.getString("url"));
					versionInfo.setAuth(jsonObject.getString("auth"));
					versionInfo.setK1(jsonObject.getString("k1"));
					versionInfo.setK2(jsonObject.getString("k2"));
					
					versionInfos.add(versionInfo);

	            }catch (JSONException e) { 
	            	return null;
	            }
			}
				
			
			else{
				Log.v("decryption","null");
				return null;
			}
				
			return result;
		}
		
		    /**
		     * Downloads the APK into the external cache for devices below API 24. A null result
		     * means success, and any other string is an error message.
		     */
		    public class ExternalCacheDownloadTask extends AsyncTask<String, Integer, String> {

		        private Context context;
		        private PowerManager.WakeLock wakeLock;

		        public ExternalCacheDownloadTask(Context context) {
		            this.context = context;
		        }

		        @Override
		        protected String doInBackground(String... sUrl) {
		            InputStream input = null;
		            FileOutputStream output = null;
		            HttpURLConnection connection = null;
		            try {
		                URL url = new URL(sUrl[0]);
		                connection = (HttpURLConnection) url.openConnection();
		                connection.connect();

		                // expect HTTP 200 OK, so we don't mistakenly save error report
		                // instead of the file
		                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
		                    return "Server returned HTTP " + connection.getResponseCode()
		                            + " " + connection.getResponseMessage();
		                // this will be useful to display download percentage
		                // might be -1: server did not report the length
		                int fileLength = connection.getContentLength();
		                // getExternalCacheDir returns null when shared storage is unavailable. The
		                // resulting exception becomes the error string returned below.
		                String externalCachePath = Update.this.getExternalCacheDir().getAbsolutePath();
		                
		                File file =new File(externalCachePath);
		                file.mkdirs();
		                
		                File outputFile = new File (file , apkFileName);
		                        
		                // download the file
		                input = connection.getInputStream();
		                output = new FileOutputStream(outputFile);
		                
		                byte data[] = new byte[4096];
		                long total = 0;
		                int count;
		                while ((count = input.read(data)) != -1) {
		                    // stop if the task was cancelled
		                    if (isCancelled()) {
		                        input.close();
		                        // On cancellation the partly written file stays on disk under
		                        // apkFileName.
		                        return null;
		                    }
		                    total += count;
		                    // publishing the progress....
		                    if (fileLength > 0) // only if total length is known
		                        publishProgress((int) (total * 100 / fileLength));
		                    output.write(data, 0, count);
		                }
		            } catch (Exception e) {
		                return e.toString();
		            } finally {
		                try {
		                    if (output != null)
		                        output.close();
		                    if (input != null)
		                        input.close();
		                } catch (IOException ignored) {
		                }

		                if (connection != null)
		                    connection.disconnect();
		            }
		            return null;
		        }

		        @Override
		        protected void onPreExecute() {
		            super.onPreExecute();
		            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
		                    getClass().getName());
		            wakeLock.acquire();
		            progressDialog.show();
		        }

		        @Override
		        protected void onProgressUpdate(Integer... progress) {
		            super.onProgressUpdate(progress);
		            // if we get here, length is known, now set indeterminate to false
		            progressDialog.setIndeterminate(false);
		            progressDialog.setMax(100);
		            progressDialog.setProgress(progress[0]);
		        }

		        @Override
		        protected void onPostExecute(String result) {
		            // Releases the wake lock taken in onPreExecute.
		            wakeLock.release();
		            progressDialog.dismiss();
		            if (result != null)
		                Toast.makeText(context,getResources().getString(R.string.CheckAppVersion_java_download_error), Toast.LENGTH_SHORT).show();
		            else
		            	installApkFromPath(Update.this.getExternalCacheDir().getAbsolutePath());
		        }
		    }
		    
		    /**
		     * Downloads the APK into the app-private cache for API 24 and later. Its output path
		     * must match the one rebuilt in installApk.
		     */
		    public class AppCacheDownloadTask extends AsyncTask<String, Integer, String> {

			    private Context context;
			    private PowerManager.WakeLock wakeLock;

			    public AppCacheDownloadTask(Context context) {
			        this.context = context;
			    }

			    @Override
			    protected String doInBackground(String... sUrl) {
			        InputStream input = null;
			        FileOutputStream output = null;
			        HttpURLConnection connection = null;
			        try {
			            URL url = new URL(sUrl[0]);
			            connection = (HttpURLConnection) url.openConnection();
			            connection.connect();

			            // expect HTTP 200 OK, so we don't mistakenly save error report
			            // instead of the file
			            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			                return "Server returned HTTP " + connection.getResponseCode()
			                        + " " + connection.getResponseMessage();
			            // this will be useful to display download percentage
			            // might be -1: server did not report the length
			            int fileLength = connection.getContentLength();
			            
			            File outputFile = null;
			            try {
			            	// Creating the File object does not touch the disk. Errors appear when
			            	// the stream is opened below.
			            	outputFile = new File(context.getCacheDir(), apkFileName);
						} catch (Exception e) {
						}
			            
			            
			            // download the file
			            input = connection.getInputStream();
			            output = new FileOutputStream(outputFile);

			            byte data[] = new byte[4096];
			            long total = 0;
			            int count;
			            while ((count = input.read(data)) != -1) {
			                // stop if the task was cancelled
			                if (isCancelled()) {
			                    input.close();
			                    return null;
			                }
			                total += count;
			                // publishing the progress....
			                if (fileLength > 0) // only if total length is known
			                    publishProgress((int) (total * 100 / fileLength));
			                output.write(data, 0, count);
			            }
			        } catch (Exception e) {
			            return e.toString();
			        } finally {
			            try {
			                if (output != null)
			                    output.close();
			                if (input != null)
			                    input.close();
			            } catch (IOException ignored) {
			            }

			            if (connection != null)
			                connection.disconnect();
			        }
			        return null;
			    }

			    @Override
			    protected void onPreExecute() {
			        super.onPreExecute();
			        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
			                getClass().getName());
			        wakeLock.acquire();
			        progressDialog.show();
			    }

			    @Override
			    protected void onProgressUpdate(Integer... progress) {
			        super.onProgressUpdate(progress);
			        // if we get here, length is known, now set indeterminate to false
			        progressDialog.setIndeterminate(false);
			        progressDialog.setMax(100);
			        progressDialog.setProgress(progress[0]);
			    }

			    @Override
			    protected void onPostExecute(String result) {
			        wakeLock.release();
			        progressDialog.dismiss();
			        if (result != null)
			            Toast.makeText(context,getResources().getString(R.string.CheckAppVersion_java_download_error), Toast.LENGTH_SHORT).show();
			        else
			        	try {
							installApk(context.getCacheDir());
						} catch (Exception e) {
							Toast.makeText(context, "Install failed", Toast.LENGTH_SHORT).show();
						}
			    }
			}

			void installApkFromPath(String storagePath){
		    
            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            	    // allow handing a file:// URI to the package installer
            	    try {
            	        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
            	        m.invoke(null);
            	    } catch(Exception e) {
            	    	e.printStackTrace();
            	    }
            	}
    		    
    		    Intent intent = new Intent(Intent.ACTION_VIEW);
    		    intent.setDataAndType(Uri.fromFile(new File(storagePath, apkFileName)), "application/vnd.android.package-archive");
    		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		    startActivity(intent);
		    
		}
							
		/**
		 * Starts the package installer through FileProvider, which grants the installer read
		 * access instead of exposing a file path.
		 */
		void installApk (File downloadFolder){
		 
             Intent intent = new Intent(Intent.ACTION_VIEW);
             // This must be the same file that AppCacheDownloadTask writes: the cache dir plus
             // apkFileName.
             File toInstall = new File(getBaseContext().getCacheDir(), apkFileName);
             // The authority must match a FileProvider declared for this app, and the cache dir
             // must be among the paths it exposes. Otherwise getUriForFile throws, and the caller
             // shows "Install failed".
             Uri apkUri = FileProvider.getUriForFile(getBaseContext(), "com.dratatix.smartx2.provider", toInstall);
             intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
             intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
             startActivity(intent);
		}
				
}
