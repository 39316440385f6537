/*
 * Application-wide helper holding Base64 tokens plus AES-CBC, SHA-256, file, download and
 * preference utilities. decryptWithTokens decrypts with a key and IV hashed from tokenG and
 * tokenH. The deriveKey/deriveIv methods run tokens A, C or E through base64DecodeUtf8,
 * decryptWithTokens and serverOr, then hash parts of the resulting address into a 32-character key
 * or 16-character IV. These strings fit aesEncrypt and aesDecrypt, whose key and IV are the UTF-8
 * bytes of the given strings. JSON helpers work on name + ".json" in the app files directory.
 */
package com.dratatix.smartx2.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.rauschig.jarchivelib.ArchiverFactory;

public class Global extends Application {


	private String tokenA = "dDR4NExQbnhacTNUY1hLeTNxc2xxU3hSOTdOUzd6clNZeWdUcm4renRXTT0K";
	private String tokenB = "bFRyZ0xURUQ4TDJTWllpcWJaOXYzQ1BNL3FRNWZSSHhERVBEYVhLV0lYWlB1bDJ3cXpqS3BwN2JzMVZMMTlmNwo=";
	private String tokenC = "anBqMXVoOFFvRDVtS2pxNk8xR2h0enQvbk5ZYWJtT0t3cDFhR3lxVVdWTT0K";
	private String tokenD = "MHBJZDNjR3k1WFVJMk4zaFhOeHNNaFF0U2lKZTRndEZaYm9PRFlSRDhDdy9CVkJKT3R5azlNVGJEUGhPSmlXTAo=";
	private String tokenE = "OUZ1QzQ2ek9uTG1GMEpFTHJRTWpJU2tQM1EwRVFkUTYzdjFrUEhYQTdIdz0K";
	private String tokenF = "dDN5d2VpdEZHM00yVGtUWnlYbXA1UnpvS2IvckcxS2d6ZXJOOHUzM0JacEVMbzlkNEl6RWhKemN6TWNvMUhmNwo=";
	private String tokenG = "bUFTb0F3Mkx6SUhkS1c1aUJva1A=";
	private String tokenH = "OVpqbE5TSmY4bnVBU1J2UXo4dGk=";
	private String tokenI = "B2684D9A";


	public String fallbackCode = "9876";

	/**
	 * Upper-case and zero-padded to 8 digits, e.g. a checksum of 0x1A gives "0000001A".
	 */
	public static String crc32Hex(byte[] bytes) {
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(bytes);
		return String.format(java.util.Locale.US, "%08X", crc.getValue());
	}

	/**
	 * keyString must be 16, 24 or 32 UTF-8 bytes and ivString exactly 16; any failure (bad Base64,
	 * padding, key length) is printed and null returned.
	 */
	public static String
	aesDecrypt(String ciphertextB64, String keyString, String ivString) {
		try {
			IvParameterSpec iv = new IvParameterSpec(ivString.getBytes(StandardCharsets.UTF_8));
			SecretKeySpec key = new SecretKeySpec(keyString.getBytes(StandardCharsets.UTF_8), "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
			cipher.init(Cipher.DECRYPT_MODE, key, iv);
			byte[] plainBytes = cipher.doFinal(Base64.decode(ciphertextB64, Base64.DEFAULT));
			return new String(plainBytes);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String aesEncrypt(String plaintext, String keyString, String ivString) {
		try {
			IvParameterSpec iv = new IvParameterSpec(ivString.getBytes(StandardCharsets.UTF_8));
			SecretKeySpec key = new SecretKeySpec(keyString.getBytes(StandardCharsets.UTF_8), "AES");

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);

			byte[] encrypted = cipher.doFinal(plaintext.getBytes());
			// Base64.DEFAULT inserts line breaks in long output, unlike the NO_WRAP helpers below.
			return Base64.encodeToString(encrypted, Base64.DEFAULT);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// The `server` setting (default SharedPreferences), when set, takes the place of a built-in server address.
	public String serverOr(String address) {
		// A stored "server" entry replaces the whole address, so the derive methods hash the
		// stored value rather than the decrypted one.
		return PreferenceManager.getDefaultSharedPreferences(this).getString("server", address);
	}

	public String getTokenB() {
		return tokenB;
	}

	public String hashLower32(String code) throws UnsupportedEncodingException {
		// 32 hex characters are the first 16 digest bytes; as UTF-8 they form a 32-byte AES key.
		return toHexString(sha256Bytes(code)).substring(0, 32).toLowerCase();
	}

	public String hashLower16(String token) throws UnsupportedEncodingException {
		// 16 hex characters give the 16 bytes an AES-CBC IV needs.
		return toHexString(sha256Bytes(token)).substring(0, 16).toLowerCase();
	}

	/**
	 * A missing file yields 0, since File.length returns 0 for it.
	 */
	public int fileLength(String fileName) {
		return Integer.parseInt (
				String.valueOf( new File(getApplicationContext().getFilesDir().getPath()+ "/"+fileName+".json").length())
		);
	}

	public String deriveIvFromTokenA() throws UnsupportedEncodingException {
		return toHexString(sha256Bytes(serverOr(decryptWithTokens(base64DecodeUtf8(tokenA))).substring(serverOr(decryptWithTokens(base64DecodeUtf8(tokenA))).lastIndexOf(":")+1))).substring(0, 16).toLowerCase();
	}

	public String deriveIvFromTokenC() throws UnsupportedEncodingException {
		return toHexString(sha256Bytes(serverOr(decryptWithTokens(base64DecodeUtf8(tokenC))).substring(serverOr(decryptWithTokens(base64DecodeUtf8(tokenC))).lastIndexOf(":")+1))).substring(0, 16).toLowerCase();

	}

	public String deriveIvFromTokenE() throws UnsupportedEncodingException {

		return toHexString(sha256Bytes(serverOr(decryptWithTokens(base64DecodeUtf8(tokenE))).substring(serverOr(decryptWithTokens(base64DecodeUtf8(tokenE))).lastIndexOf(":")+1))).substring(0, 16).toLowerCase();
	}

	public String deriveKeyFromTokenA() throws UnsupportedEncodingException {
		int a;
		int b;


		if (serverOr(decryptWithTokens(base64DecodeUtf8(tokenA))).contains ("https")) {
			a=4;
			b=8;
		}
		else {
			a=5;
			b=7;

		}

		return toHexString(sha256Bytes(serverOr(decryptWithTokens(base64DecodeUtf8(tokenA))).substring(0,serverOr(decryptWithTokens(base64DecodeUtf8(tokenA))).length()-a)
				.substring(b))).substring(0, 32).toLowerCase();
	}

	public String deriveKeyFromTokenC() throws UnsupportedEncodingException {
		int a;
		int b;


		if (serverOr(decryptWithTokens(base64DecodeUtf8(tokenC))).contains ("https")) {
			a=4;
			b=8;
		}
		else {
			a=5;
			b=7;

		}

		return toHexString(sha256Bytes(serverOr(decryptWithTokens(base64DecodeUtf8(tokenC))).substring(0,serverOr(decryptWithTokens(base64DecodeUtf8(tokenC))).length()-a)
				.substring(b))).substring(0, 32).toLowerCase();
	}

	public String deriveKeyFromTokenE() throws UnsupportedEncodingException {
		int a;
		int b;


		if (serverOr(decryptWithTokens(base64DecodeUtf8(tokenE))).contains ("https")) {
			a=4;
			b=8;
		}
		else {
			a=5;
			b=7;

		}

		return toHexString(sha256Bytes(serverOr(decryptWithTokens(base64DecodeUtf8(tokenE))).substring(0,serverOr(decryptWithTokens(base64DecodeUtf8(tokenE))).length()-a)
				.substring(b))).substring(0, 32).toLowerCase();

	}

	/**
	 * Same IV string that decryptWithTokens builds inline; deriveKeyFromTokenG matches its key.
	 */
	public String deriveIvFromTokenH() {
		return toHexString(sha256Bytes(getTokenH())).substring(0, 16).toLowerCase();
	}

	public String deriveKeyFromTokenG() {
		return toHexString(sha256Bytes(getTokenG())).substring(0, 32).toLowerCase();
	}

	public String readJsonFile(String fileName) {
		try {
			File path = new File(getApplicationContext().getFilesDir().getPath()+ "/"+fileName+".json");

			InputStream is = new FileInputStream(path);
			// For a file stream available() gives the remaining bytes, which sets the buffer size;
			// a failed open prints the trace and returns null.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			return new String(buffer, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Connect timeout is 5 s. ret takes the last read result, so a full download returns -1 (end
	 * of stream), and any caught exception, including an HTTP error status, returns 0.
	 */
	public int downloadToFile(String uri, File out) {
		int ret = 0;
		HttpURLConnection urlConnection;

		try {
			URL url = new URL(uri);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setConnectTimeout(5000);
			urlConnection.connect();
			InputStream is = urlConnection.getInputStream();
			DataInputStream stream = new DataInputStream(is);
			int read;
			byte[] buffer = new byte[1024];
			FileOutputStream fileOutputStream = new FileOutputStream(out);
			while ((read = stream.read(buffer)) > 0) {
				fileOutputStream.write(buffer, 0, read);
			}

			ret = read;
		} catch (SocketTimeoutException ste) {

			Log.v("UrlConnection", "TimeOut : " + ste.getLocalizedMessage());
		} catch (MalformedURLException me) {
			Log.v("UrlConnection", "MalformedURLException : " + me.getLocalizedMessage());
		} catch (IOException ex) {
			Log.v("UrlConnection", "IOException : " + ex.getLocalizedMessage());
		} catch (SecurityException se) {
			Log.v("UrlConnection", "SecurityException : " + se.getLocalizedMessage());
		}
		return ret;
	}

	/**
	 * Lines are joined with their line breaks dropped; an exception ends reading and returns what
	 * was collected.
	 */
	public String readStream(InputStream inputStream) {
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		String line;
		String result = "";
		try {
			while ((line = bufferedReader.readLine()) != null)
				result += line;

			inputStream.close();
		} catch (Exception e) {
		}
		return result;
	}

	public String toHexString(byte[] data) {
		// Width is two digits per byte so leading zero bytes survive, e.g. 32 digest bytes give 64
		// upper-case characters.
		return String.format("%0" + (data.length * 2) + "X", new BigInteger(1, data));
	}

	public boolean hasSharedPrefsFile() {
		// The files directory's parent is the app data directory, so this checks
		// shared_prefs/MyPrefs.xml there.
		return new File(getBaseContext().getFilesDir().getParent() + "/shared_prefs/MyPrefs.xml").exists();
	}

	public boolean jsonFileExists(String fileName) {
		return (new File(getApplicationContext().getFilesDir().getPath()+ "/"+fileName+".json").exists());
	}

	public void untarGz(File in, File out) throws IOException {
		ArchiverFactory.createArchiver("tar", "gz").extract(in, out);
	}

	public String base64DecodeUtf8(String token) throws UnsupportedEncodingException {
		byte[] keyBytes = Base64.decode(token, Base64.DEFAULT);
		return new String(keyBytes, "UTF-8");
	}

	public String decryptWithTokens(String base64Segment) {

		try {
			// Key and IV match deriveKeyFromTokenG and deriveIvFromTokenH; on any failure null is
			// returned and passed on to serverOr by the derive methods.
			IvParameterSpec ivSpec = new IvParameterSpec(toHexString(sha256Bytes(tokenH)).substring(0, 16).toLowerCase().getBytes(StandardCharsets.UTF_8));
			SecretKeySpec secretKey = new SecretKeySpec(toHexString(sha256Bytes(tokenG)).substring(0, 32).toLowerCase().getBytes(StandardCharsets.UTF_8), "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
			cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
			byte[] plainBytes = cipher.doFinal(Base64.decode(base64Segment, Base64.DEFAULT));
			return (new String(plainBytes));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void deleteRecursively(File f) {
		// Children go first because File.delete fails on a non-empty directory.
		if (f.isDirectory()) {
			for (File file : f.listFiles())
				deleteRecursively(file);
		}
		f.delete();
	}

	public boolean clearSharedPreferences(Context ctx, String name) {
		// From API 24 the platform call removes the file; earlier, contents are cleared and
		// committed before the XML is deleted, and only that delete's outcome is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return ctx.deleteSharedPreferences(name);
		} else {
			//Access Shared Preferences
			SharedPreferences preferences = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
			preferences.edit().clear().commit();

			//Delete Shared Preferences from Shared Prefs folder;
			File sharedPreferencesDir = new File(ctx.getApplicationInfo().dataDir, "shared_prefs");
			File sharedPreferencesFile = new File(sharedPreferencesDir, name + ".xml");
			return sharedPreferencesFile.delete();
		}
	}

	public String base64DecodeNoWrap(String s) throws UnsupportedEncodingException {
		return new String(Base64.decode(s, Base64.NO_WRAP), StandardCharsets.UTF_8);
	}

	public String base64EncodeUtf8(String s) throws UnsupportedEncodingException {
		return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public String getFallbackCode() {
		return fallbackCode;


	}

	public byte[] sha256Bytes(String seed) {
		MessageDigest digest = null;
		try {
			// SHA-256 must exist on every Java platform, so this catch is not expected to run.
			digest = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		digest.reset();
		// getBytes uses the platform default charset.
		return digest.digest(seed.getBytes());
	}

	public String lastPathSegment(String uri) {
		// With no '/', lastIndexOf gives -1 and the whole string is returned.
		return uri.substring(uri.lastIndexOf('/') + 1);
	}

	public int randomInRange(int min, int max) {
		Random rand = new Random();
		// Inclusive on both ends: min 1, max 3 gives nextInt(3) in 0..2, plus 1, so 1..3.
		return rand.nextInt((max - min) + 1) + min;
	}

	public String getTokenG() {
		return tokenG;
	}

	public String getTokenH() {
		return tokenH;
	}

	public String getTokenI() {
		return tokenI;
	}

	public String getTokenA() {
		return tokenA;
	}

	public String getTokenC() {
		return tokenC;
	}

	public String getTokenD() {
		return tokenD;
	}

	public String getTokenE() {
		return tokenE;
	}

	public String getTokenF() {
		return tokenF;
	}
}
