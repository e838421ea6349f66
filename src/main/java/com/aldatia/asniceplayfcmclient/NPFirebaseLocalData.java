/*
 * Keeps the app's account, password, registration id, user uid and notification state in the
 * default shared preferences. String credentials go through AES/CBC, then Base64, then URL
 * encoding before storage, and are unwound in reverse order on read. Savers and getters pair up by
 * preference key, so a getter only recovers what the matching saver wrote under the same key
 * string. Some getters fall back to Settings.System when the preference is empty, and saveUserUid
 * also writes there. Read failures become empty or raw strings rather than exceptions.
 */
package com.aldatia.asniceplayfcmclient;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class NPFirebaseLocalData {
    private static final String aesEncryptionAlgorithm = "AES";
    /**
     * PKCS5 padding rounds the ciphertext up to the next 16-byte block, so 5 plaintext bytes give
     * 16 bytes and exactly 16 give 32.
     */
    private static final String cipherTransformation = "AES/CBC/PKCS5Padding";
    private static final String characterEncoding = "UTF-8";
    private static final String registerID = "registerID";
    private static final String PROPERTY_APP_VERSION = "propertyAppVersion";
    private static final String successaccount = "account";
    private static final String successpassword = "password";
    private static final String successUid = "UserUid";
    private static final String uidregistered = "UidRegist";
    private static final String notificationcount = "notificount";
    private static final String notificationMessage = "notifimessage";
    private static final String notificationAlarmCode = "npnotifialarmcode";
    private static final String notificationAlarmIndex = "npnotifialarmindex";
    public static boolean ok = false;
    private static final String successUIDV3 = "NPUID";
    private static final String TAG = "NPFirebaseLocalData";

    /**
     * Both values are encrypted before either is put, so an encryption failure leaves both keys
     * untouched; commit still runs, on an editor with no changes.
     */
    public static void saveaccountpassword(String accountStr, String passwordStr, Activity activity) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        try {
            String string = NPFirebaseLocalData.encrypt(accountStr, "9@a8i7Az");
            String string2 = NPFirebaseLocalData.encrypt(passwordStr, "9@a8i7Az");
            // Base64.DEFAULT output can contain '+', '/', '=' and line breaks; URL encoding
            // escapes them, and the getters undo it with URLDecoder before Base64 decoding.
            editor.putString("account", URLEncoder.encode(string, "utf-8"));
            editor.putString("password", URLEncoder.encode(string2, "utf-8"));
        } catch (Exception e) {
            // empty catch block
        }
        editor.commit();
    }

    /**
     * The id is stored with the current versionCode so GetRegIDString can discard it after an app
     * update.
     */
    public static void saveRegIDAndAppVersion(String registerID, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        try {
            String string = NPFirebaseLocalData.encrypt(registerID, "9@a8i7Az");
            editor.putString("registerID", URLEncoder.encode(string, "utf-8"));
            // getAppVersion throws RuntimeException if the package is not found; it is caught here
            // after the id was already put, so the id is committed without a version entry.
            editor.putInt("propertyAppVersion", NPFirebaseLocalData.getAppVersion(context));
        } catch (Exception e) {
            // empty catch block
        }
        editor.commit();
    }
    /**
     * Only a non-empty uid other than "0" is stored, matching the "0" that getUserUid falls back
     * to when nothing is stored.
     */
    public static void saveUserUid(final String UserUid, final Activity activity) {
        if (UserUid != null && !UserUid.equalsIgnoreCase("") && !UserUid.equalsIgnoreCase("0")) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            // Also kept as a JVM system property, readable through System.getProperty in this
            // process.
            System.setProperty("UserUid", UserUid);
            try {
                String string = NPFirebaseLocalData.encrypt(UserUid, "9@a8i7Az");
                editor.putString("UserUid", URLEncoder.encode(string, "utf-8"));
                // The commit comes before the Settings.System write, so a failure there (such as a
                // SecurityException when system settings cannot be written) still leaves the
                // preference saved; the exception is only printed.
                editor.commit();
                Settings.System.putString(activity.getContentResolver(), "UserUid", URLEncoder.encode(string, "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
    }

    /**
     * Marks registration with the plain string "1"; getUidRegister returns "0" until this has run.
     */
    public static void saveUidRegister(Activity gamePlay) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(gamePlay).edit();
        try {
            editor.putString("UidRegist", "1");
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The int parameter is the count itself, stored unencrypted; getNotifiCount returns 0 if it
     * was never saved.
     */
    public static void saveNotifiCount(Context activity, int UserUid) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        try {
            editor.putInt("notificount", UserUid);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The message is stored as given, without encryption; getNotifiMessage returns "0" when it is
     * absent.
     */
    public static void saveNotifiMessage(Context activity, String UserUid) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        try {
            editor.putString("notifimessage", UserUid);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveNotifiAlarmCode(Context context, int code) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        try {
            editor.putInt("npnotifialarmcode", code);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The preference key is the decimal form of index, so index 3 writes the code under "3". These
     * keys share the default preferences file with every other entry here.
     */
    public static void saveNotifiAlarmindex(Context activity, int index, int code) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        try {
            editor.putInt(""+index, code);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the preference and, if it is empty, falls back to Settings.System. A null from there
     * becomes "" before decoding, and any decoding or decryption failure makes the method return
     * "".
     */
    public static String GetaccountString(Activity activity) {
        String string = PreferenceManager.getDefaultSharedPreferences(activity).getString("account", "");
        try {
            if (string.compareTo("") == 0) {
                string = Settings.System.getString(activity.getContentResolver(), "account");
            }
            string = URLDecoder.decode(string == null ? "" : string, "utf-8");
            string = NPFirebaseLocalData.decrypt(string, "9@a8i7Az");
            return string;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Follows the same read path as GetaccountString, but for the password key.
     */
    public static String GetpasswordString(Activity activity) {
        String string = PreferenceManager.getDefaultSharedPreferences(activity).getString("password", "");
        try {
            if (string.compareTo("") == 0) {
                string = Settings.System.getString(activity.getContentResolver(), "password");
            }
            string = URLDecoder.decode(string == null ? "" : string, "utf-8");
            string = NPFirebaseLocalData.decrypt(string, "9@a8i7Az");
            return string;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * An empty stored id returns "" without the version being checked; otherwise the version must
     * match before the id is decrypted.
     */
    public static String GetRegIDString(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String string = sharedPreferences.getString("registerID", "");
        try {
            if (string.compareTo("") != 0 && string.length() != 0 && string != null) {
                // The Integer.MIN_VALUE default mismatches any normal versionCode, so an id saved
                // without a version is treated as absent. Likewise, a stored 12 against an
                // installed 13 returns "".
                int appVersion = sharedPreferences.getInt("propertyAppVersion", Integer.MIN_VALUE);
                if (appVersion != NPFirebaseLocalData.getAppVersion(context)) {
                    Log.i(TAG, "App version changed.");
                    return "";
                }
                string = URLDecoder.decode(string, "utf-8");
                string = NPFirebaseLocalData.decrypt(string, "9@a8i7Az");
                return string;
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads the versionCode of the running package. NameNotFoundException is rethrown unchecked,
     * and both callers here catch it in their general catch blocks.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Tries the preference first, then Settings.System, then "0" if both are missing.
     */
    public static String getUserUid(Context mContext) {
        String UserUid = PreferenceManager.getDefaultSharedPreferences(mContext).getString("UserUid", "");
        try {
            if (UserUid.compareTo("") == 0) {
                UserUid = Settings.System.getString(mContext.getContentResolver(), "UserUid");
            }
            if (UserUid == null) {
                UserUid = "0";
            }
            UserUid = URLDecoder.decode(UserUid, "utf-8");
            return NPFirebaseLocalData.decrypt(UserUid, "9@a8i7Az");
        } catch (Exception e) {
            // retry with one more level of URL decoding; give back the raw value if that fails too
            try {
                UserUid = URLDecoder.decode(UserUid, "utf-8");
                return NPFirebaseLocalData.decrypt(UserUid, "9@a8i7Az");
            } catch (Exception e2) {
                // When neither pass yields decryptable text, the value itself is returned, such as
                // "0" when nothing was stored anywhere.
                return UserUid;
            }
        }
    }

    /**
     * Reads from the separate "DATA" preferences file with a different key and no URL decoding, so
     * values from the other savers are not seen here. "0" or an absent entry gives "", and a
     * decryption failure returns the stored text unchanged.
     */
    public static String getUserUidV3(Context mContext) {
        SharedPreferences pref = mContext.getSharedPreferences("DATA", Context.MODE_PRIVATE);
        String UserUid = pref.getString(successUIDV3, "0");
        try {
            UserUid = UserUid.equalsIgnoreCase("0") ? "" : NPFirebaseLocalData.decrypt(UserUid, "sX77nZw7Tkwbg3UH8qCzZs5evxgFtAzx");
            return UserUid;
        } catch (Exception e) {
            Log.d(TAG, "Exception  = " + e.toString());
            return UserUid;
        }
    }

    public static String getUidRegister(Context mContext) {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getString("UidRegist", "0");
    }

    public static int getNotifiCount(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return pref.getInt("notificount", 0);
    }

    public static String getNotifiMessage(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return pref.getString("notifimessage", "0");
    }

    public static int getNotifiAlarmCode(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return pref.getInt("npnotifialarmcode", 0);
    }

    public static int getNotifiAlarmindex(Context activity,int index) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        return pref.getInt(""+index, 0);
    }

    /**
     * Key length selects the AES variant (16, 24 or 32 bytes) and the IV must be 16 bytes;
     * otherwise init throws.
     */
    public static byte[] decrypt(byte[] cipherText, byte[] key, byte[] initialVector) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance(cipherTransformation);
        SecretKeySpec secretKeySpecy = new SecretKeySpec(key, aesEncryptionAlgorithm);
        IvParameterSpec ips = new IvParameterSpec(initialVector);
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpecy, ips);
        return cipher.doFinal(cipherText);
    }

    /**
     * Mirrors decrypt in ENCRYPT_MODE; a new Cipher is created per call, so no cipher state is
     * shared between calls.
     */
    public static byte[] encrypt(byte[] plainText, byte[] key, byte[] initialVector) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance(cipherTransformation);
        SecretKeySpec secretKeySpecy = new SecretKeySpec(key, aesEncryptionAlgorithm);
        IvParameterSpec ips = new IvParameterSpec(initialVector);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpecy, ips);
        return cipher.doFinal(plainText);
    }

    /**
     * Fixes the key at 16 bytes for AES-128. Shorter UTF-8 keys are zero-padded and longer ones
     * truncated, so an 8-byte key fills bytes 0-7 and leaves 8-15 zero, while a 32-byte key keeps
     * only its first 16 bytes.
     */
    private static byte[] getKeyBytes(String key) throws UnsupportedEncodingException {
        byte[] nkey = new byte[16];
        byte[] keyBytes = key.getBytes("UTF-8");
        System.arraycopy(keyBytes, 0, nkey, 0, Math.min(keyBytes.length, nkey.length));
        return nkey;
    }

    private static String encrypt(String plainText, String key) throws Exception {
        byte[] plainTextbytes = plainText.getBytes("UTF-8");
        byte[] keyBytes = NPFirebaseLocalData.getKeyBytes(key);
        // The padded key bytes are passed as both key and IV, and decrypt must do the same for the
        // round trip to succeed.
        return Base64.encodeToString(NPFirebaseLocalData.encrypt(plainTextbytes, keyBytes, keyBytes), Base64.DEFAULT);
    }

    private static String decrypt(String cipherText, String key) throws Exception {
        byte[] cipherTextBytes = Base64.decode(cipherText, Base64.DEFAULT);
        byte[] keyBytes = NPFirebaseLocalData.getKeyBytes(key);
        // Plaintext bytes are read back as UTF-8, matching how encrypt produced them.
        return new String(NPFirebaseLocalData.decrypt(cipherTextBytes, keyBytes, keyBytes), "UTF-8");
    }
}
