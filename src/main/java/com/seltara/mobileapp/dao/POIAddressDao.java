/*
 * Maps POIAddress entities to the POIADDRESS table for greenDAO's AbstractDao and serves the query
 * that lists a POIMaster's addresses. One column order must change together: the Properties
 * ordinals, createTable's column list, the 1-based bind indexes and the cursor offsets.
 * attachEntity gives each attached address the session it needs to resolve getPOIMaster.
 * _queryPOIMaster_Addresses builds its query once and rebinds the master key on each call.
 */
package com.seltara.mobileapp.dao;

import java.util.List;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

/** 
 * DAO for table POIADDRESS.
*/
public class POIAddressDao extends AbstractDao<POIAddress, Long> {

    public static final String TABLENAME = "POIADDRESS";

    /**
     * Properties of entity POIAddress.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only Id is the primary key. PoiMasterKeyId holds POIMaster's id and is the column
         * _queryPOIMaster_Addresses filters on.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Guid = new Property(1, String.class, "guid", false, "GUID");
        public final static Property PoiMasterKeyId = new Property(2, Long.class, "poiMasterKeyId", false, "POI_MASTER_KEY_ID");
        public final static Property PoiMasterGUID = new Property(3, String.class, "poiMasterGUID", false, "POI_MASTER_GUID");
        public final static Property CheckInCount = new Property(4, Integer.class, "checkInCount", false, "CHECK_IN_COUNT");
        public final static Property DistrictGUID = new Property(5, String.class, "districtGUID", false, "DISTRICT_GUID");
        public final static Property FaveCount = new Property(6, Integer.class, "faveCount", false, "FAVE_COUNT");
        public final static Property LastUpdateDate = new Property(7, java.util.Date.class, "lastUpdateDate", false, "LAST_UPDATE_DATE");
        public final static Property Latitude = new Property(8, String.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(9, String.class, "longitude", false, "LONGITUDE");
        public final static Property EventStartDate = new Property(10, java.util.Date.class, "eventStartDate", false, "EVENT_START_DATE");
        public final static Property EventEndDate = new Property(11, java.util.Date.class, "eventEndDate", false, "EVENT_END_DATE");
        public final static Property Status = new Property(12, String.class, "status", false, "STATUS");
    };

    /**
     * Passed to every attached entity. When the one-argument constructor was used this is null,
     * and getPOIMaster on those entities throws DaoException.
     */
    private DaoSession daoSession;

    /**
     * Built on first use by _queryPOIMaster_Addresses and then reused for the DAO's lifetime;
     * creation is guarded by synchronizing on this DAO.
     */
    private Query<POIAddress> pOIMaster_AddressesQuery;

    public POIAddressDao(DaoConfig config) {
        super(config);
    }
    
    public POIAddressDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left as is. With false, SQLite raises an
        // error if POIADDRESS exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // POI_MASTER_KEY_ID is a plain INTEGER with no foreign-key clause, so SQLite does not
        // check that the master row exists. _id, as INTEGER PRIMARY KEY, is SQLite's row id.
        db.execSQL("CREATE TABLE " + constraint + "'POIADDRESS' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'GUID' TEXT," + // 1: guid
                "'POI_MASTER_KEY_ID' INTEGER," + // 2: poiMasterKeyId
                "'POI_MASTER_GUID' TEXT," + // 3: poiMasterGUID
                "'CHECK_IN_COUNT' INTEGER," + // 4: checkInCount
                "'DISTRICT_GUID' TEXT," + // 5: districtGUID
                "'FAVE_COUNT' INTEGER," + // 6: faveCount
                "'LAST_UPDATE_DATE' INTEGER," + // 7: lastUpdateDate
                "'LATITUDE' TEXT," + // 8: latitude
                "'LONGITUDE' TEXT," + // 9: longitude
                "'EVENT_START_DATE' INTEGER," + // 10: eventStartDate
                "'EVENT_END_DATE' INTEGER," + // 11: eventEndDate
                "'STATUS' TEXT);"); // 12: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'POIADDRESS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, POIAddress entity) {
        // Clears the reused statement so fields left null below are stored as NULL, not as the
        // values of the entity bound before.
        stmt.clearBindings();
        // Bind index is the Property ordinal plus one. A null id stays unbound, so SQLite assigns
        // the row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String guid = entity.getGuid();
        if (guid != null) {
            stmt.bindString(2, guid);
        }

        // A null master key is stored as NULL, and _queryPOIMaster_Addresses returns no such row
        // for any non-null key.
        Long poiMasterKeyId = entity.getPoiMasterKeyId();
        if (poiMasterKeyId != null) {
            stmt.bindLong(3, poiMasterKeyId);
        }

        String poiMasterGUID = entity.getPoiMasterGUID();
        if (poiMasterGUID != null) {
            stmt.bindString(4, poiMasterGUID);
        }

        Integer checkInCount = entity.getCheckInCount();
        if (checkInCount != null) {
            stmt.bindLong(5, checkInCount);
        }

        String districtGUID = entity.getDistrictGUID();
        if (districtGUID != null) {
            stmt.bindString(6, districtGUID);
        }

        Integer faveCount = entity.getFaveCount();
        if (faveCount != null) {
            stmt.bindLong(7, faveCount);
        }

        java.util.Date lastUpdateDate = entity.getLastUpdateDate();
        if (lastUpdateDate != null) {
            // Dates go in as epoch milliseconds and come back through new Date(long) in
            // readEntity.
            stmt.bindLong(8, lastUpdateDate.getTime());
        }

        String latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindString(9, latitude);
        }

        String longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindString(10, longitude);
        }

        java.util.Date eventStartDate = entity.getEventStartDate();
        if (eventStartDate != null) {
            stmt.bindLong(11, eventStartDate.getTime());
        }

        java.util.Date eventEndDate = entity.getEventEndDate();
        if (eventEndDate != null) {
            stmt.bindLong(12, eventEndDate.getTime());
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(13, status);
        }
    }

    @Override
    protected void attachEntity(POIAddress entity) {
        // Runs the base-class attach first, then sets the session, so getPOIMaster on an attached
        // address can reach POIMasterDao.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor. A NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public POIAddress readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order, so with offset 0 status comes from column
        // 12. NULL columns become null fields, and the relation cache and the detail stay unset.
        POIAddress entity = new POIAddress( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // guid
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // poiMasterKeyId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // poiMasterGUID
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // checkInCount
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // districtGUID
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // faveCount
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // lastUpdateDate
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // latitude
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // longitude
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // eventStartDate
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // eventEndDate
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, POIAddress entity, int offset) {
        // Overwrites every column-backed field of an existing instance but leaves the cached
        // POIMaster and its resolved key alone. getPOIMaster reloads only if the new
        // poiMasterKeyId differs from that key.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPoiMasterKeyId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setPoiMasterGUID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCheckInCount(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setDistrictGUID(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFaveCount(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setLastUpdateDate(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setLatitude(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLongitude(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setEventStartDate(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setEventEndDate(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setStatus(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(POIAddress entity, long rowId) {
        // Copies SQLite's row id into the entity; it equals _id because that column aliases the
        // row id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(POIAddress entity) {
        // Null for a null entity and for one never inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "addresses" to-many relationship of POIMaster. */
    public List<POIAddress> _queryPOIMaster_Addresses(Long poiMasterKeyId) {
        // Synchronized so two threads cannot both build the shared query.
        synchronized (this) {
            if (pOIMaster_AddressesQuery == null) {
                QueryBuilder<POIAddress> queryBuilder = queryBuilder();
                // The equality condition is given null here; its value is parameter 0, which is
                // set on each call below.
                queryBuilder.where(Properties.PoiMasterKeyId.eq(null));
                pOIMaster_AddressesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance for the calling thread, so setting its
        // parameter does not disturb callers on other threads.
        Query<POIAddress> query = pOIMaster_AddressesQuery.forCurrentThread();
        query.setParameter(0, poiMasterKeyId);
        // Returns every address whose POI_MASTER_KEY_ID equals the given key, or an empty list
        // when none match.
        return query.list();
    }

}
