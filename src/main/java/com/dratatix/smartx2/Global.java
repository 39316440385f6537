/*
 * Application-wide helpers: Base64-encoded server URLs and key parts, the AES keys and IVs derived
 * from them by SHA-256, AES/CBC encryption and decryption, and small file, stream and archive
 * utilities. Enter takes its request key from hashSecondaryPath32 and its IV from
 * hashSecondaryHost16, and encrypts stored values with hashKeyPart1_32 and hashKeyPart2_16. Each
 * hash helper lowercases a prefix of the uppercase SHA-256 hex, so the 32- and 16-character
 * results serve as 32-byte AES keys and 16-byte IVs.
 */
package com.dratatix.smartx2;

import android.app.Application;
import android.util.Base64;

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
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Random;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.rauschig.jarchivelib.ArchiverFactory;

public class Global extends com.dratatix.smartx2.util.Global {

    /**
     * Stored Base64-encoded and decoded on demand by base64Decode; changing any of these changes
     * the keys and IVs derived below, so data encrypted with the old values no longer decrypts.
     */
    public String primaryUrlEncoded = "aHR0cHM6Ly9wcC5zbXJ1Mi5jb206NDQz";
    public String secondaryUrlEncoded = "aHR0cHM6Ly9zbWYuc21yYTIyLmNvbTo0NDM=";
    public String keyPart1 = "bUFTb0F3Mkx6SUhkS1c1aUJva1A=";
    public String keyPart2 = "OVpqbE5TSmY4bnVBU1J2UXo4dGk=";
    public String pinCode = "9876";

    public String getSecondaryUrlEncoded() {
        return secondaryUrlEncoded;
    }
    public String getKeyPart1() {
        return keyPart1;
    }
    public String getKeyPart2() {
        return keyPart2;
    }
    public String getPrimaryUrlEncoded() { return primaryUrlEncoded; }

    public String hashPrimaryHost16() throws UnsupportedEncodingException {
        String url = URLDecoder.decode(base64Decode(primaryUrlEncoded), "UTF-8");
        String hostPartPort = url.substring(base64Decode(primaryUrlEncoded).lastIndexOf(":") + 1);
        String hex = toHexString(sha256(hostPartPort));
        return hex.substring(0,16).toLowerCase();
    }

    public String hashPrimaryPath32() throws UnsupportedEncodingException {
        String url = URLDecoder.decode(base64Decode(primaryUrlEncoded), "UTF-8");
        int cut = url.contains("https") ? 4 : 5;
        String start = url.contains("https") ? "https://" : "http://";
        url = URLDecoder.decode(base64Decode(primaryUrlEncoded), "UTF-8")
                .substring(0, base64Decode(primaryUrlEncoded).length() - cut)
                .substring(start.length());
        String hex = toHexString(sha256(url));
        return hex.substring(0,32).toLowerCase();
    }

    /**
     * Secondary counterpart of hashPrimaryHost16, used by Enter as the IV for the auth request and
     * reply.
     */
    public String hashSecondaryHost16() throws UnsupportedEncodingException {
        String url = URLDecoder.decode(base64Decode(secondaryUrlEncoded), "UTF-8");
        String hostPartPort = url.substring(base64Decode(secondaryUrlEncoded).lastIndexOf(":") + 1);
        String hex = toHexString(sha256(hostPartPort));
        return hex.substring(0,16).toLowerCase();
    }

    /**
     * Same derivation as hashPrimaryPath32 applied to the secondary URL, with the scheme length
     * written as 8 or 7; Enter uses it as the AES key for the auth request and reply.
     */
    public String hashSecondaryPath32() throws UnsupportedEncodingException {
        boolean secure = URLDecoder.decode(base64Decode(secondaryUrlEncoded), "UTF-8").contains("https");
        int cut = secure ? 8 : 7;
        String url = URLDecoder.decode(base64Decode(secondaryUrlEncoded), "UTF-8")
                .substring(0, base64Decode(secondaryUrlEncoded).length() - (secure ? 4 : 5));
        url = url.substring(cut);

        String hex = toHexString(sha256(url));
        return hex.substring(0,32).toLowerCase();
    }

    public String hash16(String text) {
        String hex = toHexString(sha256(text));
        return hex.substring(0,16).toLowerCase();
    }

    public String hash32(String text) {
        String hex = toHexString(sha256(text));
        return hex.substring(0,32).toLowerCase();
    }

    public String hashKeyPart1_32() {
        return hash32(getKeyPart1());
    }

    public String hashKeyPart2_16() {
        return hash16(getKeyPart2());
    }

    /**
     * Inclusive at both ends: 10000 and 99999 give nextInt(90000) plus 10000. A new Random is
     * created on each call.
     */
    public int randomInt(int min, int max) {
        Random r = new Random();
        return r.nextInt((max - min) + 1) + min;
    }
    public static String crc32Hex(byte[] data) {
        CRC32 c = new CRC32();
        c.update(data);
        // 8 hex uppercase, zero-padded
        return String.format(Locale.US, "%08X", c.getValue());
    }

    public String fileNameFromPath(String filePath) {
        return filePath.substring(filePath.lastIndexOf('/')+1);
    }

    public String readJsonFile(String fileName) {
        String json = null;
        // Files live directly in the app's internal files directory with ".json" appended to the
        // name, the same path that jsonFileExists and jsonFileSize build.
        File file = new File(this.getApplicationContext().getFilesDir().getPath() + File.separator + fileName + ".json");
        try {
            InputStream is = new FileInputStream(file);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            // Returns null when the file is missing or unreadable.
            return null;
        }
        return json;
    }

    public boolean jsonFileExists(String fileName) {
        File file = new File(this.getApplicationContext().getFilesDir().getPath() + File.separator + fileName + ".json");
        return file.exists() ;
    }

    public int jsonFileSize(String fileName) {
        File file = new File(this.getApplicationContext().getFilesDir().getPath() + File.separator + fileName + ".json");
        // A length above Integer.MAX_VALUE makes parseInt throw NumberFormatException.
        return Integer.parseInt(String.valueOf(file.length()));
    }

    public byte[] sha256(String s) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        digest.reset();
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        return digest.digest(s.getBytes());
    }

    public String toHexString(byte[] bytes) {
        // The width is two hex digits per byte, and BigInteger with signum 1 keeps the value
        // positive, so leading zero bytes stay as "00"; e.g. {0x00, 0x0F} gives "000F".
        return String.format("%0"+(bytes.length << 1)+"X", new BigInteger(1, bytes));
    }

    public String readStreamToString(InputStream in) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            // readLine drops line terminators, so a multi-line body is joined into one line; on an
            // error the text read so far is returned.
            while ((line = reader.readLine()) != null) {sb.append(line) ; }
            in.close();
        } catch (Exception e) {
            return sb.toString();
        }
        return sb.toString();
    }

    /**
     * The key must be 16, 24 or 32 bytes and the IV 16 bytes as UTF-8. Output is Base64 DEFAULT,
     * which inserts line breaks, so callers URL-encode it; any failure returns null.
     */
    public static String aesEncrypt(String plainText, String key, String iv) {
        try {
            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes("UTF-8"));
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");

            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] encrypted = cipher.doFinal(plainText.getBytes());
            return Base64.encodeToString(encrypted, Base64.DEFAULT);

        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reverses aesEncrypt with the same key and IV; bad Base64, a wrong key or bad padding returns
     * null.
     */
    public static String aesDecrypt(String encrypted, String key, String iv) {
        try {
            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes("UTF-8"));
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] enc = Base64.decode(encrypted, Base64.DEFAULT);
            byte[] original = cipher.doFinal(enc);

            return new String(original);

        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public String base64Decode(String encoded) throws UnsupportedEncodingException {
        byte[] bytesDecoded = Base64.decode(encoded, Base64.DEFAULT);
        return new String(bytesDecoded, "UTF-8");
    }

    public void deleteRecursively(File file) {

        // Children are deleted first because File.delete removes only empty directories.
        if (file.isDirectory()){
            for (File child : file.listFiles()) {deleteRecursively(child); }
        }

        file.delete();
    }

    public String getPinCode(){
        return pinCode;
    }

    public void extractTarGz(File inputFile, File outputFile) throws IOException {
        // Unpacks the gzip-compressed tar archive into the outputFile directory using jarchivelib.
        ArchiverFactory.createArchiver("tar", "gz").extract(inputFile, outputFile);
    }

}
