/*
 * Persists the SDK's account, Facebook-link, transfer-token and settings values, each under its
 * own name in one private preferences file. Every write goes through save and every read through
 * get. The bulk savers put several fields on one Editor and commit once, so the group is written
 * together; the single-value savers open their own editor and commit it. The clear methods remove
 * names outright, and get then reports them as "" just as it does for an empty save. The
 * login-existence checks read the stored text without decrypting, since only emptiness matters to
 * them.
 */
package com.aldatia.authclient_three;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's local store: every value sits in the preferences file "DATA", AES/CBC/PKCS5Padding
 * encrypted (key and IV = the first 16 UTF-8 bytes of the key string) and Base64 encoded.
 * NPUID uses its own key, the one NPFirebaseLocalData.getUserUidV3 reads it with; every other
 * value uses AES_KEY, which NPRateBuilder.getNPGameUid uses for NPGAMEUID.
 * A getter called with isDecrypt false gives the stored text as it is (only good for an
 * emptiness test), with true the plain value; both give "" when nothing is stored. An empty value
 * is stored as "" so that the emptiness tests still see it as empty.
 */
public class LocalData {

	private static final String TAG = "LocalData";
	private static final String PREFS_NAME = "DATA";

	private static final String AES_KEY = "YOUR_AES_KEY_HERE";
	/**
	 * Used only for NPUID. getKeyBytes keeps just its first 16 bytes.
	 */
	private static final String UID_KEY = "sX77nZw7Tkwbg3UH8qCzZs5evxgFtAzx";

	private static final String ACCOUNT = "NPACCOUNT";
	private static final String PASSWORD = "NPPASSWORD";
	private static final String AUTH_POSITION = "NPAUTHPOSITION";
	private static final String OPEN_ID = "NPOPENID";
	private static final String NPUID = "NPUID";
	private static final String NPGAMEUID = "NPGAMEUID";
	private static final String BINDING_CHANNEL = "NPBINDINGCHANNEL";
	private static final String PLAY_GAME_NAME = "NPPLAYGAMENAME";
	private static final String FB_OPEN_ID = "NPFBOPENID";
	private static final String FB_NAME = "NPFBNAME";
	private static final String FB_BINDING = "NPFBBINDING";
	private static final String LOCAL_TIME = "NPLOCALTIME";
	private static final String LOCAL_TOKEN = "NPLOCALTOKEN";
	private static final String LANGUAGE = "NPLANGUAGE";
	private static final String MEMBER_VERSION = "NPMEMBERVERSION";
	private static final String PRIVACY_STATUS = "NPPRIVACYSTATUS";
	private static final String MONKEY_POPUP = "NPMONKEYPOPUP";
	private static final String NEWS_DATE = "NPNEWSDATE";
	private static final String VIP_DATE = "NPVIPDATE";
	private static final String TOOLLIST_LOGDATE = "NPTOOLLISTLOGDATE";
	// written by niceplayevent.EventLocalData.saveAndEncryptNPAFInfo in the same form
	private static final String AF_INFO = "NPAFINFO";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Only NPUID gets UID_KEY. A value must be read with the key it was written with, so changing
	 * this mapping leaves existing entries undecryptable, and get would then return their stored
	 * text.
	 */
	private static String keyOf(String name) {
		return name.equals(NPUID) ? UID_KEY : AES_KEY;
	}

	private static void save(SharedPreferences.Editor editor, String name, String value) {
		// Null or empty input, and a failed encryption, all store "". The old value is never left
		// in place.
		String stored = "";
		if (value != null && value.length() != 0) {
			try {
				stored = encrypt(value, keyOf(name));
			} catch (Exception e) {
				Log.d(TAG, "encrypt " + name + " Exception : " + e.toString());
			}
		}
		// putString runs in every case, so a failed encryption still overwrites the previous value
		// with "".
		editor.putString(name, stored);
	}

	private static void save(Context context, String name, String value) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		save(editor, name, value);
		// commit writes synchronously and returns a success flag, which is not checked here.
		editor.commit();
	}

	private static String get(Context context, String name, boolean isDecrypt) {
		String value = getPrefs(context).getString(name, "");
		// Raw mode and empty entries skip decryption, so "" is never passed to decrypt.
		if (!isDecrypt || value.length() == 0) {
			return value;
		}
		try {
			return decrypt(value, keyOf(name));
		} catch (Exception e) {
			Log.d(TAG, "decrypt " + name + " Exception : " + e.toString());
			// On failure the stored text comes back as it is, so a caller can receive Base64
			// cipher text instead of the plain value.
			return value;
		}
	}

	private static void clear(Context context, String... names) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		for (String name : names) {
			// After remove, get falls back to its default "", the same result as an empty save.
			editor.remove(name);
		}
		editor.commit();
	}

	/*
	 * Account
	 */
	public static void saveNPAuthData(Context context, String openID, String authPosition, String NPUID, String NPGameUID,
			String Account, String Password, String BindingOpenIDArray, String playGameName) {
		// All eight fields go through one editor and one commit. A null or empty argument stores
		// "" and so erases the matching field.
		SharedPreferences.Editor editor = getPrefs(context).edit();
		save(editor, OPEN_ID, openID);
		save(editor, AUTH_POSITION, authPosition);
		// The parameter named NPUID hides the constant of the same name, hence the qualified
		// LocalData.NPUID.
		save(editor, LocalData.NPUID, NPUID);
		save(editor, NPGAMEUID, NPGameUID);
		save(editor, ACCOUNT, Account);
		save(editor, PASSWORD, Password);
		save(editor, BINDING_CHANNEL, BindingOpenIDArray);
		save(editor, PLAY_GAME_NAME, playGameName);
		editor.commit();
	}

	public static void clearAuthLocalData(Context context) {
		// Only the eight account fields go. The Facebook fields, transfer token and settings are
		// kept.
		clear(context, OPEN_ID, AUTH_POSITION, NPUID, NPGAMEUID, ACCOUNT, PASSWORD, BINDING_CHANNEL, PLAY_GAME_NAME);
	}

	public static boolean isOpenIDLoginLocalDateExist(Context context) {
		// This checks the stored text only (isDecrypt false), so an entry that exists but fails to
		// decrypt still counts as present.
		return getOpenID(context, false).length() != 0 && getAuthPosition(context, false).length() != 0
				&& getNPUid(context, false).length() != 0 && getNPGameUid(context, false).length() != 0;
	}

	public static boolean isGuestLoginLocalDateExist(Context context) {
		// Same test as the OpenID check, with the account in place of the open id.
		return getAccount(context, false).length() != 0 && getAuthPosition(context, false).length() != 0
				&& getNPUid(context, false).length() != 0 && getNPGameUid(context, false).length() != 0;
	}

	public static String getAccount(Context context, boolean isDecrypt) {
		return get(context, ACCOUNT, isDecrypt);
	}

	public static String getPassword(Context context, boolean isDecrypt) {
		return get(context, PASSWORD, isDecrypt);
	}

	public static String getAuthPosition(Context context, boolean isDecrypt) {
		return get(context, AUTH_POSITION, isDecrypt);
	}

	public static String getOpenID(Context context, boolean isDecrypt) {
		return get(context, OPEN_ID, isDecrypt);
	}

	public static String getNPUid(Context context, boolean isDecrypt) {
		return get(context, NPUID, isDecrypt);
	}

	public static String getNPGameUid(Context context, boolean isDecrypt) {
		return get(context, NPGAMEUID, isDecrypt);
	}

	/** The JSON array text of the channels ("GooglePlay", "FB") the account is bound to. */
	public static String getBindingChannel(Context context, boolean isDecrypt) {
		return get(context, BINDING_CHANNEL, isDecrypt);
	}

	/*
	 * Facebook: the Facebook id and name are always written (empty clears them); the account
	 * values only when given.
	 */
	public static void saveFacebookInfo(Context context, String fbUID, String fbName, String npuid, String gameUID,
			String account, String isBinding, String bindingDataStr) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		save(editor, FB_OPEN_ID, fbUID);
		save(editor, FB_NAME, fbName);
		save(editor, FB_BINDING, isBinding);
		// These lengths are read directly, so npuid, gameUID, account and bindingDataStr must not
		// be null. Passing "" keeps the stored value.
		if (npuid.length() != 0) {
			save(editor, NPUID, npuid);
		}
		if (gameUID.length() != 0) {
			save(editor, NPGAMEUID, gameUID);
		}
		if (account.length() != 0) {
			save(editor, ACCOUNT, account);
		}
		if (bindingDataStr.length() != 0) {
			save(editor, BINDING_CHANNEL, bindingDataStr);
		}
		editor.commit();
	}

	public static void clearFacebookInfo(Context context) {
		clear(context, FB_OPEN_ID, FB_NAME, FB_BINDING);
	}

	public static String getFBOpenID(Context context, boolean isDecrypt) {
		return get(context, FB_OPEN_ID, isDecrypt);
	}

	public static String getFBName(Context context, boolean isDecrypt) {
		return get(context, FB_NAME, isDecrypt);
	}

	/*
	 * Account transfer token and the time (ms) it was made
	 */
	public static void saveCurrentTimeAndToken(Context context, String time, String token) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		save(editor, LOCAL_TIME, time);
		// Time and token share one commit, so a successful write never leaves one updated without
		// the other.
		save(editor, LOCAL_TOKEN, token);
		editor.commit();
	}

	public static void clearCurrentTimeAndToken(Context context) {
		clear(context, LOCAL_TIME, LOCAL_TOKEN);
	}

	public static String getLocalTime(Context context, boolean isDecrypt) {
		return get(context, LOCAL_TIME, isDecrypt);
	}

	public static String getLocalToken(Context context, boolean isDecrypt) {
		return get(context, LOCAL_TOKEN, isDecrypt);
	}

	/*
	 * Settings
	 */
	public static void saveLanguage(Context context, int language) {
		// Stored as decimal text, e.g. language 2 becomes "2". Readers parse it back from the
		// string.
		save(context, LANGUAGE, String.valueOf(language));
	}

	public static String getNPLanuage(Context context, boolean isDecrypt) {
		return get(context, LANGUAGE, isDecrypt);
	}

	public static void saveNPMemberVersion(Context context, String memberVersion) {
		save(context, MEMBER_VERSION, memberVersion);
	}

	public static String getMemberVersion(Context context, boolean isDecrypt) {
		return get(context, MEMBER_VERSION, isDecrypt);
	}

	public static void savePrivacyStatus(Context context, int status) {
		save(context, PRIVACY_STATUS, String.valueOf(status));
	}

	public static String getPrivacyStatus(Context context, boolean isDecrypt) {
		return get(context, PRIVACY_STATUS, isDecrypt);
	}

	public static void saveMonkeyPopup(Context context, int count) {
		save(context, MONKEY_POPUP, String.valueOf(count));
	}

	public static String getMonkeyPopup(Context context, boolean isDecrypt) {
		return get(context, MONKEY_POPUP, isDecrypt);
	}

	/** "yyyy-MM-dd" of the day the news were closed with "not today". */
	public static void saveNewsDate(Context context, String date) {
		save(context, NEWS_DATE, date);
	}

	public static void clearNewsDate(Context context) {
		clear(context, NEWS_DATE);
	}

	public static String getNewsDate(Context context, boolean isDecrypt) {
		return get(context, NEWS_DATE, isDecrypt);
	}

	/** "yyyy-MM-dd" of the day the VIP dialog was closed with "not today". */
	public static void saveVIPDate(Context context, String date) {
		save(context, VIP_DATE, date);
	}

	public static String getVIPDate(Context context, boolean isDecrypt) {
		return get(context, VIP_DATE, isDecrypt);
	}

	/** JSON text of the log dates of the tool list pages last seen. */
	public static void saveToollistLogdate(Context context, String logdate) {
		save(context, TOOLLIST_LOGDATE, logdate);
	}

	public static void clearToollistLogdate(Context context) {
		clear(context, TOOLLIST_LOGDATE);
	}

	public static String getToollistLogdate(Context context, boolean isDecrypt) {
		return get(context, TOOLLIST_LOGDATE, isDecrypt);
	}

	/** The AppsFlyer conversion data (JSON text) that EventLocalData saved. */
	public static String getAFInfo(Context context, boolean isDecrypt) {
		return get(context, AF_INFO, isDecrypt);
	}

	public static void clearAFInfo(Context context) {
		clear(context, AF_INFO);
	}

	/** Logs every stored entry (as stored). */
	public static void getSharedPreferencesAllData(Activity activity) {
		Map<String, ?> all = getPrefs(activity).getAll();
		for (Map.Entry<String, ?> entry : all.entrySet()) {
			Log.d(TAG, "DATA " + entry.getKey() + " = " + entry.getValue());
		}
	}

	/*
	 * Cipher
	 */
	public static String encryptTest(String plainText, String key) throws Exception {
		// Exposes the private encrypt for any key. Given the same key, the result is the text that
		// save stores.
		return encrypt(plainText, key);
	}

	private static String encrypt(String plainText, String key) throws Exception {
		byte[] keyBytes = getKeyBytes(key);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
		// Base64.DEFAULT wraps long output and ends it with a newline, so the stored text carries
		// line breaks. decrypt decodes with the same flag.
		return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.DEFAULT);
	}

	private static String decrypt(String cipherText, String key) throws Exception {
		byte[] keyBytes = getKeyBytes(key);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
		// A wrong key or altered text normally fails here with an exception, which get catches.
		return new String(cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT)), "UTF-8");
	}

	private static byte[] getKeyBytes(String key) throws UnsupportedEncodingException {
		// The result is always 16 bytes, i.e. AES-128. A longer key string is cut to its first 16
		// bytes; a shorter one is padded with zero bytes, e.g. a 10-byte key leaves bytes 10 to 15
		// at zero.
		byte[] keyBytes = new byte[16];
		byte[] parameterKeyBytes = key.getBytes("UTF-8");
		System.arraycopy(parameterKeyBytes, 0, keyBytes, 0, Math.min(parameterKeyBytes.length, keyBytes.length));
		return keyBytes;
	}
}
