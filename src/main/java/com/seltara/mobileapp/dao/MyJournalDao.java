/*
 * Maps MyJournal entities to rows of the MY_JOURNAL SQLite table for greenDAO's AbstractDao base
 * class. Four things follow one column order: the Properties ordinals, the column list in
 * createTable, the 1-based bind indexes in bindValues and the cursor offsets in both readEntity
 * methods. A column added or moved must change in all four together. On insert the base class
 * calls bindValues and then updateKeyAfterInsert to copy SQLite's row id into the entity. On load
 * it calls readKey and readEntity, and attachEntity hands each attached entity the session given
 * to the two-argument constructor.
 */
package com.seltara.mobileapp.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table MY_JOURNAL.
*/
public class MyJournalDao extends AbstractDao<MyJournal, Long> {

    /**
     * Same name as the table created and dropped by createTable and dropTable.
     */
    public static final String TABLENAME = "MY_JOURNAL";

    /**
     * Properties of entity MyJournal.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property lists the ordinal, Java type, field name, primary-key flag and column
         * name. Only Id is the key, and its column is "_id". readEntity reads each field at cursor
         * position offset + ordinal.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Guid = new Property(1, String.class, "guid", false, "GUID");
        public final static Property PoiAddressId = new Property(2, String.class, "poiAddressId", false, "POI_ADDRESS_ID");
        public final static Property CheckinPoi = new Property(3, String.class, "checkinPoi", false, "CHECKIN_POI");
        /**
         * Dates are stored as INTEGER milliseconds from Date.getTime, so query conditions on this
         * property compare epoch milliseconds.
         */
        public final static Property CreatedDate = new Property(4, java.util.Date.class, "createdDate", false, "CREATED_DATE");
        public final static Property FavCount = new Property(5, Integer.class, "favCount", false, "FAV_COUNT");
        /**
         * Boolean properties live in INTEGER columns holding 1 or 0, so a query condition on them
         * compares numbers.
         */
        public final static Property IsFave = new Property(6, Boolean.class, "isFave", false, "IS_FAVE");
        public final static Property JournalContent = new Property(7, String.class, "journalContent", false, "JOURNAL_CONTENT");
        public final static Property JournalDate = new Property(8, java.util.Date.class, "journalDate", false, "JOURNAL_DATE");
        public final static Property LastActionDate = new Property(9, java.util.Date.class, "lastActionDate", false, "LAST_ACTION_DATE");
        public final static Property MetaTagList = new Property(10, String.class, "metaTagList", false, "META_TAG_LIST");
        public final static Property Name = new Property(11, String.class, "name", false, "NAME");
        public final static Property ThumbnailURL = new Property(12, String.class, "thumbnailURL", false, "THUMBNAIL_URL");
        public final static Property Type = new Property(13, String.class, "type", false, "TYPE");
        public final static Property UserGUID = new Property(14, String.class, "userGUID", false, "USER_GUID");
        public final static Property PrivacySetting = new Property(15, String.class, "privacySetting", false, "PRIVACY_SETTING");
        public final static Property NewRecord = new Property(16, Boolean.class, "newRecord", false, "NEW_RECORD");
        public final static Property ClonedRecord = new Property(17, Boolean.class, "clonedRecord", false, "CLONED_RECORD");
        public final static Property DeletedRecord = new Property(18, Boolean.class, "deletedRecord", false, "DELETED_RECORD");
        public final static Property UpdatedRecord = new Property(19, Boolean.class, "updatedRecord", false, "UPDATED_RECORD");
    };

    /**
     * Null when the one-argument constructor was used; attachEntity passes it on unchanged either
     * way.
     */
    private DaoSession daoSession;

    public MyJournalDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session so attachEntity can give it to each entity this DAO attaches.
     */
    public MyJournalDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table exists. With false,
        // SQLite raises an error if MY_JOURNAL is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY makes it SQLite's row id, so inserting with a NULL
        // id lets SQLite pick the next id. Dates, booleans and favCount use INTEGER columns; the
        // rest are TEXT.
        db.execSQL("CREATE TABLE " + constraint + "'MY_JOURNAL' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'GUID' TEXT," + // 1: guid
                "'POI_ADDRESS_ID' TEXT," + // 2: poiAddressId
                "'CHECKIN_POI' TEXT," + // 3: checkinPoi
                "'CREATED_DATE' INTEGER," + // 4: createdDate
                "'FAV_COUNT' INTEGER," + // 5: favCount
                "'IS_FAVE' INTEGER," + // 6: isFave
                "'JOURNAL_CONTENT' TEXT," + // 7: journalContent
                "'JOURNAL_DATE' INTEGER," + // 8: journalDate
                "'LAST_ACTION_DATE' INTEGER," + // 9: lastActionDate
                "'META_TAG_LIST' TEXT," + // 10: metaTagList
                "'NAME' TEXT," + // 11: name
                "'THUMBNAIL_URL' TEXT," + // 12: thumbnailURL
                "'TYPE' TEXT," + // 13: type
                "'USER_GUID' TEXT," + // 14: userGUID
                "'PRIVACY_SETTING' TEXT," + // 15: privacySetting
                "'NEW_RECORD' INTEGER," + // 16: newRecord
                "'CLONED_RECORD' INTEGER," + // 17: clonedRecord
                "'DELETED_RECORD' INTEGER," + // 18: deletedRecord
                "'UPDATED_RECORD' INTEGER);"); // 19: updatedRecord
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MY_JOURNAL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MyJournal entity) {
        // The statement is reused across entities. Clearing first means any field left unbound
        // below is stored as NULL rather than the previous entity's value.
        stmt.clearBindings();
        // Bind indexes are 1-based, so the field at Property ordinal n goes to index n + 1. A null
        // id stays unbound and SQLite assigns one.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // Strings bind as TEXT, and the same skip-on-null pattern repeats for every field below.
        String guid = entity.getGuid();
        if (guid != null) {
            stmt.bindString(2, guid);
        }

        String poiAddressId = entity.getPoiAddressId();
        if (poiAddressId != null) {
            stmt.bindString(3, poiAddressId);
        }

        String checkinPoi = entity.getCheckinPoi();
        if (checkinPoi != null) {
            stmt.bindString(4, checkinPoi);
        }

        java.util.Date createdDate = entity.getCreatedDate();
        if (createdDate != null) {
            // Stored as milliseconds since the epoch; readEntity rebuilds it with new Date(long),
            // so a Date of 1500 ms round-trips as 1500.
            stmt.bindLong(5, createdDate.getTime());
        }

        Integer favCount = entity.getFavCount();
        if (favCount != null) {
            // The Integer widens to long for binding; readEntity reads it back with getInt.
            stmt.bindLong(6, favCount);
        }

        Boolean isFave = entity.getIsFave();
        if (isFave != null) {
            // true binds 1 and false binds 0. A null Boolean stays NULL, so the column has three
            // states.
            stmt.bindLong(7, isFave ? 1l: 0l);
        }

        String journalContent = entity.getJournalContent();
        if (journalContent != null) {
            stmt.bindString(8, journalContent);
        }

        java.util.Date journalDate = entity.getJournalDate();
        if (journalDate != null) {
            stmt.bindLong(9, journalDate.getTime());
        }

        java.util.Date lastActionDate = entity.getLastActionDate();
        if (lastActionDate != null) {
            stmt.bindLong(10, lastActionDate.getTime());
        }

        String metaTagList = entity.getMetaTagList();
        if (metaTagList != null) {
            stmt.bindString(11, metaTagList);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(12, name);
        }

        String thumbnailURL = entity.getThumbnailURL();
        if (thumbnailURL != null) {
            stmt.bindString(13, thumbnailURL);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(14, type);
        }

        String userGUID = entity.getUserGUID();
        if (userGUID != null) {
            stmt.bindString(15, userGUID);
        }

        String privacySetting = entity.getPrivacySetting();
        if (privacySetting != null) {
            stmt.bindString(16, privacySetting);
        }

        Boolean newRecord = entity.getNewRecord();
        if (newRecord != null) {
            stmt.bindLong(17, newRecord ? 1l: 0l);
        }

        Boolean clonedRecord = entity.getClonedRecord();
        if (clonedRecord != null) {
            stmt.bindLong(18, clonedRecord ? 1l: 0l);
        }

        Boolean deletedRecord = entity.getDeletedRecord();
        if (deletedRecord != null) {
            stmt.bindLong(19, deletedRecord ? 1l: 0l);
        }

        Boolean updatedRecord = entity.getUpdatedRecord();
        if (updatedRecord != null) {
            stmt.bindLong(20, updatedRecord ? 1l: 0l);
        }
    }

    /**
     * Runs the base-class attach first, then gives the entity this DAO's session. MyJournal
     * receives null if this DAO was built without one.
     */
    @Override
    protected void attachEntity(MyJournal entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, and the id is the first
        // of them. A NULL id yields a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MyJournal readEntity(Cursor cursor, int offset) {
        // Builds a new entity whose constructor arguments follow column order. With offset 0 the
        // id comes from column 0 and updatedRecord from column 19; with offset 20 they come from
        // columns 20 and 39. Each NULL column becomes a null field, and for booleans any nonzero
        // stored value gives true.
        MyJournal entity = new MyJournal( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // guid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // poiAddressId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // checkinPoi
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // createdDate
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // favCount
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isFave
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // journalContent
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // journalDate
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // lastActionDate
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // metaTagList
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // name
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // thumbnailURL
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // type
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // userGUID
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // privacySetting
            cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0, // newRecord
            cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0, // clonedRecord
            cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0, // deletedRecord
            cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0 // updatedRecord
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MyJournal entity, int offset) {
        // Refreshes an existing instance in place, using the same column order as the other
        // readEntity. Every field is overwritten, so a NULL column clears a value the entity held
        // before.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPoiAddressId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCheckinPoi(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreatedDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setFavCount(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        // getShort != 0 turns the stored 1 or 0 back into a Boolean; a stored 2 would also read as
        // true.
        entity.setIsFave(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setJournalContent(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setJournalDate(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setLastActionDate(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setMetaTagList(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setThumbnailURL(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setType(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setUserGUID(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setPrivacySetting(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setNewRecord(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        entity.setClonedRecord(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        entity.setDeletedRecord(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        entity.setUpdatedRecord(cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MyJournal entity, long rowId) {
        // rowId is the id SQLite assigned on insert, and it equals the stored _id because that
        // column aliases the row id. For example, an entity inserted with a null id that SQLite
        // numbers 7 ends up with id 7.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MyJournal entity) {
        // A null entity and one never inserted (id still null) both give a null key.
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
