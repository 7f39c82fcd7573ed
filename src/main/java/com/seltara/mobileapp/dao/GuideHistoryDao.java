/*
 * Maps GuideHistory objects to the six-column GUIDE_HISTORY table through greenDAO's AbstractDao.
 * bindValues writes non-null fields into a cleared statement, and readEntity and readKey rebuild
 * an entity or its key from a cursor row. updateKeyAfterInsert copies the new row id into the
 * entity. Column positions are shared by Properties, createTable, bindValues and readEntity, so
 * each bind index is the property ordinal plus one and each cursor offset equals the ordinal.
 */
package com.seltara.mobileapp.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table GUIDE_HISTORY.
*/
public class GuideHistoryDao extends AbstractDao<GuideHistory, Long> {

    public static final String TABLENAME = "GUIDE_HISTORY";

    /**
     * Properties of entity GuideHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 5 are the cursor offsets in readEntity; bindValues uses ordinal plus one,
         * so Time (5) binds at index 6.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserGUID = new Property(1, String.class, "userGUID", false, "USER_GUID");
        public final static Property GuideGUID = new Property(2, String.class, "guideGUID", false, "GUIDE_GUID");
        public final static Property Action = new Property(3, String.class, "action", false, "ACTION");
        public final static Property Details = new Property(4, String.class, "details", false, "DETAILS");
        public final static Property Time = new Property(5, java.util.Date.class, "time", false, "TIME");
    };

    public GuideHistoryDao(DaoConfig config) {
        super(config);
    }
    
    public GuideHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Creating a table that already exists succeeds silently only when ifNotExists is true.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'GUIDE_HISTORY' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'USER_GUID' TEXT," + // 1: userGUID
                "'GUIDE_GUID' TEXT," + // 2: guideGUID
                "'ACTION' TEXT," + // 3: action
                "'DETAILS' TEXT," + // 4: details
                "'TIME' INTEGER);"); // 5: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, a missing table makes execSQL throw SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GUIDE_HISTORY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GuideHistory entity) {
        // Null fields are skipped below, so clearing makes them go in as NULL rather than keeping
        // a value left from the previous entity bound to this statement.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves _id unbound, so SQLite picks a new row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userGUID = entity.getUserGUID();
        if (userGUID != null) {
            stmt.bindString(2, userGUID);
        }

        String guideGUID = entity.getGuideGUID();
        if (guideGUID != null) {
            stmt.bindString(3, guideGUID);
        }

        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(4, action);
        }

        String details = entity.getDetails();
        if (details != null) {
            stmt.bindString(5, details);
        }

        java.util.Date time = entity.getTime();
        if (time != null) {
            // The Date is stored as getTime() milliseconds; readEntity turns 1000 back into new
            // Date(1000).
            stmt.bindLong(6, time.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of the entity's block, which starts at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GuideHistory readEntity(Cursor cursor, int offset) {
        // Each isNull check keeps SQL NULL as null, and the values are passed in column order to
        // match the constructor's parameter order.
        GuideHistory entity = new GuideHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userGUID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // guideGUID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // action
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // details
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)) // time
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GuideHistory entity, int offset) {
        // Overwrites every field of an existing instance, id included, using the same conversions
        // as the constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserGUID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGuideGUID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAction(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDetails(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTime(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GuideHistory entity, long rowId) {
        // The insert's row id equals _id, since that INTEGER PRIMARY KEY column aliases SQLite's
        // rowid.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GuideHistory entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that GuideHistory instances may be refreshed in place.
        return true;
    }

}
