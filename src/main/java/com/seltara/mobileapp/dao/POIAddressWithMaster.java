package com.seltara.mobileapp.dao;

import java.util.Date;

/**
 * One POI address joined with its POI master and their detail rows in one language, as DBManager
 * builds it for the place lists and the POI details.
 */
public class POIAddressWithMaster {

    // From POIMaster and its POIMasterDetail
    public String POIGUID;
    public String categoryGUID;
    public String subCategoryList;
    public Date eventStartDate;
    public Date eventEndDate;
    public String mapMarkerUrl;
    public String thumbnailUrl;
    public String categoryName;
    public String name;
    public String viewDetailUrl;
    public String websiteUrl;
    public int poiMasterAddressTotal;

    // From POIAddress and its POIAddressDetail
    public String POIAddressGUID;
    public Integer checkInCount;
    public String districtGUID;
    public Integer faveCount;
    public Date lastUpdateDate;
    public String latitude;
    public String longitude;
    public Date addressEventStartDate;
    public Date addressEventEndDate;
    public String about;
    public String address;
    public String districtName;
    public String howToGetThere;
    public String openingHours;
    public String tel;
    public String poiVenue;
    public String poiAdmission;
    public String mobileDescription;

    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
