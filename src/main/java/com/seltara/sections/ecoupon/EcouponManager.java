/*
 * Keeps a per-user coupon basket in one JSON file under the app's files directory and keeps it in
 * step with the server. The file holds one JSON array of user entries, each with a UserId, a
 * CouponBasket of server coupons, a RemovalList queue of coupon ids still to be removed on the
 * server, and an isSync flag. Every reader re-parses the file and every writer rewrites the whole
 * array. loadBasket is the entry point: with a local entry it first replays the removal queue
 * through removeCoupon and then compares update dates, otherwise it pages the whole basket down
 * through syncBasket. Results reach callers only through EcouponCallBack, chained through nested
 * callbacks rather than return values.
 */
package com.seltara.sections.ecoupon;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.network.AbstractResponse;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EcouponManager {

    /**
     * Created lazily by getInstance; only the refresh flag lives on the instance, while all basket
     * work is done by the static methods.
     */
    private static EcouponManager manager = null;
    /**
     * Starts true; this class only stores and returns it through the two accessors, so callers
     * decide when a refresh is due.
     */
    private boolean refresh = true;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static EcouponManager getInstance() {
        if (manager == null)
            manager = new EcouponManager();
        return manager;
    }

    public void setIsRequiredRefresh(Boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isRequiredRefresh() {
        return refresh;
    }

    // This is a singleton
    private EcouponManager() {
    }

    /**
     * Returns the current user's stored coupons for the app language, minus any whose id sits in
     * the removal queue, so a coupon removed offline disappears from the list at once. If the user
     * has no entry, getMyLocalBasket gives an empty object, getJSONObject("CouponBasket") throws,
     * and the empty array is returned.
     */
    public static JSONArray getLocalCouponList(Context context) {

        JSONArray couponList = new JSONArray();

        try {
            // A JSONException raised partway, such as a coupon without LCID or id, ends the loop,
            // and the coupons already collected are still returned.
            JSONArray list = getMyLocalBasket(context).getJSONObject("CouponBasket").getJSONArray("Data");
            for (int i = 0; i < list.length(); i++) {

                // only show coupon with a language same to app
                String lang = list.getJSONObject(i).getString("LCID");
                if (lang.equalsIgnoreCase(DCGlobal.DCLanguage.getLanguageCode(context))) {
                    Log.d("checking", "couponId: " + list.getJSONObject(i).getString("id"));
                    // removalCheck re-reads and parses the whole file for each coupon that passes
                    // the language test, so the cost grows with the number of coupons times the
                    // file size.
                    if (!removalCheck(context, list.getJSONObject(i).getString("id")))
                        couponList.put(list.getJSONObject(i));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return couponList;
    }

    /**
     * Scans every user entry and keeps the last one whose UserId equals the signed-in user id,
     * ignoring case. With no match or no signed-in user it returns a new empty object, which
     * callers read as "no basket yet" by checking length() == 0. The object comes from a fresh
     * parse, so changes to it persist only if the caller puts it back into an array and rewrites
     * the file.
     */
    public static JSONObject getMyLocalBasket(Context context) {

        JSONArray localBasket = getLocalBasket(context);
        JSONObject myLocalBasket = new JSONObject();

        for (int i = 0; i < localBasket.length(); i++) {
            String basketUserId = localBasket.optJSONObject(i).optString("UserId");
            if (basketUserId != null && DCAccountManager.getInstance().getUserId() != null && DCAccountManager.getInstance().getUserId().equalsIgnoreCase(basketUserId)) {
                myLocalBasket = localBasket.optJSONObject(i);
            }
        }
        return myLocalBasket;
    }

    /**
     * Reads only the first line of the file and parses it as the array of all users' entries;
     * writers always store the array on one line through toString. An empty file gives a null
     * line, and an unreadable or unparsable file is logged; both leave the empty array as the
     * result.
     */
    private static JSONArray getLocalBasket(Context context) {

        JSONArray localBasketList = new JSONArray();

        BufferedReader br;
        String sLine;
        try {
            br = new BufferedReader(new InputStreamReader(new DataInputStream(new FileInputStream(getEcouponLocalPath(context)))));
            sLine = br.readLine();
            if (sLine != null)
                localBasketList = new JSONArray(sLine);
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return localBasketList;
    }

    /**
     * Builds the path <filesDir>/hktb/myEcouponBakset.json and creates the folder and an empty
     * file when missing, so a first read finds an empty file instead of failing to open it.
     * Returns null when the context is null.
     */
    private static String getEcouponLocalPath(Context context) {

        if (context == null)
            return null;

        String filePath = context.getFilesDir() + "/hktb/";
        File folder = new File(filePath);
        folder.mkdirs();
        filePath += "myEcouponBakset.json";
        File file = new File(filePath);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * Case-insensitive search of the current user's removal queue for the id; true means the
     * coupon is waiting to be removed on the server. An entry without couponId is logged and
     * skipped, not counted as a match.
     */
    private static Boolean removalCheck(Context context, String couponId) {

        Boolean isRemoved = false;

        Log.d("checking", "removalCheck() call getLocalRemovalList()");
        JSONArray removalList = getLocalRemovalList(context);

        for (int i = 0; i < removalList.length(); i++) {
            try {
                if (couponId.equalsIgnoreCase(removalList.getJSONObject(i).getString("couponId"))) {
                    isRemoved = true;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Log.d("checking", "removalCheck() - couponId: " + couponId + ", isRemoved: " + isRemoved);

        return isRemoved;
    }

    /**
     * Returns the current user's RemovalList, or an empty array when the user has no entry or no
     * list yet, because getJSONArray throws on a missing key.
     */
    private static JSONArray getLocalRemovalList(Context context) {

        JSONArray removalList = new JSONArray();

        try {
            removalList = getMyLocalBasket(context).getJSONArray("RemovalList");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("checking", "getLocalRemovalList() - removalList: " + removalList);

        return removalList;
    }

    /**
     * Sets the current user's isSync flag and rewrites the file, creating the user's entry when
     * none exists. The callback may be null. On success it gets onResponse with nulls and -1; on a
     * JSON or write failure it gets onErrorResponse with "error", and onResponse is not called.
     */
    public static void updateBasketSyncStatus(Context context, Boolean isSync, EcouponCallBack callback) {

        Log.d("checking", "updateBasketSyncStatus() Start");

        Boolean isNewBasket = true;

        Log.d("checking", "updateBasketSyncStatus() call getLocalBasket()");
        // The file is parsed three times here: the full array, the user's object and its index.
        // The index is used only when the entry already exists, and it points at that same entry
        // because both helpers keep the last matching UserId.
        JSONArray localBasket = getLocalBasket(context);
        Log.d("checking", "updateBasketSyncStatus() call getMyLocalBasket()");
        JSONObject myLocalBasket = getMyLocalBasket(context);
        Log.d("checking", "updateBasketSyncStatus() call getLocalBasketPosition()");
        int position = getMyLocalBasketPosition(context);

        if (myLocalBasket.length() > 0)
            isNewBasket = false;

        try {

            if (isNewBasket)
                myLocalBasket.put("UserId", DCAccountManager.getInstance().getUserId());
            // isSync is written on every call, whether the entry is new or existing.
            myLocalBasket.put("isSync", isSync);
            Log.d("checking", "updateBasketSyncStatus() myLocalBasket: " + myLocalBasket);

            // A new entry is appended; an existing one replaces the element at its index, since
            // myLocalBasket is a separately parsed copy that would otherwise never reach
            // localBasket. For example, with entries for users A and B and B signed in, position
            // is 1 and put(1, ...) overwrites B's entry.
            if (isNewBasket)
                localBasket.put(myLocalBasket);
            else
                localBasket.put(position, myLocalBasket);

            Log.d("checking", "updateBasketSyncStatus() call getEcouponLocalPath()");
            // Overwrites the file with the whole array, so every user's entry is written back, not
            // only the current user's.
            FileWriter fw = new FileWriter(getEcouponLocalPath(context));
            fw.write(localBasket.toString());
            fw.flush();
            fw.close();

        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null)
                callback.onErrorResponse(context, "error", true);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null)
                callback.onErrorResponse(context, "error", true);
            return;
        }

        Log.d("checking", "updateBasketSyncStatus() End");

        if (callback != null)
            callback.onResponse(null, null, null, -1);
    }

    /**
     * Index of the last entry whose UserId matches the signed-in user ignoring case, or -1 if
     * none. It uses the same rule as getMyLocalBasket, so both point at the same entry.
     */
    private static int getMyLocalBasketPosition(Context context) {

        JSONArray localBasket = getLocalBasket(context);
        int myLocalBasketPosition = -1;

        for (int i = 0; i < localBasket.length(); i++) {
            String basketUserId = localBasket.optJSONObject(i).optString("UserId");
            if (basketUserId != null && DCAccountManager.getInstance().getUserId() != null && DCAccountManager.getInstance().getUserId().equalsIgnoreCase(basketUserId)) {
                myLocalBasketPosition = i;
            }
        }

        Log.d("checking", "getMyLocalBasketPosition() - myLocalBasketPosition: " + myLocalBasketPosition);

        return myLocalBasketPosition;
    }

    /**
     * Searches only the filtered coupon list, so a coupon in another language or in the removal
     * queue yields an empty object. When two coupons share the id, the later one wins because the
     * loop does not stop at the first match.
     */
    public static JSONObject getLocalCouponDetails(Context context, String couponId) {

        JSONObject couponDetails = new JSONObject();

        try {

            Log.d("checking", "getLocalCouponDetails() call getLocalCouponList()");
            JSONArray list = getLocalCouponList(context);
            for (int i = 0; i < list.length(); i++) {

                if (couponId.equalsIgnoreCase(list.getJSONObject(i).getString("id"))) {

                    Log.d("checking", "getLocalCouponDetails() - couponId: " + list.getJSONObject(i).getString("id"));
                    couponDetails = list.getJSONObject(i);
                    Log.d("checking", "getLocalCouponDetails() - couponDetails: " + couponDetails);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return couponDetails;

    }

    /**
     * Applies a removal result to the current user's queue. isRemoved true means the server
     * removed the coupon: its queue entry is dropped, and if it was not queued there is nothing to
     * write. isRemoved false means the removal still has to reach the server: an id already queued
     * ends at once with onResponse, otherwise the id is appended. The callback is used without a
     * null check, so callers must pass one.
     */
    private static void couponRemovalHandler(final Context context, String couponId, Boolean isRemoved, EcouponCallBack callback) {

        Log.d("checking", "couponRemovalHandler() call getLocalRemovalList()");
        JSONArray removalList = getLocalRemovalList(context);
        // newRemovalList is rebuilt from every entry except the matching id and then replaces
        // RemovalList in the user's entry.
        JSONArray newRemovalList = new JSONArray();
        Boolean found = false;

        Log.d("checking", "couponRemovalHandler() wait for remove coupon: " + couponId);
        JSONObject coupon = new JSONObject();

        try {
            coupon.put("couponId", couponId);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onErrorResponse(context, "error", true);
        }

        Log.d("checking", "couponRemovalHandler() removalList.length: " + removalList.length());

        for (int i = 0; i < removalList.length(); i++) {

            try {

                Log.d("checking", "couponRemovalHandler() couponId from removalList: " + removalList.getJSONObject(i).getString("couponId"));

                if (couponId.equalsIgnoreCase(removalList.getJSONObject(i).getString("couponId"))) {

                    found = true;

                    // A removed coupon's entry is skipped so it stays out of newRemovalList, and
                    // the loop goes on to copy the remaining entries.
                    if (isRemoved)
                        continue;
                    else {
                        // The id is already queued and still not removed, so the file is left as
                        // it is.
                        callback.onResponse(null, null, null, -1);
                        return;
                    }

                } else {

                    Log.d("checking", "couponRemovalHandler() - newRemovalList couponId: " + removalList.getJSONObject(i).getString("couponId"));

                    newRemovalList.put(removalList.getJSONObject(i));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                callback.onErrorResponse(context, "error", true);
            }
        }

        // Cases traced with queue [a, b]: a removed gives found and writes [b]; c removed is not
        // found and writes nothing; c not removed writes [a, b, c]; a not removed already returned
        // inside the loop.
        if (isRemoved) {
            if (!found) {
                callback.onResponse(null, null, null, -1);
                return;
            }
        } else
            newRemovalList.put(coupon);

        Log.d("checking", "couponRemovalHandler() newRemovalList.length: " + newRemovalList.length());

        Boolean isNewBasket = true;

        Log.d("checking", "couponRemovalHandler() call getLocalBasket()");
        JSONArray localBasket = getLocalBasket(context);
        Log.d("checking", "couponRemovalHandler() call getMyLocalBasket()");
        JSONObject myLocalBasket = getMyLocalBasket(context);
        Log.d("checking", "couponRemovalHandler() call getLocalBasketPosition()");
        int position = getMyLocalBasketPosition(context);

        if (myLocalBasket.length() > 0)
            isNewBasket = false;

        try {

            // A user with no entry yet gets a new one holding only UserId and RemovalList,
            // appended to the array.
            if (isNewBasket)
                myLocalBasket.put("UserId", DCAccountManager.getInstance().getUserId());
            myLocalBasket.put("RemovalList", newRemovalList);
            Log.d("checking", "couponRemovalHandler() myLocalBasket: " + myLocalBasket);

            if (isNewBasket)
                localBasket.put(myLocalBasket);
            else
                localBasket.put(position, myLocalBasket);

            Log.d("checking", "couponRemovalHandler() call getEcouponLocalPath()");
            FileWriter fw = new FileWriter(getEcouponLocalPath(context));
            fw.write(localBasket.toString());
            fw.flush();
            fw.close();

            getLocalRemovalList(context);

        } catch (JSONException e) {
            e.printStackTrace();
            callback.onErrorResponse(context, "error", true);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            callback.onErrorResponse(context, "error", true);
            return;
        }
        callback.onResponse(null, null, null, -1);
    }

    /**
     * Removes one coupon for the signed-in user. Online, it asks the server and passes the answer
     * to couponRemovalHandler. Offline, it queues the id locally with isRemoved false, so the
     * coupon list hides it until a later removeCoupon replays the queue.
     */
    public static void removeCouponById(final Context context, final String couponId, final EcouponCallBack callback) {

        if (DCGlobal.DCData.isNetworkConnected(context)) {

            JSONObject params = new JSONObject();

            try {

                params.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
                params.put("CouponID", couponId);

                // The response's Data object carries is_remove; an empty Data is logged with
                // ErrorCode and reported as "error".
                TBDataManager.callOnlineAPI("Coupon/RemoveCouponFromBastket", params, new AbstractResponse() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            Log.d("checking", "removeCouponById() RemoveCouponFromBasket onResponse() try");

                            JSONObject result = response.getJSONObject("Data");

                            // getBoolean throws when is_remove is missing, which lands in the
                            // catch and is reported as "error".
                            if (result != null && result.length() > 0) {

                                Log.d("checking", "removeCouponById() RemoveCouponFromBasket onResponse() try to couponRemovalHandler() - couponId: " + couponId + ", isRemove: " + result.getBoolean("is_remove"));
                                couponRemovalHandler(context, couponId, result.getBoolean("is_remove"), callback);

                            } else {

                                Log.d("checking", "removeCouponById() RemoveCouponFromBasket onResponse() try data null - ErrorCode: " + response.getString("ErrorCode"));
                                callback.onErrorResponse(context, "error", true);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("checking", "removeCouponById() RemoveCouponFromBasket onResponse() catch");
                            callback.onErrorResponse(context, "error", true);
                        }

                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Log.d("checking", "removeCouponById() RemoveCouponFromBasket onErrorResponse()");
                        callback.onErrorResponse(context, "error", true);
                    }

                    @Override
                    public void resultFalseHandler(String errorCode) {

                        Log.d("checking", "removeCoupon() RemoveCouponFromBasket - ErrorCode:" + errorCode);

                        // E010002 is passed up as a "login" error, E190505 is handled like a
                        // confirmed removal so the id leaves the queue, and any other code becomes
                        // a generic "error".
                        if (errorCode.equalsIgnoreCase("E010002"))
                            callback.onErrorResponse(context, "login", true);
                        else if (errorCode.equalsIgnoreCase("E190505")) {
                            Log.d("checking", "removeCouponById() RemoveCouponFromBasket resultFalseHandler() to couponRemovalHandler() - couponId: " + couponId + ", isRemove: true");
                            couponRemovalHandler(context, couponId, true, callback);
                        } else
                            callback.onErrorResponse(context, "error", true);
                    }
                }, context);

            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("checking", "removeCouponById() catch");
                callback.onErrorResponse(context, "error", true);
            }

        } else {
            // Offline the id is only queued; removeCoupon sends it to the server later, when
            // loadBasket runs with a stored entry and the network is available.
            couponRemovalHandler(context, couponId, false, callback);
        }
    }

    /**
     * Sends queued removals to the server one at a time, always taking entry 0. Each confirmed
     * removal shortens the queue before the next recursive call. The final onResponse fires once
     * the queue is empty or an entry stays queued, and the first error stops the chain.
     */
    private static void removeCoupon(final Context context, final EcouponCallBack callback) {

        Log.d("checking", "removeCoupon() call getLocalRemovalList()");
        JSONArray removalList = getLocalRemovalList(context);
        Log.d("checking", "removeCoupon() - removalList.length: " + removalList.length());

        if (removalList.length() > 0) {

            try {

                Log.d("checking", "removeCoupon() to removeCouponById() try");

                // Taking entry 0 works because a confirmed removal drops that entry before the
                // next call. For example, queue [a, b]: a removed leaves [b], b removed leaves [],
                // and the next call ends with onResponse.
                final String couponId = removalList.getJSONObject(0).getString("couponId");
                removeCouponById(context, couponId, new EcouponCallBack() {
                    @Override
                    public void onResponse(JSONArray resultArray, JSONObject resultObject, String serverUpdateDate, int serverCount) {
                        // When the id is still queued, the server did not remove it; recursing
                        // would read the same entry 0 again without end, so the chain ends here
                        // with onResponse.
                        if (removalCheck(context, couponId)) {
                            callback.onResponse(null, null, null, -1);
                            return;
                        }
                        Log.d("checking", "removeCoupon() to removeCouponById() onResponse to removeCoupon()");
                        removeCoupon(context, callback);
                    }

                    @Override
                    public void onErrorResponse(Context context, String error, Boolean showAlert) {
                        Log.d("checking", "removeCoupon() to removeCouponById() onErrorResponse");
                        callback.onErrorResponse(context, error, showAlert);
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("checking", "removeCoupon() to removeCouponById() catch");
                callback.onErrorResponse(context, "error", true);
            }

        } else
            callback.onResponse(null, null, null, -1);
    }

    /**
     * Fetches one page of ten coupons in all languages starting at serverCount and appends them to
     * serverBasket, the same array object that was passed in. Until the count covers the server's
     * Total, it reports onResponse with the grown array, the server's LastUpdateDate and the next
     * skip, and syncMyBasket calls it again. On the last page it stores the basket and reports
     * onResponse with nulls and -1, whose null date ends syncMyBasket's loop.
     */
    private static void syncMyEcouponBasket(final Context context, final JSONArray serverBasket, final int serverCount, final EcouponCallBack callback) {

        // Offline, the caller gets onErrorResponse with "online" and showAlert false, and no
        // request is made.
        if (DCGlobal.DCData.isNetworkConnected(context)) {

            JSONObject params = new JSONObject();

            try {

                params.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
                // skip is the number of coupons already requested in earlier pages; take is the
                // page size of ten.
                params.put("skip", serverCount);
                params.put("take", 10);

                TBDataManager.callOnlineAPI("Coupon/GetCouponFromBastketOfAllLang", params, new AbstractResponse() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            Log.d("checking", "syncMyEcouponBasket() GetCouponFromBastketOfAllLang onResponse() try");

                            int takeCount = 10;
                            // Not a copy, so appends here also change the caller's serverBasket.
                            JSONArray newServerBasket = serverBasket;
                            int newServerCount = serverCount;
                            String serverLastUpdateDate;
                            int serverListTotal;

                            JSONObject result = response.getJSONObject("Data");

                            if (result != null && result.length() > 0) {

                                serverLastUpdateDate = result.getString("LastUpdateDate");
                                serverListTotal = result.getInt("Total");

                                Log.d("checking", "syncMyEcouponBasket() GetCouponFromBastketOfAllLang onResponse() try - serverListTotal: " + serverListTotal);

                                for (int i = 0; i < result.getJSONArray("coupon").length(); i++) {

                                    newServerBasket.put(result.getJSONArray("coupon").getJSONObject(i));
                                    Log.d("checking", "syncMyEcouponBasket() GetCouponFromBastketOfAllLang onResponse() try - couponId: " + result.getJSONArray("coupon").getJSONObject(i).getString("id"));
                                }

                                // The count grows by the page size, not by the number of coupons
                                // received, so a short last page still pushes it to or past Total.
                                newServerCount += takeCount;
                                Log.d("checking", "syncMyEcouponBasket() GetCouponFromBastketOfAllLang onResponse() try - newServerCount: " + newServerCount);

                                // Example with Total 25: skip 0 gives 10, skip 10 gives 20, skip
                                // 20 gives 30, which is at least 25 and ends. With Total 0 the
                                // first page gives 10, which ends at once.
                                if (newServerCount > 0 && newServerCount >= serverListTotal) { // end

                                    try {

                                        // The queue is read before the write so the rebuilt entry
                                        // keeps it; queued coupons stay in Data and are filtered
                                        // out later by getLocalCouponList.
                                        JSONArray removalList = getLocalRemovalList(context);

                                        // Starts from the stored CouponBasket, so any fields
                                        // besides the four set below are kept; with no stored
                                        // basket it starts empty.
                                        JSONObject newLocalBasketData = getLocalBasketData(context);
                                        JSONObject myLocalBasket = getMyLocalBasket(context);
                                        JSONArray localBasketList = getLocalBasket(context);
                                        // Available is counted over the full fetched list, keeping
                                        // only coupons in the current app language.
                                        int basketBadge = getBasketBadgeNumberAfterFilter(context, newServerBasket);
                                        boolean isNewBasket = myLocalBasket.length() == 0;

                                        newLocalBasketData.put("LastUpdateDate", serverLastUpdateDate);
                                        newLocalBasketData.put("Total", serverListTotal);
                                        newLocalBasketData.put("Available", basketBadge);
                                        newLocalBasketData.put("Data", newServerBasket);

                                        myLocalBasket.put("CouponBasket", newLocalBasketData);
                                        // UserId is set even on an existing entry; because
                                        // matching ignores case, the stored value takes the
                                        // account id's exact case.
                                        myLocalBasket.put("UserId", DCAccountManager.getInstance().getUserId());
                                        myLocalBasket.put("RemovalList", removalList);

                                        // A new entry is appended; an existing one is replaced at
                                        // the index from a fresh read, which matches because the
                                        // file has not been written since localBasketList was
                                        // read.
                                        if (isNewBasket)
                                            localBasketList.put(myLocalBasket);
                                        else
                                            localBasketList.put(getMyLocalBasketPosition(context), myLocalBasket);

                                        FileWriter fw = new FileWriter(getEcouponLocalPath(context));
                                        fw.write(localBasketList.toString());
                                        fw.flush();
                                        fw.close();

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        callback.onErrorResponse(context, "error", true);
                                        return;
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        callback.onErrorResponse(context, "error", true);
                                        return;
                                    }

                                    Log.d("checking", "syncMyEcouponBasket() to updateBasketSyncStatus()");
                                    // After the basket is written, isSync is set to false in a
                                    // second full write, and only then does the caller get
                                    // onResponse.
                                    updateBasketSyncStatus(context, false, new EcouponCallBack() {
                                        @Override
                                        public void onResponse(JSONArray resultArray, JSONObject resultObject, String updateDate, int count) {
                                            Log.d("checking", "syncMyEcouponBasket() to updateBasketSyncStatus() onResponse()");
                                            callback.onResponse(null, null, null, -1);
                                        }

                                        @Override
                                        public void onErrorResponse(Context context, String error, Boolean showAlert) {
                                            Log.d("checking", "syncMyEcouponBasket() to updateBasketSyncStatus() onErrorResponse()");
                                            callback.onErrorResponse(context, error, showAlert);
                                        }
                                    });

                                } else // continue
                                    callback.onResponse(newServerBasket, null, serverLastUpdateDate, newServerCount);

                            } else {
                                Log.d("checking", "syncMyEcouponBasket() GetCouponFromBastketOfAllLang onResponse() try - ErrorCode: " + response.getString("ErrorCode"));
                                callback.onErrorResponse(context, "error", true);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("checking", "syncMyEcouponBasket() GetCouponFromBastketOfAllLang onResponse() catch");
                            callback.onErrorResponse(context, "error", true);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Log.d("checking", "syncMyEcouponBasket() GetCouponFromBastketOfAllLang onErrorResponse()");
                        callback.onErrorResponse(context, "error", true);
                    }

                    @Override
                    public void resultFalseHandler(String errorCode) {

                        Log.d("checking", "syncMyRcouponBasket() GetCouponFromBasketOfAllLang resultFalseHandler() - ErrorCode:" + errorCode);

                        // E010002 becomes a "login" error and any other code a generic "error",
                        // the same mapping as the other requests.
                        if (errorCode.equalsIgnoreCase("E010002"))
                            callback.onErrorResponse(context, "login", true);
                        else
                            callback.onErrorResponse(context, "error", true);
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("checking", "syncMyEcouponBasket() catch");
                callback.onErrorResponse(context, "error", true);
            }

        } else // offline
            callback.onErrorResponse(context, "online", false);
    }

    /**
     * Counts usable coupons in the app language: type 1 counts whatever its IsRedeem value, any
     * other type counts only when IsRedeem is false. For three coupons in the app language, type 1
     * redeemed, type 2 not redeemed and type 2 redeemed, the count is 2.
     */
    public static int getBasketBadgeNumberAfterFilter(Context context, JSONArray couponList) {

        int badgeCount = 0;

        for (int i = 0; i < couponList.length(); i++) {

            try {

                String lang = couponList.getJSONObject(i).getString("LCID");
                int type = couponList.getJSONObject(i).getInt("type");
                // IsRedeem is read before the type test, so a coupon missing it throws and is
                // skipped even when it is type 1; a missing LCID or type is skipped the same way.
                Boolean isRedeem = couponList.getJSONObject(i).getBoolean("IsRedeem");

                if (lang.equalsIgnoreCase(DCGlobal.DCLanguage.getLanguageCode(context))) {

                    if (type == 1)
                        badgeCount++;
                    else if (!isRedeem)
                        badgeCount++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return badgeCount;
    }

    /**
     * Returns the user's stored CouponBasket, or an empty object when there is no entry or no
     * basket yet.
     */
    private static JSONObject getLocalBasketData(Context context) {

        JSONObject basketData = new JSONObject();

        try {
            basketData = getMyLocalBasket(context).getJSONObject("CouponBasket");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return basketData;
    }

    /**
     * With a stored entry for the user, it first replays the removal queue, then compares update
     * dates and syncs only if they differ; the first error stops the chain and goes to the caller.
     * Without an entry it downloads the whole basket.
     */
    public static void loadBasket(final Context context, final EcouponCallBack callback) {

        Log.d("Ecoupon", "loadBasket() call getMyLocalBasket()");
        if (getMyLocalBasket(context).length() > 0) {
            removeCoupon(context, new EcouponCallBack() {
                @Override
                public void onResponse(JSONArray resultArray, JSONObject resultObject, String serverUpdateDate, int serverCount) {
                    Log.d("checking", "loadBasket() to removeCoupon() onResponse() to checkMyBasketUpdate()");
                    checkMyBasketUpdate(context, callback);
                }

                @Override
                public void onErrorResponse(Context context, String error, Boolean showAlert) {
                    Log.d("checking", "loadBasket() to removeCoupon() onErrorResponse()");
                    callback.onErrorResponse(context, error, showAlert);
                }
            });
        } else {
            Log.d("checking", "loadBasket() to syncBasket() else");
            syncBasket(context, callback);
        }
    }

    /**
     * Makes one unpaged request first; on success its coupons are dropped and syncMyBasket pages
     * the basket from the count it returned, which getServerBasket always sets to 0.
     */
    public static void syncBasket(final Context context, final EcouponCallBack callback) {

        Log.d("checking", "syncBasket() to getServerBasket()");
        getServerBasket(context, new EcouponCallBack() {
            @Override
            public void onResponse(JSONArray resultArray, JSONObject resultObject, String serverUpdateDate, int count) {
                Log.d("checking", "syncBasket() to getServerBasket() onReponse() to syncMyBasket()");
                // Starting the paged fetch from a new empty array keeps the coupons of the unpaged
                // request from appearing twice.
                resultArray = new JSONArray();
                syncMyBasket(context, resultArray, count, callback);
            }

            @Override
            public void onErrorResponse(Context context, String error, Boolean showAlert) {
                Log.d("checking", "syncBasket() to getServerBasket() onErrorReponse()");
                callback.onErrorResponse(context, error, showAlert);
            }
        });
    }

    /**
     * Loops through syncMyEcouponBasket: a non-empty update date marks a middle page, so it calls
     * itself with the grown array and the next skip; a null or empty date means the last page was
     * stored and the callback gets the final result.
     */
    private static void syncMyBasket(final Context context, final JSONArray serverBasket, final int serverCount, final EcouponCallBack callback) {

        Log.d("checking", "syncMyBasket() to syncMyEcouponBasket()");
        syncMyEcouponBasket(context, serverBasket, serverCount, new EcouponCallBack() {
            @Override
            public void onResponse(JSONArray resultArray, JSONObject resultObject, String serverUpdateDate, int count) {

                if (serverUpdateDate != null && serverUpdateDate.length() > 0) {
                    Log.d("checking", "syncMyBasket() to syncMyEcouponBasket() onReponse() to syncMyBasket()");
                    syncMyBasket(context, resultArray, count, callback);
                } else {
                    Log.d("checking", "syncMyBasket() to syncMyEcouponBasket() onReponse()");
                    if (callback != null)
                        callback.onResponse(resultArray, resultObject, serverUpdateDate, count);
                }
            }

            @Override
            public void onErrorResponse(Context context, String error, Boolean showAlert) {
                Log.d("checking", "syncMyBasket() to syncMyEcouponBasket() onErrorReponse()");
                callback.onErrorResponse(context, error, showAlert);
            }
        });
    }

    /**
     * Compares TBDataManager's stored last-update value with the server's LastUpdateDate, ignoring
     * case. When they are equal, the caller gets the server's coupon array and date with count 0
     * and nothing is written; otherwise a full syncBasket runs.
     */
    private static void checkMyBasketUpdate(final Context context, final EcouponCallBack callback) {

        Log.d("checking", "checkMyBasketUpdate() to getServerBasket()");
        getServerBasket(context, new EcouponCallBack() {
            @Override
            public void onResponse(JSONArray resultArray, JSONObject resultObject, String serverUpdateDate, int serverCount) {

                if (TBDataManager.getLocalLastUpdate(context).equalsIgnoreCase(serverUpdateDate))
                    callback.onResponse(resultArray, resultObject, serverUpdateDate, serverCount);
                else {
                    Log.d("checking", "checkMyBasketUpdate() to getServerBasket() onResponse() to syncBasket()");
                    syncBasket(context, callback);
                }
            }

            @Override
            public void onErrorResponse(Context context, String error, Boolean showAlert) {
                callback.onErrorResponse(context, error, showAlert);
            }
        });

    }

    /**
     * Sends one request without skip or take. On success it gives onResponse the Data.coupon
     * array, Data.LastUpdateDate and a count of 0. An empty Data or a JSON error gives "error",
     * E010002 gives "login", and being offline gives "online" with showAlert false.
     */
    private static void getServerBasket(final Context context, final EcouponCallBack callback) {

        if (DCGlobal.DCData.isNetworkConnected(context)) {

            JSONObject params = new JSONObject();

            try {

                params.put("LoginToken", DCAccountManager.getInstance().getLoginToken());

                TBDataManager.callOnlineAPI("Coupon/GetCouponFromBastketOfAllLang", params, new AbstractResponse() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            Log.d("Ecoupon", "getServerBasket() GetCouponFromBasketOfAllLang onResponse() " + response.toString());

                            JSONObject result = response.getJSONObject("Data");

                            if (result != null && result.length() > 0) {
                                callback.onResponse(result.getJSONArray("coupon"), null, result.getString("LastUpdateDate"), 0);
                            } else {
                                Log.d("checking", "ErrorCode: " + response.getString("ErrorCode"));
                                callback.onErrorResponse(context, "error", true);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("checking", "getServerBasket() GetCouponFromBasketOfAllLang onResponse() catch");
                            callback.onErrorResponse(context, "error", true);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Log.d("checking", "getServerBasket() GetCouponFromBasketOfAllLang onErrorResponse()");
                        callback.onErrorResponse(context, "error", true);
                    }

                    @Override
                    public void resultFalseHandler(String errorCode) {

                        Log.d("checking", "getServerBasket() GetCouponFromBasketOfAllLang resultFalseHandler() - ErrorCode:" + errorCode);

                        if (errorCode.equalsIgnoreCase("E010002"))
                            callback.onErrorResponse(context, "login", true);
                        else
                            callback.onErrorResponse(context, "error", true);
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("checking", "getServerBasket() catch");
                callback.onErrorResponse(context, "error", true);
            }

        } else { // offline case
            callback.onErrorResponse(context, "online", false);
        }
    }

}
