/*
 * Holds one POIADDRESS_DETAIL row as plain text fields, with no session or relations. When
 * loading, POIAddressDetailDao builds it through the full constructor; when refreshing, it fills
 * it through the setters. After insert the DAO writes the id back. POIAddress keeps one of these
 * in a transient field.
 */
package com.seltara.mobileapp.dao;

/**
 * Entity mapped to table POIADDRESS_DETAIL.
 */
public class POIAddressDetail {

    /**
     * Primary key. POIAddressDetailDao sets it from SQLite's row id after insert.
     */
    private Long id;
    private String about;
    private String address;
    private String districtName;
    private String howToGetThere;
    private String openingHours;
    private String tel;
    private String poiVenue;
    private String poiAdmission;
    /**
     * Stored in the MOBILEDESCRIPTION column, which has no underscore.
     */
    private String mobileDescription;

    public POIAddressDetail() {
    }

    /**
     * Argument order is the column order POIAddressDetailDao.readEntity passes, id first. A null
     * id marks a row not yet inserted.
     */
    public POIAddressDetail(Long id, String about, String address, String districtName, String howToGetThere, String openingHours, String tel, String poiVenue, String poiAdmission, String mobileDescription) {
        this.id = id;
        this.about = about;
        this.address = address;
        this.districtName = districtName;
        this.howToGetThere = howToGetThere;
        this.openingHours = openingHours;
        this.tel = tel;
        this.poiVenue = poiVenue;
        this.poiAdmission = poiAdmission;
        this.mobileDescription = mobileDescription;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getHowToGetThere() {
        return howToGetThere;
    }

    public void setHowToGetThere(String howToGetThere) {
        this.howToGetThere = howToGetThere;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public void setOpeningHours(String openingHours) {
        this.openingHours = openingHours;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getPoiVenue() {
        return poiVenue;
    }

    public void setPoiVenue(String poiVenue) {
        this.poiVenue = poiVenue;
    }

    public String getPoiAdmission() {
        return poiAdmission;
    }

    public void setPoiAdmission(String poiAdmission) {
        this.poiAdmission = poiAdmission;
    }

    public String getMobileDescription() {
        return mobileDescription;
    }

    public void setMobileDescription(String mobileDescription) {
        this.mobileDescription = mobileDescription;
    }

}
