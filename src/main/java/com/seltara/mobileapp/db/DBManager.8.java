package com.seltara.mobileapp.db;
import android.util.Log;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.AbstractApplication;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.APIExecutor;
import com.elrevik.core.network.AbstractResponse;
import com.seltara.mobileapp.dao.Guide;
import com.seltara.mobileapp.dao.GuideHistory;
import com.seltara.mobileapp.dao.POIAddress;
import com.seltara.mobileapp.dao.POIAddressDetail;
import com.seltara.mobileapp.dao.POIAddressMapping;
import com.seltara.mobileapp.dao.POIMaster;
import com.seltara.mobileapp.dao.POIMasterDetail;
import com.seltara.mobileapp.dao.POIMasterMapping;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ConstantConditions")
public class DBManager {
    private APIExecutor apiExecutor;
    private String userGuidStr;
    /**
     * Gates only the "Start" trace lines.
     */
    private boolean isDebug = true;

    Date today;

    private GuideExecutor guideExecutor = null;
    private POIExecutor poiExecutor = null;

    //Guide
    public Guide performGetUpcomingGuideWithDateAndRange(final Date checkDate, final int range) {
        Guide rtGuide = guideExecutor.performGetUpcomingGuide(checkDate, range, userGuidStr);
        return rtGuide;
    }
    public List<Guide> performGetTodayActiveGuideList(){
        // The shared today field is overwritten on every call.
        today = new Date();
        List<Guide> guideList = guideExecutor.performGetActiveGuideListOfDateAndUser(today, userGuidStr);
        return guideList;
    }
    public List<String> performGetCurrentActiveGuideNameList() {
        // Frame 0 of a fresh exception is the current method, so its name is logged. This runs
        // only while isDebug is set; the other log lines in this class always run.
        if(isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        List<String> namelist = guideExecutor.performGetCurrentActiveGuideNameListByUser(new Date(), userGuidStr);
        return namelist;
    }
    public List<GuideHistory> performGetGuideHistory(){
        if(isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        List<GuideHistory> guideHistoryList = guideExecutor.performGetGuideHistoryList();
        return guideHistoryList;
    }

    //POI
    public void performHandlePOI(List<Guide> guideList) throws JSONException {
        if(isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        List<String> poiAddList = new ArrayList<>();
        // Collects every PoiAddressId in the guides' itineraries, across all days and all three
        // periods. Guides with no POI list are skipped.
        for(Guide guide : guideList){
            if(guide.getPoiList() != null){
                // The POI list is a JSON array of day objects. Every day must have Morning,
                // Afternoon and Evening arrays, or the JSONException propagates to the caller.
                JSONArray guideJSONList = new JSONArray(guide.getPoiList());
                int listSize = guideJSONList.length();
                for (int i = 0; i < listSize; i++) {
                    JSONArray morningList = guideJSONList.getJSONObject(i).getJSONArray("Morning");
                    JSONArray afterNoonList = guideJSONList.getJSONObject(i).getJSONArray("Afternoon");
                    JSONArray eveningList = guideJSONList.getJSONObject(i).getJSONArray("Evening");
                    int morningListSize = morningList.length();
                    for (int j = 0; j < morningListSize; j++) {
                        // The contains check keeps each id once, in first-seen order. An id shared
                        // by two guides or two periods is requested only once.
                        if (!poiAddList.contains(morningList.getJSONObject(j).getString("PoiAddressId"))) {
                            poiAddList.add(morningList.getJSONObject(j).getString("PoiAddressId"));
                        }
                    }
                    int afternoonListSize = afterNoonList.length();
                    for (int j = 0; j < afternoonListSize; j++) {
                        if (!poiAddList.contains(afterNoonList.getJSONObject(j).getString("PoiAddressId"))) {
                            poiAddList.add(afterNoonList.getJSONObject(j).getString("PoiAddressId"));
                        }
                    }
                    int eveningListSize = eveningList.length();
                    for (int j = 0; j < eveningListSize; j++) {
                        if (!poiAddList.contains(eveningList.getJSONObject(j).getString("PoiAddressId"))) {
                            poiAddList.add(eveningList.getJSONObject(j).getString("PoiAddressId"));
                        }
                    }
                }
            }
        }
        JSONObject jPoiAddressId = new JSONObject();
        if(isDebug){
        }
        JSONArray poiAddId = new JSONArray();
        for(String id : poiAddList){
            poiAddId.put(id);
        }
        // The request body is {"PoiAddressId": ["id1", "id2", ...]}. With no guides or no ids, an
        // empty array is still sent.
        jPoiAddressId.put("PoiAddressId", poiAddId);
        // The call is asynchronous, so this method returns before any POI is stored. Network
        // errors and a false Result are ignored.
        apiExecutor.callOnlineAPI(AbstractApplication.getInstance().getString(R.string.url_poi_get_for_cache), jPoiAddressId, new AbstractResponse() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getBoolean("Result")) {
                        JSONArray poiAddressJSONArray = response.getJSONArray("PoiDetailsList");
                        int poiAddressArraySize = poiAddressJSONArray.length();
                        JSONArray newPOIAddressArray = new JSONArray();
                        JSONArray outOfDatePOIAddressArray = new JSONArray();
                        for (int i = 0; i < poiAddressArraySize; i++) {
                            // Addresses not yet stored locally go to the create list. Known ones
                            // go to the update list, which decides per entry whether anything
                            // changed.
                            if (poiExecutor.performGetPOIAddressByPOIAddressGUID(poiAddressJSONArray.getJSONObject(i).getString("PoiAddressId")).size() == 0) {
                                newPOIAddressArray.put(poiAddressJSONArray.getJSONObject(i));
                            }
                            else {
                                outOfDatePOIAddressArray.put(poiAddressJSONArray.getJSONObject(i));
                            }
                        }
                        Log.d("DBManager","New POI Address: " + newPOIAddressArray.length());
                        Log.d("DBManager","Maybe Update POI Address: " + outOfDatePOIAddressArray.length());
                        // The split is made before either call runs. An address counted as new
                        // here is not re-checked against rows created later.
                        performCreatePOIAddress(newPOIAddressArray);
                        performUpdatePOIAddress(outOfDatePOIAddressArray);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void resultFalseHandler(String errorCode) {

            }
        });
    }
    public void performHandlePOI(ArrayList<String> addressList) throws JSONException {
        if(isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        JSONObject jsonForSubmit = new JSONObject();
        // ArrayList.toString gives "[a1, b2]", and the JSON parser reads that back as an array
        // holding a1 and b2. The ids therefore must not contain commas or brackets.
        jsonForSubmit.put("PoiAddressId", new JSONArray(addressList.toString()));
        Log.d("DBManager", jsonForSubmit.toString());
        apiExecutor.callOnlineAPI(AbstractApplication.getInstance().getString(R.string.url_poi_get_for_cache), jsonForSubmit, new AbstractResponse() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onResponse(JSONObject response) {
                Log.d("DBManager", response.toString());
                try {
                    // Same handling as the guide-based overload: split the returned addresses into
                    // new and known, then create or update.
                    if (response.getBoolean("Result")) {
                        JSONArray poiAddressJSONArray = response.getJSONArray("PoiDetailsList");
                        int poiAddressArraySize = poiAddressJSONArray.length();
                        JSONArray newPOIAddressArray = new JSONArray();
                        JSONArray outOfDatePOIAddressArray = new JSONArray();
                        for (int i = 0; i < poiAddressArraySize; i++) {
                            if (poiExecutor.performGetPOIAddressByPOIAddressGUID(poiAddressJSONArray.getJSONObject(i).getString("PoiAddressId")).size() == 0) {
                                newPOIAddressArray.put(poiAddressJSONArray.getJSONObject(i));
                            }
                            else {
                                outOfDatePOIAddressArray.put(poiAddressJSONArray.getJSONObject(i));
                            }
                        }
                        Log.d("DBManager","New POI Address: " + newPOIAddressArray.length());
                        Log.d("DBManager","Maybe Update POI Address: " + outOfDatePOIAddressArray.length());
                        performCreatePOIAddress(newPOIAddressArray);
                        performUpdatePOIAddress(outOfDatePOIAddressArray);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void resultFalseHandler(String errorCode) {

            }
        });
    }

    /**
     * Upserts each POI master, its per-language display rows and its addresses into the local
     * store. A JSONException on any entry aborts the rest of the batch. Entries already written
     * stay written.
     */
    public void performInsertPoiBatch(JSONArray poiMaster) throws JSONException {

        Date StartTime = new Date();
        Date curTime = new Date();
        Log.d("DBManager", "Before insert Poi batch - " + curTime.getTime());
        for(int i = 0; i < poiMaster.length() ;i++){
            JSONArray displayDetail = poiMaster.getJSONObject(i).getJSONArray("DisplayList");
            POIMaster poi;
            POIMasterDetail poiDetail;
            POIMasterMapping poiMapping;
            if(poiExecutor.performGetPOIMasterByPOIGUID(poiMaster.getJSONObject(i).getString("PoiId")).size() == 0){
                poi = new POIMaster(null ,poiMaster.getJSONObject(i).getString("PoiId"),
                        poiMaster.getJSONObject(i).optString("CategoryId"),
                        poiMaster.getJSONObject(i).optString("SubCategoryList"),
                        poiMaster.getJSONObject(i).opt("EventStartDate").equals(null) ? null : DCGlobal.DCData.getDateFromJSONDate(poiMaster.getJSONObject(i).getString("EventStartDate")),
                        poiMaster.getJSONObject(i).opt("EventEndDate").equals(null) ? null : DCGlobal.DCData.getDateFromJSONDate(poiMaster.getJSONObject(i).getString("EventEndDate")),
                        poiMaster.getJSONObject(i).optString("MapMarkerUrl"),
                        poiMaster.getJSONObject(i).optString("ThumbnailUrl"));
                poiExecutor.performCreatePOIMaster(poi);
                for(int j = 0; j < displayDetail.length(); j++){
                    poiDetail = new POIMasterDetail(null, displayDetail.getJSONObject(j).optString("CategoryName"),
                            displayDetail.getJSONObject(j).optString("Name"),
                            displayDetail.getJSONObject(j).optString("ViewDetailsUrl"),
                            displayDetail.getJSONObject(j).optString("WebsiteUrl"));
                    poiExecutor.performCreatePOIMasterDetail(poiDetail);
                    // The mapping needs both generated ids. So the master and the detail must be
                    // created before it, and each create must have filled in getId().
                    poiMapping = new POIMasterMapping(poi.getId(), poiDetail.getId(), displayDetail.getJSONObject(j).getString("LCID"));
                    poiExecutor.performCreatePOIMasterMapping(poiMapping);
                }
            }
            else{
                // When several local rows share this PoiId, only the first is updated.
                poi = (POIMaster) poiExecutor.performGetPOIMasterByPOIGUID(poiMaster.getJSONObject(i).getString("PoiId")).get(0);
                poi.setCategoryGUID(poiMaster.getJSONObject(i).optString("CategoryId"));
                poi.setSubCategoryList(poiMaster.getJSONObject(i).optString("SubCategoryList"));
                poi.setEventStartDate(poiMaster.getJSONObject(i).opt("EventStartDate").equals(null) ? null : DCGlobal.DCData.getDateFromJSONDate(poiMaster.getJSONObject(i).getString("EventStartDate")));
                poi.setEventEndDate(poiMaster.getJSONObject(i).opt("EventEndDate").equals(null) ? null : DCGlobal.DCData.getDateFromJSONDate(poiMaster.getJSONObject(i).getString("EventEndDate")));
                poi.setSubCategoryList(poiMaster.getJSONObject(i).optString("SubCategoryList"));
                poi.setMapMarkerUrl(poiMaster.getJSONObject(i).optString("MapMarkerUrl"));
                poi.setThumbnailUrl(poiMaster.getJSONObject(i).optString("ThumbnailUrl"));
                poiExecutor.performUpdatePOIMaster(poi);
                for(int j = 0; j < displayDetail.length(); j++){
                    // Display rows are matched per POI by LCID. A language not yet stored gets a
                    // new detail and mapping, and a stored one is updated in place. Languages
                    // missing from the feed are never removed.
                    if(poiExecutor.performGetPOIMasterMappingByPOIMasterKeyID(poi.getId(), displayDetail.getJSONObject(j).getString("LCID")).size() == 0){
                        poiDetail = new POIMasterDetail(null, displayDetail.getJSONObject(j).optString("CategoryName"),
                                displayDetail.getJSONObject(j).optString("Name"),
                                displayDetail.getJSONObject(j).optString("ViewDetailsUrl"),
                                displayDetail.getJSONObject(j).optString("WebsiteUrl"));
                        poiExecutor.performCreatePOIMasterDetail(poiDetail);
                        poiMapping = new POIMasterMapping(poi.getId(), poiDetail.getId(), displayDetail.getJSONObject(j).getString("LCID"));
                        poiExecutor.performCreatePOIMasterMapping(poiMapping);
                    }
                    else{
                        POIMasterMapping tempPoiMaster = (POIMasterMapping) poiExecutor.performGetPOIMasterMappingByPOIMasterKeyID(poi.getId(), displayDetail.getJSONObject(j).getString("LCID")).get(0);
                        // This relies on every existing mapping having a detail row for the same
                        // key and LCID, since get(0) takes the first match.
                        POIMasterDetail tPOIMasterDetail = (POIMasterDetail) poiExecutor.performGetPOIMasterDetailByMasterKeyId(poi.getId(), displayDetail.getJSONObject(j).getString("LCID")).get(0);
                        tPOIMasterDetail.setCategoryName(displayDetail.getJSONObject(j).optString("CategoryName"));
                        tPOIMasterDetail.setName(displayDetail.getJSONObject(j).optString("Name"));
                        tPOIMasterDetail.setViewDetailUrl(displayDetail.getJSONObject(j).optString("ViewDetailsUrl"));
                        tPOIMasterDetail.setWebsiteUrl(displayDetail.getJSONObject(j).optString("WebsiteUrl"));
                        poiExecutor.performUpdatePOIMasterDetail(tPOIMasterDetail);
                    }
                }
            }
            // Each POI entry must carry PoiAddressList. Addresses are processed after the master,
            // because they link to poi's id and guid from either branch above.
            JSONArray poiAddressArray = poiMaster.getJSONObject(i).optJSONArray("PoiAddressList");
            for(int j = 0; j < poiAddressArray.length(); j++){
                JSONObject poiAddress = poiAddressArray.getJSONObject(j);
                displayDetail = poiAddress.getJSONArray("DisplayList");
                Date tEventStartDate;
                Date tEventEndDate;
                // optString turns a missing key into "" and JSON null into the text "null". Both
                // mean no event date here.
                if(!poiAddress.optString("EventStartDate").isEmpty() && !"null".equals(poiAddress.optString("EventStartDate")))
                    tEventStartDate = DCGlobal.DCData.getDateFromJSONDate(poiAddress.optString("EventStartDate"));
                else
                    tEventStartDate = null;
                if(!poiAddress.optString("EventEndDate").isEmpty() && !"null".equals(poiAddress.optString("EventEndDate")))
                    tEventEndDate = DCGlobal.DCData.getDateFromJSONDate(poiAddress.optString("EventEndDate"));
                else
                    tEventEndDate = null;
                POIAddress poiAdd;
                POIAddressDetail poiAddDetail;
                POIAddressMapping poiAddMapping;
                // New addresses are created with the server's LastUpdateDate. That date is what
                // later calls compare against to decide whether to rewrite.
                if(poiExecutor.performGetPOIAddressByPOIAddressGUID(poiAddress.getString("PoiAddressId")).size() == 0){
                    poiAdd = new POIAddress(null,
                            poiAddress.getString("PoiAddressId"), poi.getId(), poi.getGuid(),
                            poiAddress.optInt("CheckinCount"), poiAddress.optString("DistrictId"),
                            poiAddress.optInt("FaveCount"),
                            DCGlobal.DCData.getDateFromJSONDate(poiAddress.getString("LastUpdateDate")),
                            poiAddress.optString("Latitude"), poiAddress.optString("Longitude"),
                            tEventStartDate, tEventEndDate, poiAddress.optString("Status"));
                    poiExecutor.performCreatePOIAddress(poiAdd);
                    for(int k = 0; k < displayDetail.length(); k++){
                        poiAddDetail = new POIAddressDetail(null, displayDetail.getJSONObject(k).optString("About"),
                                displayDetail.getJSONObject(k).optString("Address"),
                                displayDetail.getJSONObject(k).optString("districtName"),
                                displayDetail.getJSONObject(k).optString("HowToGetThere"),
                                displayDetail.getJSONObject(k).optString("OpeningHours"),
                                displayDetail.getJSONObject(k).optString("Tel"),
                                displayDetail.getJSONObject(k).optString("PoiVenue"),
                                displayDetail.getJSONObject(k).optString("PoiAdmission"),
                                displayDetail.getJSONObject(k).optString("MobileDescription"));
                        poiExecutor.performCreatePOIAddressDetail(poiAddDetail);
                        poiAddMapping = new POIAddressMapping(poiAdd.getId(), poiAddDetail.getId(), displayDetail.getJSONObject(k).getString("LCID"));
                        poiExecutor.performCreatePOIAddressMapping(poiAddMapping);
                    }
                }
                else{
                    poiAdd = (POIAddress) poiExecutor.performGetPOIAddressByPOIAddressGUID(poiAddress.getString("PoiAddressId")).get(0);
                    String tServerLastUpdateDate = poiAddress.optString("LastUpdateDate");
                    Date serverLastUpdateDate;
                    if(!tServerLastUpdateDate.isEmpty()) {
                        serverLastUpdateDate = DCGlobal.DCData.getDateFromJSONDate(tServerLastUpdateDate);
                        // An address is rewritten only when the server date is strictly later than
                        // the stored one. An equal date counts as unchanged, and continue also
                        // skips its display rows. An empty server date skips this check.
                        if (!serverLastUpdateDate.after(poiAdd.getLastUpdateDate()))
                            continue;
                    }
                    poiAdd.setCheckInCount(poiAddress.optInt("CheckinCount"));
                    poiAdd.setDistrictGUID(poiAddress.optString("DistrictId"));
                    poiAdd.setLastUpdateDate(DCGlobal.DCData.getDateFromJSONDate(poiAddress.getString("LastUpdateDate")));
                    poiAdd.setLatitude(poiAddress.optString("Latitude"));
                    poiAdd.setLongitude(poiAddress.optString("Longitude"));
                    poiAdd.setEventStartDate(tEventStartDate);
                    poiAdd.setEventEndDate(tEventEndDate);
                    poiExecutor.performUpdatePOIAddress(poiAdd);
                    // Address display rows follow the same LCID rule as master display rows:
                    // create if unmapped, otherwise overwrite the fields.
                    for(int k = 0; k < displayDetail.length(); k++){
                        if(poiExecutor.performGetPOIAddressMappingByPOIAddressKeyId(poiAdd.getId(), displayDetail.getJSONObject(k).getString("LCID")).size() == 0){
                            poiAddDetail = new POIAddressDetail(null, displayDetail.getJSONObject(k).optString("About"),
                                    displayDetail.getJSONObject(k).optString("Address"),
                                    displayDetail.getJSONObject(k).optString("districtName"),
                                    displayDetail.getJSONObject(k).optString("HowToGetThere"),
                                    displayDetail.getJSONObject(k).optString("OpeningHours"),
                                    displayDetail.getJSONObject(k).optString("Tel"),
                                    displayDetail.getJSONObject(k).optString("PoiVenue"),
                                    displayDetail.getJSONObject(k).optString("PoiAdmission"),
                                    displayDetail.getJSONObject(k).optString("MobileDescription"));
                            poiExecutor.performCreatePOIAddressDetail(poiAddDetail);
                            poiAddMapping = new POIAddressMapping(poiAdd.getId(), poiAddDetail.getId(), displayDetail.getJSONObject(k).getString("LCID"));
                            poiExecutor.performCreatePOIAddressMapping(poiAddMapping);
                        }
                        else{
                            POIAddressMapping tempPoiAddMapping = (POIAddressMapping) poiExecutor.performGetPOIAddressMappingByPOIAddressKeyId(poiAdd.getId(), displayDetail.getJSONObject(k).getString("LCID")).get(0);
                            POIAddressDetail tPOIAddDetail = (POIAddressDetail) poiExecutor.performGetPOIAddressDetailByAddressKeyId(poiAdd.getId(), displayDetail.getJSONObject(k).getString("LCID")).get(0);
                            tPOIAddDetail.setAbout(displayDetail.getJSONObject(k).optString("About"));
                            tPOIAddDetail.setAddress(displayDetail.getJSONObject(k).optString("Address"));
                            tPOIAddDetail.setDistrictName(displayDetail.getJSONObject(k).optString("districtName"));
                            tPOIAddDetail.setHowToGetThere(displayDetail.getJSONObject(k).optString("HowToGetThere"));
                            tPOIAddDetail.setOpeningHours(displayDetail.getJSONObject(k).optString("OpeningHours"));
                            tPOIAddDetail.setTel(displayDetail.getJSONObject(k).optString("Tel"));
                            tPOIAddDetail.setPoiVenue(displayDetail.getJSONObject(k).optString("PoiVenue"));
                            tPOIAddDetail.setPoiAdmission(displayDetail.getJSONObject(k).optString("PoiAdmission"));
                            tPOIAddDetail.setMobileDescription(displayDetail.getJSONObject(k).optString("MobileDescription"));
                            poiExecutor.performUpdatePOIAddressDetail(tPOIAddDetail);
                        }
                    }
                }
            }
        }
        Date afterDate = new Date();
        // Integer division truncates, so 1999 ms logs as "1sec".
        Log.d("DBManager",  "After insert Poi batch time: " + (afterDate.getTime() - StartTime.getTime()) / 1000 + "sec");
    }
}
