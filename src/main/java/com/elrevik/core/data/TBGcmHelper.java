/*
 * Registers the device for push messages in three steps: it gets a GCM token, asks the app's
 * server API for a registration id, and sends both to the server with an optional login token.
 * Both ids are cached in the app's private shared preferences and loaded in the constructor.
 * registerGcm requests a new token only when none is stored for the current version code, and its
 * background task then stores the token, fetches the server id and publishes. registerPushToAzure
 * skips the server id request when an id is already stored.
 */
package com.elrevik.core.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.elrevik.core.delegate.TBResponse;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class TBGcmHelper {
    /**
     * Key for the version code saved beside the token, which lets getRegistrationId discard tokens
     * saved by an older build.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";

    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String AZURE_ID = "azure_id";

    String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Cached GCM token, an empty string when none is valid; set by the constructor, registerGcm
     * and the background task.
     */
    String regId;
    /**
     * Cached server id, null when none is stored.
     */
    String azureRegistrationId;
    private GoogleCloudMessaging gcm;
    private Context mContext;

    public TBGcmHelper(Context context){
        super();
        mContext = context;
        // Loading both ids here lets publishToServer run without fetching them when both are
        // already saved.
        azureRegistrationId = getAzureRegistrationId();
        regId = getRegistrationId();
    }

    /**
     * Calls GetRegistrationId and stores the id before forwarding the response. Errors and false
     * results are only forwarded, so the cache is left untouched.
     */
    public void getAzureRegistrationId(final TBResponse serverResponse){

        JSONObject dictionary = new JSONObject();
        try {
            dictionary.put("PushDevice", "mobile");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TBDataManager.callOnlineAPI("GetRegistrationId", dictionary, new TBResponse() {
            @Override
            public void onErrorResponse(VolleyError error) {
                serverResponse.onErrorResponse(error);
            }

            @Override
            public void onResponse(JSONObject response) {
                // optString returns an empty string when RegistrationId is absent, and that empty
                // value is still stored; the preference getter later reads it back as null.
                azureRegistrationId = response.optString("RegistrationId");

                // Save the result in shared preference
                storeAzureId(mContext, azureRegistrationId);

                serverResponse.onResponse(response);
            }

            @Override
            public void resultFalseHandler(String result) {
                serverResponse.resultFalseHandler(result);
            }
        });
    }

    /**
     * Sends the cached ids to PushRegistration. Every outcome is only logged, so callers get no
     * notice of failure.
     */
    public void publishToServer(String loginToken){
        JSONObject params = new JSONObject();
        try {
            // A null login token leaves the key out, which registers the device without a user.
            if (loginToken!=null){
                params.put("LoginToken", loginToken);
            }
            params.put("Platform", "android");
            // With org.json, putting a null value leaves the key out, so a missing server id omits
            // RegistrationId. A missing GCM token is sent as an empty PushToken.
            params.put("RegistrationId", azureRegistrationId);
            params.put("PushToken", regId);
            params.put("PushDevice", "mobile");

            TBDataManager.callOnlineAPI("PushRegistration", params, new TBResponse() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(this.getClass().getName(), "PushRegistration error");
                }

                @Override
                public void onResponse(JSONObject response) {
                    Log.d(this.getClass().getName(), "PushRegistration success");
                }

                @Override
                public void resultFalseHandler(String result) {
                    Log.d(this.getClass().getName(), "PushRegistration false");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when Play services is unavailable, and starts registration only when no token
     * is valid for this version, so repeated calls neither re-register nor publish again.
     */
    public void registerGcm(){
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(mContext);

            // Check if this is already registered
            regId = getRegistrationId();

            Log.d(this.getClass().getName(), "Current reg id:" + regId);

            if (TextUtils.isEmpty(regId)) {

                registerInBackground();
            }
        }
    }
    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    @SuppressWarnings("unchecked")
    private void registerInBackground() {
        Log.d(this.getClass().getName(), "register in background");

        // register blocks on network I/O, so it runs in doInBackground. The token is written to
        // the field there and read on the main thread in onPostExecute.
        new AsyncTask(){
            @Override
            protected String doInBackground(Object... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(mContext);
                    }
                    regId = gcm.register(SENDER_ID);

                } catch (IOException ex) {
                    // The error text becomes the task result, which is logged below when no token
                    // came back.
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);

                // registerGcm calls this only after finding regId empty, so a still-empty value
                // means registration failed.
                if (TextUtils.isEmpty(regId)) {
                    Log.d(this.getClass().getName(), "GCM registration failed " + o);
                    return;
                }

                // Now we've got the registration ID from GCM, register it on the server
                storeRegistrationId(mContext, regId);

                // Get Azure Id
                getAzureRegistrationId(new TBResponse() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        // Publishing waits for the server id so that the request carries
                        // RegistrationId. On an error or a false result, the token stays stored
                        // but is never published.
                        publishToServer(DCAccountManager.getInstance().getLoginToken());
                    }

                    @Override
                    public void resultFalseHandler(String result) {

                    }
                });
            }
        }.execute(null, null, null);
    }

    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        // Any result code other than SUCCESS, including ones the user could resolve, counts as
        // unavailable.
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gets the current registration id for application on GCM service.
     *
     * @return registration id, or empty string if none is stored or the
     *         app version changed.
     */
    private String getRegistrationId() {
        SharedPreferences prefs = getGCMPreferences();
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(this.getClass().getName(), "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, the stored registration id is dropped
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
                Integer.MIN_VALUE);
        int currentVersion = getAppVersion();
        // Integer.MIN_VALUE marks a token saved without a version, which is treated as missing.
        // For example, a token saved under version code 5 is dropped once the app runs as 6, and
        // registerGcm then re-registers.
        if (registeredVersion != currentVersion) {
            Log.i(this.getClass().getName(), "App version changed.");
            return "";
        }
        return registrationId;
    }

    private String getAzureRegistrationId() {
        SharedPreferences prefs = getGCMPreferences();
        String azureId = prefs.getString(AZURE_ID, "");
        // A stored empty string, as saved from a response without RegistrationId, maps to null, so
        // callers only test for null.
        if(azureId.isEmpty()){
            azureId = null;
        }
        return azureId;
    }

    private SharedPreferences getGCMPreferences() {
        // The preferences file is named after the package and is private to the app.
        return mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    }

    private void storeAzureId(Context context, String azureId){
        final SharedPreferences prefs = getGCMPreferences();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(AZURE_ID, azureId);
        // commit writes synchronously, so the id is saved before the caller continues.
        editor.commit();
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context
     *            application's context.
     * @param regId
     *            registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences();
        int appVersion = getAppVersion();
        Log.i(this.getClass().getName(), "Saving regId on app version " + appVersion);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private int getAppVersion() {
        try {
            PackageInfo packageInfo = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0);
            // A missing entry for the app's own package is turned into an unchecked exception.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * A fresh helper loads the cached ids and publishes at once when a server id exists; otherwise
     * it fetches one first, and on an error or a false result nothing is published. No GCM token
     * is requested here, so PushToken is whatever is stored for this version.
     */
    public static void registerPushToAzure(Context context, final String userLoginToken){
        final TBGcmHelper helper = new TBGcmHelper(context);
        if(helper.azureRegistrationId!=null){
            helper.publishToServer(userLoginToken);
        }
        else{
            helper.getAzureRegistrationId(new TBResponse() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public void onResponse(JSONObject response) {
                    helper.publishToServer(userLoginToken);
                }

                @Override
                public void resultFalseHandler(String result) {

                }
            });
        }
    }
}
