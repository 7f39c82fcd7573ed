/*
 * Wraps the greenDAO DAOs for point-of-interest masters and addresses, each of which is linked to
 * per-language detail rows through a mapping table keyed by entity id and lcid. Detail-loading
 * reads go entity, then mapping for that language, then detail by the mapping's detail key, and
 * attach the first match to the entity in memory. Search methods build builder or raw SQL queries
 * and then pass the result through getValidPOIMasterList or getValidPOIAddressList, which drop
 * POIs whose addresses have all passed their event end date. Every DAO comes from the one
 * DaoSession given to the constructor.
 */
package com.seltara.mobileapp.db;

import com.seltara.mobileapp.dao.DaoSession;
import com.seltara.mobileapp.dao.POIAddress;
import com.seltara.mobileapp.dao.POIAddressDao;
import com.seltara.mobileapp.dao.POIAddressDetail;
import com.seltara.mobileapp.dao.POIAddressDetailDao;
import com.seltara.mobileapp.dao.POIAddressMapping;
import com.seltara.mobileapp.dao.POIAddressMappingDao;
import com.seltara.mobileapp.dao.POIMaster;
import com.seltara.mobileapp.dao.POIMasterDao;
import com.seltara.mobileapp.dao.POIMasterDetail;
import com.seltara.mobileapp.dao.POIMasterDetailDao;
import com.seltara.mobileapp.dao.POIMasterMapping;
import com.seltara.mobileapp.dao.POIMasterMappingDao;
import com.seltara.mobileapp.utils.DateTimeHelper;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * All methods wrap or combine the six DAOs captured in the constructor, and none of them opens a
 * transaction itself, so multi-step writes such as master plus detail plus mapping are only atomic
 * if the caller wraps them.
 */
public class POIExecutor {

    // Variables for work
    DaoSession daoSession = null;
    /**
     * Set once in the constructor and read by every method; nothing reassigns them afterwards.
     */
    POIMasterDao poiMasterDao = null;
    POIMasterDetailDao poiMasterDetailDao = null;
    POIMasterMappingDao poiMasterMappingDao = null;
    POIAddressDao poiAddressDao = null;
    POIAddressDetailDao poiAddressDetailDao = null;
    POIAddressMappingDao poiAddressMappingDao = null;

    Date today;

    // Constructor
    public POIExecutor(DaoSession daoSession) {
        // The session must be non-null, because each getter is called on it at once, so a null
        // session fails here rather than on the first query.
        this.daoSession = daoSession;
        this.poiMasterDao = daoSession.getPOIMasterDao();
        this.poiMasterDetailDao = daoSession.getPOIMasterDetailDao();
        this.poiMasterMappingDao = daoSession.getPOIMasterMappingDao();
        this.poiAddressDao = daoSession.getPOIAddressDao();
        this.poiAddressDetailDao = daoSession.getPOIAddressDetailDao();
        this.poiAddressMappingDao = daoSession.getPOIAddressMappingDao();
    }

    // Functions for specific database action


    /* POIMaster table */
    /***
     * Insert poi master
     * @param poiMaster
     * @return
     */
    public Long performCreatePOIMaster ( POIMaster poiMaster ) {
        // greenDAO insert returns the new row id; callers need it to build the mapping row that
        // links this master to its detail.
        Long key = poiMasterDao.insert( poiMaster );
        return key;
    }

    /***
     * Update poi master
     * @param poiMaster
     * @return
     */
    public Boolean performUpdatePOIMaster ( POIMaster poiMaster ) {
        // Always returns true; a failed update shows up only as an exception thrown by the DAO.
        poiMasterDao.update( poiMaster );
        return true;
    }

    /**
     * Returns every master row, with no expiry filtering and no detail attached.
     */
    public List<POIMaster> performGetPOIMaster () {
        QueryBuilder<POIMaster> qb = poiMasterDao.queryBuilder();
        List<POIMaster> poiMasterList = qb.list();
        return poiMasterList;
    }

    public List<POIMaster> performGetPOIMasterByPOIGUID ( String POIGUID ) {
        QueryBuilder<POIMaster> qb = poiMasterDao.queryBuilder();
        // Exact equality on GUID, so the list is empty when nothing matches and can hold several
        // rows if a GUID repeats.
        qb.where(POIMasterDao.Properties.Guid.eq(POIGUID));
        List<POIMaster> poiMasterList = qb.list();
        return poiMasterList;
    }

    public List<POIMaster> performGetPOIMasterByPOIGUIDWithDetail ( String POIGUID, String lcid ) {
        QueryBuilder<POIMaster> qb = poiMasterDao.queryBuilder();
        qb.where(POIMasterDao.Properties.Guid.eq(POIGUID));
        List<POIMaster> poiMasterList = qb.list();
        for ( POIMaster poiMaster : poiMasterList ) {

            // The mapping query runs here and again on the next branch rather than being reused;
            // if several mappings exist for one master and lcid, only the first row returned is
            // used.
            if ( performGetPOIMasterMappingByPOIMasterKeyID( poiMaster.getId(), lcid ).size() == 0 ) {
                // no detail
                poiMaster.setPOIMasterDetail( null );
            } else {

                POIMasterMapping poiMasterMapping = performGetPOIMasterMappingByPOIMasterKeyID( poiMaster.getId(), lcid ).get( 0 );

                // Setting null when the detail row is missing clears any detail previously
                // attached to this entity, so a reused object never keeps another language's
                // detail.
                if ( performGetPOIMasterDetailByKeyId( poiMasterMapping.getPoiMasterDetailKeyId() ).size() == 0 ) {
                    // no detail
                    poiMaster.setPOIMasterDetail( null );
                } else {
                    // update detail
                    poiMaster.setPOIMasterDetail( performGetPOIMasterDetailByKeyId( poiMasterMapping.getPoiMasterDetailKeyId() ).get( 0 ) );
                }
            }
        }

        return poiMasterList;
    }

    /***
     * Get POI Master with detail
     * @param lcid
     * @return
     */
    public List<POIMaster> performGetPOIMasterWithDetail ( String lcid ) {
        QueryBuilder<POIMaster> qb = poiMasterDao.queryBuilder();
        List<POIMaster> poiMasterList = qb.list();
        for ( POIMaster poiMaster : poiMasterList ) {
            POIMasterMapping poiMasterMapping = performGetPOIMasterMappingByPOIMasterKeyID( poiMaster.getId(), lcid ).get( 0 );

            if ( performGetPOIMasterDetailByKeyId( poiMasterMapping.getPoiMasterDetailKeyId() ).size() == 0 ) {
                // no detail
                poiMaster.setPOIMasterDetail( null );
            } else {
                // update detail
                poiMaster.setPOIMasterDetail( performGetPOIMasterDetailByKeyId( poiMasterMapping.getPoiMasterDetailKeyId() ).get( 0 ) );
            }
        }

        return poiMasterList;
    }

    /***
     * Get POI Master with Detail according keys ID
     * @param poiMasterKeyIds
     * @param lcid
     * @return
     */
    public List<POIMaster> performGetPOIMasterWithDetailByPOIGUID ( List<Long> poiMasterKeyIds, String lcid ) {
        QueryBuilder<POIMaster> qb = poiMasterDao.queryBuilder();
        // Filters on primary key ids, not on GUID; masters whose mapping for lcid is missing make
        // get(0) throw, as in the method above.
        qb.where(POIMasterDao.Properties.Id.in(poiMasterKeyIds));
        List<POIMaster> poiMasterList = qb.list();
        for ( POIMaster poiMaster : poiMasterList ) {
            POIMasterMapping poiMasterMapping = performGetPOIMasterMappingByPOIMasterKeyID( poiMaster.getId(), lcid ).get( 0 );

            if ( performGetPOIMasterDetailByKeyId( poiMasterMapping.getPoiMasterDetailKeyId() ).size() == 0 ) {
                // no detail
                poiMaster.setPOIMasterDetail( null );
            } else {
                // update detail
                poiMaster.setPOIMasterDetail( performGetPOIMasterDetailByKeyId( poiMasterMapping.getPoiMasterDetailKeyId() ).get( 0 ) );
            }
        }

        return poiMasterList;
    }
    /* POIMasterDetail table */
    /***
     * Insert POI Master Detail
     * @param poiMasterDetail
     * @return
     */
    public Long performCreatePOIMasterDetail ( POIMasterDetail poiMasterDetail ) {
        Long key = poiMasterDetailDao.insert( poiMasterDetail );
        return key;
    }

    /***
     * Update POI Master Detail
     * @param poiMasterDetail
     * @return
     */
    public Boolean performUpdatePOIMasterDetail ( POIMasterDetail poiMasterDetail ) {
        poiMasterDetailDao.update( poiMasterDetail );
        return true;
    }

    /**
     * Takes the first mapping for this master and language and returns detail rows whose id equals
     * its detail key, which is at most one row if Id is the primary key; no mapping makes get(0)
     * throw.
     */
    public List<POIMasterDetail> performGetPOIMasterDetailByMasterKeyId ( long poiMasterKeyId, String lcid ) {
        QueryBuilder<POIMasterMapping> qbMap = poiMasterMappingDao.queryBuilder();
        qbMap.where( POIMasterMappingDao.Properties.PoiMasterKeyId.eq(poiMasterKeyId), POIMasterMappingDao.Properties.Lcid.eq(lcid));
        QueryBuilder<POIMasterDetail> qbDetail = poiMasterDetailDao.queryBuilder();
        qbDetail.where(POIMasterDetailDao.Properties.Id.eq(qbMap.list().get(0).getPoiMasterDetailKeyId()));
        List<POIMasterDetail> poiMasterDetailList = qbDetail.list();
        return poiMasterDetailList;
    }

    /**
     * Single-table lookup used by the detail-attaching methods, which call it twice per entity:
     * once to test emptiness, once to take the row.
     */
    public List<POIMasterDetail> performGetPOIMasterDetailByKeyId ( long poiMasterDetailKeyId ) {
        QueryBuilder<POIMasterDetail> qb = poiMasterDetailDao.queryBuilder();
        qb.where(POIMasterDetailDao.Properties.Id.eq(poiMasterDetailKeyId));
        List<POIMasterDetail> poiMasterDetailList = qb.list();
        return poiMasterDetailList;
    }
    /* POIMasterMapping table */
    /***
     * Insert POI Master Mapping
     * @param poiMasterMapping
     * @return
     */
    public Long performCreatePOIMasterMapping ( POIMasterMapping poiMasterMapping )
    {
        Long key = poiMasterMappingDao.insert( poiMasterMapping );
        return key;
    }

    /***
     * Update POI Master Mapping
     * @param poiMasterMapping
     * @return
     */
    public Boolean performUpdatePOIMasterMapping ( POIMasterMapping poiMasterMapping ) {
        poiMasterMappingDao.update( poiMasterMapping );
        return true;
    }

    public List<POIMasterMapping> performGetPOIMasterMappingByPOIMasterKeyID ( long poiMasterKeyId, String lcid ) {
        QueryBuilder<POIMasterMapping> qb = poiMasterMappingDao.queryBuilder();
        // Passing two conditions to where combines them with AND, so both the master key and the
        // language must match.
        qb.where(POIMasterMappingDao.Properties.PoiMasterKeyId.eq(poiMasterKeyId), POIMasterMappingDao.Properties.Lcid.eq(lcid));
        List<POIMasterMapping> poiMasterMappingList = qb.list();
        return poiMasterMappingList;
    }


    /* POIAddress table */
    /***
     * Insert POI Address
     * @param poiAddress
     * @return
     */
    public Long performCreatePOIAddress( POIAddress poiAddress ){
        Long key = poiAddressDao.insert(poiAddress);
        return key;
    }

    /***
     * Update POI Address
     * @param poiAddress
     * @return
     */
    public Boolean performUpdatePOIAddress( POIAddress poiAddress ){
        poiAddressDao.update(poiAddress);
        return true;
    }

    /***
     * Get POI Address detail according to address keys id
     * @param poiAddressKeyId
     * @param lcid
     * @return
     */
    public List<POIAddressDetail> performGetPOIAddressDetailByAddressKeyId (long poiAddressKeyId,String lcid ) {
        // Same mapping-then-detail path as the master version; an address with no mapping for lcid
        // makes get(0) throw.
        QueryBuilder<POIAddressMapping> qbMap = poiAddressMappingDao.queryBuilder();
        qbMap.where(POIAddressMappingDao.Properties.PoiAddressKeyId.eq(poiAddressKeyId), POIAddressMappingDao.Properties.Lcid.eq(lcid));
        QueryBuilder<POIAddressDetail> qbDetail = poiAddressDetailDao.queryBuilder();
        qbDetail.where(POIAddressDetailDao.Properties.Id.eq(qbMap.list().get(0).getPoiAddressDetailKeyId()));
        List<POIAddressDetail> poiAddressDetailList = qbDetail.list();
        return poiAddressDetailList;
    }

    /***
     * Get Near By POI Address according to coordinates
     * @param latitude
     * @param longitude
     * @return
     */
    public List<POIAddress> performGetNearbyPoi(double latitude,double longitude){
        // Fixed cap of 200 rows before expiry filtering.
        return performGetNearbyPoiWithLimit(200, latitude, longitude);
    }

    public List<POIAddress> performGetNearbyPoiWithLimit( int limit, double latitude, double longitude ){
        QueryBuilder<POIAddress> qbMap = poiAddressDao.queryBuilder();
        // A 0.1 degree half-width on each axis makes a box, not a circle: for latitude 10.0 and
        // longitude 20.0 it spans 9.9 to 10.1 and 19.9 to 20.1. The limit applies before expiry
        // filtering and with no ORDER BY, so which rows fill it is up to the database and fewer
        // than limit may come back.
        double offset = 0.1;
        qbMap.where(POIAddressDao.Properties.Latitude.between(latitude-offset,latitude+offset),POIAddressDao.Properties.Longitude.between(longitude - offset, longitude + offset)).limit(limit);
        List<POIAddress> resultList = qbMap.list();
        return getValidPOIAddressList(resultList);
    }

    /***
     * Get POI Address according to POI Address GUID
     * @param POIAddressGUID
     * @return
     */
    public List<POIAddress> performGetPOIAddressByPOIAddressGUID ( String POIAddressGUID ) {
        QueryBuilder<POIAddress> qb = poiAddressDao.queryBuilder();
        // Exact GUID match with no detail attached and no expiry filtering.
        qb.where(POIAddressDao.Properties.Guid.eq(POIAddressGUID));
        List<POIAddress> poiAddressList = qb.list();
        return poiAddressList;
    }

    /***
     * Get POI Address according to POI Address GUID with detail address
     * @param POIAddressGUID
     * @param lcid
     * @return
     */
    public List<POIAddress> performGetPOIAddressByPOIAddressGUIDWithDetail ( String POIAddressGUID, String lcid ) {
        QueryBuilder<POIAddress> qb = poiAddressDao.queryBuilder();
        qb.where(POIAddressDao.Properties.Guid.eq(POIAddressGUID));
        List<POIAddress> poiAddressList = qb.list();
        for ( POIAddress poiAddress : poiAddressList ) {

            // This variant checks the mapping list size before get(0), so addresses without a
            // mapping for lcid get a null detail instead of throwing.
            if ( performGetPOIAddressMappingByPOIAddressKeyId( poiAddress.getId(), lcid ).size() > 0 ) {

                POIAddressMapping poiAddressMapping =
                        performGetPOIAddressMappingByPOIAddressKeyId( poiAddress.getId(), lcid ).get( 0 );

                if ( performGetPOIAddressDetailByKeyId( poiAddressMapping.getPoiAddressDetailKeyId() ).size() == 0 ) {
                    // no detail
                    poiAddress.setPOIAddressDetail( null );
                } else {
                    // update detail
                    poiAddress.setPOIAddressDetail( performGetPOIAddressDetailByKeyId( poiAddressMapping.getPoiAddressDetailKeyId() ).get( 0 ) );
                }
            } else {
                poiAddress.setPOIAddressDetail( null );
            }


        }

        return poiAddressList;
    }

    /***
     * Get All POI Address with detail according to lcid
     * @param lcid
     * @return
     */
    public List<POIAddress> performGetPOIAddressWithDetail ( String lcid ) {
        QueryBuilder<POIAddress> qb = poiAddressDao.queryBuilder();
        List<POIAddress> poiAddressList = qb.list();
        for ( POIAddress poiAddress : poiAddressList ) {
            // No size check here, so one address lacking a mapping for lcid throws and aborts the
            // whole list.
            POIAddressMapping poiAddressMapping = performGetPOIAddressMappingByPOIAddressKeyId( poiAddress.getId(), lcid ).get( 0 );

            if ( performGetPOIAddressDetailByKeyId( poiAddressMapping.getPoiAddressDetailKeyId() ).size() == 0 ) {
                // no detail
                poiAddress.setPOIAddressDetail( null );
            } else {
                // update detail
                poiAddress.setPOIAddressDetail( performGetPOIAddressDetailByKeyId( poiAddressMapping.getPoiAddressDetailKeyId() ).get( 0 ) );
            }
        }

        return poiAddressList;
    }
    /* POIAddressDetail table */
    /***
     * Insert POI Address Detail
     * @param poiAddressDetail
     * @return
     */
    public Long performCreatePOIAddressDetail ( POIAddressDetail poiAddressDetail ) {
        // Returns the new row id, needed when inserting the mapping that points at this detail.
        Long key = poiAddressDetailDao.insert( poiAddressDetail );
        return key;
    }

    /***
     * Update POI Address Detail
     * @param poiAddressDetail
     * @return
     */
    public Boolean performUpdatePOIAddressDetail ( POIAddressDetail poiAddressDetail ) {
        poiAddressDetailDao.update( poiAddressDetail );
        return true;
    }

    /***
     * Get POI Address Detail according to POI Address Detail keys id
     * @param poiAddressDetailKeyId
     * @return
     */
    public List<POIAddressDetail> performGetPOIAddressDetailByKeyId ( long poiAddressDetailKeyId ) {
        QueryBuilder<POIAddressDetail> qb = poiAddressDetailDao.queryBuilder();
        // Lookup by primary key, so the list holds zero or one row when Id is the primary key.
        qb.where(POIAddressDetailDao.Properties.Id.eq(poiAddressDetailKeyId));
        List<POIAddressDetail> poiAddressDetailList = qb.list();
        return poiAddressDetailList;
    }
    /* POIAddressMapping table */
    /***
     * Insert POI Address Mapping
     * @param poiAddressMapping
     * @return
     */
    public Long performCreatePOIAddressMapping ( POIAddressMapping poiAddressMapping ) {
        // Returns the new mapping id; the mapping is what ties an address to its detail for one
        // lcid.
        Long key = poiAddressMappingDao.insert( poiAddressMapping );
        return key;
    }

    /***
     * Update POI Address Mapping
     * @param poiAddressMapping
     * @return
     */
    public Boolean performUpdatePOIAddressMapping ( POIAddressMapping poiAddressMapping ) {
        poiAddressMappingDao.update( poiAddressMapping );
        return true;
    }

    /***
     * Get POI Address Mapping according to POI Address keys id
     * @param poiAddressKeyId
     * @param lcid
     * @return
     */
    public List<POIAddressMapping> performGetPOIAddressMappingByPOIAddressKeyId ( long poiAddressKeyId, String lcid ) {
        QueryBuilder<POIAddressMapping> qb = poiAddressMappingDao.queryBuilder();
        // Both address key and language must match, since multiple where conditions are ANDed.
        qb.where(POIAddressMappingDao.Properties.PoiAddressKeyId.eq(poiAddressKeyId),
                POIAddressMappingDao.Properties.Lcid.eq(lcid));
        List<POIAddressMapping> poiAddressMappingList = qb.list();
        return poiAddressMappingList;
    }

    /***
     * Get up to 100 random POI Master according to category
     * @param categoryGUID
     * @return
     */
    public List<POIMaster> performGetRandomPOIMasterByCategoryGUID ( String categoryGUID ) {
        // The condition text is spliced into the WHERE clause, so ORDER BY RANDOM() ends up after
        // it and the limit of 100 follows. The first LIKE gets the GUID unwrapped, so it matches
        // whole values unless the GUID holds % or _; the second wraps it in % to find it anywhere
        // in SUB_CATEGORY_LIST. Expiry filtering runs after the limit, so fewer than 100 may
        // return, and String.valueOf turns a null GUID into the text null.
        Query<POIMaster> query = poiMasterDao.queryBuilder()
                .where(new WhereCondition.StringCondition("CATEGORY_GUID LIKE ? OR SUB_CATEGORY_LIST LIKE ? ORDER BY RANDOM()",
                        String.valueOf(categoryGUID), "%" + categoryGUID + "%"))
                .limit(100).build();

        List<POIMaster> poiMasterList = query.list();

        return getValidPOIMasterList( poiMasterList );
    }

    public List<POIMaster> performGetPOIMasterByCategoryGUID ( String categoryGUID ) {
        // Same condition as the random variant but unordered and unlimited, then filtered for
        // expiry.
        Query<POIMaster> query = poiMasterDao.queryBuilder()
                .where(new WhereCondition.StringCondition("CATEGORY_GUID LIKE ? OR SUB_CATEGORY_LIST LIKE ?",
                        String.valueOf(categoryGUID), "%" + categoryGUID + "%"))
                .build();

        List<POIMaster> poiMasterList = query.list();

        return getValidPOIMasterList( poiMasterList );
    }

    public List<POIMaster> performGetPOIMasterByCategoryGUIDAndKeywords ( ArrayList<String> categoryGUID,String lang,int limitTo,int offset ) {
       // An empty keyword becomes the pattern %%, which matches any non-null name, so only
       // category and language filter the rows.
       return  performGetPOIMasterByCategoryGUIDAndKeywords(categoryGUID,"", lang, limitTo, offset);
    }

    /***
     * Get POI master according to keywords and group type
     * @param categoryGUIDArray
     * @param keywords
     * @param lang
     * @param limitTo
     * @param offset
     * @return
     */
    public List<POIMaster> performGetPOIMasterByCategoryGUIDAndKeywords ( ArrayList<String> categoryGUIDArray, String keywords,String lang, int limitTo, int offset ){
        ArrayList<POIMaster> poiMasterList = new ArrayList<>();

        // make cat list query string
        String catList = "(";
        // Builds one placeholder per category: three GUIDs give "(?,?,?)". An empty list leaves
        // both fragments as "()", so at least one category is expected.
        for ( int i =0 ; i < categoryGUIDArray.size() ; i++ ) {
            catList += "?";

            if ( i < categoryGUIDArray.size()-1 ){
                catList +=",";
            }
        }
        catList +=")";

        // make sub cat list query string
        String subCatList = "(";
        // Two GUIDs give "(SUB_CATEGORY_LIST LIKE ? OR SUB_CATEGORY_LIST LIKE ?)", paired with the
        // %-wrapped arguments added later.
        for ( int i =0 ; i < categoryGUIDArray.size() ; i++ ) {
            subCatList += "SUB_CATEGORY_LIST LIKE ?";

            if ( i < categoryGUIDArray.size()-1 ){
                subCatList +=" OR ";
            }
        }

        subCatList +=")";

        String queryString = "";
        // queryRawCreate prepends greenDAO's select over the master table with alias T, which is
        // why the string starts at the joins and refers to T._ID.
        queryString += " JOIN POIMASTER_MAPPING M ON M.POI_MASTER_KEY_ID = T._ID";
        queryString += " JOIN POIMASTER_DETAIL D\tON D._ID = M.POI_MASTER_DETAIL_KEY_ID";
        queryString += " WHERE LOWER(D.NAME) LIKE ?";
        queryString += " AND M.LCID = ?";
        queryString += " AND (CATEGORY_GUID IN " + catList + " OR " + subCatList +") ";
        // LTRIM keeps names with leading spaces from sorting ahead of the rest.
        queryString += " ORDER BY LTRIM(D.NAME) ASC";
        // Limit and offset are concatenated as integers, not bound: limitTo 20 with offset 20
        // yields rows 21 to 40. Expiry filtering runs afterwards, so a page can be shorter than
        // limitTo even when more rows exist.
        queryString += " LIMIT " + limitTo + " OFFSET " + offset ;

        // arguments in the order of the placeholders above
        List<String> selectionArgs = new ArrayList<>();
        // Arguments must follow placeholder order: keyword, language, exact GUIDs, then wrapped
        // GUIDs. For categories A and B with keyword kw the array is %kw%, lang, A, B, %A%, %B%.
        selectionArgs.add("%" + keywords + "%");
        selectionArgs.add(String.valueOf(lang));
        for ( int i =0 ; i < categoryGUIDArray.size() ; i++ ) {
            selectionArgs.add(String.valueOf(categoryGUIDArray.get(i)));
        }
        for ( int i =0 ; i < categoryGUIDArray.size() ; i++ ) {
            selectionArgs.add("%" + categoryGUIDArray.get(i) + "%");
        }

        Query<POIMaster> query = poiMasterDao.queryRawCreate( queryString, selectionArgs.toArray() );

        List<POIMaster> poiMasterList1 = query.list();

        return getValidPOIMasterList( poiMasterList1 );
    }

    /***
     * A POI is expired only when it has addresses and every one of them has an event end date that has passed
     * @param poiMaster
     * @return
     */
    public Boolean isPoiExpired( POIMaster poiMaster ){
        List<POIAddress> addresses = poiMaster.getAddresses();
        // An empty address list counts as not expired, so POIs without addresses always pass the
        // filters.
        if (addresses.size()!=0){
            Date today = DateTimeHelper.getToday();
            for(POIAddress poiAddress:addresses){
                // An address with neither date, one with a start but no end, or one whose end is
                // after today each make the POI current at once; only when every address has an
                // end date not after today does the loop finish and return true.
                if(poiAddress.getEventStartDate()!=null||poiAddress.getEventEndDate()!=null){
                    if(poiAddress.getEventEndDate()==null){return false;}
                    // An end date equal to getToday's value is not after today, so that address
                    // counts as ended.
                    if(today.before(poiAddress.getEventEndDate())){return false;}
                }else{
                    return false;
                }
            }
            return true;
        }
        return false;
    }
    public Boolean isPoiExpired( POIAddress poiAddress ){
        // An address is judged by its owning master's addresses, not by its own dates alone, so it
        // stays visible while any sibling address is current.
        return isPoiExpired(poiAddress.getPOIMaster());
    }

    /***
     * Get POI Master according to name
     * @param name
     * @return
     */
    public List<POIMaster> performGetPOIMasterByName(String name){
        // Three queries: detail ids whose lowercased name contains the text, mapping rows for
        // those ids in any language, then the masters they point to. A master found through
        // several details appears once because the last query uses IN.
        Query<POIMasterDetail> query = poiMasterDetailDao.queryBuilder()
                .where(new WhereCondition.StringCondition("LOWER(NAME) LIKE ?", "%" + name + "%")).build();
        List<Long> poiMasterDetailKeyIds = new ArrayList<Long>();
        List<POIMasterDetail> poiMasterDetailList = query.list();

        for(POIMasterDetail poiMasterDetail : poiMasterDetailList){
            poiMasterDetailKeyIds.add(poiMasterDetail.getId());
        }

        QueryBuilder<POIMasterMapping> mapQb = poiMasterMappingDao.queryBuilder();
        mapQb.where(POIMasterMappingDao.Properties.PoiMasterDetailKeyId.in(poiMasterDetailKeyIds));
        List<POIMasterMapping> poiMasterMappingList = mapQb.list();
        List<Long> poiMasterKeyIds = new ArrayList<Long>();

        for(POIMasterMapping poiAddressMapping : poiMasterMappingList ) {
            poiMasterKeyIds.add(poiAddressMapping.getPoiMasterKeyId());
        }

        QueryBuilder<POIMaster> qb = poiMasterDao.queryBuilder();
        qb.where(POIMasterDao.Properties.Id.in(poiMasterKeyIds));
        List<POIMaster> poiMasterList = qb.list();

        return getValidPOIMasterList( poiMasterList );
    }

    /***
     * Get POI Address according to address
     * @param address
     * @return
     */
    public List<POIAddress> performGetPOIAddressByAddress(String address){
        // Same three-step path for addresses, but the result is returned without expiry filtering.
        Query<POIAddressDetail> query = poiAddressDetailDao.queryBuilder()
                .where(new WhereCondition.StringCondition("LOWER(ADDRESS) LIKE ?", "%" + address + "%")).build();
        List<Long> poiAddressDetailKeyIds = new ArrayList<Long>();
        List<POIAddressDetail> poiAddressDetailList = query.list();

        for(POIAddressDetail poiAddressDetail : poiAddressDetailList){
            poiAddressDetailKeyIds.add(poiAddressDetail.getId());
        }

        QueryBuilder<POIAddressMapping> mapQb = poiAddressMappingDao.queryBuilder();
        mapQb.where(POIAddressMappingDao.Properties.PoiAddressDetailKeyId.in(poiAddressDetailKeyIds));
        List<POIAddressMapping> poiAddressMappingList = mapQb.list();
        List<Long> poiAddressKeyIds = new ArrayList<Long>();

        for(POIAddressMapping poiAddressMapping : poiAddressMappingList ) {
            poiAddressKeyIds.add(poiAddressMapping.getPoiAddressKeyId());
        }

        QueryBuilder<POIAddress> qb = poiAddressDao.queryBuilder();
        qb.where(POIAddressDao.Properties.Id.in(poiAddressKeyIds));
        List<POIAddress> poiAddressList = qb.list();

        return poiAddressList;
    }

    /***
     * Get valid POI master list according to Date
     * @param poiMasterList
     * @return
     */
    public List<POIMaster> getValidPOIMasterList(List<POIMaster> poiMasterList){
        // Builds a new list in the original order and leaves the input untouched; each check walks
        // that master's addresses.
        List<POIMaster> poiMasters = new ArrayList<POIMaster>();
        for(int i=0;i<poiMasterList.size();i++){
            if(this.isPoiExpired(poiMasterList.get(i))!=true){
                poiMasters.add(poiMasterList.get(i));
            }
        }

        return poiMasters;
    }

    /***
     * Get valid POI Address list according to Date
     * @param poiAddressesList
     * @return
     */
    public List<POIAddress> getValidPOIAddressList(List<POIAddress> poiAddressesList){
        // Each address is checked through its master, so addresses sharing a master repeat the
        // same address walk.
        List<POIAddress> poiAddresses = new ArrayList<POIAddress>();
        for(int i=0;i<poiAddressesList.size();i++){
            if(this.isPoiExpired(poiAddressesList.get(i))!=true){
                poiAddresses.add(poiAddressesList.get(i));
            }
        }

        return poiAddresses;
    }
}
