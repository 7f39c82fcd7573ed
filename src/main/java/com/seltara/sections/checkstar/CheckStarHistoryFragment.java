/*
 * Loads the user's check-star history and earned badges, merges them into one list sorted newest
 * first, and shows it as date sections in a CheckStarHistoryListAdapter. Online, viewDidLoad
 * starts a chain of calls: getBadgeList, then getEarnedBadgeList, then getCheckStarHistoryList(0).
 * The first two steps move on to the next step even when their call fails. Offline, callOfflineAPI
 * parses cached arrays in the same order. The order is required: badge names and images are looked
 * up in badgeList, and the history parser appends earnedBadgeList, so each list must be parsed
 * before the next one. The loading dialog shown at start is hidden when the history step or the
 * offline load ends.
 */
package com.seltara.sections.checkstar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.data.TBDateFormatter;
import com.elrevik.core.network.AbstractResponse;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckStarHistoryFragment extends AbstractFragment {
    private static final int view_layout = R.layout.checkstar_history_fragment;
    private Activity mActivity;
    private Context mContext;
    private TextView totalTxt;
    /**
     * Number of check-star history entries only, taken before earned badges are appended, so the
     * header total does not count badges.
     */
    private int listTotal=0;
    /**
     * Merged and sorted history plus badges, rebuilt on every history parse.
     */
    private JSONArray checkStarHistoryList=new JSONArray();
    /**
     * Earned badges that have been given CreateDate, resId and BadgeName. It must be filled before
     * the history parse, which appends it.
     */
    private JSONArray earnedBadgeList=new JSONArray();
    /**
     * Badge definitions, each given a lowercased fileName key. getBadgeName and getImageResourceId
     * search this list.
     */
    private JSONArray badgeList=new JSONArray();
    private ListView mListView;
    /**
     * Replaced by a new instance in parserCheckStarHistoryList, so callers must set it on
     * mListView again.
     */
    private CheckStarHistoryListAdapter adapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(view_layout, container, false);
    }

    @Override
    public void viewDidLoad(View v) {
        super.viewDidLoad(v);
        mActivity = getActivity();
        // The application context is used to inflate the header, build the section ArrayAdapters
        // and format section dates.
        mContext = mActivity.getApplicationContext();
        initListView();
        Global.DCDialog.showLoadingDialog(mActivity);
        // Only the first online step is started here; each step's callbacks start the next one.
        if (DCGlobal.DCData.isNetworkConnected(mContext)) {
                getBadgeList();
        }
        else{
            callOfflineAPI();
        }
    }

    private void initListView(){
        // getView() is non-null only after the fragment's view exists, which is why this runs from
        // viewDidLoad.
        mListView = (ListView) getView().findViewById(R.id.historyListView);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View headerView = inflater.inflate(R.layout.checkstar_history_header,null);
        totalTxt=(TextView)headerView.findViewById(R.id.totalTxt);
        // Starts at zero until data arrives; the format takes a count and a plural suffix.
        totalTxt.setText(getString(R.string.CheckStar_TotalStar, 0,""));

        // The header is added before setAdapter, which older Android versions require. It takes
        // list position 0 ahead of the adapter's rows.
        mListView.addHeaderView(headerView);
        adapter=new CheckStarHistoryListAdapter(mActivity);
        mListView.setAdapter(adapter);

    }


    /**
     * from is the list offset. Every caller passes 0, and ListSize 1000 is requested in a single
     * call.
     */
    private void getCheckStarHistoryList(int from){
        JSONObject json=new JSONObject();
        try {
            json.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
            json.put("ListFrom",from);
            json.put("ListSize",1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TBDataManager.callOnlineAPI("GetCheckStarHistory", json,new AbstractResponse() {


            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure here ends the chain: the dialog is hidden, an alert is shown, and the
                // list keeps its previous adapter.
                Log.i("AbstractFragment", "onErrorResponse");

                    Global.DCDialog.hideLoadingDialog();
                    Global.DCDialog.showErrorAlertDialog(error, mActivity, null);


            }

            @Override
            public void onResponse(JSONObject response) {
                DCGlobal.DCLog.logJSONObject(response, "GetCheckStarHistory");
                JSONArray tmpList = response.optJSONArray("CheckStarHistoryList");
                // Only a present array is cached. A missing one is parsed as empty, so earned
                // badges still display.
                if (tmpList != null)
                    TBDataManager.setOfflineCheckStarHistoryList(tmpList);
                parserCheckStarHistoryList(tmpList != null ? tmpList : new JSONArray());
                // Needed because the parser created a new adapter that the list view does not yet
                // hold.
                mListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                Global.DCDialog.hideLoadingDialog();
                }


            @Override
            public void resultFalseHandler(String resultCode) {
                Log.i("AbstractFragment", "resultFalseHandler:" + resultCode);
                Global.DCDialog.hideLoadingDialog();
                Global.DCDialog.showErrorAlertDialog(resultCode, mActivity, null);
            }
        }, this);
    }

    /**
     * Second step. The response, an error and a false result all lead on to the history call; on
     * failure earnedBadgeList keeps its earlier contents.
     */
    private void getEarnedBadgeList(){
        JSONObject json=new JSONObject();
        try {
            json.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TBDataManager.callOnlineAPI("GetEarnedBadgeList", json, new AbstractResponse() {


            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("AbstractFragment", "onErrorResponse");
                    getCheckStarHistoryList(0);
            }

            @Override
            public void onResponse(JSONObject response) {
                DCGlobal.DCLog.logJSONObject(response, "GetEarnedBadgeList");
                earnedBadgeList = new JSONArray();
                JSONArray tmpList = response.optJSONArray("EarnedBadgeList");
                if (tmpList != null)
                    TBDataManager.setOfflineEarnedBadgeList(tmpList);
                parserEarnedBadgeList(tmpList != null ? tmpList : new JSONArray());
                // History is requested only after the earned list is parsed, because the history
                // parser merges earnedBadgeList into its input.
                getCheckStarHistoryList(0);
            }


            @Override
            public void resultFalseHandler(String resultCode) {
                Log.i("AbstractFragment", "resultFalseHandler:" + resultCode);
                    getCheckStarHistoryList(0);
            }
        }, this);
    }


    /**
     * Scans badgeList for entries whose BadgeId matches, and checks each one's DisplayList. It
     * returns the BadgeName of the first display entry whose LCID equals the app's
     * GlobalGetLanguage string, as long as the language preference is 0, 1 or 2. If the first
     * matching badge gives no name, later badges with the same id are also searched. The result is
     * an empty string when nothing qualifies.
     */
    private String getBadgeName(String badgeId){
        String badgeName="";
        for(int i=0;i<badgeList.length();i++) {
            JSONObject badge = badgeList.optJSONObject(i);
            String tmpId = badge.optString("BadgeId");
            if (badgeId.compareTo(tmpId) == 0) {
                JSONArray displayList= badge.optJSONArray("DisplayList");
                int lang = DCGlobal.DCLanguage.getLanguagePref(mActivity);
                for(int k=0;k<displayList.length();k++){
                    JSONObject displayItem = displayList.optJSONObject(k).optJSONObject("DisplayItem");
                    String LCID=displayList.optJSONObject(k).optString("LCID");
                    // Display entries without a DisplayItem object are passed over.
                    if(displayItem!=null) {
                        if (LCID.compareTo(getString(R.string.GlobalGetLanguage)) == 0 && lang == 0) {
                            badgeName = displayItem.optString("BadgeName");
                            return badgeName;
                        } else if (LCID.compareTo(getString(R.string.GlobalGetLanguage)) == 0 && lang == 1) {
                            badgeName = displayItem.optString("BadgeName");
                            return badgeName;
                        } else if (LCID.compareTo(getString(R.string.GlobalGetLanguage)) == 0 && lang == 2) {
                            badgeName = displayItem.optString("BadgeName");
                            return badgeName;
                        }
                    }
                }
            }
        }

        return badgeName;
    }
    /**
     * First step of the online chain. Any outcome continues to getEarnedBadgeList, so a failed
     * call leaves badgeList as it was.
     */
    private void getBadgeList() {
        JSONObject json=new JSONObject();
        try {
            json.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TBDataManager.callOnlineAPI("GetBadgeList", json, new AbstractResponse() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("AbstractFragment", "onErrorResponse");

                    getEarnedBadgeList();


            }

            @Override
            public void onResponse(JSONObject response) {

                DCGlobal.DCLog.logJSONObject(response, "GetBadgeList");
                JSONArray tmpList = response.optJSONArray("BadgeList");
                if (tmpList != null)
                    TBDataManager.setBadgeList(tmpList);
                parserBadgeList(tmpList != null ? tmpList : new JSONArray());
                // The earned list is requested after badgeList is parsed, so its names and images
                // can resolve.
                getEarnedBadgeList();
            }


            @Override
            public void resultFalseHandler(String resultCode) {
                Log.i("AbstractFragment", "resultFalseHandler:" + resultCode);
                    getEarnedBadgeList();


            }
        }, this);
    }

    /**
     * Uses the same parse order as the online chain, with cached arrays. Only the badge list gets
     * an empty fallback when no cache exists.
     */
    private void callOfflineAPI() {
        JSONArray tmpList = TBDataManager.getBadgeList();
        // This local variable shadows the field; parserEarnedBadgeList rebuilds the field from it.
        JSONArray earnedBadgeList = TBDataManager.getOfflineEarnedBadgeList();
        JSONArray checkStarHistoryList = TBDataManager.getOfflineCheckStarHistoryList();
        parserBadgeList(tmpList != null ? tmpList : new JSONArray());
        parserEarnedBadgeList(earnedBadgeList);
        parserCheckStarHistoryList(checkStarHistoryList);
        mListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        Global.DCDialog.hideLoadingDialog();
    }

    /**
     * Rebuilds badgeList from tmpList. For each object it parses the MobileThumbnailUrl query
     * string and stores the lowercased fileName parameter under "fileName", or an empty string if
     * there is none. Example: a URL ending "?fileName=L3.PNG" gives "l3.png", which
     * getImageResourceId maps to R.drawable.l3. Objects are changed in place. Entries whose URL
     * fails URI parsing are left out of badgeList.
     */
    private void parserBadgeList(JSONArray tmpList){
        try {
            badgeList=new JSONArray();
            for( int i=0;i<tmpList.length();i++){
                JSONObject obj=tmpList.optJSONObject(i);
                if(obj!=null){
                    String url=obj.optString("MobileThumbnailUrl");
                    try {
                        List<NameValuePair> params = URLEncodedUtils.parse(new URI(url), "UTF-8");
                       String fileName="";
                        for (NameValuePair param : params) {
                            // The first fileName parameter wins.
                            if("fileName".equals(param.getName())){
                                fileName=param.getValue().toLowerCase();
                                break;
                            }
                        }
                        obj.put("fileName", fileName);

                        badgeList.put(obj);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies EarnedTime into CreateDate so the comparator and the section builder treat badges
     * like history entries. Then it adds resId and BadgeName, both looked up in badgeList. Entries
     * that are not objects are skipped.
     */
    private void parserEarnedBadgeList(JSONArray tmpList){
        try {
            earnedBadgeList=new JSONArray();
            for( int k=0;k<tmpList.length();k++){
                JSONObject earnedBadge=tmpList.optJSONObject(k);
                if(earnedBadge!=null){
                    String badgeId=earnedBadge.optString("BadgeId");
                    String badgeName=getBadgeName(badgeId);
                    String earnedTime=earnedBadge.optString("EarnedTime");
                    earnedBadge.put("CreateDate",earnedTime);
                    int resId=getImageResourceId(badgeId);
                    earnedBadge.put("resId",resId);
                    earnedBadge.put("BadgeName",badgeName);
                    earnedBadgeList.put(earnedBadge);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    private void parserCheckStarHistoryList(JSONArray tmpList){
        try {
            Log.d("AbstractFragment","A.tmpList.length():"+tmpList.length());
            // Counted before the earned badges are appended to tmpList below.
            listTotal=tmpList.length();
                    Log.d("AbstractFragment","badgeList.length():"+earnedBadgeList.length());
                    for(int j=0;j< earnedBadgeList.length();j++){
                        // This appends to the array passed in, so the caller's array also grows.
                        tmpList.put(earnedBadgeList.get(j));
                    }
            Log.d("AbstractFragment","B.tmpList.length():"+tmpList.length());
            List<JSONObject> jsonValues = new ArrayList<JSONObject>();
            for (int i = 0; i < tmpList.length(); i++) {
                // getJSONObject throws for an entry that is not an object. The catch below then
                // skips the rest, leaving the previous adapter and header text in place.
                jsonValues.add(tmpList.getJSONObject(i));
            }
                    // The sort reads CreateDate strings, so it must run before the loop below
                    // replaces them with Date objects.
                    Collections.sort(jsonValues, new JSONComparator());
                    checkStarHistoryList=new JSONArray(jsonValues);


        adapter=new CheckStarHistoryListAdapter(mActivity);
        ArrayList<JSONObject> items=new ArrayList<JSONObject>();
        // If an entry yields no item, createDate keeps the previous entry's date, or the current
        // time for the first entry.
        Date createDate= Calendar.getInstance().getTime();
        String lastSectionName="";
        int viewId=R.layout.checkstar_history_item;
        int lang = DCGlobal.DCLanguage.getLanguagePref(mActivity);
        // For preference 0 the format takes a plural suffix: 1 gives "", 3 gives "s". Other
        // languages pass the count only.
        if(lang==0) {
            if (listTotal > 1) {
                totalTxt.setText(getString(R.string.CheckStar_TotalStar, listTotal, "s"));
            } else {
                totalTxt.setText(getString(R.string.CheckStar_TotalStar, listTotal, ""));
            }
        }else{
            totalTxt.setText(getString(R.string.CheckStar_TotalStar, listTotal));
        }

        for(int k=0;k<checkStarHistoryList.length();k++){
            // History entries keep their details in a nested CheckStarPoi object, but badge
            // entries have none, so the entry itself is used. The parsed Date is stored on that
            // item, and the adapter casts it back to Date.
            JSONObject item=checkStarHistoryList.optJSONObject(k).optJSONObject("CheckStarPoi");
            if(item==null){
                item=checkStarHistoryList.optJSONObject(k);
            }
            if(item!=null){
                createDate= DCGlobal.DCData.getDateFromJSONDate(checkStarHistoryList.optJSONObject(k).optString("CreateDate"));
                item.put("CreateDate",createDate);
            }
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(createDate.getTime());
            String sectionName= TBDateFormatter.getCheckStarHistory(mContext, cal.getTime());
            // Seeding with the first entry's section stops an empty section from being emitted
            // before it.
            if(k==0){
                    lastSectionName=sectionName;
            }
            // Consecutive entries sharing a section name form one group. Example: sections A, A, B
            // gives "A" with 2 items when k reaches 2, then "B" with 1 item at the last index.
            if(lastSectionName.compareTo(sectionName)!=0){
                Log.i("AbstractFragment","section-size:"+items.size());
                JSONObject[] objArr = new JSONObject[items.size()];
                for(int i=0;i<objArr.length;i++){objArr[i]=items.get(i);}
                // The section ArrayAdapter supplies counts and items. Row views come from
                // CheckStarHistoryListAdapter.getView.
                ArrayAdapter<JSONObject> listadapter = new ArrayAdapter<JSONObject>(mContext,viewId,R.id.addressTxt,objArr);
                adapter.addSection(lastSectionName,listadapter);
                items.clear();
                lastSectionName=sectionName;
            }

            if(item!=null){
                items.add(item);
            }
            // Flushes the final group, including when the list holds a single entry. An empty list
            // adds no sections at all.
            if(k==checkStarHistoryList.length()-1){
                Log.i("AbstractFragment","end-size:"+items.size());
                JSONObject[] objArr = new JSONObject[items.size()];
                for(int j=0;j<objArr.length;j++)objArr[j]=items.get(j);
                ArrayAdapter<JSONObject> listadapter = new ArrayAdapter<JSONObject>( mContext,viewId,R.id.addressTxt,objArr);
                adapter.addSection(lastSectionName,listadapter);
                items.clear();
            }
        }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Sorts entries by CreateDate, newest first
    private class JSONComparator implements Comparator<JSONObject> {
        /**
         * Converts both CreateDate strings through getDateFromJSONDate. Long.compare avoids
         * overflow from subtraction, and the swapped arguments give descending order.
         */
        @Override
        public int compare(JSONObject a, JSONObject b) {
            long valA = 0;
            long  valB= 0;


            valA = DCGlobal.DCData.getDateFromJSONDate(a.optString("CreateDate")).getTime();
            valB = DCGlobal.DCData.getDateFromJSONDate(b.optString("CreateDate")).getTime();

            return Long.compare(valB, valA);
        }
    }

/**
 * Finds the first badge whose BadgeId matches and maps its fileName, "l1.png" through "l7.png", to
 * the drawable of the same name. Example: "l5.png" gives R.drawable.l5. An unknown fileName, no
 * match, or an empty badgeList gives R.drawable.l1. The search stops at the first id match
 * whatever its file.
 */
private int getImageResourceId(String badgeId){
    int resourceId=R.drawable.l1;
    for(int i=0;i<badgeList.length();i++) {
        JSONObject badge = badgeList.optJSONObject(i);
        String tmpId = badge.optString("BadgeId");
        if (badgeId.compareTo(tmpId) == 0) {
            String fileName = badge.optString("fileName");
            if (fileName.compareTo("l1.png") == 0) {
                break;
            } else if (fileName.compareTo("l2.png") == 0) {
                resourceId = R.drawable.l2;
                break;
            } else if (fileName.compareTo("l3.png") == 0) {
                resourceId = R.drawable.l3;
                break;
            } else if (fileName.compareTo("l4.png") == 0) {
                resourceId = R.drawable.l4;
                break;
            } else if (fileName.compareTo("l5.png") == 0) {
                resourceId = R.drawable.l5;
                break;
            } else if (fileName.compareTo("l6.png") == 0) {
                resourceId = R.drawable.l6;
                break;
            } else if (fileName.compareTo("l7.png") == 0) {
                resourceId = R.drawable.l7;
                break;
            }
            break;
        }
    }
    return resourceId;
}


    @Override
    public void viewDidAppear() {
        super.viewDidAppear();
    }

    @Override
    public void onAbstractButtonClicked(View view) {
        super.onAbstractButtonClicked(view);
    }

    @Override
    public void onBackFromBackground(Boolean isNetworkConnected, Boolean isNetworkStateChange) {
        super.onBackFromBackground(isNetworkConnected, isNetworkStateChange);

    }


}
