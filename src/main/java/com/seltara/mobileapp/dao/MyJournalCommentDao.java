/*
 * Maps MyJournalComment objects to the MY_JOURNAL_COMMENT SQLite table for greenDAO's AbstractDao.
 * One ten-column order is shared by the Properties indexes, the CREATE TABLE statement, the bind
 * positions (index plus one) and the cursor offsets in both readEntity methods, so a column change
 * must be made in all of them. Booleans travel as 1 or 0, the date as epoch milliseconds, and null
 * fields as SQL NULL. It also builds and caches the query that MyJournal.getComments uses to load
 * a journal's comments by journal key.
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
 * DAO for table MY_JOURNAL_COMMENT.
*/
public class MyJournalCommentDao extends AbstractDao<MyJournalComment, Long> {

    public static final String TABLENAME = "MY_JOURNAL_COMMENT";

    /**
     * Properties of entity MyJournalComment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Index 0 and the true flag make this the primary key, kept in SQLite's _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserGUID = new Property(1, String.class, "userGUID", false, "USER_GUID");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        /**
         * Declared as Date but kept in an INTEGER column holding milliseconds, as bindValues and
         * readEntity convert it.
         */
        public final static Property CreatedDate = new Property(3, java.util.Date.class, "createdDate", false, "CREATED_DATE");
        public final static Property IsYou = new Property(4, Boolean.class, "isYou", false, "IS_YOU");
        /**
         * Column the relation query filters on to find the comments of one journal.
         */
        public final static Property JournalKeyId = new Property(5, Long.class, "journalKeyId", false, "JOURNAL_KEY_ID");
        public final static Property JournalGUID = new Property(6, String.class, "journalGUID", false, "JOURNAL_GUID");
        public final static Property NewRecord = new Property(7, Boolean.class, "newRecord", false, "NEW_RECORD");
        public final static Property ProfilePhotoUrl = new Property(8, String.class, "profilePhotoUrl", false, "PROFILE_PHOTO_URL");
        public final static Property UserName = new Property(9, String.class, "userName", false, "USER_NAME");
    };

    /**
     * Built on the first call to _queryMyJournal_Comments and then reused; creation is guarded by
     * the lock in that method.
     */
    private Query<MyJournalComment> myJournal_CommentsQuery;

    public MyJournalCommentDao(DaoConfig config) {
        super(config);
    }
    
    public MyJournalCommentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement is skipped for an existing table instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' INTEGER PRIMARY KEY aliases SQLite's rowid, so a comment inserted with a null id
        // is given a new key by SQLite.
        db.execSQL("CREATE TABLE " + constraint + "'MY_JOURNAL_COMMENT' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'USER_GUID' TEXT," + // 1: userGUID
                "'CONTENT' TEXT," + // 2: content
                "'CREATED_DATE' INTEGER," + // 3: createdDate
                "'IS_YOU' INTEGER," + // 4: isYou
                "'JOURNAL_KEY_ID' INTEGER," + // 5: journalKeyId
                "'JOURNAL_GUID' TEXT," + // 6: journalGUID
                "'NEW_RECORD' INTEGER," + // 7: newRecord
                "'PROFILE_PHOTO_URL' TEXT," + // 8: profilePhotoUrl
                "'USER_NAME' TEXT);"); // 9: userName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MY_JOURNAL_COMMENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MyJournalComment entity) {
        // Unbinding everything first means each null field stays NULL in the row instead of
        // reusing a value bound on this statement for an earlier comment.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userGUID = entity.getUserGUID();
        if (userGUID != null) {
            stmt.bindString(2, userGUID);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }

        java.util.Date createdDate = entity.getCreatedDate();
        if (createdDate != null) {
            // Stored as milliseconds since the epoch; for example a Date whose getTime is 1000 is
            // written as 1000 and read back as new Date(1000).
            stmt.bindLong(4, createdDate.getTime());
        }

        Boolean isYou = entity.getIsYou();
        if (isYou != null) {
            // Written as 1 or 0; on read any non-zero value becomes true.
            stmt.bindLong(5, isYou ? 1l: 0l);
        }

        Long journalKeyId = entity.getJournalKeyId();
        if (journalKeyId != null) {
            stmt.bindLong(6, journalKeyId);
        }

        String journalGUID = entity.getJournalGUID();
        if (journalGUID != null) {
            stmt.bindString(7, journalGUID);
        }

        Boolean newRecord = entity.getNewRecord();
        if (newRecord != null) {
            // Same 1-or-0 encoding as isYou, decoded the same way in readEntity.
            stmt.bindLong(8, newRecord ? 1l: 0l);
        }

        String profilePhotoUrl = entity.getProfilePhotoUrl();
        if (profilePhotoUrl != null) {
            stmt.bindString(9, profilePhotoUrl);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(10, userName);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column at the offset; a NULL key gives null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MyJournalComment readEntity(Cursor cursor, int offset) {
        // Builds a new comment from ten columns starting at offset; with offset 0, id is column 0
        // and userName column 9.
        MyJournalComment entity = new MyJournalComment( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userGUID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // createdDate
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isYou
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // journalKeyId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // journalGUID
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // newRecord
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // profilePhotoUrl
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // userName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MyJournalComment entity, int offset) {
        // Refills an existing object in place with the same column mapping as the
        // constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserGUID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreatedDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setIsYou(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setJournalKeyId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setJournalGUID(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNewRecord(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setProfilePhotoUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUserName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MyJournalComment entity, long rowId) {
        // Writes the row id from the insert back onto the entity, so a comment inserted with a
        // null id then holds its assigned key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MyJournalComment entity) {
        // A null entity yields a null key rather than an exception.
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
    
    /** Internal query to resolve the "comments" to-many relationship of MyJournal. */
    public List<MyJournalComment> _queryMyJournal_Comments(Long journalKeyId) {
        // Creates the query once under the DAO's lock; the eq(null) condition becomes a
        // placeholder filled on each call.
        synchronized (this) {
            if (myJournal_CommentsQuery == null) {
                QueryBuilder<MyJournalComment> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.JournalKeyId.eq(null));
                myJournal_CommentsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a Query instance for this thread, so the parameter set next
        // does not affect another thread running the same query.
        Query<MyJournalComment> query = myJournal_CommentsQuery.forCurrentThread();
        query.setParameter(0, journalKeyId);
        // Lists every comment whose JOURNAL_KEY_ID equals the given key; no order is requested, so
        // SQLite decides the order.
        return query.list();
    }

}
