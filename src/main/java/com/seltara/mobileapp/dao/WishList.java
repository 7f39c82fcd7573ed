/*
 * Holds one WISH_LIST row as plain mutable fields, with no logic beyond getters and setters.
 * WishListDao moves values between these fields and the table. It reads each getter to bind an
 * insert or update. It builds instances through the full constructor, or fills an existing one
 * through the setters, when reading a cursor. Every field is a wrapper or reference type, so any
 * of them can be null, and the DAO writes and reads null as SQL NULL.
 */
package com.seltara.mobileapp.dao;

import java.util.Date;

/**
 * Entity mapped to table WISH_LIST.
 */
public class WishList {

    /**
     * Row key, null until the row is inserted. A null id leaves the key column unbound, so SQLite
     * assigns one, and WishListDao.updateKeyAfterInsert then copies that new row id back here.
     */
    private Long id;
    private String address;
    private String categoryId;
    private String categoryName;
    private String districtId;
    private String districtName;
    /**
     * Stored as INTEGER 1 for true and 0 for false, and read back as true for any non-zero value.
     */
    private Boolean isAdded;
    /**
     * Stored as the millisecond value from getTime(). The getter and setter hand over the same
     * Date object, so mutating it after a get or set changes this entity.
     */
    private Date lastActionDate;
    /**
     * Coordinates are kept as text exactly as given; nothing here parses or checks them.
     */
    private String latitude;
    private String longitude;
    private String openingHours;
    private String poiAddressId;
    private String poiId;
    private String poiName;
    private String tel;
    private String thumbnailUrl;
    /**
     * Boolean flag stored as INTEGER 1 or 0, with null kept as NULL, the same way as isAdded.
     */
    private Boolean updatedRecord;
    private String userGUID;
    private String mobileDescription;

    public WishList() {
    }

    /**
     * Arguments follow the column order of WishListDao.Properties (id at index 0,
     * mobileDescription at index 18), and WishListDao.readEntity fills them straight from those
     * cursor positions. Reordering the parameters would put values in the wrong fields without a
     * compile error, since most of them are Strings.
     */
    public WishList(Long id, String address, String categoryId, String categoryName, String districtId, String districtName, Boolean isAdded, Date lastActionDate, String latitude, String longitude, String openingHours, String poiAddressId, String poiId, String poiName, String tel, String thumbnailUrl, Boolean updatedRecord, String userGUID, String mobileDescription) {
        this.id = id;
        this.address = address;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.districtId = districtId;
        this.districtName = districtName;
        this.isAdded = isAdded;
        this.lastActionDate = lastActionDate;
        this.latitude = latitude;
        this.longitude = longitude;
        this.openingHours = openingHours;
        this.poiAddressId = poiAddressId;
        this.poiId = poiId;
        this.poiName = poiName;
        this.tel = tel;
        this.thumbnailUrl = thumbnailUrl;
        this.updatedRecord = updatedRecord;
        this.userGUID = userGUID;
        this.mobileDescription = mobileDescription;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public Boolean getIsAdded() {
        return isAdded;
    }

    public void setIsAdded(Boolean isAdded) {
        this.isAdded = isAdded;
    }

    public Date getLastActionDate() {
        return lastActionDate;
    }

    public void setLastActionDate(Date lastActionDate) {
        this.lastActionDate = lastActionDate;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public void setOpeningHours(String openingHours) {
        this.openingHours = openingHours;
    }

    public String getPoiAddressId() {
        return poiAddressId;
    }

    public void setPoiAddressId(String poiAddressId) {
        this.poiAddressId = poiAddressId;
    }

    public String getPoiId() {
        return poiId;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public Boolean getUpdatedRecord() {
        return updatedRecord;
    }

    public void setUpdatedRecord(Boolean updatedRecord) {
        this.updatedRecord = updatedRecord;
    }

    public String getUserGUID() {
        return userGUID;
    }

    public void setUserGUID(String userGUID) {
        this.userGUID = userGUID;
    }

    public String getMobileDescription() {
        return mobileDescription;
    }

    public void setMobileDescription(String mobileDescription) {
        this.mobileDescription = mobileDescription;
    }

}
