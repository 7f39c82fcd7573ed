/*
 * Holds one row of POIADDRESS_MAPPING: a poiAddressKeyId paired with a poiAddressDetailKeyId under
 * an lcid string, all nullable, read and written through POIAddressMappingDao.
 */
package com.seltara.mobileapp.dao;

/**
 * Entity mapped to table POIADDRESS_MAPPING.
 */
public class POIAddressMapping {

    private Long poiAddressKeyId;
    private Long poiAddressDetailKeyId;
    /**
     * Null leaves the LCID column NULL when the row is inserted.
     */
    private String lcid;

    public POIAddressMapping() {
    }

    /**
     * Argument order matches the column order POIAddressMappingDao.readEntity reads, columns 0 to
     * 2 from the cursor offset.
     */
    public POIAddressMapping(Long poiAddressKeyId, Long poiAddressDetailKeyId, String lcid) {
        this.poiAddressKeyId = poiAddressKeyId;
        this.poiAddressDetailKeyId = poiAddressDetailKeyId;
        this.lcid = lcid;
    }

    public Long getPoiAddressKeyId() {
        return poiAddressKeyId;
    }

    public void setPoiAddressKeyId(Long poiAddressKeyId) {
        this.poiAddressKeyId = poiAddressKeyId;
    }

    public Long getPoiAddressDetailKeyId() {
        return poiAddressDetailKeyId;
    }

    public void setPoiAddressDetailKeyId(Long poiAddressDetailKeyId) {
        this.poiAddressDetailKeyId = poiAddressDetailKeyId;
    }

    public String getLcid() {
        return lcid;
    }

    public void setLcid(String lcid) {
        this.lcid = lcid;
    }

}
