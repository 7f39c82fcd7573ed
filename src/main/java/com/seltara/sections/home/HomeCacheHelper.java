/*
 * Keeps the last home page response in private shared preferences, along with when it was saved
 * and the login token and language preference in use at that time. cacheData writes all four
 * values. hasCacheData accepts the stored response only while the token and language still match
 * the current ones, and isCacheDataValid adds a limit in minutes on its age. clear wipes the whole
 * preference file.
 */
package com.seltara.sections.home;

import android.content.Context;
import android.content.SharedPreferences;

import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.DCAccountManager;

import java.util.Date;

import org.json.JSONObject;

public class HomeCacheHelper
{
	private static final String TAG = HomeCacheHelper.class.getSimpleName();
	private static final String SHARED_PREF_KEY = "HomepageLastReload";
	private static final String LAST_RELOAD_TIME = "lastReloadTime";
	private static final String LAST_RESULT = "lastResult";
	private static final String LAST_TOKEN = "lastToken";
	private static final String LAST_LANG = "lastLang";

	public static void cacheData(Context pContext, JSONObject result)
	{
		//Record timestamp
		SharedPreferences.Editor prefs = getSharedPreferences(pContext).edit();
		prefs.putLong(LAST_RELOAD_TIME, new Date().getTime());

		//Store last data
		prefs.putString(LAST_RESULT, result.toString());

		//Store token
		prefs.putString(LAST_TOKEN, DCAccountManager.getInstance().getLoginToken());

		//Store language
		prefs.putInt(LAST_LANG, DCGlobal.DCLanguage.getLanguagePref(pContext));
		prefs.apply();
	}

	public static void clear(Context pContext)
	{
		SharedPreferences.Editor prefs = getSharedPreferences(pContext).edit();
		prefs.clear().apply();
	}

	public static boolean hasCacheData(Context pContext)
	{
		SharedPreferences sp = getSharedPreferences(pContext);

		long time = getCacheTime(pContext);
		String cacheResult = getCacheResult(pContext);
		String cacheToken = sp.getString(LAST_TOKEN, "");
		String lastToken = DCAccountManager.getInstance().getLoginToken();

		boolean newToken = true;

		// A null current token skips the comparison, so the cache is still accepted when there is
		// no login token; otherwise the stored token must equal it, ignoring case.
		if (lastToken != null && !cacheToken.equalsIgnoreCase(lastToken))
			newToken = false;

		boolean hasData = true;

		// The stored language defaults to 0 when none was saved, so it matches a current
		// preference of 0; an empty stored result rejects the cache anyway.
		if (time == new Date().getTime() || cacheResult.equals("") || !newToken || sp.getInt(LAST_LANG, 0) != DCGlobal.DCLanguage.getLanguagePref(pContext))
			hasData = false;

		return hasData;
	}

	public static boolean isCacheDataValid(Context pContext, int limit)
	{
		long now = new Date().getTime();
		long time = getCacheTime(pContext);
		// Integer division truncates: 150000 ms gives 2 minutes, so with limit 2 the cache stays
		// valid until a full 180000 ms have passed.
		int diffInMin = (int) ((now - time) / (1000 * 60));

		return hasCacheData(pContext) && diffInMin <= limit;
	}

	private static SharedPreferences getSharedPreferences(Context pContext)
	{
		return pContext.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
	}

	public static String getCacheResult(Context pContext)
	{
		SharedPreferences sp = getSharedPreferences(pContext);

		return sp.getString(LAST_RESULT, "");
	}

	public static long getCacheTime(Context pContext)
	{
		SharedPreferences sp = getSharedPreferences(pContext);

		return sp.getLong(LAST_RELOAD_TIME, 0);
	}
}
