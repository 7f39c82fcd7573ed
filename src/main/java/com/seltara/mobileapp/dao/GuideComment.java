/*
 * Holds one GUIDE_COMMENT row as a mutable bean with ten nullable fields. GuideCommentDao fills it
 * from a cursor, through the full constructor or the setters. It reads the fields back through the
 * getters when it binds insert and update statements. Every field is a boxed type, so a null field
 * is stored as SQL NULL and a NULL column comes back as null.
 */
package com.seltara.mobileapp.dao;

import java.util.Date;

/**
 * Entity mapped to table GUIDE_COMMENT.
 */
public class GuideComment {

    /**
     * Null until the row is inserted; GuideCommentDao then sets it to the new SQLite row id.
     */
    private Long id;
    /**
     * GuideCommentDao._queryGuide_Comments selects comments whose GUIDE_KEY_ID column equals the
     * key it is given, so this value decides which list a comment appears in.
     */
    private Long guideKeyId;
    private String guideGUID;
    private String userGUID;
    private String userName;
    private String content;
    /**
     * Persisted as getTime() milliseconds; a Date carries no time zone, so none is stored.
     */
    private Date createdDate;
    private Boolean isYou;
    private Boolean newRecord;
    private String profilePhotoUrl;

    public GuideComment() {
    }

    /**
     * Parameters follow the GUIDE_COMMENT column order, which GuideCommentDao.readEntity relies on
     * when it passes cursor values by position.
     */
    public GuideComment(Long id, Long guideKeyId, String guideGUID, String userGUID, String userName, String content, Date createdDate, Boolean isYou, Boolean newRecord, String profilePhotoUrl) {
        this.id = id;
        this.guideKeyId = guideKeyId;
        this.guideGUID = guideGUID;
        this.userGUID = userGUID;
        this.userName = userName;
        this.content = content;
        this.createdDate = createdDate;
        this.isYou = isYou;
        this.newRecord = newRecord;
        this.profilePhotoUrl = profilePhotoUrl;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getGuideKeyId() {
        return guideKeyId;
    }

    public void setGuideKeyId(Long guideKeyId) {
        this.guideKeyId = guideKeyId;
    }

    public String getGuideGUID() {
        return guideGUID;
    }

    public void setGuideGUID(String guideGUID) {
        this.guideGUID = guideGUID;
    }

    public String getUserGUID() {
        return userGUID;
    }

    public void setUserGUID(String userGUID) {
        this.userGUID = userGUID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Boolean getIsYou() {
        return isYou;
    }

    public void setIsYou(Boolean isYou) {
        this.isYou = isYou;
    }

    public Boolean getNewRecord() {
        return newRecord;
    }

    public void setNewRecord(Boolean newRecord) {
        this.newRecord = newRecord;
    }

    public String getProfilePhotoUrl() {
        return profilePhotoUrl;
    }

    public void setProfilePhotoUrl(String profilePhotoUrl) {
        this.profilePhotoUrl = profilePhotoUrl;
    }

}
