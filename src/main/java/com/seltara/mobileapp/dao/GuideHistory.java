/*
 * Holds one GUIDE_HISTORY row as a mutable bean of six nullable fields, filled and read by
 * GuideHistoryDao; a null field is stored as SQL NULL.
 */
package com.seltara.mobileapp.dao;

import java.util.Date;

/**
 * Entity mapped to table GUIDE_HISTORY.
 */
public class GuideHistory {

    /**
     * Null until the row is inserted; GuideHistoryDao then sets it to the new row id.
     */
    private Long id;
    private String userGUID;
    private String guideGUID;
    private String action;
    private String details;
    /**
     * Stored by GuideHistoryDao as epoch milliseconds in the TIME column.
     */
    private Date time;

    public GuideHistory() {
    }

    /**
     * Parameter order matches the GUIDE_HISTORY column order that GuideHistoryDao.readEntity
     * passes by position.
     */
    public GuideHistory(Long id, String userGUID, String guideGUID, String action, String details, Date time) {
        this.id = id;
        this.userGUID = userGUID;
        this.guideGUID = guideGUID;
        this.action = action;
        this.details = details;
        this.time = time;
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

    public String getGuideGUID() {
        return guideGUID;
    }

    public void setGuideGUID(String guideGUID) {
        this.guideGUID = guideGUID;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

}
