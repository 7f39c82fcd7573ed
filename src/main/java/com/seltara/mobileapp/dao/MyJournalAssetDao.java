/*
 * Maps MyJournalAsset objects to the MY_JOURNAL_ASSET SQLite table for greenDAO's AbstractDao. The
 * Properties indexes, the CREATE TABLE column order, the bind positions (index plus one) and the
 * cursor offsets in readEntity all follow one nine-column order, so a column added or moved must
 * change in all four places. Booleans are stored as 1 or 0 and null fields as SQL NULL. It also
 * builds and caches the query that MyJournal.getAssets uses to load a journal's assets by journal
 * key.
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
 * DAO for table MY_JOURNAL_ASSET.
*/
public class MyJournalAssetDao extends AbstractDao<MyJournalAsset, Long> {

    public static final String TABLENAME = "MY_JOURNAL_ASSET";

    /**
     * Properties of entity MyJournalAsset.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column index that readEntity adds to its offset; true marks
         * the primary key, kept in SQLite's _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Guid = new Property(1, String.class, "guid", false, "GUID");
        public final static Property AssetUrl = new Property(2, String.class, "assetUrl", false, "ASSET_URL");
        public final static Property IsVideo = new Property(3, Boolean.class, "isVideo", false, "IS_VIDEO");
        /**
         * Column the relation query filters on to find the assets of one journal.
         */
        public final static Property JournalKeyId = new Property(4, Long.class, "journalKeyId", false, "JOURNAL_KEY_ID");
        public final static Property JournalGUID = new Property(5, String.class, "journalGUID", false, "JOURNAL_GUID");
        public final static Property LocalPath = new Property(6, String.class, "localPath", false, "LOCAL_PATH");
        public final static Property ServerPath = new Property(7, String.class, "serverPath", false, "SERVER_PATH");
        public final static Property Status = new Property(8, Integer.class, "status", false, "STATUS");
    };

    /**
     * Built on the first call to _queryMyJournal_Assets and reused afterwards; the lock in that
     * method guards its creation.
     */
    private Query<MyJournalAsset> myJournal_AssetsQuery;

    public MyJournalAssetDao(DaoConfig config) {
        super(config);
    }
    
    public MyJournalAssetDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, calling this on an existing table does nothing instead of raising
        // an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' INTEGER PRIMARY KEY makes the id an alias of SQLite's rowid, so a row inserted
        // with a null id is given a new key by SQLite.
        db.execSQL("CREATE TABLE " + constraint + "'MY_JOURNAL_ASSET' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'GUID' TEXT," + // 1: guid
                "'ASSET_URL' TEXT," + // 2: assetUrl
                "'IS_VIDEO' INTEGER," + // 3: isVideo
                "'JOURNAL_KEY_ID' INTEGER," + // 4: journalKeyId
                "'JOURNAL_GUID' TEXT," + // 5: journalGUID
                "'LOCAL_PATH' TEXT," + // 6: localPath
                "'SERVER_PATH' TEXT," + // 7: serverPath
                "'STATUS' INTEGER);"); // 8: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MY_JOURNAL_ASSET'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MyJournalAsset entity) {
        // Clearing first leaves every null field unbound, which SQLite treats as NULL; without it
        // a value bound for a previous entity on this reused statement would carry into the row.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String guid = entity.getGuid();
        if (guid != null) {
            stmt.bindString(2, guid);
        }

        String assetUrl = entity.getAssetUrl();
        if (assetUrl != null) {
            stmt.bindString(3, assetUrl);
        }

        Boolean isVideo = entity.getIsVideo();
        if (isVideo != null) {
            // Booleans are written as 1 or 0; readEntity turns any non-zero value back into true.
            stmt.bindLong(4, isVideo ? 1l: 0l);
        }

        Long journalKeyId = entity.getJournalKeyId();
        if (journalKeyId != null) {
            stmt.bindLong(5, journalKeyId);
        }

        String journalGUID = entity.getJournalGUID();
        if (journalGUID != null) {
            stmt.bindString(6, journalGUID);
        }

        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(7, localPath);
        }

        String serverPath = entity.getServerPath();
        if (serverPath != null) {
            stmt.bindString(8, serverPath);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            // status is widened to long for binding and read back with getInt.
            stmt.bindLong(9, status);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column at the given offset; a NULL key gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MyJournalAsset readEntity(Cursor cursor, int offset) {
        // offset lets the same code read an asset whose columns start partway along a wider row;
        // with offset 0, id comes from column 0 and status from column 8.
        MyJournalAsset entity = new MyJournalAsset( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // guid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // assetUrl
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // isVideo
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // journalKeyId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // journalGUID
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // localPath
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // serverPath
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8) // status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MyJournalAsset entity, int offset) {
        // Overwrites every field of an existing object in place, reading columns in the same order
        // as the other readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAssetUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsVideo(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setJournalKeyId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setJournalGUID(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLocalPath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setServerPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStatus(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MyJournalAsset entity, long rowId) {
        // Copies the row id from the insert back into the entity, so an asset inserted with a null
        // id ends up holding its assigned key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MyJournalAsset entity) {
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
    
    /** Internal query to resolve the "assets" to-many relationship of MyJournal. */
    public List<MyJournalAsset> _queryMyJournal_Assets(Long journalKeyId) {
        // Builds the query once under the DAO's lock; eq(null) leaves a placeholder that
        // setParameter fills on each call.
        synchronized (this) {
            if (myJournal_AssetsQuery == null) {
                QueryBuilder<MyJournalAsset> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.JournalKeyId.eq(null));
                myJournal_AssetsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own Query instance, so setting the parameter here
        // does not disturb another thread using the shared query.
        Query<MyJournalAsset> query = myJournal_AssetsQuery.forCurrentThread();
        query.setParameter(0, journalKeyId);
        // Returns every asset whose JOURNAL_KEY_ID equals the given key; no ordering clause is
        // added, so the order is whatever SQLite returns.
        return query.list();
    }

}
