/*
 * Plain holder for one comment row: ten boxed fields filled by the all-args constructor or
 * setters, with no logic of its own; MyJournalCommentDao maps it to and from its table.
 */
package com.seltara.mobileapp.dao;

import java.util.Date;

/**
 * Entity mapped to table MY_JOURNAL_COMMENT.
 */
public class MyJournalComment {

    private Long id;
    private String userGUID;
    private String content;
    /**
     * MyJournalCommentDao stores this as milliseconds from getTime and builds a new Date on read,
     * so the object read back is a different instance from the one written.
     */
    private Date createdDate;
    private Boolean isYou;
    /**
     * Id of the owning journal; MyJournalCommentDao compares it with MyJournal's id when it loads
     * a journal's comments.
     */
    private Long journalKeyId;
    private String journalGUID;
    private Boolean newRecord;
    private String profilePhotoUrl;
    private String userName;

    public MyJournalComment() {
    }

    /**
     * Arguments follow the table's column order, which MyJournalCommentDao.readEntity relies on
     * when it passes cursor values by position.
     */
    public MyJournalComment(Long id, String userGUID, String content, Date createdDate, Boolean isYou, Long journalKeyId, String journalGUID, Boolean newRecord, String profilePhotoUrl, String userName) {
        this.id = id;
        this.userGUID = userGUID;
        this.content = content;
        this.createdDate = createdDate;
        this.isYou = isYou;
        this.journalKeyId = journalKeyId;
        this.journalGUID = journalGUID;
        this.newRecord = newRecord;
        this.profilePhotoUrl = profilePhotoUrl;
        this.userName = userName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserGUID() {
        return userGUID;
    }

    public void setUserGUID(String userGUID) {
        this.userGUID = userGUID;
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

    public Long getJournalKeyId() {
        return journalKeyId;
    }

    public void setJournalKeyId(Long journalKeyId) {
        this.journalKeyId = journalKeyId;
    }

    public String getJournalGUID() {
        return journalGUID;
    }

    public void setJournalGUID(String journalGUID) {
        this.journalGUID = journalGUID;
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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
