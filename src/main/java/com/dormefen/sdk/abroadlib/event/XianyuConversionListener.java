/*
 * Callback interface that XianyuEventSDK passes AppsFlyer install-conversion and app-open
 * attribution results and failures to, unchanged.
 */
package com.dormefen.sdk.abroadlib.event;

import java.util.Map;

public interface XianyuConversionListener {

    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
