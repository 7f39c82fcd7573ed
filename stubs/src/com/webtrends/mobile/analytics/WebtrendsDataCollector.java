// Stand-in for Webtrends analytics (not served by any registry): accepts the tracking calls and sends nothing.
package com.webtrends.mobile.analytics;

import android.util.Log;

import java.util.Map;

public class WebtrendsDataCollector {

    private static final WebtrendsDataCollector instance = new WebtrendsDataCollector();
    private static final Logger log = new Logger();

    public static WebtrendsDataCollector getInstance() {
        return instance;
    }

    public static Logger getLog() {
        return log;
    }

    /**
     * Each tracking call here does nothing, never checks its parameters and never throws, where
     * the Webtrends library records and sends the event.
     */
    public void onCustomEvent(String eventPath, String eventDesc, Map<String, String> customData)
            throws IllegalWebtrendsParameterValueException {
    }

    public void onScreenView(String eventPath, String eventDesc, String eventType, Map<String, String> customData,
            String contentGroup) throws IllegalWebtrendsParameterValueException {
    }

    public void onAdClickEvent(String eventPath, String eventDesc, String eventType, Map<String, String> customData,
            String adName) throws IllegalWebtrendsParameterValueException {
    }

    public void onAdImpressionEvent(String eventPath, String eventDesc, String eventType,
            Map<String, String> customData, String[] adNames) throws IllegalWebtrendsParameterValueException {
    }

    /** Writes to the Android log. */
    public static class Logger {
        public void e(String message) {
            Log.e("Webtrends", String.valueOf(message));
        }
    }
}
