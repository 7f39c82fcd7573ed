package com.seltara.mobileapp.db;

import android.util.Log;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.elrevik.core.AbstractApplication;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.APIExecutor;
import com.elrevik.core.network.AbstractResponse;
import com.seltara.mobileapp.dao.DBManagerListener;
import com.seltara.mobileapp.dao.POIAddress;
import com.seltara.mobileapp.dao.POIAddressDetail;
import com.seltara.mobileapp.dao.POIAddressWithMaster;
import com.seltara.mobileapp.dao.POIMaster;
import com.seltara.mobileapp.dao.POIMasterDetail;
import com.seltara.mobileapp.dao.WishList;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facade over the POI and wish-list executors. It merges master, address and detail rows for
 * display, and keeps the local wish list in step with the server.
 */
public class DBManager {

	private boolean isDebug = true;
	private POIExecutor poiExecutor = null;
	private WishListExecutor wishListExecutor = null;
	private String loginTokenStr;
	private String userGuidStr;
	private String lcidStr;
	private APIExecutor apiExecutor;
	private DefaultRetryPolicy syncRetryPolicy;

	// search POI list by category GUIDs and keywords
	public List<POIAddressWithMaster> performSearchPOIByCategoryGUID(ArrayList<String> categoryGUIDArray, String keywords, String lang, int limit, int offset) {
		List<POIAddressWithMaster> poiAddressWithMasterList = new ArrayList<POIAddressWithMaster>();
		// keywords must be non-null because it is lowercased before the query.
		List<POIMaster> poiMasterList = poiExecutor.performGetPOIMasterByCategoryGUIDAndKeywords(categoryGUIDArray, keywords.toLowerCase(), lang, limit, offset);
		Log.d("DBManager", "PoiAddressWithMasterList" + poiAddressWithMasterList);
		for (POIMaster poiMaster : poiMasterList) {
			POIAddressWithMaster poiAddressWithMaster = new POIAddressWithMaster();

			poiAddressWithMaster.categoryGUID = poiMaster.getCategoryGUID();
			poiAddressWithMaster.subCategoryList = poiMaster
					.getSubCategoryList();
			poiAddressWithMaster.eventEndDate = poiMaster.getEventEndDate();
			poiAddressWithMaster.eventStartDate = poiMaster
					.getEventStartDate();
			poiAddressWithMaster.POIGUID = poiMaster.getGuid();
			poiAddressWithMaster.mapMarkerUrl = poiMaster.getMapMarkerUrl();
			poiAddressWithMaster.thumbnailUrl = poiMaster.getThumbnailUrl();

			// Each master needs a detail row for lcidStr, otherwise get(0) throws
			// IndexOutOfBoundsException.
			POIMasterDetail poiMasterDetail = (POIMasterDetail) poiExecutor
					.performGetPOIMasterDetailByMasterKeyId(
							poiMaster.getId(), lcidStr).get(0);

			poiAddressWithMaster.categoryName = poiMasterDetail
					.getCategoryName();
			poiAddressWithMaster.name = poiMasterDetail.getName();
			poiAddressWithMaster.viewDetailUrl = poiMasterDetail
					.getViewDetailUrl();

			poiAddressWithMaster.websiteUrl = poiMasterDetail.getWebsiteUrl();

			// The total counts every address, but only the first address's fields are copied
			// below.
			poiAddressWithMaster.poiMasterAddressTotal = poiMaster
					.getAddresses().size();
			List<POIAddress> poiAddressList = poiMaster.getAddresses();
			// A master with no address is still added, and its address fields keep their default
			// values.
			if (poiAddressList.size() > 0) {
				POIAddress poiAddress = poiAddressList.get(0);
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
				// Same precondition for the address detail in lcidStr.
				POIAddressDetail poiAddressDetail = (POIAddressDetail) poiExecutor
						.performGetPOIAddressDetailByAddressKeyId(
								poiAddress.getId(), lcidStr).get(0);
				poiAddressWithMaster.about = poiAddressDetail.getAbout();
				poiAddressWithMaster.address = poiAddressDetail.getAddress();
				poiAddressWithMaster.districtName = poiAddressDetail
						.getDistrictName();
				poiAddressWithMaster.howToGetThere = poiAddressDetail
						.getHowToGetThere();
				poiAddressWithMaster.openingHours = poiAddressDetail
						.getOpeningHours();
				poiAddressWithMaster.tel = poiAddressDetail.getTel();
				poiAddressWithMaster.poiVenue = poiAddressDetail.getPoiVenue();
				poiAddressWithMaster.poiAdmission = poiAddressDetail.getPoiAdmission();
				poiAddressWithMaster.mobileDescription = poiAddressDetail.getMobileDescription();

			}
			poiAddressWithMasterList.add(poiAddressWithMaster);
		}
		return poiAddressWithMasterList;
	}

	//role: search POI with the name and address for autocompleteTextView
	//input: string: keywords
	//output: List<String> : names of the matching POIs
	public List<String> performSearchPOIByNameAndAddress(String words){

		List<POIAddress> tempAddress = new ArrayList<POIAddress>();
		List<POIMaster> tempNamePoiMaster = new ArrayList<POIMaster>();
		// Ids come from both address matches and name matches. A POI matching both appears twice
		// in the list passed on.
		List<Long> tempPOIMasterKeyId = new ArrayList<Long>();

		tempAddress = poiExecutor.performGetPOIAddressByAddress(words.toLowerCase());
		tempNamePoiMaster = poiExecutor.performGetPOIMasterByName(words.toLowerCase());
		for (POIAddress tempAddres: tempAddress){
			tempPOIMasterKeyId.add(tempAddres.getPoiMasterKeyId());
		}
		for (POIMaster tempPOIMaster: tempNamePoiMaster){
			tempPOIMasterKeyId.add(tempPOIMaster.getId());
		}
		List<POIMaster> poiMasterList = poiExecutor.performGetPOIMasterWithDetailByPOIGUID(tempPOIMasterKeyId, lcidStr);

		List<String> names = new ArrayList<String>();
		for (POIMaster poiMaster : poiMasterList) {
			names.add(poiMaster.getPOIMasterDetail().getName());
		}

		return names;
	}

	// get POI Master List
	public List<POIMaster> performGetPoiMaster() {
		List<POIMaster> poiMasterList = poiExecutor.performGetPOIMaster();
		return poiMasterList;
	}

	// for random POI for each category
	public List<POIMaster> performGetRandomPOIMasterByCategoryGUID(
			String cateIDString) {
		List<POIMaster> poiMasterList = poiExecutor
				.performGetRandomPOIMasterByCategoryGUID(cateIDString);
		// An empty result becomes null, so callers must null-check rather than test size.
		if (poiMasterList.size() <= 0) {
			poiMasterList = null;
		}
		return poiMasterList;
	}

	// get POI Address list with the master GUID
	public List<POIAddressWithMaster> performGetPoiAddressWithPoiMasterGuid(
			String poiMasterGUID) {
		List<POIMaster> masterList = poiExecutor.performGetPOIMasterByPOIGUID(poiMasterGUID);
		List<POIAddressWithMaster> addressList = new ArrayList<POIAddressWithMaster>();
		// An unknown GUID yields an empty list. When several masters match, only the first is
		// used.
		if (masterList.size() > 0) {
			POIMaster curMaster = masterList.get(0);
			for (POIAddress address : curMaster.getAddresses()) {
				// Each address is resolved separately by its GUID. Results keep the order of
				// getAddresses().
				POIAddressWithMaster curAddressWithMaster = performGetPoiAddressWithMasterWithPoiAddressId(address.getGuid());
				addressList.add(curAddressWithMaster);
			}
		}
		return addressList;
	}

	// get POI Address list with the address GUID
	public List<POIAddress> performGetPoiAddressWithPoiAddressGUID(String poiAddressGUID) {
		List<POIAddress> poiPOIAddressList = poiExecutor.performGetPOIAddressByPOIAddressGUIDWithDetail(poiAddressGUID, lcidStr);
		return poiPOIAddressList;
	}

	// get POI Address list by no condition
	public List<POIAddress> performGetPoiAddress() {
		List<POIAddress> poiPOIAddressList = poiExecutor.performGetPOIAddressWithDetail(lcidStr);
		return poiPOIAddressList;
	}

	// fetch the wish list from server, then upload the local added and updated entries
	public void performSyncWishList(final DBManagerListener listener) throws JSONException{
		// The download runs first and the upload only after it succeeds. The caller's listener
		// always gets onSuccess, and the message string carries the real outcome.
		this.performGetWishListFromServer(new DBManagerListener() {

			@Override
			public void onSuccess(Object object) {

				try {
					performCreateWishListToServer(new DBManagerListener() {
							@Override
							public void onError(String err) {

								Log.d("DBManager", err);
								// Upload errors are passed to onSuccess with an error prefix, so
								// callers must read the text to tell failure from success.
								listener.onSuccess("Sync WishList Error " + err);
							}

							@Override
							public void onSuccess(Object object) {

								Log.d("DBManager", object.toString());
								listener.onSuccess("Sync WishList Success");
							}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onSuccess("Sync WishList Error " + e.getMessage());
				}
			}

			@Override
			public void onError(String err) {

				Log.d("DBManager", err);
				listener.onSuccess("Sync WishList Error " + err);
			}
		});
	}

	// performCreateWishListToServer
	private void performCreateWishListToServer(final DBManagerListener listener) throws JSONException {

		// The debug log takes the current method name from a fresh stack trace.
		if (isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
		// All added and updated rows go to the server in one request. Each item carries only PoiId
		// and PoiAddressId.
		final List<WishList> uploadWishLists = wishListExecutor.performGetAddAndUpdateWishList();

		JSONObject uploadWishListObject = new JSONObject();
		JSONArray uploadWishListArray = new JSONArray();
		for (WishList wishList : uploadWishLists) {
			uploadWishListArray.put(new JSONObject().put("PoiId", wishList.getPoiId())
									  				.put("PoiAddressId", wishList.getPoiAddressId()));
		}

		uploadWishListObject.put("LoginToken", loginTokenStr);
		uploadWishListObject.put("WishListItems", uploadWishListArray);

		apiExecutor.callOnlineAPI(
				AbstractApplication.getInstance().getString(R.string.url_wishlist_add),
				uploadWishListObject,
				new AbstractResponse() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (isDebug) Log.d("DBManager", "Create WishList Failue to Server");
							listener.onError("Error to Create My WishList to Server (VolleyError): " + error.getMessage());
						}

						@Override
						public void onResponse(JSONObject response) {

							Log.d("DBManager", "Response: "+ response.toString());
							try {
								if (response.getBoolean("Result")) {

									// On success every uploaded row has its updated flag cleared
									// and is stamped with the server's CurrentTime. Later syncs
									// then treat these rows as no longer pending.
									for (WishList wishList : uploadWishLists) {
										wishList.setUpdatedRecord(false);
										// If CurrentTime is missing, the JSONException reaches
										// onError after earlier rows in the loop may already have
										// been saved.
										wishList.setLastActionDate(DCGlobal.DCData.getDateFromJSONDate(response.getString("CurrentTime")));
										wishListExecutor.performUpdateWishList(wishList);
									}
									listener.onSuccess("Create WishList Success");

								} else {
									listener.onError("Create WishList Failue to Server");

								}

							}catch(JSONException e){
								listener.onError("Create WishList Failue to Server " + e.getMessage());
								e.printStackTrace();
							}
						}

						@Override
						public void resultFalseHandler(String errorCode) {
							if (isDebug) Log.d("DBManager", "Create WishList Failue");
							listener.onError("Create WishList Failue to Server (resultFalseHandler): " + errorCode);                        }

					}
		);
	}

	// add wish list to both DB and Server to add the wish list but for the
	// current POI only
	public void performCreateWishList(final DBManagerListener listener, WishList wl) {

		if (isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
		today = new Date();

		wl.setLastActionDate(today);
		wl.setUserGUID(userGuidStr);

		// Both flags mark the row as present and pending upload, so a later sync will resend it if
		// this upload fails.
		wl.setIsAdded(true);
		wl.setUpdatedRecord(true);


		// The server upload is attempted only when the local insert reports more than zero rows. A
		// server failure is still reported through onSuccess because the local row is kept.
		if (wishListExecutor.performCreateWishList(wl) > 0) {
			try {
				performCreateWishListToServer(new DBManagerListener() {
						@Override
						public void onError(String err) {
							listener.onSuccess("Create Local WishList success but not in Server");
						}

						@Override
						public void onSuccess(Object object) {
							listener.onSuccess(object);
						}
				});
			} catch (JSONException e) {
				e.printStackTrace();
				listener.onSuccess("Create Local WishList success but not in Server");
			}

		} else {
			listener.onError("Create WishList Fail");
		}

	}

	// performRemoveWishList
	public void performRemoveWishList(final DBManagerListener listener, String poiAddressId) {

		if (isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());

		// A wish-list row for this user and address must already exist, or get(0) throws
		// IndexOutOfBoundsException.
		WishList wishList = (WishList) wishListExecutor.performGetWishListByUserIdAddressId(userGuidStr, poiAddressId).get(0);
		// This is a soft delete. The row stays locally with isAdded false until the server removal
		// succeeds.
		wishList.setIsAdded(false);
		if (wishListExecutor.performUpdateWishList(wishList)) {
			// success firstly change the isAdd
			// then remove all wish list those are deleted
			try {
				performRemoveWishListToServer(new DBManagerListener() {
						@Override
						public void onError(String err) {
							listener.onSuccess("Remove WishList Fail to Server" + err);
						}

						@Override
						public void onSuccess(Object object) {
							listener.onSuccess("Remove WishList Success " + object.toString());
						}
				    }
				);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else
			listener.onError("Remove WishList Fail");

	}

	// remove the locally deleted wish list entries from server, one at a time
	private void performRemoveWishListToServer(final DBManagerListener listener) throws JSONException {

		if (isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
		JSONObject deleteWishListObject = new JSONObject();
		// Only the first not-added row is sent per request. Each success removes that row locally
		// and calls this method again, and the chain ends with "No Deleted WishList". Any failure
		// stops the chain, and the remaining rows stay for the next call.
		final List<WishList> deleteWishLists = wishListExecutor.performGetNotAddWishList();
		if (deleteWishLists.size() > 0) {
			deleteWishListObject.put("LoginToken", loginTokenStr);
			deleteWishListObject.put("PoiId", deleteWishLists.get(0).getPoiId());
			deleteWishListObject.put("PoiAddressId", deleteWishLists.get(0).getPoiAddressId());
			apiExecutor.callOnlineAPI(AbstractApplication.getInstance().getString(R.string.url_wishlist_remove),
					deleteWishListObject,
					new AbstractResponse() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (isDebug) Log.d("DBManager", "Remove WishList Failue to Server");
					listener.onError("Remove WishList to Server Fail (VolleyError): " + error.getMessage());
				}

				@Override
				public void onResponse(JSONObject response) {
					Log.d("DBManager", "Response: " + response.toString());
					try {
						if (response.getBoolean("Result")) {
							// The local row is deleted only after the server confirms, so a failed
							// request leaves it to be retried.
							wishListExecutor.performRemoveWishList(deleteWishLists.get(0));

							performRemoveWishListToServer(listener); // add a recursive to plural remove the delete record if they have
						} else
							listener.onError("Remove WishList Failue to Server");
					} catch (JSONException e) {
						listener.onError("Remove WishList Failue to Server " + e.getMessage());
						e.printStackTrace();
					}

				}

				@Override
				public void resultFalseHandler(String errorCode) {
					if (isDebug) Log.d("DBManager", "Remove WishList Failue");
					listener.onError("Remove WishList Failue to Server (resultFalseHandler): " + errorCode);
				}
			});

		} else {
			listener.onSuccess("No Deleted WishList");

		}

	}

	// get wish list from server and store the entries missing locally
	public void performGetWishListFromServer(final DBManagerListener listener) throws JSONException {

		if (isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("LoginToken", loginTokenStr);
		jsonObject.put("LCID", lcidStr);
		// Only the id fields are needed here, since POI data is handled separately in
		// performHandlePOI.
		jsonObject.put("GetSemiDetails", false);
		Log.d("DBManager", "performGetWishListFromServer:obj" + jsonObject);

		// Only this request uses syncRetryPolicy. The other calls use callOnlineAPI without it.
		apiExecutor.callOnlineAPIWithDefaultRetryPolicy(syncRetryPolicy,
				AbstractApplication.getInstance().getString(R.string.url_wishlist_get),
				jsonObject,
				new AbstractResponse() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (isDebug) Log.d("DBManager", "Request Error (performGetWishListFromServer): " + error.getMessage());
						listener.onError("Request Error (performGetWishListFromServer): " + error.getMessage());
					}

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getBoolean("Result")) {
								// Before the server list is merged, local rows not marked as
								// updated are deleted. Rows still waiting for upload survive, so
								// pending adds are not lost.
								List<WishList> tempWishLists = wishListExecutor.performGetNotUpdateWishList();
								for (WishList wishList : tempWishLists) {
									wishListExecutor.performRemoveWishList(wishList);// remove the local data

								}
								final ArrayList<String> poiAddressIds = new ArrayList<String>();
								JSONArray wishList = response.getJSONArray("WishList");
								int size = wishList.length();
								for (int i = 0; i < size; i++) {
									// A server entry is inserted only when this user has no local
									// row for that address. This keeps a pending local row from
									// being duplicated.
									if (wishListExecutor.performGetWishListByUserIdAddressId(userGuidStr, wishList.getJSONObject(i).optString("PoiAddressId")).size() == 0) {
										wishListExecutor.performCreateWishList(wishList.getJSONObject(i), userGuidStr);
										poiAddressIds.add(wishList.getJSONObject(i).optString("PoiAddressId"));
									}
								} // insert the server data
								// POI handling for the new entries runs on a background thread.
								// The listener is told of success at once, without waiting for
								// that thread.
								Thread thread = new Thread(new Runnable() {
										@Override
										public void run() {

											// Moves the current Thread into the background
											android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

											try {
												performHandlePOI(poiAddressIds);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
								});
								thread.start();// Handle the POI of the new entries in background

								listener.onSuccess("Get WishList From Server Success");

							} else {
								listener.onError("Request Error performGetWishListFromServer " + response.toString());
							}
						} catch (JSONException e) {
							listener.onError("Request Error performGetWishListFromServer " + e.getMessage());
							e.printStackTrace();
						}

					}

					@Override
					public void resultFalseHandler(String errorCode) {
						if (isDebug) Log.d("DBManager", "Request Error (performGetWishListFromServer): Error Code - " + errorCode);
						listener.onError("Request Error (performGetWishListFromServer): Error Code - " + errorCode);
					}
				}, apiExecutor.getDefaultTag());
	}

	// check whether the POI address is in the user's wish list
	public Boolean performGetIsAddedToWishList(String userGUID, String poiAddressId) {
		List<WishList> wList = wishListExecutor.performGetWishListByUserIdAddressId(userGUID, poiAddressId);
		return (wList.size() > 0);
	}

	// get wish list from the DB
	public List<WishList> performGetWishList() {
		return wishListExecutor.performGetWishList();
	}

	/**
	 * Set by performCreateWishList to the last action date it assigned.
	 */
	Date today;

}
