/*
 * Holds one POIMASTER_DETAIL row: an id plus a category name, a name and two URL strings, read and
 * written by POIMasterDetailDao; POIMaster carries one of these in a transient field.
 */
package com.seltara.mobileapp.dao;

/**
 * Entity mapped to table POIMASTER_DETAIL.
 */
public class POIMasterDetail {

    /**
     * Null before insert; POIMasterDetailDao.updateKeyAfterInsert sets it to the SQLite row id.
     */
    private Long id;
    private String categoryName;
    private String name;
    private String viewDetailUrl;
    private String websiteUrl;

    public POIMasterDetail() {
    }

    /**
     * Argument order matches the cursor column order POIMasterDetailDao.readEntity uses.
     */
    public POIMasterDetail(Long id, String categoryName, String name, String viewDetailUrl, String websiteUrl) {
        this.id = id;
        this.categoryName = categoryName;
        this.name = name;
        this.viewDetailUrl = viewDetailUrl;
        this.websiteUrl = websiteUrl;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getViewDetailUrl() {
        return viewDetailUrl;
    }

    public void setViewDetailUrl(String viewDetailUrl) {
        this.viewDetailUrl = viewDetailUrl;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

}
