/*
 * Holds one POIMASTER_MAPPING row: a poiMasterKeyId paired with a poiMasterDetailKeyId under an
 * lcid string, all nullable, read and written through POIMasterMappingDao.
 */
package com.seltara.mobileapp.dao;

/**
 * Entity mapped to table POIMASTER_MAPPING.
 */
public class POIMasterMapping {

    private Long poiMasterKeyId;
    private Long poiMasterDetailKeyId;
    /**
     * Null leaves the LCID column NULL on insert.
     */
    private String lcid;

    public POIMasterMapping() {
    }

    /**
     * Argument order matches the column order POIMasterMappingDao.readEntity reads, columns 0 to 2
     * from the cursor offset.
     */
    public POIMasterMapping(Long poiMasterKeyId, Long poiMasterDetailKeyId, String lcid) {
        this.poiMasterKeyId = poiMasterKeyId;
        this.poiMasterDetailKeyId = poiMasterDetailKeyId;
        this.lcid = lcid;
    }

    public Long getPoiMasterKeyId() {
        return poiMasterKeyId;
    }

    public void setPoiMasterKeyId(Long poiMasterKeyId) {
        this.poiMasterKeyId = poiMasterKeyId;
    }

    public Long getPoiMasterDetailKeyId() {
        return poiMasterDetailKeyId;
    }

    public void setPoiMasterDetailKeyId(Long poiMasterDetailKeyId) {
        this.poiMasterDetailKeyId = poiMasterDetailKeyId;
    }

    public String getLcid() {
        return lcid;
    }

    public void setLcid(String lcid) {
        this.lcid = lcid;
    }

}
