/*
 * Holds one POIMASTER row plus two values not stored in it: a lazily loaded list of POIAddress
 * rows and a POIMasterDetail set from outside. POIMasterDao fills the eight stored fields, and its
 * attachEntity hands over the DaoSession that getAddresses needs to run its query, so an object
 * built with new and never attached fails on that call.
 */
package com.seltara.mobileapp.dao;

import java.util.Date;
import java.util.List;
import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table POIMASTER.
 */
public class POIMaster {

    /**
     * Null until the row is inserted, when POIMasterDao.updateKeyAfterInsert writes the row id
     * back; getAddresses queries with this value.
     */
    private Long id;
    private String guid;
    private String categoryGUID;
    private String subCategoryList;
    private Date eventStartDate;
    private Date eventEndDate;
    private String mapMarkerUrl;
    private String thumbnailUrl;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Null means not yet loaded; getAddresses fills it once and then returns the same list on
     * later calls.
     */
    private List<POIAddress> addresses;

    /** Not stored: the detail row in one language, set by POIExecutor. */
    private transient POIMasterDetail pOIMasterDetail;

    public POIMaster() {
    }

    /**
     * Argument order matches the cursor column order in POIMasterDao.readEntity.
     */
    public POIMaster(Long id, String guid, String categoryGUID, String subCategoryList, Date eventStartDate, Date eventEndDate, String mapMarkerUrl, String thumbnailUrl) {
        this.id = id;
        this.guid = guid;
        this.categoryGUID = categoryGUID;
        this.subCategoryList = subCategoryList;
        this.eventStartDate = eventStartDate;
        this.eventEndDate = eventEndDate;
        this.mapMarkerUrl = mapMarkerUrl;
        this.thumbnailUrl = thumbnailUrl;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getCategoryGUID() {
        return categoryGUID;
    }

    public void setCategoryGUID(String categoryGUID) {
        this.categoryGUID = categoryGUID;
    }

    public String getSubCategoryList() {
        return subCategoryList;
    }

    public void setSubCategoryList(String subCategoryList) {
        this.subCategoryList = subCategoryList;
    }

    public Date getEventStartDate() {
        return eventStartDate;
    }

    public void setEventStartDate(Date eventStartDate) {
        this.eventStartDate = eventStartDate;
    }

    public Date getEventEndDate() {
        return eventEndDate;
    }

    public void setEventEndDate(Date eventEndDate) {
        this.eventEndDate = eventEndDate;
    }

    public String getMapMarkerUrl() {
        return mapMarkerUrl;
    }

    public void setMapMarkerUrl(String mapMarkerUrl) {
        this.mapMarkerUrl = mapMarkerUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /** To-many relationship, resolved on first access. Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<POIAddress> getAddresses() {
        if (addresses == null) {
            // Without a session there is no DAO to query, so the first call on a detached object
            // throws DaoException.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            POIAddressDao targetDao = daoSession.getPOIAddressDao();
            // The query runs before taking the lock, so two threads calling at once may both
            // query; the check inside the block keeps only the first result, and both then return
            // that same list.
            List<POIAddress> addressesNew = targetDao._queryPOIMaster_Addresses(id);
            synchronized (this) {
                if(addresses == null) {
                    addresses = addressesNew;
                }
            }
        }
        return addresses;
    }

    public POIMasterDetail getPOIMasterDetail() {
        return pOIMasterDetail;
    }

    /**
     * POIMasterDao.bindValues does not read this field, so a detail set here is not written with
     * the master row.
     */
    public void setPOIMasterDetail(POIMasterDetail pOIMasterDetail) {
        this.pOIMasterDetail = pOIMasterDetail;
    }

}
