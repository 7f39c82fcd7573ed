/*
 * Maps POIMasterDetail objects to and from rows of POIMASTER_DETAIL for greenDAO's AbstractDao,
 * with _id as a Long primary key. bindValues writes five fields in column order, the readEntity
 * methods read them back from a cursor offset, and updateKeyAfterInsert and getKey keep the
 * entity's id equal to the SQLite row id. The entity has no relations, so the DaoSession given to
 * the second constructor goes only to the base class.
 */
package com.seltara.mobileapp.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table POIMASTER_DETAIL.
*/
public class POIMasterDetailDao extends AbstractDao<POIMasterDetail, Long> {

    public static final String TABLENAME = "POIMASTER_DETAIL";

    /**
     * Properties of entity POIMasterDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 4 track the createTable column order, the bind indexes minus one and the
         * readEntity cursor offsets; changing one alone shifts values between columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CategoryName = new Property(1, String.class, "categoryName", false, "CATEGORY_NAME");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property ViewDetailUrl = new Property(3, String.class, "viewDetailUrl", false, "VIEW_DETAIL_URL");
        public final static Property WebsiteUrl = new Property(4, String.class, "websiteUrl", false, "WEBSITE_URL");
    };

    public POIMasterDetailDao(DaoConfig config) {
        super(config);
    }
    
    public POIMasterDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY is SQLite's row id, so an insert with _id NULL gets an id
        // chosen by SQLite.
        db.execSQL("CREATE TABLE " + constraint + "'POIMASTER_DETAIL' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'CATEGORY_NAME' TEXT," + // 1: categoryName
                "'NAME' TEXT," + // 2: name
                "'VIEW_DETAIL_URL' TEXT," + // 3: viewDetailUrl
                "'WEBSITE_URL' TEXT);"); // 4: websiteUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'POIMASTER_DETAIL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, POIMasterDetail entity) {
        // Clearing first keeps values bound for a previous entity off parameters that this entity
        // leaves null, which then insert as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, one above the property ordinal: id is ordinal 0 and index
            // 1.
            stmt.bindLong(1, id);
        }

        String categoryName = entity.getCategoryName();
        if (categoryName != null) {
            stmt.bindString(2, categoryName);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String viewDetailUrl = entity.getViewDetailUrl();
        if (viewDetailUrl != null) {
            stmt.bindString(4, viewDetailUrl);
        }

        String websiteUrl = entity.getWebsiteUrl();
        if (websiteUrl != null) {
            stmt.bindString(5, websiteUrl);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the _id column at offset is read; a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public POIMasterDetail readEntity(Cursor cursor, int offset) {
        // With offset 2 the five fields come from cursor columns 2 to 6; isNull checks turn SQL
        // NULL into Java null.
        POIMasterDetail entity = new POIMasterDetail( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // categoryName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // viewDetailUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // websiteUrl
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, POIMasterDetail entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCategoryName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setViewDetailUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setWebsiteUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(POIMasterDetail entity, long rowId) {
        // Copies the inserted row id into the entity, so a detail inserted with null id and given
        // row id 7 reports getId 7 afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(POIMasterDetail entity) {
        // A null entity gives a null key instead of an exception.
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
