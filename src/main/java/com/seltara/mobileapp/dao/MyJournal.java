/*
 * Holds one journal row as boxed fields plus two child lists, assets and comments, that load only
 * on first access. The lists are fetched through the DaoSession given by __setDaoSession, by
 * asking MyJournalAssetDao and MyJournalCommentDao for rows whose journal key equals this object's
 * id. Each list is cached after it loads and is queried again only after the matching reset method
 * sets it back to null. Calling either list getter before that list has loaded and without a
 * session throws DaoException.
 */
package com.seltara.mobileapp.dao;

import java.util.Date;
import java.util.List;
import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table MY_JOURNAL.
 */
public class MyJournal {

    /**
     * Row key; both child queries pass this value as the journal key, so each list reflects
     * whatever id held when that list was first loaded.
     */
    private Long id;
    private String guid;
    private String poiAddressId;
    private String checkinPoi;
    private Date createdDate;
    /**
     * Counts, flags and dates are boxed, so null can stand for an absent value; this class fills
     * in no defaults.
     */
    private Integer favCount;
    private Boolean isFave;
    private String journalContent;
    private Date journalDate;
    private Date lastActionDate;
    private String metaTagList;
    private String name;
    private String thumbnailURL;
    private String type;
    private String userGUID;
    private String privacySetting;
    /**
     * These four record flags are only stored and returned here; nothing in this class reads them.
     */
    private Boolean newRecord;
    private Boolean clonedRecord;
    private Boolean deletedRecord;
    private Boolean updatedRecord;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * null means not yet loaded; getAssets fills it once and resetAssets clears it again, and the
     * same holds for comments.
     */
    private List<MyJournalAsset> assets;
    private List<MyJournalComment> comments;

    public MyJournal() {
    }

    /**
     * Takes every column value in field order; the session is not among them, so an object built
     * this way stays detached until __setDaoSession is called.
     */
    public MyJournal(Long id, String guid, String poiAddressId, String checkinPoi, Date createdDate, Integer favCount, Boolean isFave, String journalContent, Date journalDate, Date lastActionDate, String metaTagList, String name, String thumbnailURL, String type, String userGUID, String privacySetting, Boolean newRecord, Boolean clonedRecord, Boolean deletedRecord, Boolean updatedRecord) {
        this.id = id;
        this.guid = guid;
        this.poiAddressId = poiAddressId;
        this.checkinPoi = checkinPoi;
        this.createdDate = createdDate;
        this.favCount = favCount;
        this.isFave = isFave;
        this.journalContent = journalContent;
        this.journalDate = journalDate;
        this.lastActionDate = lastActionDate;
        this.metaTagList = metaTagList;
        this.name = name;
        this.thumbnailURL = thumbnailURL;
        this.type = type;
        this.userGUID = userGUID;
        this.privacySetting = privacySetting;
        this.newRecord = newRecord;
        this.clonedRecord = clonedRecord;
        this.deletedRecord = deletedRecord;
        this.updatedRecord = updatedRecord;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Must be set before the list getters can load anything; the field is transient, so Java
        // serialization drops it and a deserialized copy is detached again.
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

    public String getPoiAddressId() {
        return poiAddressId;
    }

    public void setPoiAddressId(String poiAddressId) {
        this.poiAddressId = poiAddressId;
    }

    public String getCheckinPoi() {
        return checkinPoi;
    }

    public void setCheckinPoi(String checkinPoi) {
        this.checkinPoi = checkinPoi;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Integer getFavCount() {
        return favCount;
    }

    public void setFavCount(Integer favCount) {
        this.favCount = favCount;
    }

    public Boolean getIsFave() {
        return isFave;
    }

    public void setIsFave(Boolean isFave) {
        this.isFave = isFave;
    }

    public String getJournalContent() {
        return journalContent;
    }

    public void setJournalContent(String journalContent) {
        this.journalContent = journalContent;
    }

    public Date getJournalDate() {
        return journalDate;
    }

    public void setJournalDate(Date journalDate) {
        this.journalDate = journalDate;
    }

    public Date getLastActionDate() {
        return lastActionDate;
    }

    public void setLastActionDate(Date lastActionDate) {
        this.lastActionDate = lastActionDate;
    }

    public String getMetaTagList() {
        return metaTagList;
    }

    public void setMetaTagList(String metaTagList) {
        this.metaTagList = metaTagList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserGUID() {
        return userGUID;
    }

    public void setUserGUID(String userGUID) {
        this.userGUID = userGUID;
    }

    public String getPrivacySetting() {
        return privacySetting;
    }

    public void setPrivacySetting(String privacySetting) {
        this.privacySetting = privacySetting;
    }

    public Boolean getNewRecord() {
        return newRecord;
    }

    public void setNewRecord(Boolean newRecord) {
        this.newRecord = newRecord;
    }

    public Boolean getClonedRecord() {
        return clonedRecord;
    }

    public void setClonedRecord(Boolean clonedRecord) {
        this.clonedRecord = clonedRecord;
    }

    public Boolean getDeletedRecord() {
        return deletedRecord;
    }

    public void setDeletedRecord(Boolean deletedRecord) {
        this.deletedRecord = deletedRecord;
    }

    public Boolean getUpdatedRecord() {
        return updatedRecord;
    }

    public void setUpdatedRecord(Boolean updatedRecord) {
        this.updatedRecord = updatedRecord;
    }

    /** To-many relationship, resolved on first access. Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<MyJournalAsset> getAssets() {
        // Fast path: once loaded, the cached list is returned with no lock and no query.
        if (assets == null) {
            // An entity with no session cannot reach the asset DAO, so loading fails with an
            // exception instead of yielding an empty list.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MyJournalAssetDao targetDao = daoSession.getMyJournalAssetDao();
            // Runs outside the lock, so two threads may both query; the synchronized block below
            // keeps whichever list is stored first and drops the other.
            List<MyJournalAsset> assetsNew = targetDao._queryMyJournal_Assets(id);
            synchronized (this) {
                // Second check under the lock, so a list stored by another thread in the meantime
                // is not replaced.
                if(assets == null) {
                    assets = assetsNew;
                }
            }
        }
        return assets;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAssets() {
        // Synchronized on the same monitor as the store in getAssets, so a reset cannot interleave
        // with that store.
        assets = null;
    }

    /** To-many relationship, resolved on first access. Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<MyJournalComment> getComments() {
        // Same pattern as getAssets: cache check, session check, query by id outside the lock,
        // then a locked second check before storing.
        if (comments == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MyJournalCommentDao targetDao = daoSession.getMyJournalCommentDao();
            List<MyJournalComment> commentsNew = targetDao._queryMyJournal_Comments(id);
            synchronized (this) {
                if(comments == null) {
                    comments = commentsNew;
                }
            }
        }
        return comments;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetComments() {
        // Clears only the cached list; the comment rows in the database are untouched.
        comments = null;
    }

}
