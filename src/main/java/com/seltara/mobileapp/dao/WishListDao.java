/*
 * Maps WishList objects to the WISH_LIST SQLite table for greenDAO's AbstractDao, which calls the
 * overridden hooks during inserts, updates and queries. Each column has one fixed index, declared
 * as its Property ordinal. That index sets the column order in createTable, the 1-based bind slots
 * in bindValues (ordinal plus one) and the cursor positions in both readEntity methods (offset
 * plus ordinal). The key is the Long id in column _id; after an insert, updateKeyAfterInsert
 * writes the new row id back into the entity. createTable and dropTable are static and need only a
 * database, not a DAO instance.
 */
package com.seltara.mobileapp.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table WISH_LIST.
*/
public class WishListDao extends AbstractDao<WishList, Long> {

    /**
     * Must match the 'WISH_LIST' literal written into the SQL of createTable and dropTable.
     */
    public static final String TABLENAME = "WISH_LIST";

    /**
     * Properties of entity WishList.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals must stay 0 to 18 in createTable's column order, because bindValues and
         * readEntity use fixed positions rather than looking columns up by name. The true flag
         * marks Id as the primary key, mapped to column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Address = new Property(1, String.class, "address", false, "ADDRESS");
        public final static Property CategoryId = new Property(2, String.class, "categoryId", false, "CATEGORY_ID");
        public final static Property CategoryName = new Property(3, String.class, "categoryName", false, "CATEGORY_NAME");
        public final static Property DistrictId = new Property(4, String.class, "districtId", false, "DISTRICT_ID");
        public final static Property DistrictName = new Property(5, String.class, "districtName", false, "DISTRICT_NAME");
        public final static Property IsAdded = new Property(6, Boolean.class, "isAdded", false, "IS_ADDED");
        public final static Property LastActionDate = new Property(7, java.util.Date.class, "lastActionDate", false, "LAST_ACTION_DATE");
        public final static Property Latitude = new Property(8, String.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(9, String.class, "longitude", false, "LONGITUDE");
        public final static Property OpeningHours = new Property(10, String.class, "openingHours", false, "OPENING_HOURS");
        public final static Property PoiAddressId = new Property(11, String.class, "poiAddressId", false, "POI_ADDRESS_ID");
        public final static Property PoiId = new Property(12, String.class, "poiId", false, "POI_ID");
        public final static Property PoiName = new Property(13, String.class, "poiName", false, "POI_NAME");
        public final static Property Tel = new Property(14, String.class, "tel", false, "TEL");
        public final static Property ThumbnailUrl = new Property(15, String.class, "thumbnailUrl", false, "THUMBNAIL_URL");
        public final static Property UpdatedRecord = new Property(16, Boolean.class, "updatedRecord", false, "UPDATED_RECORD");
        public final static Property UserGUID = new Property(17, String.class, "userGUID", false, "USER_GUID");
        /**
         * This column name has no underscore, unlike the other multi-word columns, so raw SQL must
         * say MOBILEDESCRIPTION; referring to it through this Property avoids a mismatch.
         */
        public final static Property MobileDescription = new Property(18, String.class, "mobileDescription", false, "MOBILEDESCRIPTION");
    };

    public WishListDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the DaoSession on to AbstractDao together with the config.
     */
    public WishListDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, so in SQLite it is the row id itself, and inserting
        // with it NULL makes SQLite pick the next one. The boolean and date columns are INTEGER,
        // matching the 1/0 and millisecond values that bindValues writes.
        db.execSQL("CREATE TABLE " + constraint + "'WISH_LIST' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'ADDRESS' TEXT," + // 1: address
                "'CATEGORY_ID' TEXT," + // 2: categoryId
                "'CATEGORY_NAME' TEXT," + // 3: categoryName
                "'DISTRICT_ID' TEXT," + // 4: districtId
                "'DISTRICT_NAME' TEXT," + // 5: districtName
                "'IS_ADDED' INTEGER," + // 6: isAdded
                "'LAST_ACTION_DATE' INTEGER," + // 7: lastActionDate
                "'LATITUDE' TEXT," + // 8: latitude
                "'LONGITUDE' TEXT," + // 9: longitude
                "'OPENING_HOURS' TEXT," + // 10: openingHours
                "'POI_ADDRESS_ID' TEXT," + // 11: poiAddressId
                "'POI_ID' TEXT," + // 12: poiId
                "'POI_NAME' TEXT," + // 13: poiName
                "'TEL' TEXT," + // 14: tel
                "'THUMBNAIL_URL' TEXT," + // 15: thumbnailUrl
                "'UPDATED_RECORD' INTEGER," + // 16: updatedRecord
                "'USER_GUID' TEXT," + // 17: userGUID
                "'MOBILEDESCRIPTION' TEXT);"); // 18: mobileDescription
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there makes execSQL throw an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'WISH_LIST'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, WishList entity) {
        // Clears values left from a previous entity, since the compiled statement can be reused.
        // Each null field below is then left unbound, and SQLite treats an unbound parameter as
        // NULL. Without this call, a null field would carry over the previous row's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id stays NULL, so an insert gets a fresh row id from SQLite; slot 1 is column
        // _id.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(2, address);
        }

        String categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindString(3, categoryId);
        }

        String categoryName = entity.getCategoryName();
        if (categoryName != null) {
            stmt.bindString(4, categoryName);
        }

        String districtId = entity.getDistrictId();
        if (districtId != null) {
            stmt.bindString(5, districtId);
        }

        String districtName = entity.getDistrictName();
        if (districtName != null) {
            stmt.bindString(6, districtName);
        }

        Boolean isAdded = entity.getIsAdded();
        if (isAdded != null) {
            // true is written as 1 and false as 0, while null is skipped and becomes NULL, giving
            // three distinct stored states.
            stmt.bindLong(7, isAdded ? 1l: 0l);
        }

        java.util.Date lastActionDate = entity.getLastActionDate();
        if (lastActionDate != null) {
            // Stored as milliseconds since the epoch: a Date built with new Date(1000) is stored
            // as 1000, and readEntity turns it back into the same instant.
            stmt.bindLong(8, lastActionDate.getTime());
        }

        String latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindString(9, latitude);
        }

        String longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindString(10, longitude);
        }

        String openingHours = entity.getOpeningHours();
        if (openingHours != null) {
            stmt.bindString(11, openingHours);
        }

        String poiAddressId = entity.getPoiAddressId();
        if (poiAddressId != null) {
            stmt.bindString(12, poiAddressId);
        }

        String poiId = entity.getPoiId();
        if (poiId != null) {
            stmt.bindString(13, poiId);
        }

        String poiName = entity.getPoiName();
        if (poiName != null) {
            stmt.bindString(14, poiName);
        }

        String tel = entity.getTel();
        if (tel != null) {
            stmt.bindString(15, tel);
        }

        String thumbnailUrl = entity.getThumbnailUrl();
        if (thumbnailUrl != null) {
            stmt.bindString(16, thumbnailUrl);
        }

        Boolean updatedRecord = entity.getUpdatedRecord();
        if (updatedRecord != null) {
            stmt.bindLong(17, updatedRecord ? 1l: 0l);
        }

        String userGUID = entity.getUserGUID();
        if (userGUID != null) {
            stmt.bindString(18, userGUID);
        }

        String mobileDescription = entity.getMobileDescription();
        if (mobileDescription != null) {
            // Slot 19 is ordinal 18 plus one, because bind slots are 1-based while Property
            // ordinals start at 0.
            stmt.bindString(19, mobileDescription);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the entity's first column, at offset + 0. The offset lets the same code read
        // an entity that starts partway through a wider cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public WishList readEntity(Cursor cursor, int offset) {
        // Builds a fresh entity in constructor order. Each column is checked with isNull first, so
        // a NULL number or flag becomes null rather than getLong's or getShort's 0. Flag columns
        // read as true for any non-zero value, so a stored 2 comes back true.
        WishList entity = new WishList( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // address
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // categoryId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // categoryName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // districtId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // districtName
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isAdded
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // lastActionDate
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // latitude
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // longitude
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // openingHours
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // poiAddressId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // poiId
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // poiName
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // tel
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // thumbnailUrl
            cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0, // updatedRecord
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // userGUID
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18) // mobileDescription
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WishList entity, int offset) {
        // Overwrites every field of an existing entity in place, id included, using the same
        // positions as the constructor-based readEntity; the two methods must be changed together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAddress(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCategoryId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCategoryName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDistrictId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDistrictName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsAdded(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setLastActionDate(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setLatitude(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLongitude(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setOpeningHours(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPoiAddressId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPoiId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPoiName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setTel(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setThumbnailUrl(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setUpdatedRecord(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        entity.setUserGUID(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setMobileDescription(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(WishList entity, long rowId) {
        // rowId is the SQLite row id of the new row, which for this table is the _id value, so the
        // entity now holds the key that later updates or deletes use.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(WishList entity) {
        // Returns null both for a null entity and for an entity that has not been inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Answers true, which allows the base class's update operations for this entity.
        return true;
    }

}
