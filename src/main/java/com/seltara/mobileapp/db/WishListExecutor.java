package com.seltara.mobileapp.db;

import android.util.Log;

import com.seltara.mobileapp.dao.DaoSession;
import com.seltara.mobileapp.dao.WishList;
import com.seltara.mobileapp.dao.WishListDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Executor of the data request oriented for WishList Table.
 */
public class WishListExecutor {
    /**
     * Shared by both create and update; each call overwrites it with the current time before using
     * it.
     */
    Date today;
	DaoSession daoSession = null;
	WishListDao wishListDao = null;
	
	/**
	 * daoSession must be non-null because its WishList DAO is fetched once here and reused by
	 * every method.
	 */
	public WishListExecutor(DaoSession daoSession){
		this.daoSession = daoSession;
		this.wishListDao = daoSession.getWishListDao();
		
	}

    /**
     * Create a item in the WishList Table.
     *
     * @param wishList
     *            The wishList object (DAO) to insert in to the wishlist table.
     *
     * @return Returns the ID of the row of the inserted wishlist object.
     */
	public Long performCreateWishList(WishList wishList){
		// The object is inserted exactly as given; unlike the JSON overload, no flags or date are
		// set here.
		return wishListDao.insert(wishList);
	}
	
    /**
     * Create a item in the WishList Table.
     *
     * @param wishListObject
     *            The wishlist object in JSON format.
     * @param UserGUID
     *            The UserGUID.
     *
     * @return Returns the ID of the row of the inserted wishlist object.
     */
	public Long performCreateWishList(JSONObject wishListObject, String UserGUID){
		  today = new Date();
		  // A null id lets the DAO assign the row id. optString turns missing keys into empty
		  // strings, so absent fields never cause an exception.
		  WishList wishList = new WishList(null, 
				  wishListObject.optString("Address"), 
				  wishListObject.optString("CategoryId"), 
				  wishListObject.optString("CategoryName"), 
				  wishListObject.optString("DistrictId"),
				  wishListObject.optString("DistrictName"),
				  true,  // this data is added by user
				  today, 
				  wishListObject.optString("Latitude"), 
				  wishListObject.optString("Longitude"), 
				  wishListObject.optString("OpeningHours"), 
				  wishListObject.optString("PoiAddressId"), 
				  wishListObject.optString("PoiId"), 
				  wishListObject.optString("PoiName"), 
				  wishListObject.optString("Tel"), 
				  wishListObject.optString("ThumbnailUrl"), 
				  false, // data is not synchronized to backend server
				  UserGUID,
				  wishListObject.optString("MobileDescription"));
		  Log.d("DBTest", "[CreateNewWishList]JsonObject:"+wishListObject.toString());
		return wishListDao.insert(wishList);
	}
	
    /**
     * Update a item in the WishList Table.
     *
     * @param wishList
     *            The wishList object to update.
     *
     * @return Returns true.
     */
	public Boolean performUpdateWishList(WishList wishList){
		// Both fields are set before the write, so the row shows up in
		// performGetAddAndUpdateWishList afterwards.
		today = new Date();
		wishList.setUpdatedRecord(true); // mark the record as updated
		wishList.setLastActionDate(today); // update last action date as today
		wishListDao.update(wishList);
		return true;
	}

    /**
     * Remove a item in the WishList Table.
     *
     * @param wishList
     *            The wishList object to delete.
     *
     * @return Returns true.
     */
	public Boolean performRemoveWishList(WishList wishList){
		// Always returns true; any failure surfaces as an exception from the DAO, not as false.
		wishListDao.delete(wishList);
		return true;
	}

    /**
     * Get a list of WishList.
     *
     * @return Returns a list of WishList.
     */
	public List<WishList> performGetWishList(){
		QueryBuilder<WishList> qb = wishListDao.queryBuilder();
		qb.where(WishListDao.Properties.IsAdded.eq(true)); // get the wishlist data with isAdd property is true
		List<WishList> wishLists = qb.list();
		return wishLists;
	}

    /**
     * Get a list of WishList with user registration and PoiAddressId.
     *
     * @param UserGUID
     *            The UserGuid.
     * @param PoiAddressId
     *            The PoiAddressId
     *
     * @return Returns a list of WishList.
     */
	public List<WishList> performGetWishListByUserIdAddressId(String UserGUID, String PoiAddressId){
		QueryBuilder<WishList> qb = wishListDao.queryBuilder();
		// Both conditions must match; the same user and address can still return several rows.
		qb.where(WishListDao.Properties.UserGUID.eq(UserGUID),
                WishListDao.Properties.PoiAddressId.eq(PoiAddressId)); // get the wishlist data matching the user and the PoiAddressId
		List<WishList> wishLists = qb.list();
		return wishLists;
	}
	
    /**
     * Get a list of WishList with isAdd is true and updateRecord is true.
     *
     * @return Returns a list of WishList.
     */
	public List<WishList> performGetAddAndUpdateWishList(){
		QueryBuilder<WishList> qb = wishListDao.queryBuilder();
		// Only rows matching both flags are returned.
		qb.where(WishListDao.Properties.IsAdded.eq(true), WishListDao.Properties.UpdatedRecord.eq(true)); // get the wishlist data with isAdd property is true, updateRecord property is true
		List<WishList> wishLists = qb.list();
		return wishLists;
	}

    /**
     * Get a list of WishList with IsAdd is not true.
     *
     * @return Returns a list of WishList.
     */
	public List<WishList> performGetNotAddWishList(){
		QueryBuilder<WishList> qb = wishListDao.queryBuilder();
		qb.where(WishListDao.Properties.IsAdded.eq(false)); // get the wishlist data with isAdd property is not true
		List<WishList> wishLists = qb.list();
		return wishLists;
	}

    /**
     * Get a list of WishList with UpdateRecord is not true.
     *
     * @return Returns a list of WishList.
     */
	public List<WishList> performGetNotUpdateWishList(){
		QueryBuilder<WishList> qb = wishListDao.queryBuilder();
		qb.where(WishListDao.Properties.UpdatedRecord.eq(false)); // get the wishlist data with updateRecord property is not true
		List<WishList> wishLists = qb.list();
		return wishLists;
	}
}
