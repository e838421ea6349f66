package com.aldatia.auth.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * Static helpers shared by the SDK's dialogs and HTTP clients: resources looked up by name (the
 * SDK ships without a generated R of its own), the current locale, the request sign and device
 * facts.
 */
public class NPUtil {

	/**
	 * Returns 0 when the host app has no resource of that name and type.
	 */
	private static int resourcesID(Context mc, String name, String defType) {
		// The name is looked up in the host app's package, so the SDK's resources must be merged
		// into the app under these names.
		return mc.getResources().getIdentifier(name, defType, mc.getPackageName());
	}

	public static int getIDFromDrawable(Context mc, String name) {
		return resourcesID(mc, name, "drawable");
	}

	public static int getIDFromID(Context mc, String name) {
		return resourcesID(mc, name, "id");
	}

	public static int getIDFromLayout(Context mc, String name) {
		return resourcesID(mc, name, "layout");
	}

	public static int getIDFromAnim(Context mc, String name) {
		return resourcesID(mc, name, "anim");
	}

	/**
	 * Throws Resources.NotFoundException when the string does not exist.
	 */
	public static String getStringFromXml(Context mc, String name) {
		return mc.getString(resourcesID(mc, name, "string"));
	}

	/**
	 * The locale of the context's resources, which is the one settingLanguage applies (the JVM
	 * default locale is not changed by it). On API 24 and later the first locale of the list.
	 */
	public static Locale getCurrentLocale(Context mc) {
		Configuration config = mc.getResources().getConfiguration();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// getLocales exists only from API 24. Older levels have only the single locale field.
			return config.getLocales().get(0);
		}
		return config.locale;
	}

	/**
	 * 32 lowercase hex characters, "" if MD5 is unavailable. Each char is cast to one byte, as in
	 * the tool-list clients' own MD5, so the signs they send agree.
	 */
	public static String MD5(String s) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		char[] chars = s.toCharArray();
		byte[] bytes = new byte[chars.length];
		for (int i = 0; i < chars.length; i++) {
			// Keeps only the low 8 bits of each char. ASCII hashes as it would in UTF-8, but 'é'
			// (0xE9) becomes the single byte 0xE9 instead of UTF-8's two bytes.
			bytes[i] = (byte) chars[i];
		}
		byte[] hash = digest.digest(bytes);
		StringBuffer hashString = new StringBuffer();
		for (int i = 0; i < hash.length; ++i) {
			// & 0xFF maps the signed byte to 0..255. Without it, the byte -1 would print as
			// ffffffff.
			String hex = Integer.toHexString(hash[i] & 0xFF);
			// Pads 0x0a to "0a", so every byte gives two chars and the result is 32 chars long.
			if (hex.length() == 1) {
				hashString.append('0');
			}
			hashString.append(hex);
		}
		return hashString.toString();
	}

	public static String getPackgetName(Context mc) {
		return mc.getApplicationContext().getPackageName();
	}

	public static int getOSVersion() {
		return Build.VERSION.SDK_INT;
	}
}
