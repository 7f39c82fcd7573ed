/*
 * Persists Guide objects in the 23-column GUIDE table through greenDAO's AbstractDao. bindValues
 * writes each non-null field into a cleared statement, and readEntity and readKey rebuild a Guide
 * or its key from a cursor row. updateKeyAfterInsert stores the new row id in the entity. Unlike
 * the comment and history DAOs, it keeps the DaoSession passed to its two-argument constructor and
 * hands it to every Guide it attaches. Column positions are shared by Properties, createTable,
 * bindValues and readEntity, so adding or reordering a column means changing all four in step.
 */
package com.seltara.mobileapp.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table GUIDE.
*/
public class GuideDao extends AbstractDao<Guide, Long> {

    public static final String TABLENAME = "GUIDE";

    /**
     * Properties of entity Guide.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals run 0 to 22 and equal the cursor offsets in readEntity. bindValues binds each
         * one at ordinal plus one, so ordinal 22 (IsBookmark) uses index 23.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Guid = new Property(1, String.class, "guid", false, "GUID");
        /**
         * ActionDate, ArrivalDate and CreatedDate map java.util.Date to INTEGER columns holding
         * epoch milliseconds.
         */
        public final static Property ActionDate = new Property(2, java.util.Date.class, "actionDate", false, "ACTION_DATE");
        public final static Property ArrivalDate = new Property(3, java.util.Date.class, "arrivalDate", false, "ARRIVAL_DATE");
        public final static Property OwnerGUID = new Property(4, String.class, "ownerGUID", false, "OWNER_GUID");
        public final static Property OwnerName = new Property(5, String.class, "ownerName", false, "OWNER_NAME");
        public final static Property CreatedDate = new Property(6, java.util.Date.class, "createdDate", false, "CREATED_DATE");
        /**
         * Duration and FavCount are Integer; they are written with bindLong and read back with
         * getInt.
         */
        public final static Property Duration = new Property(7, Integer.class, "duration", false, "DURATION");
        public final static Property GuideDescription = new Property(8, String.class, "guideDescription", false, "GUIDE_DESCRIPTION");
        /**
         * Each Boolean property maps to an INTEGER column holding 1, 0 or NULL.
         */
        public final static Property IsFave = new Property(9, Boolean.class, "isFave", false, "IS_FAVE");
        public final static Property FavCount = new Property(10, Integer.class, "favCount", false, "FAV_COUNT");
        public final static Property Name = new Property(11, String.class, "name", false, "NAME");
        public final static Property Participants = new Property(12, String.class, "participants", false, "PARTICIPANTS");
        public final static Property PoiList = new Property(13, String.class, "poiList", false, "POI_LIST");
        public final static Property PrivacySetting = new Property(14, String.class, "privacySetting", false, "PRIVACY_SETTING");
        public final static Property ThumbnailURL = new Property(15, String.class, "thumbnailURL", false, "THUMBNAIL_URL");
        public final static Property UserGUID = new Property(16, String.class, "userGUID", false, "USER_GUID");
        public final static Property NewRecord = new Property(17, Boolean.class, "newRecord", false, "NEW_RECORD");
        public final static Property ClonedFrom = new Property(18, String.class, "clonedFrom", false, "CLONED_FROM");
        public final static Property ClonedRecord = new Property(19, Boolean.class, "clonedRecord", false, "CLONED_RECORD");
        public final static Property DeletedRecord = new Property(20, Boolean.class, "deletedRecord", false, "DELETED_RECORD");
        public final static Property UpdatedRecord = new Property(21, Boolean.class, "updatedRecord", false, "UPDATED_RECORD");
        public final static Property IsBookmark = new Property(22, Boolean.class, "isBookmark", false, "IS_BOOKMARK");
    };

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null,
     * and attachEntity passes that null on.
     */
    private DaoSession daoSession;

    public GuideDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps its own reference because attachEntity needs the session for each Guide.
     */
    public GuideDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when ifNotExists is true; otherwise, creating the table when
        // it already exists makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Table and column names are wrapped in single quotes, which SQLite accepts as quoted
        // identifiers here.
        db.execSQL("CREATE TABLE " + constraint + "'GUIDE' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'GUID' TEXT," + // 1: guid
                "'ACTION_DATE' INTEGER," + // 2: actionDate
                "'ARRIVAL_DATE' INTEGER," + // 3: arrivalDate
                "'OWNER_GUID' TEXT," + // 4: ownerGUID
                "'OWNER_NAME' TEXT," + // 5: ownerName
                "'CREATED_DATE' INTEGER," + // 6: createdDate
                "'DURATION' INTEGER," + // 7: duration
                "'GUIDE_DESCRIPTION' TEXT," + // 8: guideDescription
                "'IS_FAVE' INTEGER," + // 9: isFave
                "'FAV_COUNT' INTEGER," + // 10: favCount
                "'NAME' TEXT," + // 11: name
                "'PARTICIPANTS' TEXT," + // 12: participants
                "'POI_LIST' TEXT," + // 13: poiList
                "'PRIVACY_SETTING' TEXT," + // 14: privacySetting
                "'THUMBNAIL_URL' TEXT," + // 15: thumbnailURL
                "'USER_GUID' TEXT," + // 16: userGUID
                "'NEW_RECORD' INTEGER," + // 17: newRecord
                "'CLONED_FROM' TEXT," + // 18: clonedFrom
                "'CLONED_RECORD' INTEGER," + // 19: clonedRecord
                "'DELETED_RECORD' INTEGER," + // 20: deletedRecord
                "'UPDATED_RECORD' INTEGER," + // 21: updatedRecord
                "'IS_BOOKMARK' INTEGER);"); // 22: isBookmark
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, a missing GUIDE table makes execSQL throw SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GUIDE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Guide entity) {
        // Cleared first because null fields are skipped below; without this, a reused statement
        // would keep the previous Guide's value in that slot instead of NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // When id is null the key is left unbound, and SQLite assigns a fresh rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String guid = entity.getGuid();
        if (guid != null) {
            stmt.bindString(2, guid);
        }

        java.util.Date actionDate = entity.getActionDate();
        if (actionDate != null) {
            // Dates go in as epoch milliseconds from getTime(), and readEntity rebuilds them with
            // new Date(long), so a Date of 1000 ms round-trips as 1000.
            stmt.bindLong(3, actionDate.getTime());
        }

        java.util.Date arrivalDate = entity.getArrivalDate();
        if (arrivalDate != null) {
            stmt.bindLong(4, arrivalDate.getTime());
        }

        String ownerGUID = entity.getOwnerGUID();
        if (ownerGUID != null) {
            stmt.bindString(5, ownerGUID);
        }

        String ownerName = entity.getOwnerName();
        if (ownerName != null) {
            stmt.bindString(6, ownerName);
        }

        java.util.Date createdDate = entity.getCreatedDate();
        if (createdDate != null) {
            stmt.bindLong(7, createdDate.getTime());
        }

        Integer duration = entity.getDuration();
        if (duration != null) {
            // The Integer is widened to long for binding; the value read back by getInt fits
            // again, since it started as an int.
            stmt.bindLong(8, duration);
        }

        String guideDescription = entity.getGuideDescription();
        if (guideDescription != null) {
            stmt.bindString(9, guideDescription);
        }

        Boolean isFave = entity.getIsFave();
        if (isFave != null) {
            // Boolean fields are stored as 1 or 0, and a null stays NULL, so the three states
            // true, false and unset all survive a round trip.
            stmt.bindLong(10, isFave ? 1l: 0l);
        }

        Integer favCount = entity.getFavCount();
        if (favCount != null) {
            stmt.bindLong(11, favCount);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(12, name);
        }

        String participants = entity.getParticipants();
        if (participants != null) {
            stmt.bindString(13, participants);
        }

        String poiList = entity.getPoiList();
        if (poiList != null) {
            stmt.bindString(14, poiList);
        }

        String privacySetting = entity.getPrivacySetting();
        if (privacySetting != null) {
            stmt.bindString(15, privacySetting);
        }

        String thumbnailURL = entity.getThumbnailURL();
        if (thumbnailURL != null) {
            stmt.bindString(16, thumbnailURL);
        }

        String userGUID = entity.getUserGUID();
        if (userGUID != null) {
            stmt.bindString(17, userGUID);
        }

        Boolean newRecord = entity.getNewRecord();
        if (newRecord != null) {
            stmt.bindLong(18, newRecord ? 1l: 0l);
        }

        String clonedFrom = entity.getClonedFrom();
        if (clonedFrom != null) {
            stmt.bindString(19, clonedFrom);
        }

        Boolean clonedRecord = entity.getClonedRecord();
        if (clonedRecord != null) {
            stmt.bindLong(20, clonedRecord ? 1l: 0l);
        }

        Boolean deletedRecord = entity.getDeletedRecord();
        if (deletedRecord != null) {
            stmt.bindLong(21, deletedRecord ? 1l: 0l);
        }

        Boolean updatedRecord = entity.getUpdatedRecord();
        if (updatedRecord != null) {
            stmt.bindLong(22, updatedRecord ? 1l: 0l);
        }

        Boolean isBookmark = entity.getIsBookmark();
        if (isBookmark != null) {
            // isBookmark is the last column, bound at index 23, which matches offset 22 in
            // readEntity.
            stmt.bindLong(23, isBookmark ? 1l: 0l);
        }
    }

    @Override
    protected void attachEntity(Guide entity) {
        // The superclass attach runs first. The entity then receives the session kept by the
        // two-argument constructor, or null if this DAO was built with the one-argument one.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block in the cursor, which begins at
        // offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Guide readEntity(Cursor cursor, int offset) {
        // Passes 23 values in column order, each null when its column is SQL NULL, so they land
        // correctly only if Guide's constructor takes them in this order. Booleans come from
        // getShort, and any nonzero value counts as true.
        Guide entity = new Guide( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // guid
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // actionDate
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // arrivalDate
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // ownerGUID
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // ownerName
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // createdDate
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // duration
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // guideDescription
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // isFave
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // favCount
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // name
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // participants
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // poiList
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // privacySetting
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // thumbnailURL
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // userGUID
            cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0, // newRecord
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // clonedFrom
            cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0, // clonedRecord
            cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0, // deletedRecord
            cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0, // updatedRecord
            cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0 // isBookmark
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Guide entity, int offset) {
        // Overwrites all 23 fields of an existing Guide in place, with the same null handling and
        // conversions as the constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setActionDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setArrivalDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setOwnerGUID(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOwnerName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreatedDate(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        // A NULL DURATION keeps duration null rather than turning it into 0.
        entity.setDuration(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setGuideDescription(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // As with every boolean here, a stored 2 reads as true and is written back as 1.
        entity.setIsFave(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setFavCount(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setParticipants(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPoiList(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setPrivacySetting(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setThumbnailURL(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setUserGUID(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setNewRecord(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        entity.setClonedFrom(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setClonedRecord(cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0);
        entity.setDeletedRecord(cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0);
        entity.setUpdatedRecord(cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0);
        entity.setIsBookmark(cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Guide entity, long rowId) {
        // The insert's row id is the _id value, since _id is declared INTEGER PRIMARY KEY and so
        // aliases SQLite's rowid.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Guide entity) {
        // A null entity yields a null key rather than a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that Guide instances may be changed in place, as the three-argument
        // readEntity does.
        return true;
    }

}
