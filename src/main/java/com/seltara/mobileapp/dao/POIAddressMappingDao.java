/*
 * Maps POIAddressMapping objects to and from rows of POIADDRESS_MAPPING for greenDAO's
 * AbstractDao. createTable and dropTable issue the schema SQL, bindValues copies an entity's three
 * fields into an insert statement, and the two readEntity methods copy three cursor columns back,
 * starting at a given offset. Key handling returns null throughout because the key type is Void.
 */
package com.seltara.mobileapp.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table POIADDRESS_MAPPING.
 * The table has no primary key: its rows are inserted and queried, never updated or deleted one by one.
*/
public class POIAddressMappingDao extends AbstractDao<POIAddressMapping, Void> {

    public static final String TABLENAME = "POIADDRESS_MAPPING";

    /**
     * Properties of entity POIAddressMapping.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 2 must stay in step with the column order in createTable, the 1-based bind
         * indexes in bindValues (ordinal plus one) and the cursor offsets in readEntity;
         * reordering one without the others shifts values into the wrong column.
         */
        public final static Property PoiAddressKeyId = new Property(0, Long.class, "poiAddressKeyId", false, "POI_ADDRESS_KEY_ID");
        public final static Property PoiAddressDetailKeyId = new Property(1, Long.class, "poiAddressDetailKeyId", false, "POI_ADDRESS_DETAIL_KEY_ID");
        public final static Property Lcid = new Property(2, String.class, "lcid", false, "LCID");
    };

    public POIAddressMappingDao(DaoConfig config) {
        super(config);
    }
    
    public POIAddressMappingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'POIADDRESS_MAPPING' (" + //
                "'POI_ADDRESS_KEY_ID' INTEGER," + // 0: poiAddressKeyId
                "'POI_ADDRESS_DETAIL_KEY_ID' INTEGER," + // 1: poiAddressDetailKeyId
                "'LCID' TEXT);"); // 2: lcid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'POIADDRESS_MAPPING'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, POIAddressMapping entity) {
        // The statement is reused across entities, so clearing first keeps a value bound for a
        // previous entity from landing in a field that is null here; a skipped bind leaves that
        // parameter NULL.
        stmt.clearBindings();
        Long poiAddressKeyId = entity.getPoiAddressKeyId();
        if (poiAddressKeyId != null) {
            stmt.bindLong(1, poiAddressKeyId);
        }

        Long poiAddressDetailKeyId = entity.getPoiAddressDetailKeyId();
        if (poiAddressDetailKeyId != null) {
            stmt.bindLong(2, poiAddressDetailKeyId);
        }

        String lcid = entity.getLcid();
        if (lcid != null) {
            stmt.bindString(3, lcid);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The table has no key column, so this returns null whatever the cursor holds.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public POIAddressMapping readEntity(Cursor cursor, int offset) {
        // Columns are read from offset onward, so with offset 3 the three fields come from cursor
        // columns 3, 4 and 5; isNull checks keep SQL NULL as Java null.
        POIAddressMapping entity = new POIAddressMapping( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // poiAddressKeyId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // poiAddressDetailKeyId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // lcid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, POIAddressMapping entity, int offset) {
        // Same column order and null handling as the method above, but writes into an existing
        // object instead of allocating one.
        entity.setPoiAddressKeyId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPoiAddressDetailKeyId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLcid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(POIAddressMapping entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(POIAddressMapping entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
