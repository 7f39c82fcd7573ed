package com.seltara.mobileapp.db;
import com.elrevik.core.DCGlobal;
import com.seltara.mobileapp.dao.POIAddress;
import com.seltara.mobileapp.dao.POIAddressDetail;
import com.seltara.mobileapp.dao.POIAddressMapping;
import com.seltara.mobileapp.dao.POIAddressWithMaster;
import com.seltara.mobileapp.dao.POIMaster;
import com.seltara.mobileapp.dao.POIMasterDetail;
import com.seltara.mobileapp.dao.POIMasterMapping;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges JSON point-of-interest records and the local rows reached through poiExecutor. Reads
 * pick the detail row whose language matches lcidStr.
 */
public class DBManager {

	private POIExecutor poiExecutor = null;
	private String lcidStr;

	
	/**
	 * Handles each entry in order; an empty array writes nothing. The master is reused if one with
	 * the same PoiId exists, otherwise it is created along with one detail and mapping per
	 * DisplayList item. A new address, with its own detail and mapping per item, is always
	 * created. PoiId, PoiAddressId, LastUpdateDate and each item's LCID are read with getString,
	 * so a missing one throws JSONException.
	 */
	public void performCreatePOIAddress(JSONArray poiDetailArray) throws JSONException{
		POIMaster poiMaster;
		Date eventStartDate, eventEndDate;
		int poiAddressSize = poiDetailArray.length();
		int i = 0;
		while(i<poiAddressSize){
			JSONArray displayArray = poiDetailArray.getJSONObject(i).getJSONArray("DisplayList");
			
			// Only the first entry with a given PoiId writes master details. Later entries sharing
			// that PoiId leave the master and its details as they are.
			if(poiExecutor.performGetPOIMasterByPOIGUID(poiDetailArray.getJSONObject(i).getString("PoiId")).size() == 0){
				// JSONObject.NULL.equals(null) is true in org.json, so an explicit JSON null event
				// date becomes a null Date here.
				poiMaster = new POIMaster(null, poiDetailArray.getJSONObject(i).getString("PoiId"), poiDetailArray.getJSONObject(i).optString("CategoryId"), poiDetailArray.getJSONObject(i).optString("SubCategoryList"), (poiDetailArray.getJSONObject(i).opt("EventStartDate").equals(null))?null:DCGlobal.DCData.getDateFromJSONDate(poiDetailArray.getJSONObject(i).getString("EventStartDate")), (poiDetailArray.getJSONObject(i).opt("EventEndDate").equals(null))?null:DCGlobal.DCData.getDateFromJSONDate(poiDetailArray.getJSONObject(i).getString("EventEndDate")), poiDetailArray.getJSONObject(i).optString("MapMarkerUrl"), poiDetailArray.getJSONObject(i).optString("ThumbnailUrl"));
				poiExecutor.performCreatePOIMaster(poiMaster);
				
				int j = 0;
				POIMasterDetail poiMasterDetail;
				while(j<displayArray.length()){
					poiMasterDetail = new POIMasterDetail(null,displayArray.getJSONObject(j).optString("CategoryName"), displayArray.getJSONObject(j).optString("Name"), displayArray.getJSONObject(j).optString("ViewDetailsUrl"), displayArray.getJSONObject(j).optString("WebsiteUrl"));
					poiExecutor.performCreatePOIMasterDetail(poiMasterDetail);
					
					// Each language gets its own mapping keyed by LCID. The master id is read only
					// after the master and the detail have been created.
					POIMasterMapping poiMasterMapping = new POIMasterMapping(poiMaster.getId(),poiMasterDetail.getId(),displayArray.getJSONObject(j).getString("LCID"));
					poiExecutor.performCreatePOIMasterMapping(poiMasterMapping);
					++j;
				}
			} else {
				poiMaster = poiExecutor.performGetPOIMasterByPOIGUID(poiDetailArray.getJSONObject(i).getString("PoiId")).get(0);
			}
			
			// optString returns "" for a missing key, so an absent date is stored as null instead
			// of being parsed.
			if (poiDetailArray.getJSONObject(i).optString("EventStartDate").isEmpty() || poiDetailArray.getJSONObject(i).optString("EventStartDate") == "null") {
				eventStartDate = null;
			} else {
				eventStartDate = DCGlobal.DCData.getDateFromJSONDate(poiDetailArray.getJSONObject(i).optString("EventStartDate"));
			}
			
			if (poiDetailArray.getJSONObject(i).optString("EventEndDate").isEmpty() || poiDetailArray.getJSONObject(i).optString("EventEndDate") == "null") {
				eventEndDate = null;
			} else {
				eventEndDate = DCGlobal.DCData.getDateFromJSONDate(poiDetailArray.getJSONObject(i).optString("EventEndDate"));
			}
			
			// The address stores the master's local id and also its PoiId GUID.
			POIAddress poiAddress = new POIAddress(null, poiDetailArray.getJSONObject(i).getString("PoiAddressId"), poiMaster.getId(), poiMaster.getGuid(), poiDetailArray.getJSONObject(i).optInt("CheckinCount"), poiDetailArray.getJSONObject(i).optString("DistrictId"), poiDetailArray.getJSONObject(i).optInt("FaveCount"), DCGlobal.DCData.getDateFromJSONDate(poiDetailArray.getJSONObject(i).getString("LastUpdateDate")), poiDetailArray.getJSONObject(i).optString("Latitude"), poiDetailArray.getJSONObject(i).optString("Longitude"), eventStartDate, eventEndDate, poiDetailArray.getJSONObject(i).optString("Status"));
			poiExecutor.performCreatePOIAddress(poiAddress);
			
			
			int j = 0;
			POIAddressDetail poiAddressDetail;
			while(j<displayArray.length()){
				poiAddressDetail = new POIAddressDetail(null,displayArray.getJSONObject(j).optString("About"), displayArray.getJSONObject(j).optString("Address"), displayArray.getJSONObject(j).optString("districtName"), displayArray.getJSONObject(j).optString("HowToGetThere"), displayArray.getJSONObject(j).optString("OpeningHours"), displayArray.getJSONObject(j).optString("Tel"), displayArray.getJSONObject(j).optString("PoiVenue"), displayArray.getJSONObject(j).optString("PoiAdmission"), displayArray.getJSONObject(j).optString("MobileDescription"));
				poiExecutor.performCreatePOIAddressDetail(poiAddressDetail);
				
				POIAddressMapping poiAddressMapping = new POIAddressMapping(poiAddress.getId(), poiAddressDetail.getId(), displayArray.getJSONObject(j).getString("LCID"));
				poiExecutor.performCreatePOIAddressMapping(poiAddressMapping);
				++j;
			}
			++i;
		}
	}
	
	
	/**
	 * Every entry must already have a stored address, since get(0) on an empty lookup throws
	 * IndexOutOfBoundsException. An entry is applied only when the incoming LastUpdateDate is
	 * newer. Detail rows are looked up per LCID, so an LCID that was not stored at creation
	 * throws, and no new language is ever added.
	 */
	public void performUpdatePOIAddress(JSONArray poiDetailArray) throws JSONException{
		POIMaster poiMaster;
		POIAddressDetail poiAddressDetail;
		POIMasterDetail poiMasterDetail;
		Date eventStartDate, eventEndDate;
		int poiAddressSize = poiDetailArray.length();
		int i = 0;
		while(i<poiAddressSize){
			POIAddress poiAddress = poiExecutor.performGetPOIAddressByPOIAddressGUID(poiDetailArray.getJSONObject(i).getString("PoiAddressId")).get(0);

			// The comparison is strict, so a replay with the same timestamp is skipped entirely,
			// master included.
			if(poiAddress.getLastUpdateDate().before(DCGlobal.DCData.getDateFromJSONDate(poiDetailArray.getJSONObject(i).getString("LastUpdateDate")))){
				JSONArray displayArray = poiDetailArray.getJSONObject(i).getJSONArray("DisplayList");
				poiMaster = poiAddress.getPOIMaster();
				// The master is rebuilt from JSON keeping only its local id. Every other field is
				// overwritten, and a missing optional key becomes an empty string.
				poiMaster = new POIMaster(poiMaster.getId(),poiDetailArray.getJSONObject(i).getString("PoiId"), poiDetailArray.getJSONObject(i).optString("CategoryId"), poiDetailArray.getJSONObject(i).optString("SubCategoryList"), (poiDetailArray.getJSONObject(i).opt("EventStartDate").equals(null))?null:DCGlobal.DCData.getDateFromJSONDate(poiDetailArray.getJSONObject(i).getString("EventStartDate")), (poiDetailArray.getJSONObject(i).opt("EventEndDate").equals(null))?null:DCGlobal.DCData.getDateFromJSONDate(poiDetailArray.getJSONObject(i).getString("EventEndDate")), poiDetailArray.getJSONObject(i).optString("MapMarkerUrl"), poiDetailArray.getJSONObject(i).optString("ThumbnailUrl"));
				poiExecutor.performUpdatePOIMaster(poiMaster);

				int j = 0;
				while(j<displayArray.length()){
					poiMasterDetail = poiExecutor.performGetPOIMasterDetailByMasterKeyId(poiMaster.getId(),displayArray.getJSONObject(j).getString("LCID")).get(0);
					poiMasterDetail.setCategoryName(displayArray.getJSONObject(j).optString("CategoryName"));
					poiMasterDetail.setName(displayArray.getJSONObject(j).optString("Name"));
					poiMasterDetail.setViewDetailUrl(displayArray.getJSONObject(j).optString("ViewDetailsUrl"));
					poiMasterDetail.setWebsiteUrl(displayArray.getJSONObject(j).optString("WebsiteUrl"));
					poiExecutor.performUpdatePOIMasterDetail(poiMasterDetail);
					++j;
				}
				
				if (poiDetailArray.getJSONObject(i).optString("EventStartDate").isEmpty() || poiDetailArray.getJSONObject(i).optString("EventStartDate") == "null") {
					eventStartDate = null;
				} else {
					eventStartDate = DCGlobal.DCData.getDateFromJSONDate(poiDetailArray.getJSONObject(i).optString("EventStartDate"));
				}
				
				if (poiDetailArray.getJSONObject(i).optString("EventEndDate").isEmpty() || poiDetailArray.getJSONObject(i).optString("EventEndDate") == "null") {
					eventEndDate = null;
				} else {
					eventEndDate = DCGlobal.DCData.getDateFromJSONDate(poiDetailArray.getJSONObject(i).optString("EventEndDate"));
				}
				
				// The local id and master link are kept so existing mappings remain valid.
				poiAddress = new POIAddress(poiAddress.getId(), poiDetailArray.getJSONObject(i).getString("PoiAddressId"), poiMaster.getId(), poiMaster.getGuid(), poiDetailArray.getJSONObject(i).optInt("CheckinCount"), poiDetailArray.getJSONObject(i).optString("DistrictId"), poiDetailArray.getJSONObject(i).optInt("FaveCount"), DCGlobal.DCData.getDateFromJSONDate(poiDetailArray.getJSONObject(i).getString("LastUpdateDate")), poiDetailArray.getJSONObject(i).optString("Latitude"), poiDetailArray.getJSONObject(i).optString("Longitude"), eventStartDate, eventEndDate, poiDetailArray.getJSONObject(i).optString("Status"));
				poiExecutor.performUpdatePOIAddress(poiAddress);
				
				j = 0;
				while(j<displayArray.length()){
					poiAddressDetail = poiExecutor.performGetPOIAddressDetailByAddressKeyId(poiAddress.getId(),displayArray.getJSONObject(j).getString("LCID")).get(0);
					poiAddressDetail = new POIAddressDetail(poiAddressDetail.getId(),displayArray.getJSONObject(j).optString("About"), displayArray.getJSONObject(j).optString("Address"), displayArray.getJSONObject(j).optString("districtName"), displayArray.getJSONObject(j).optString("HowToGetThere"), displayArray.getJSONObject(j).optString("OpeningHours"), displayArray.getJSONObject(j).optString("Tel"), displayArray.getJSONObject(j).optString("PoiVenue"), displayArray.getJSONObject(j).optString("PoiAdmission"), displayArray.getJSONObject(j).optString("MobileDescription"));
					poiExecutor.performUpdatePOIAddressDetail(poiAddressDetail);
					++j;
				}
			}
			++i;
		}
	}

	/**
	 * Samples up to 500 addresses from performGetNearbyPoiWithLimit. It returns the first sampled
	 * one whose master category matches categoryId, or null if none matches. Sampled entries are
	 * removed from the returned list, so that list must be mutable.
	 */
	public JSONObject performSearchNearbyPoiWithCategoryId(double latitude, double longitude, String categoryId) throws JSONException{
		JSONObject array = null;
		final int limit = 500;
		List<POIAddress> pa = poiExecutor.performGetNearbyPoiWithLimit(limit, latitude, longitude);
		// Try nearby addresses in random order until one belongs to the requested category
		int i = (int) (Math.random()*limit*10 % (pa.size()-1));
		while (pa.size() > 0) {
			POIAddress poiAddress = pa.get(i);
			List<POIMaster> poiMasterList = poiExecutor.performGetPOIMasterByPOIGUID(poiAddress.getPoiMasterGUID());
			if (poiMasterList.size() > 0) {
				POIMaster poiMaster = poiMasterList.get(0);
				// GUIDs are compared without regard to case.
				if (poiMaster.getCategoryGUID().equalsIgnoreCase(categoryId)) {
					array = new JSONObject();

					array.put("DistrictId", poiAddress.getDistrictGUID());
					array.put("Longitude", poiAddress.getLongitude());
					array.put("Latitude", poiAddress.getLatitude());
					array.put("PoiAddressId", poiAddress.getGuid());
					array.put("PoiId", poiMaster.getGuid());
					array.put("CategoryId", poiMaster.getCategoryGUID());
					
					
					// A matching master must have a detail row in lcidStr, otherwise get(0)
					// throws.
					POIMasterDetail poiMasterDetail = poiExecutor.performGetPOIMasterDetailByMasterKeyId(poiMaster.getId(), lcidStr).get(0);
					array.put("PoiName", poiMasterDetail.getName());
					// PoiName and Name both carry the same detail name.
					array.put("Name", poiMasterDetail.getName());
					array.put("ThumbnailUrl", poiMaster.getThumbnailUrl());
					
					List<POIAddressDetail> poiAddressDetailList = poiExecutor.performGetPOIAddressDetailByAddressKeyId(poiAddress.getId(),lcidStr);
					array.put("DistrictName", poiAddressDetailList.get(0).getDistrictName());
					array.put("About", poiAddressDetailList.get(0).getAbout());
					array.put("HowToGetThere", poiAddressDetailList.get(0).getHowToGetThere());
					array.put("Tel", poiAddressDetailList.get(0).getTel());
					array.put("OpeningHours", poiAddressDetailList.get(0).getOpeningHours());
					array.put("PoiVenue", poiAddressDetailList.get(0).getPoiVenue());
					array.put("PoiAdmission", poiAddressDetailList.get(0).getPoiAdmission());
					array.put("MobileDescription", poiAddressDetailList.get(0).getMobileDescription());
					break;
				}
			}
			// Each checked address is dropped so the loop eventually ends when nothing matches.
			pa.remove(i);
			i = (int) (Math.random()*limit*10 % (pa.size()-1));
		}
		return array;
	}

	/**
	 * Returns one object per nearby address, in the order the executor gives. An address without a
	 * stored master is still returned, but only with its location fields and no PoiId, CategoryId,
	 * PoiName or ThumbnailUrl.
	 */
	public JSONArray performSearchNearbyPoi(double latitude, double longitude) throws JSONException{
		JSONArray array = new JSONArray();
		
		JSONObject temp;
		
		POIMasterDetail poiMasterDetail;
		List<POIAddress> pa = poiExecutor.performGetNearbyPoi(latitude, longitude);
		for (POIAddress poiAddress : pa) {
			temp = new JSONObject();

			temp.put("DistrictId", poiAddress.getDistrictGUID());
			temp.put("Longitude", poiAddress.getLongitude());
			temp.put("Latitude", poiAddress.getLatitude());
			temp.put("PoiAddressId", poiAddress.getGuid());
			List<POIMaster> poiMasterList = poiExecutor.performGetPOIMasterByPOIGUID(poiAddress.getPoiMasterGUID());
			if (poiMasterList.size() > 0) {
				POIMaster poiMaster = poiMasterList.get(0);
				temp.put("PoiId", poiMaster.getGuid());
				temp.put("CategoryId", poiMaster.getCategoryGUID());
				
				
				// A master that is found must have a detail row in lcidStr, otherwise get(0)
				// throws.
				poiMasterDetail = poiExecutor.performGetPOIMasterDetailByMasterKeyId(poiMaster.getId(), lcidStr).get(0);
				temp.put("PoiName", poiMasterDetail.getName());
				temp.put("ThumbnailUrl", poiMaster.getThumbnailUrl());
			}
			array.put(temp);
		}
		return array;

	}

	public List<POIAddressWithMaster> performSearchPOIByCategoryGUID(ArrayList<String> categoryGUIDArray, String lang, int limit, int offset)
	{
		return performSearchPOIByCategoryGUID(categoryGUIDArray, "", lang, limit, offset);
	}
	

	/**
	 * Returns null when no address has this GUID. It returns an empty object with default fields
	 * when the address exists but its master does not. The detail rows are read in lcidStr, and a
	 * missing one throws IndexOutOfBoundsException.
	 */
	public POIAddressWithMaster performGetPoiAddressWithMasterWithPoiAddressId(String poiAddressIdString) {
		POIAddressWithMaster poiAddressWithMaster = null;
		POIMasterDetail poiMasterDetail;
		poiAddressWithMaster = new POIAddressWithMaster();
		List<POIAddress> poiAddressesList = poiExecutor.performGetPOIAddressByPOIAddressGUID(poiAddressIdString);
		if (poiAddressesList.size() > 0) {
			POIAddress poiAddress = poiAddressesList.get(0);
			List<POIMaster> poiMasterList = poiExecutor.performGetPOIMasterByPOIGUID(poiAddress.getPoiMasterGUID());
			POIAddressDetail poiAddressDetail;
			if (poiMasterList.size() > 0) {
				POIMaster poiMaster = poiMasterList.get(0);
				poiAddressWithMaster.categoryGUID = poiMaster.getCategoryGUID();
				poiAddressWithMaster.subCategoryList = poiMaster.getSubCategoryList();
				poiAddressWithMaster.eventEndDate = poiMaster.getEventEndDate();
				poiAddressWithMaster.eventStartDate = poiMaster.getEventStartDate();
				poiAddressWithMaster.POIGUID = poiMaster.getGuid();
				poiAddressWithMaster.mapMarkerUrl = poiMaster.getMapMarkerUrl();
				poiAddressWithMaster.thumbnailUrl = poiMaster.getThumbnailUrl();
	
				poiMasterDetail = poiExecutor.performGetPOIMasterDetailByMasterKeyId(poiMaster.getId(), lcidStr).get(0);
				poiAddressWithMaster.categoryName = poiMasterDetail.getCategoryName();
				poiAddressWithMaster.name = poiMasterDetail.getName();
				poiAddressWithMaster.viewDetailUrl = poiMasterDetail.getViewDetailUrl();
				poiAddressWithMaster.websiteUrl = poiMasterDetail.getWebsiteUrl();

				// Address-level event dates are kept apart from the master's event dates because
				// the two are stored separately.
				poiAddressWithMaster.checkInCount = poiAddress.getCheckInCount();
				poiAddressWithMaster.districtGUID = poiAddress.getDistrictGUID();
				poiAddressWithMaster.faveCount = poiAddress.getFaveCount();
				poiAddressWithMaster.POIAddressGUID = poiAddress.getGuid();
				poiAddressWithMaster.lastUpdateDate = poiAddress.getLastUpdateDate();
				poiAddressWithMaster.latitude = poiAddress.getLatitude();
				poiAddressWithMaster.longitude = poiAddress.getLongitude();
				poiAddressWithMaster.addressEventStartDate = poiAddress.getEventStartDate();
				poiAddressWithMaster.addressEventEndDate = poiAddress.getEventEndDate();
				poiAddressWithMaster.setStatus(poiAddress.getStatus());

				poiAddressDetail = poiExecutor.performGetPOIAddressDetailByAddressKeyId(poiAddress.getId(),lcidStr).get(0);
				poiAddressWithMaster.about = poiAddressDetail.getAbout();
				poiAddressWithMaster.address = poiAddressDetail.getAddress();
				poiAddressWithMaster.districtName = poiAddressDetail.getDistrictName();
				poiAddressWithMaster.howToGetThere = poiAddressDetail.getHowToGetThere();
				poiAddressWithMaster.openingHours = poiAddressDetail.getOpeningHours();
				poiAddressWithMaster.tel = poiAddressDetail.getTel();
				poiAddressWithMaster.poiVenue = poiAddressDetail.getPoiVenue();
				poiAddressWithMaster.poiAdmission = poiAddressDetail.getPoiAdmission();
				poiAddressWithMaster.mobileDescription = poiAddressDetail.getMobileDescription();
			}
		} else {
			poiAddressWithMaster = null;
		}
		return poiAddressWithMaster;
	}
}
