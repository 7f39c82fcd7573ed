/*
 * Maps GuideComment objects to the GUIDE_COMMENT SQLite table for greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, and bindValues writes an entity's fields into an
 * insert or update statement. The readEntity and readKey methods turn a cursor row back into an
 * entity or its key, and updateKeyAfterInsert copies the new row id into the entity after an
 * insert. The Properties ordinals, the column order in createTable, the cursor offsets and the
 * bind indices all describe one layout and must change together. _queryGuide_Comments lists the
 * comments whose GUIDE_KEY_ID matches a given key, reusing one lazily built query.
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
 * DAO for table GUIDE_COMMENT.
*/
public class GuideCommentDao extends AbstractDao<GuideComment, Long> {

    public static final String TABLENAME = "GUIDE_COMMENT";

    /**
     * Properties of entity GuideComment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the key, and its true flag marks the primary key mapped to _id. Each
         * ordinal is the cursor offset read in readEntity, and bindValues uses ordinal plus one as
         * the statement index, so ProfilePhotoUrl (9) binds at 10.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GuideKeyId = new Property(1, Long.class, "guideKeyId", false, "GUIDE_KEY_ID");
        public final static Property GuideGUID = new Property(2, String.class, "guideGUID", false, "GUIDE_GUID");
        public final static Property UserGUID = new Property(3, String.class, "userGUID", false, "USER_GUID");
        public final static Property UserName = new Property(4, String.class, "userName", false, "USER_NAME");
        public final static Property Content = new Property(5, String.class, "content", false, "CONTENT");
        public final static Property CreatedDate = new Property(6, java.util.Date.class, "createdDate", false, "CREATED_DATE");
        public final static Property IsYou = new Property(7, Boolean.class, "isYou", false, "IS_YOU");
        public final static Property NewRecord = new Property(8, Boolean.class, "newRecord", false, "NEW_RECORD");
        public final static Property ProfilePhotoUrl = new Property(9, String.class, "profilePhotoUrl", false, "PROFILE_PHOTO_URL");
    };

    /**
     * Built on first use by _queryGuide_Comments and then shared by every later call; its creation
     * is guarded by synchronized(this).
     */
    private Query<GuideComment> guide_CommentsQuery;

    public GuideCommentDao(DaoConfig config) {
        super(config);
    }
    
    public GuideCommentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'GUIDE_COMMENT' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'GUIDE_KEY_ID' INTEGER," + // 1: guideKeyId
                "'GUIDE_GUID' TEXT," + // 2: guideGUID
                "'USER_GUID' TEXT," + // 3: userGUID
                "'USER_NAME' TEXT," + // 4: userName
                "'CONTENT' TEXT," + // 5: content
                "'CREATED_DATE' INTEGER," + // 6: createdDate
                "'IS_YOU' INTEGER," + // 7: isYou
                "'NEW_RECORD' INTEGER," + // 8: newRecord
                "'PROFILE_PHOTO_URL' TEXT);"); // 9: profilePhotoUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GUIDE_COMMENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GuideComment entity) {
        // A null field is skipped rather than bound, so clearing first makes it go in as NULL
        // instead of keeping a value left on the statement by an earlier entity.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves the key unbound, so SQLite assigns a new row id for the INTEGER PRIMARY
        // KEY column on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long guideKeyId = entity.getGuideKeyId();
        if (guideKeyId != null) {
            stmt.bindLong(2, guideKeyId);
        }

        String guideGUID = entity.getGuideGUID();
        if (guideGUID != null) {
            stmt.bindString(3, guideGUID);
        }

        String userGUID = entity.getUserGUID();
        if (userGUID != null) {
            stmt.bindString(4, userGUID);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(5, userName);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }

        java.util.Date createdDate = entity.getCreatedDate();
        if (createdDate != null) {
            stmt.bindLong(7, createdDate.getTime());
        }

        Boolean isYou = entity.getIsYou();
        if (isYou != null) {
            // Booleans are stored as 1 or 0, and a null stays NULL; readEntity turns any nonzero
            // value back into true.
            stmt.bindLong(8, isYou ? 1l: 0l);
        }

        Boolean newRecord = entity.getNewRecord();
        if (newRecord != null) {
            stmt.bindLong(9, newRecord ? 1l: 0l);
        }

        String profilePhotoUrl = entity.getProfilePhotoUrl();
        if (profilePhotoUrl != null) {
            stmt.bindString(10, profilePhotoUrl);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, and offset lets the row be read when
        // that block does not start at cursor index 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GuideComment readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first so SQL NULL stays null instead of becoming 0 or
        // false. Dates are rebuilt from stored milliseconds, e.g. 1000 becomes new Date(1000).
        GuideComment entity = new GuideComment( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // guideKeyId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // guideGUID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userGUID
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // userName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // content
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // createdDate
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // isYou
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // newRecord
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // profilePhotoUrl
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GuideComment entity, int offset) {
        // Refills an existing instance in place with the same mapping as the constructor-based
        // readEntity, overwriting every field including the id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGuideKeyId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setGuideGUID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserGUID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUserName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreatedDate(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setIsYou(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setNewRecord(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setProfilePhotoUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GuideComment entity, long rowId) {
        // The row id returned by the insert equals _id here, because an INTEGER PRIMARY KEY column
        // is SQLite's rowid alias.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GuideComment entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reports to AbstractDao that GuideComment instances are mutable, so they may be refreshed
        // in place.
        return true;
    }
    
    /** Internal query to resolve the "comments" to-many relationship of Guide. */
    public List<GuideComment> _queryGuide_Comments(Long guideKeyId) {
        // Only creation of the shared query is locked; once built, the instance is never replaced.
        synchronized (this) {
            if (guide_CommentsQuery == null) {
                QueryBuilder<GuideComment> queryBuilder = queryBuilder();
                // The null in eq is a placeholder; the real value is set as parameter 0 on each
                // call.
                queryBuilder.where(Properties.GuideKeyId.eq(null));
                guide_CommentsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query copy for the calling thread, so setting its parameter
        // cannot disturb another thread using the shared template.
        Query<GuideComment> query = guide_CommentsQuery.forCurrentThread();
        query.setParameter(0, guideKeyId);
        return query.list();
    }

}
