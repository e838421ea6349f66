package com.aldatia.toollist_three.tool;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.aldatia.auth.util.NPUtil;
import com.aldatia.authclient_three.LocalData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NPToolUtilsTest {

	private Activity act;

	@Before
	public void setUp() {
		act = Robolectric.buildActivity(Activity.class).setup().get();
		// What a WebView does on Android 7.0 and later: the resources fall back to the system locale.
		Resources resources = act.getResources();
		Configuration config = resources.getConfiguration();
		config.setLocale(Locale.US);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	@Test
	public void settingToolListLanguageAppliesTheSavedLanguageAgain() {
		LocalData.saveLanguage(act, 3);
		NPToolUtils.settingToolListLanguage(act);
		assertEquals(Locale.KOREA, NPUtil.getCurrentLocale(act));

		LocalData.saveLanguage(act, 1);
		NPToolUtils.settingToolListLanguage(act);
		assertEquals("zh_TW", NPUtil.getCurrentLocale(act).toString());
	}

	@Test
	public void settingToolListLanguageKeepsTheLocaleWhileNoLanguageIsSaved() {
		NPToolUtils.settingToolListLanguage(act);
		assertEquals(Locale.US, NPUtil.getCurrentLocale(act));
	}
}
