package com.aldatia.toollist_three.tool;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextPaint;
import android.widget.TextView;

import com.aldatia.auth.util.NPUtil;
import com.aldatia.authclient_three.LocalData;

import java.util.Locale;

/**
 * The tool list's static helpers. Resource look-ups by name come from NPUtil.
 */
public class NPToolUtils extends NPUtil {

	/**
	 * Applies the language saved by NPPlayGameSDK.settingLanguage to the activity's resources
	 * again, with the same mapping (0 English (US), 1 Traditional Chinese, 2 Simplified Chinese,
	 * 3 Korean, 4 Japanese, any other English (US)). Needed before localized text is read,
	 * because a WebView created on Android 7.0 and later puts the system locale back. Nothing is
	 * changed while no language has been saved.
	 */
	public static void settingToolListLanguage(Activity act) {
		String saved = LocalData.getNPLanuage(act, true);
		if (saved.length() == 0) {
			return;
		}
		Locale locale;
		// A saved value that is not a whole number throws NumberFormatException here.
		switch (Integer.parseInt(saved)) {
		case 1:
			locale = Locale.TAIWAN;
			break;
		case 2:
			locale = Locale.CHINA;
			break;
		case 3:
			locale = Locale.KOREA;
			break;
		case 4:
			locale = Locale.JAPAN;
			break;
		default:
			locale = Locale.US;
			break;
		}
		Resources resources = act.getResources();
		Configuration config = resources.getConfiguration();
		// Configuration.setLocale exists only from API 17. Older releases take the public locale
		// field instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			config.setLocale(locale);
		} else {
			config.locale = locale;
		}
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	/**
	 * The text size in px at which one line of the TextView's font fits maxHeight less the
	 * vertical padding and 10 px; the TextView itself is not changed. Starts from the view's
	 * current size and shrinks by 2 px; returns 20 when no room is left. text is not measured.
	 */
	public static float adjustTvTextHeightSize(TextView textView, int maxHeight, String text) {
		// For example, maxHeight 100 with 8 px padding top and bottom leaves 100 - 16 - 10 = 74 px
		// for one line.
		int textViewHeight = maxHeight - textView.getPaddingTop() - textView.getPaddingBottom() - 10;
		if (textViewHeight <= 0) {
			return 20.0f;
		}
		TextPaint textPaint = new TextPaint(textView.getPaint());
		float testSize = textPaint.getTextSize();
		// If the font already fits at its current size, that size is returned unchanged. Otherwise
		// the 2 px steps can end up to 2 px below the largest size that fits.
		while ((textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent) > textViewHeight) {
			testSize -= 2;
			textPaint.setTextSize(testSize);
		}
		return testSize;
	}
}
