package com.elrevik.core;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.elrevik.core.data.TBDataManager;
import com.seltara.mobileapp.setting.DCSharedPreferences;

/**
 * The app's Application: one Volley queue for APIExecutor, and at launch the preferences and the
 * data layer (TBDataManager, DBManager) that the screens use.
 */
public class AbstractApplication extends Application {

	private static AbstractApplication instance;
	private RequestQueue mRequestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		DCSharedPreferences.setContext(this);
		TBDataManager.initDataManager(this);
	}

	public static AbstractApplication getInstance() {
		return instance;
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> request) {
		getRequestQueue().add(request);
	}
}
