/*
 * Builds Volley requests and adds them to the application's request queue: JSON posts to named
 * endpoints, whose URL joins the domain with a per-endpoint version, JSON posts to a full URL, and
 * image downloads. Named-endpoint replies are split by their Result flag between onResponse and
 * resultFalseHandler of an AbstractResponse, and transport errors go to onErrorResponse. Requests
 * carry a tag used for cancelling, and a Fragment tag also drops callbacks once that fragment is
 * no longer added. Headers get a User-Agent naming the Android release and app version, except
 * full-URL calls given their own headers.
 */
package com.elrevik.core.data;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elrevik.core.AbstractApplication;
import com.elrevik.core.network.AbstractResponse;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class APIExecutor {

    private static final String TAG = "DataManager";

    /**
     * Null means requests and cancelAllRequest use the tag ALL.
     */
    private String defaultTag = null;

    private Application mApplication;

    // optional domain variable
    private String mDomain = null;

    /**
     * Thirty seconds, used by callOnlineAPI together with zero retries.
     */
    private static final int DEFAULT_API_TIMEOUT_INMSEC = 30000;


    /**
     * The request and cancel methods act only when app is an AbstractApplication; for any other
     * Application they do nothing.
     */
    public APIExecutor(Application app) {
        mApplication = app;
    }

    public String getDomain() {
        return mDomain;
    }

    /**
     * Read each time a URL is built, so it must be set before callOnlineAPI is used.
     */
    public void setDomain(String strDomain) {
        mDomain = strDomain;
    }

    public void setDefaultTag(String tag) {
        defaultTag = tag;
    }

    public String getDefaultTag() {
        return (defaultTag == null ? "ALL" : defaultTag);
    }

    public int getAPIVersion(String apiString) {
        // Example: FindUser is mapped to 2 and returns 2, while a name not in the map keeps the
        // default of 1.
        int versionNumber = 1;
        if (APIConstants.API_VERSION_MAPPING.get(apiString) != null) {
            versionNumber = APIConstants.API_VERSION_MAPPING.get(apiString);
        }
        return versionNumber;
    }

    private String getUrlByAPI(String apiString) {
        // Gives domain/API/v<version>/<name>, for example D/API/v1/X for an unmapped name X.
        return String.format(APIConstants.API_URL_FORMAT, getDomain(), getAPIVersion(apiString), apiString);
    }

    public void cancelAllRequest() {
        if (mApplication instanceof AbstractApplication) {
            AbstractApplication app = (AbstractApplication) mApplication;
            // Cancels only requests whose tag equals the current default tag; requests sent with
            // another tag keep running.
            AbstractApplication.getInstance().getRequestQueue().cancelAll(getDefaultTag());
        }
    }

    public void cancelRequest(Object tag) {
        if (mApplication instanceof AbstractApplication) {
            AbstractApplication app = (AbstractApplication) mApplication;
            AbstractApplication.getInstance().getRequestQueue().cancelAll(tag);
        }
    }

    public void callOnlineAPI(String apiString, JSONObject jsonRequest, AbstractResponse tbResponse) {
        callOnlineAPI(apiString, jsonRequest, tbResponse, getDefaultTag());
    }

    /**
     * Timeout of 30 seconds, no retries and a backoff multiplier of 1, so a failed call reaches
     * the error handler once.
     */
    public void callOnlineAPI(String apiString, JSONObject jsonRequest, AbstractResponse tbResponse, Object tag) {
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(DEFAULT_API_TIMEOUT_INMSEC, 0, 1.0f);
        callOnlineAPIWithDefaultRetryPolicy(retryPolicy, apiString, jsonRequest, tbResponse, tag);
    }

    /**
     * Sends a JSON request to the URL for apiString and routes the reply by its Result flag: true
     * goes to onResponse, false to resultFalseHandler with the ErrorCode text, and transport
     * errors to onErrorResponse. A null tbResponse means the reply is dropped.
     */
    public void callOnlineAPIWithDefaultRetryPolicy(DefaultRetryPolicy retryPolicy, String apiString, JSONObject jsonRequest, final AbstractResponse tbResponse, final Object tag) {
        Log.d(TAG, apiString);
        Log.d(TAG, String.valueOf(jsonRequest));
        if (mApplication instanceof AbstractApplication) {
            final String requestURLString = getUrlByAPI(apiString);
            final AbstractApplication app = (AbstractApplication) mApplication;
            Log.i(TAG, "Start callOnlineAPIWithDefaultPolicy:" + requestURLString);
            // A null body becomes an empty object; since the body is never null, Volley sends the
            // request as a POST.
            JSONObject jsonObject = (jsonRequest == null ? new JSONObject() : jsonRequest);
            JsonObjectRequest request = new JsonObjectRequest(requestURLString, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // A Fragment tag that is no longer added makes the reply be ignored, so
                    // callbacks never run against a detached fragment.
                    if (tag instanceof Fragment) {
                        Fragment fragment = (Fragment) tag;
                        if (!fragment.isAdded())
                            return;
                    }
                    try {
                        // If Result, or ErrorCode on a false result, is missing, the JSONException
                        // is printed and no callback is made.
                        Boolean resultSuccess = response.getBoolean("Result");
                        if (resultSuccess) {
                            if (tbResponse != null) {
                                tbResponse.onResponse(response);
                            }
                        } else {
                            if (tbResponse != null) {
                                tbResponse.resultFalseHandler(response.getString("ErrorCode"));
                            }
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (tag instanceof Fragment) {
                        Fragment fragment = (Fragment) tag;
                        if (!fragment.isAdded())
                            return;
                    }
                    if (tbResponse != null)
                        tbResponse.onErrorResponse(error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                    // Adds the User-Agent header to whatever Volley supplies.
                    Map<String, String> headers = getRequestHeaders(super.getHeaders());
                    return headers;
                }

            };
            // The tag lets cancelRequest or cancelAllRequest remove this request from the queue.
            request.setTag(tag);
            request.setRetryPolicy(retryPolicy);
            app.addToRequestQueue(request);
        }
    }

    /**
     * Posts to a full URL without the domain and version rules and hands the raw reply to listener
     * without reading Result. Callbacks are skipped for a detached Fragment tag, as with named
     * calls.
     */
    public void callFullPathJSONObject(String fullUrl, JSONObject inputParams, final Response.Listener<Object> listener, final Response.ErrorListener errorListener, final Object tag, final Map<String, String> reqHeader) {
        if (mApplication instanceof AbstractApplication) {
            final AbstractApplication app = (AbstractApplication) mApplication;
            JSONObject jsonObject = (inputParams == null ? new JSONObject() : inputParams);
            JsonObjectRequest request = new JsonObjectRequest(fullUrl, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (tag instanceof Fragment) {
                        Fragment fragment = (Fragment) tag;
                        if (!fragment.isAdded())
                            return;
                    }
                    if (listener != null)
                        listener.onResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (tag instanceof Fragment) {
                        Fragment fragment = (Fragment) tag;
                        if (!fragment.isAdded())
                            return;
                    }
                    if (errorListener != null)
                        errorListener.onErrorResponse(error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> masterMap;
                    if (reqHeader != null) {
                        // Volley's default header map is an immutable empty map, so a new HashMap
                        // is used when nothing else is there before putting into it.
                        if (super.getHeaders() != null && !super.getHeaders().equals(Collections.emptyMap())) {
                            masterMap = super.getHeaders();
                        } else {
                            masterMap = new HashMap<String, String>();
                        }
                        // Only the caller's Authorization header is sent; no User-Agent is added
                        masterMap.put("Authorization", reqHeader.get("Authorization"));

                    } else {
                        // Without caller headers the default User-Agent is added instead.
                        masterMap = getRequestHeaders(super.getHeaders());
                    }

                    return masterMap;
                }

            };
            request.setTag(tag);
            // Rethrowing the first error ends the request without any retry, so the error listener
            // sees the first failure.
            request.setRetryPolicy(new RetryPolicy() {
                @Override
                public void retry(VolleyError error) throws VolleyError {
                    Log.d(TAG, "onRetry");
                    throw error;
                }

                @Override
                public int getCurrentTimeout() {
                    return 0;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 0;
                }
            });
            app.addToRequestQueue(request);
        }
    }

    public void downloadImage(String url, ImageView imageView, int reqWidth, int reqHeight) {
        downloadImage(url, null, imageView, reqWidth, reqHeight);
    }

    public void downloadImage(String url, Response.Listener<Bitmap> listener, int reqWidth, int reqHeight) {
        downloadImage(url, listener, null, reqWidth, reqHeight);
    }
    /**
     * Downloads an image scaled to fit within reqWidth by reqHeight and either passes the bitmap
     * to listener or, when listener is null, sets it on imageView. Failures are only logged, so
     * callers get no error callback.
     */
    public void downloadImage(String url, Response.Listener<Bitmap> listener, final ImageView imageView, int reqWidth, int reqHeight) {
        if (mApplication instanceof AbstractApplication) {
            AbstractApplication app = (AbstractApplication) mApplication;
            Log.i(TAG, "Start downloadImage:" + url);
            ImageRequest imgRequest = new ImageRequest(url, (listener == null ? new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    // A null bitmap or a null imageView leaves the view unchanged.
                    if (imageView != null && response != null)
                        imageView.setImageBitmap(response);
                }
            } : listener), reqWidth, reqHeight, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "VolleryError:", error);
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                    Map<String, String> headers = getRequestHeaders(super.getHeaders());
                    return headers;
                }

            };
            // The view is the tag, so cancelRequest(imageView) cancels a pending download; the
            // listener-only overload gives a null tag.
            imgRequest.setTag(imageView);
            imgRequest.setRetryPolicy(new RetryPolicy() {
                @Override
                public void retry(VolleyError error) throws VolleyError {
                    Log.d(TAG, "onRetry");
                    throw error;
                }

                @Override
                public int getCurrentTimeout() {
                    return 0;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 0;
                }
            });
            app.addToRequestQueue(imgRequest);
        }
    }

    /**
     * Returns headers with User-Agent set, replacing a null or empty map with a new HashMap
     * because Volley's default empty map cannot be changed.
     */
    private Map<String, String> getRequestHeaders(Map<String, String> headers) {
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }
        String userAgent = "Android";
        try {
            PackageInfo pInfo = mApplication.getBaseContext().getPackageManager().getPackageInfo(mApplication.getPackageName(), 0);
            // Example: release R and versionName V give Android/R/V; if the package is not found
            // the value stays Android.
            userAgent = String.format("Android/%s/%s", Build.VERSION.RELEASE, pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        headers.put("User-Agent", userAgent);
        return headers;
    }


}
