/*
 * Stand-in for AppsFlyer's AppsFlyerConversionListener (com.appsflyer, not served here): what the app is told of
 * the install's attribution.
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {

	void onInstallConversionDataLoaded(Map<String, String> conversionData);

	void onInstallConversionFailure(String errorMessage);

	void onAppOpenAttribution(Map<String, String> attributionData);

	void onAttributionFailure(String errorMessage);
}
