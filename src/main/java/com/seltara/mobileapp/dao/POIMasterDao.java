/*
 * Maps POIMaster objects to and from rows of POIMASTER for greenDAO's AbstractDao, with _id as a
 * Long primary key. bindValues writes eight fields in column order, the readEntity methods read
 * them back from a cursor offset, and updateKeyAfterInsert and getKey tie the entity's id to the
 * SQLite row id. Unlike the other DAOs here it keeps the DaoSession and passes it to each entity
 * it attaches, which POIMaster.getAddresses relies on.
 */
package com.seltara.mobileapp.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table POIMASTER.
*/
public class POIMasterDao extends AbstractDao<POIMaster, Long> {

    public static final String TABLENAME = "POIMASTER";

    /**
     * Properties of entity POIMaster.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The true flag marks _id as the primary key; ordinals 0 to 7 must match the createTable
         * column order, the bind index minus one, and the readEntity cursor offsets.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Guid = new Property(1, String.class, "guid", false, "GUID");
        public final static Property CategoryGUID = new Property(2, String.class, "categoryGUID", false, "CATEGORY_GUID");
        public final static Property SubCategoryList = new Property(3, String.class, "subCategoryList", false, "SUB_CATEGORY_LIST");
        /**
         * Dates go into INTEGER columns as the milliseconds from Date.getTime and come back
         * through new Date(long), so a stored 86400000 reads as one day after the epoch.
         */
        public final static Property EventStartDate = new Property(4, java.util.Date.class, "eventStartDate", false, "EVENT_START_DATE");
        public final static Property EventEndDate = new Property(5, java.util.Date.class, "eventEndDate", false, "EVENT_END_DATE");
        public final static Property MapMarkerUrl = new Property(6, String.class, "mapMarkerUrl", false, "MAP_MARKER_URL");
        public final static Property ThumbnailUrl = new Property(7, String.class, "thumbnailUrl", false, "THUMBNAIL_URL");
    };

    private DaoSession daoSession;

    /**
     * This constructor leaves daoSession null, so entities attached through a DAO built this way
     * get a null session and their getAddresses call throws.
     */
    public POIMasterDao(DaoConfig config) {
        super(config);
    }
    
    public POIMasterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // An INTEGER PRIMARY KEY column in SQLite stands for the row id, so inserting with _id
        // NULL lets SQLite choose the id.
        db.execSQL("CREATE TABLE " + constraint + "'POIMASTER' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'GUID' TEXT," + // 1: guid
                "'CATEGORY_GUID' TEXT," + // 2: categoryGUID
                "'SUB_CATEGORY_LIST' TEXT," + // 3: subCategoryList
                "'EVENT_START_DATE' INTEGER," + // 4: eventStartDate
                "'EVENT_END_DATE' INTEGER," + // 5: eventEndDate
                "'MAP_MARKER_URL' TEXT," + // 6: mapMarkerUrl
                "'THUMBNAIL_URL' TEXT);"); // 7: thumbnailUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'POIMASTER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, POIMaster entity) {
        // Clearing first stops a value bound for an earlier entity from staying on a parameter
        // this entity leaves null; unbound parameters insert as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, which makes SQLite assign a row id.
            stmt.bindLong(1, id);
        }

        String guid = entity.getGuid();
        if (guid != null) {
            stmt.bindString(2, guid);
        }

        String categoryGUID = entity.getCategoryGUID();
        if (categoryGUID != null) {
            stmt.bindString(3, categoryGUID);
        }

        String subCategoryList = entity.getSubCategoryList();
        if (subCategoryList != null) {
            stmt.bindString(4, subCategoryList);
        }

        java.util.Date eventStartDate = entity.getEventStartDate();
        if (eventStartDate != null) {
            stmt.bindLong(5, eventStartDate.getTime());
        }

        java.util.Date eventEndDate = entity.getEventEndDate();
        if (eventEndDate != null) {
            stmt.bindLong(6, eventEndDate.getTime());
        }

        String mapMarkerUrl = entity.getMapMarkerUrl();
        if (mapMarkerUrl != null) {
            stmt.bindString(7, mapMarkerUrl);
        }

        String thumbnailUrl = entity.getThumbnailUrl();
        if (thumbnailUrl != null) {
            stmt.bindString(8, thumbnailUrl);
        }
    }

    @Override
    protected void attachEntity(POIMaster entity) {
        // The base call runs first, then the session is set, so each entity this DAO attaches ends
        // up holding its session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at offset; a NULL _id yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public POIMaster readEntity(Cursor cursor, int offset) {
        POIMaster entity = new POIMaster( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // guid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // categoryGUID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // subCategoryList
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // eventStartDate
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // eventEndDate
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // mapMarkerUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // thumbnailUrl
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, POIMaster entity, int offset) {
        // Overwrites all eight fields of an existing object, with the same offsets and null
        // handling as the constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCategoryGUID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSubCategoryList(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEventStartDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setEventEndDate(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setMapMarkerUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setThumbnailUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(POIMaster entity, long rowId) {
        // Writes the new row id into the entity, so after inserting a POIMaster with null id and
        // receiving row id 42, getId returns 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(POIMaster entity) {
        // Returns null for a null entity instead of throwing, and null for an entity never
        // inserted.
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

}
