/*
 * Plain holder for one asset row: nine boxed fields set through the all-args constructor or
 * setters, with no logic of its own; MyJournalAssetDao maps it to and from its table.
 */
package com.seltara.mobileapp.dao;

/**
 * Entity mapped to table MY_JOURNAL_ASSET.
 */
public class MyJournalAsset {

    private Long id;
    private String guid;
    private String assetUrl;
    private Boolean isVideo;
    /**
     * Id of the owning journal; MyJournalAssetDao compares this with MyJournal's id when it loads
     * a journal's assets.
     */
    private Long journalKeyId;
    private String journalGUID;
    private String localPath;
    private String serverPath;
    /**
     * Boxed, so a missing status is stored as SQL NULL and read back as null rather than zero.
     */
    private Integer status;

    public MyJournalAsset() {
    }

    /**
     * Argument order matches the column order that MyJournalAssetDao.readEntity passes
     * positionally, id first and status last.
     */
    public MyJournalAsset(Long id, String guid, String assetUrl, Boolean isVideo, Long journalKeyId, String journalGUID, String localPath, String serverPath, Integer status) {
        this.id = id;
        this.guid = guid;
        this.assetUrl = assetUrl;
        this.isVideo = isVideo;
        this.journalKeyId = journalKeyId;
        this.journalGUID = journalGUID;
        this.localPath = localPath;
        this.serverPath = serverPath;
        this.status = status;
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

    public String getAssetUrl() {
        return assetUrl;
    }

    public void setAssetUrl(String assetUrl) {
        this.assetUrl = assetUrl;
    }

    public Boolean getIsVideo() {
        return isVideo;
    }

    public void setIsVideo(Boolean isVideo) {
        this.isVideo = isVideo;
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

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getServerPath() {
        return serverPath;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

}
