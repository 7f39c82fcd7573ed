/*
 * Holds one POIADDRESS row as a greenDAO entity, plus two links not kept in its own columns. The
 * scalar fields mirror the table columns in the order POIAddressDao reads them. getPOIMaster loads
 * the POIMaster keyed by poiMasterKeyId through the session set by __setDaoSession, and reuses it
 * until that key changes. The detail object lives only in memory.
 */
package com.seltara.mobileapp.dao;

import java.util.Date;
import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table POIADDRESS.
 */
public class POIAddress {

    private Long id;
    private String guid;
    /**
     * Key of the related POIMaster. getPOIMaster compares it with pOIMaster__resolvedKey to decide
     * whether its cached object is stale.
     */
    private Long poiMasterKeyId;
    private String poiMasterGUID;
    private Integer checkInCount;
    private String districtGUID;
    private Integer faveCount;
    private Date lastUpdateDate;
    private String latitude;
    private String longitude;
    private Date eventStartDate;
    private Date eventEndDate;
    private String status;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Cached result of getPOIMaster, current only while pOIMaster__resolvedKey equals
     * poiMasterKeyId.
     */
    private POIMaster pOIMaster;
    /**
     * Key the cached pOIMaster was loaded for; null before the first resolve.
     */
    private Long pOIMaster__resolvedKey;

    /** Not stored: the detail row in one language, set by POIExecutor. */
    private transient POIAddressDetail pOIAddressDetail;

    public POIAddress() {
    }

    /**
     * Argument order is the POIADDRESS column order, which POIAddressDao.readEntity relies on. It
     * sets no session, so getPOIMaster throws until a DAO attaches the entity.
     */
    public POIAddress(Long id, String guid, Long poiMasterKeyId, String poiMasterGUID, Integer checkInCount, String districtGUID, Integer faveCount, Date lastUpdateDate, String latitude, String longitude, Date eventStartDate, Date eventEndDate, String status) {
        this.id = id;
        this.guid = guid;
        this.poiMasterKeyId = poiMasterKeyId;
        this.poiMasterGUID = poiMasterGUID;
        this.checkInCount = checkInCount;
        this.districtGUID = districtGUID;
        this.faveCount = faveCount;
        this.lastUpdateDate = lastUpdateDate;
        this.latitude = latitude;
        this.longitude = longitude;
        this.eventStartDate = eventStartDate;
        this.eventEndDate = eventEndDate;
        this.status = status;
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

    public Long getPoiMasterKeyId() {
        return poiMasterKeyId;
    }

    public void setPoiMasterKeyId(Long poiMasterKeyId) {
        this.poiMasterKeyId = poiMasterKeyId;
    }

    public String getPoiMasterGUID() {
        return poiMasterGUID;
    }

    public void setPoiMasterGUID(String poiMasterGUID) {
        this.poiMasterGUID = poiMasterGUID;
    }

    public Integer getCheckInCount() {
        return checkInCount;
    }

    public void setCheckInCount(Integer checkInCount) {
        this.checkInCount = checkInCount;
    }

    public String getDistrictGUID() {
        return districtGUID;
    }

    public void setDistrictGUID(String districtGUID) {
        this.districtGUID = districtGUID;
    }

    public Integer getFaveCount() {
        return faveCount;
    }

    public void setFaveCount(Integer faveCount) {
        this.faveCount = faveCount;
    }

    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /** To-one relationship, resolved on first access. */
    public POIMaster getPOIMaster() {
        // Reads the key once, so the check, the load and the cached key all use the same value.
        Long __key = this.poiMasterKeyId;
        // Loads only when nothing was resolved yet or the key changed. For example, after a first
        // call with key 3, a second call returns the cached master; after setPoiMasterKeyId(4),
        // the next call loads master 4.
        if (pOIMaster__resolvedKey == null || !pOIMaster__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            POIMasterDao targetDao = daoSession.getPOIMasterDao();
            POIMaster pOIMasterNew = targetDao.load(__key);
            // The load runs outside the lock; the object and its key are then assigned together
            // under this entity's lock.
            synchronized (this) {
                pOIMaster = pOIMasterNew;
                pOIMaster__resolvedKey = __key;
            }
        }
        return pOIMaster;
    }

    public POIAddressDetail getPOIAddressDetail() {
        return pOIAddressDetail;
    }

    public void setPOIAddressDetail(POIAddressDetail pOIAddressDetail) {
        this.pOIAddressDetail = pOIAddressDetail;
    }

}
