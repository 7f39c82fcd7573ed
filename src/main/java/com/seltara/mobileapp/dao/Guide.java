/*
 * Holds one guide row as boxed fields, each with a getter and a setter, plus a comments list
 * loaded on demand. getComments returns the cached list when there is one. Otherwise it needs the
 * DaoSession given by __setDaoSession and asks that session's GuideCommentDao for the comments
 * keyed by this guide's id, then keeps the result. setGuideComments puts a list in that cache
 * directly, so a guide filled this way never needs a session. Calling getComments with neither
 * done throws DaoException.
 */
package com.seltara.mobileapp.dao;

import java.util.Date;
import java.util.List;
import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table GUIDE.
 */
public class Guide {

    /**
     * Primary key; getComments passes it to the comment lookup, so it should be set before
     * comments are loaded.
     */
    private Long id;
    private String guid;
    private Date actionDate;
    private Date arrivalDate;
    private String ownerGUID;
    private String ownerName;
    private Date createdDate;
    private Integer duration;
    private String guideDescription;
    /**
     * Like every Boolean and Integer field here, this may be null; unboxing a getter's result, as
     * in if (guide.getIsFave()), throws NullPointerException when the column was never set.
     */
    private Boolean isFave;
    private Integer favCount;
    private String name;
    private String participants;
    private String poiList;
    private String privacySetting;
    private String thumbnailURL;
    private String userGUID;
    private Boolean newRecord;
    private String clonedFrom;
    private Boolean clonedRecord;
    private Boolean deletedRecord;
    private Boolean updatedRecord;
    private Boolean isBookmark;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Null until loaded or set; getComments treats null as not yet loaded.
     */
    private List<GuideComment> comments;

    /**
     * Leaves every field null, comments included, so the first getComments goes to the DAO.
     */
    public Guide() {
    }

    /**
     * Takes all 23 columns in field order. Many neighbours share a type, such as ownerGUID and
     * ownerName or the four record flags, so swapping two arguments still compiles and stores
     * wrong values.
     */
    public Guide(Long id, String guid, Date actionDate, Date arrivalDate, String ownerGUID, String ownerName, Date createdDate, Integer duration, String guideDescription, Boolean isFave, Integer favCount, String name, String participants, String poiList, String privacySetting, String thumbnailURL, String userGUID, Boolean newRecord, String clonedFrom, Boolean clonedRecord, Boolean deletedRecord, Boolean updatedRecord, Boolean isBookmark) {
        this.id = id;
        this.guid = guid;
        this.actionDate = actionDate;
        this.arrivalDate = arrivalDate;
        this.ownerGUID = ownerGUID;
        this.ownerName = ownerName;
        this.createdDate = createdDate;
        this.duration = duration;
        this.guideDescription = guideDescription;
        this.isFave = isFave;
        this.favCount = favCount;
        this.name = name;
        this.participants = participants;
        this.poiList = poiList;
        this.privacySetting = privacySetting;
        this.thumbnailURL = thumbnailURL;
        this.userGUID = userGUID;
        this.newRecord = newRecord;
        this.clonedFrom = clonedFrom;
        this.clonedRecord = clonedRecord;
        this.deletedRecord = deletedRecord;
        this.updatedRecord = updatedRecord;
        this.isBookmark = isBookmark;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Without this, getComments on an uncached guide throws DaoException.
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

    public Date getActionDate() {
        return actionDate;
    }

    public void setActionDate(Date actionDate) {
        this.actionDate = actionDate;
    }

    public Date getArrivalDate() {
        return arrivalDate;
    }

    public void setArrivalDate(Date arrivalDate) {
        this.arrivalDate = arrivalDate;
    }

    public String getOwnerGUID() {
        return ownerGUID;
    }

    public void setOwnerGUID(String ownerGUID) {
        this.ownerGUID = ownerGUID;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getGuideDescription() {
        return guideDescription;
    }

    public void setGuideDescription(String guideDescription) {
        this.guideDescription = guideDescription;
    }

    public Boolean getIsFave() {
        return isFave;
    }

    public void setIsFave(Boolean isFave) {
        this.isFave = isFave;
    }

    public Integer getFavCount() {
        return favCount;
    }

    public void setFavCount(Integer favCount) {
        this.favCount = favCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParticipants() {
        return participants;
    }

    public void setParticipants(String participants) {
        this.participants = participants;
    }

    public String getPoiList() {
        return poiList;
    }

    public void setPoiList(String poiList) {
        this.poiList = poiList;
    }

    public String getPrivacySetting() {
        return privacySetting;
    }

    public void setPrivacySetting(String privacySetting) {
        this.privacySetting = privacySetting;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public String getUserGUID() {
        return userGUID;
    }

    public void setUserGUID(String userGUID) {
        this.userGUID = userGUID;
    }

    public Boolean getNewRecord() {
        return newRecord;
    }

    public void setNewRecord(Boolean newRecord) {
        this.newRecord = newRecord;
    }

    public String getClonedFrom() {
        return clonedFrom;
    }

    public void setClonedFrom(String clonedFrom) {
        this.clonedFrom = clonedFrom;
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

    public Boolean getIsBookmark() {
        return isBookmark;
    }

    public void setIsBookmark(Boolean isBookmark) {
        this.isBookmark = isBookmark;
    }

    /** To-many relationship, resolved on first access. Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<GuideComment> getComments() {
        // Checked once without the lock so that cached calls skip synchronisation. Two threads may
        // then both query, and the inner check keeps only the first list stored, so all callers
        // share one instance.
        if (comments == null) {
            if (daoSession == null) {
                // Reached only when nothing is cached and no session was given.
                throw new DaoException("Entity is detached from DAO context");
            }
            GuideCommentDao targetDao = daoSession.getGuideCommentDao();
            // Runs outside the lock, so a slow query does not block setGuideComments.
            List<GuideComment> commentsNew = targetDao._queryGuide_Comments(id);
            synchronized (this) {
                if(comments == null) {
                    comments = commentsNew;
                }
            }
        }
        // Later calls return this same list without querying again, so comments written to the
        // database afterwards stay unseen until setGuideComments replaces it; passing null there
        // makes the next call query again.
        return comments;
    }

    /** Fills the comments relation with an already loaded list (GuideExecutor). */
    public synchronized void setGuideComments(List<GuideComment> guideComments) {
        // Synchronised on this, the same lock as the store step in getComments. If this runs while
        // a load is in flight, the load finds comments non-null and drops its own result; if it
        // runs after, it replaces the loaded list.
        this.comments = guideComments;
    }

}
