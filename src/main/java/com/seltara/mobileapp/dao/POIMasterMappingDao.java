/*
 * Maps POIMasterMapping objects to and from rows of POIMASTER_MAPPING for greenDAO's AbstractDao.
 * createTable and dropTable run the schema SQL, bindValues copies three fields into an insert
 * statement, and the readEntity methods read three columns back from a cursor offset. The key type
 * is Void, so readKey and getKey return null.
 */
package com.seltara.mobileapp.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table POIMASTER_MAPPING.
 * The table has no primary key: its rows are inserted and queried, never updated or deleted one by one.
*/
public class POIMasterMappingDao extends AbstractDao<POIMasterMapping, Void> {

    public static final String TABLENAME = "POIMASTER_MAPPING";

    /**
     * Properties of entity POIMasterMapping.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 2 must match the createTable column order, the bind indexes minus one and
         * the readEntity offsets; moving one column alone puts values in the wrong place.
         */
        public final static Property PoiMasterKeyId = new Property(0, Long.class, "poiMasterKeyId", false, "POI_MASTER_KEY_ID");
        public final static Property PoiMasterDetailKeyId = new Property(1, Long.class, "poiMasterDetailKeyId", false, "POI_MASTER_DETAIL_KEY_ID");
        public final static Property Lcid = new Property(2, String.class, "lcid", false, "LCID");
    };

    public POIMasterMappingDao(DaoConfig config) {
        super(config);
    }
    
    public POIMasterMappingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // None of the three columns is declared a key or NOT NULL, so duplicate and all-NULL rows
        // are accepted.
        db.execSQL("CREATE TABLE " + constraint + "'POIMASTER_MAPPING' (" + //
                "'POI_MASTER_KEY_ID' INTEGER," + // 0: poiMasterKeyId
                "'POI_MASTER_DETAIL_KEY_ID' INTEGER," + // 1: poiMasterDetailKeyId
                "'LCID' TEXT);"); // 2: lcid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true the drop does nothing when the table is absent instead of failing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'POIMASTER_MAPPING'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, POIMasterMapping entity) {
        // The statement is reused, so clearing stops a previous entity's value from surviving on a
        // parameter left unbound for a null field here; unbound parameters insert as NULL.
        stmt.clearBindings();
        Long poiMasterKeyId = entity.getPoiMasterKeyId();
        if (poiMasterKeyId != null) {
            stmt.bindLong(1, poiMasterKeyId);
        }

        Long poiMasterDetailKeyId = entity.getPoiMasterDetailKeyId();
        if (poiMasterDetailKeyId != null) {
            stmt.bindLong(2, poiMasterDetailKeyId);
        }

        String lcid = entity.getLcid();
        if (lcid != null) {
            stmt.bindString(3, lcid);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so this returns null for every row.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public POIMasterMapping readEntity(Cursor cursor, int offset) {
        // With offset 4 the fields come from cursor columns 4, 5 and 6; isNull checks keep SQL
        // NULL as Java null.
        POIMasterMapping entity = new POIMasterMapping( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // poiMasterKeyId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // poiMasterDetailKeyId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // lcid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, POIMasterMapping entity, int offset) {
        // Fills an existing object with the same offsets and null handling instead of creating
        // one.
        entity.setPoiMasterKeyId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPoiMasterDetailKeyId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLcid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(POIMasterMapping entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(POIMasterMapping entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
