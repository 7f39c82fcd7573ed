package com.seltara.mobileapp.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

 /**
 * Class for defining database schema.
 */
public class DaoMaster extends AbstractDaoMaster {
	
	
    /** The Constant SCHEMA_VERSION. */
    public static final int SCHEMA_VERSION = 5;

    /**
     * Creates underlying database table using DAOs.
     *
     * @param db the db
     * @param ifNotExists the if not exists
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // A new DAO has to be added here, to dropAllTables, to the constructor below and to
        // DaoSession.
        MyJournalDao.createTable(db, ifNotExists);
        MyJournalAssetDao.createTable(db, ifNotExists);
        MyJournalCommentDao.createTable(db, ifNotExists);
        GuideDao.createTable(db, ifNotExists);
        GuideCommentDao.createTable(db, ifNotExists);
        POIMasterDao.createTable(db, ifNotExists);
        POIMasterDetailDao.createTable(db, ifNotExists);
        POIMasterMappingDao.createTable(db, ifNotExists);
        POIAddressDao.createTable(db, ifNotExists);
        POIAddressDetailDao.createTable(db, ifNotExists);
        POIAddressMappingDao.createTable(db, ifNotExists);
        WishListDao.createTable(db, ifNotExists);
        GuideHistoryDao.createTable(db, ifNotExists);
    }
    
    /**
     * Drops underlying database table using DAOs.
     *
     * @param db the db
     * @param ifExists the if exists
     */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        MyJournalDao.dropTable(db, ifExists);
        MyJournalAssetDao.dropTable(db, ifExists);
        MyJournalCommentDao.dropTable(db, ifExists);
        GuideDao.dropTable(db, ifExists);
        GuideCommentDao.dropTable(db, ifExists);
        POIMasterDao.dropTable(db, ifExists);
        POIMasterDetailDao.dropTable(db, ifExists);
        POIMasterMappingDao.dropTable(db, ifExists);
        POIAddressDao.dropTable(db, ifExists);
        POIAddressDetailDao.dropTable(db, ifExists);
        POIAddressMappingDao.dropTable(db, ifExists);
        WishListDao.dropTable(db, ifExists);
        GuideHistoryDao.dropTable(db, ifExists);
    }
    
    /**
     * The Class DevOpenHelper.
     */
    public static class DevOpenHelper extends OpenHelper {
        
        /**
         * Instantiates a new dev open helper.
         *
         * @param context the context
         * @param name the name
         * @param factory the factory
         */
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        /* (non-Javadoc)
         * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // This message is logged for every upgrade, whichever branch below runs.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            
            if(oldVersion == 3 && newVersion >= 4){
            	db.execSQL("ALTER TABLE POIADDRESS_DETAIL ADD COLUMN MOBILEDESCRIPTION TEXT");
            	db.execSQL("ALTER TABLE WISH_LIST ADD COLUMN MOBILEDESCRIPTION TEXT");
            } 
            // An upgrade from version 3 or 4 to version 5 adds the STATUS column and keeps all stored
            // rows. The SQLException is ignored so that a column that is already present does not
            // abort the upgrade.
            if(newVersion == 5 && oldVersion >= 3){
            	try{
            		db.execSQL("ALTER TABLE POIADDRESS ADD COLUMN STATUS TEXT");
            	} catch(SQLException e)
            	{}
            	
            	
            }else {
            	 // Every other upgrade discards all stored data: the tables are dropped and
            	 // then rebuilt from the current schema.
            	 DaoMaster.dropAllTables(db, true);
            onCreate(db);
            }
           
        }
    }

    /**
     * Instantiates a new dao master.
     *
     * @param db the db
     */
    public DaoMaster(SQLiteDatabase db) {
        // Each DAO class registered here gets an entry in daoConfigMap. DaoSession looks every one
        // up by class, so a DAO left out here makes session creation fail.
        super(db, SCHEMA_VERSION);
        registerDaoClass(MyJournalDao.class);
        registerDaoClass(MyJournalAssetDao.class);
        registerDaoClass(MyJournalCommentDao.class);
        registerDaoClass(GuideDao.class);
        registerDaoClass(GuideCommentDao.class);
        registerDaoClass(POIMasterDao.class);
        registerDaoClass(POIMasterDetailDao.class);
        registerDaoClass(POIMasterMappingDao.class);
        registerDaoClass(POIAddressDao.class);
        registerDaoClass(POIAddressDetailDao.class);
        registerDaoClass(POIAddressMappingDao.class);
        registerDaoClass(WishListDao.class);
        registerDaoClass(GuideHistoryDao.class);
    }

    /* (non-Javadoc)
     * @see de.greenrobot.dao.AbstractDaoMaster#newSession()
     */
    @Override
    public DaoSession newSession() {
        // Sessions created without a type keep a per-session identity scope, so a row loaded twice
        // through the same session yields the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    /* (non-Javadoc)
     * @see de.greenrobot.dao.AbstractDaoMaster#newSession(de.greenrobot.dao.identityscope.IdentityScopeType)
     */
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
    /**
     * The Class OpenHelper.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        /**
         * Instantiates a new open helper.
         *
         * @param context the context
         * @param name the name
         * @param factory the factory
         */
        public OpenHelper(Context context, String name, CursorFactory factory) {
            // Passing SCHEMA_VERSION makes an existing database with a lower stored version go
            // through onUpgrade when it is opened. Raising this constant is what triggers a
            // migration.
            super(context, name, factory, SCHEMA_VERSION);
        }

        /* (non-Javadoc)
         * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false, so this expects an empty database and fails if any of the
            // tables already exists.
            createAllTables(db, false);
        }
    }

}
