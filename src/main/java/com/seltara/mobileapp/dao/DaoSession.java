package com.seltara.mobileapp.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * DAO Session class.
 */
public class DaoSession extends AbstractDaoSession {

	/** The my journal dao config. */
	private final DaoConfig myJournalDaoConfig;
    
    /** The my journal asset dao config. */
    private final DaoConfig myJournalAssetDaoConfig;
    
    /** The my journal comment dao config. */
    private final DaoConfig myJournalCommentDaoConfig;
    
    /** The guide dao config. */
    private final DaoConfig guideDaoConfig;
    
    /** The guide comment dao config. */
    private final DaoConfig guideCommentDaoConfig;
    
    /** The poi master dao config. */
    private final DaoConfig pOIMasterDaoConfig;
    
    /** The poi master detail dao config. */
    private final DaoConfig pOIMasterDetailDaoConfig;
    
    /** The poi master mapping dao config. */
    private final DaoConfig pOIMasterMappingDaoConfig;
    
    /** The poi address dao config. */
    private final DaoConfig pOIAddressDaoConfig;
    
    /** The poi address detail dao config. */
    private final DaoConfig pOIAddressDetailDaoConfig;
    
    /** The poi address mapping dao config. */
    private final DaoConfig pOIAddressMappingDaoConfig;
    
    /** The wish list dao config. */
    private final DaoConfig wishListDaoConfig;
    
    /** The guide history dao config. */
    private final DaoConfig guideHistoryDaoConfig;

    /** The my journal dao. */
    private final MyJournalDao myJournalDao;
    
    /** The my journal asset dao. */
    private final MyJournalAssetDao myJournalAssetDao;
    
    /** The my journal comment dao. */
    private final MyJournalCommentDao myJournalCommentDao;
    
    /** The guide dao. */
    private final GuideDao guideDao;
    
    /** The guide comment dao. */
    private final GuideCommentDao guideCommentDao;
    
    /** The poi master dao. */
    private final POIMasterDao pOIMasterDao;
    
    /** The poi master detail dao. */
    private final POIMasterDetailDao pOIMasterDetailDao;
    
    /** The poi master mapping dao. */
    private final POIMasterMappingDao pOIMasterMappingDao;
    
    /** The poi address dao. */
    private final POIAddressDao pOIAddressDao;
    
    /** The poi address detail dao. */
    private final POIAddressDetailDao pOIAddressDetailDao;
    
    /** The poi address mapping dao. */
    private final POIAddressMappingDao pOIAddressMappingDao;
    
    /** The wish list dao. */
    private final WishListDao wishListDao;
    
    /** The guide history dao. */
    private final GuideHistoryDao guideHistoryDao;

    /**
     * Instantiates a new dao session.
     *
     * @param db the db
     * @param type the type
     * @param daoConfigMap the dao config map
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Builds one DAO per table, each with its own copy of the config held by DaoMaster. Every
        // DAO class must already be in daoConfigMap. A missing entry makes get return null, and
        // the clone call on it then throws.
        super(db);

        // The config is cloned so the identity scope set up on the next line belongs to this
        // session alone. Sessions created from the same DaoMaster therefore never share cached
        // entities.
        myJournalDaoConfig = daoConfigMap.get(MyJournalDao.class).clone();
        // The scope type decides whether entities loaded through this DAO are cached and handed
        // back again within this session.
        myJournalDaoConfig.initIdentityScope(type);

        myJournalAssetDaoConfig = daoConfigMap.get(MyJournalAssetDao.class).clone();
        myJournalAssetDaoConfig.initIdentityScope(type);

        myJournalCommentDaoConfig = daoConfigMap.get(MyJournalCommentDao.class).clone();
        myJournalCommentDaoConfig.initIdentityScope(type);

        guideDaoConfig = daoConfigMap.get(GuideDao.class).clone();
        guideDaoConfig.initIdentityScope(type);

        guideCommentDaoConfig = daoConfigMap.get(GuideCommentDao.class).clone();
        guideCommentDaoConfig.initIdentityScope(type);

        pOIMasterDaoConfig = daoConfigMap.get(POIMasterDao.class).clone();
        pOIMasterDaoConfig.initIdentityScope(type);

        pOIMasterDetailDaoConfig = daoConfigMap.get(POIMasterDetailDao.class).clone();
        pOIMasterDetailDaoConfig.initIdentityScope(type);

        pOIMasterMappingDaoConfig = daoConfigMap.get(POIMasterMappingDao.class).clone();
        pOIMasterMappingDaoConfig.initIdentityScope(type);

        pOIAddressDaoConfig = daoConfigMap.get(POIAddressDao.class).clone();
        pOIAddressDaoConfig.initIdentityScope(type);

        pOIAddressDetailDaoConfig = daoConfigMap.get(POIAddressDetailDao.class).clone();
        pOIAddressDetailDaoConfig.initIdentityScope(type);

        pOIAddressMappingDaoConfig = daoConfigMap.get(POIAddressMappingDao.class).clone();
        pOIAddressMappingDaoConfig.initIdentityScope(type);

        wishListDaoConfig = daoConfigMap.get(WishListDao.class).clone();
        wishListDaoConfig.initIdentityScope(type);

        guideHistoryDaoConfig = daoConfigMap.get(GuideHistoryDao.class).clone();
        guideHistoryDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its identity scope, because each DAO keeps
        // the config it is given. Passing this ties each DAO to the session that created it.
        myJournalDao = new MyJournalDao(myJournalDaoConfig, this);
        myJournalAssetDao = new MyJournalAssetDao(myJournalAssetDaoConfig, this);
        myJournalCommentDao = new MyJournalCommentDao(myJournalCommentDaoConfig, this);
        guideDao = new GuideDao(guideDaoConfig, this);
        guideCommentDao = new GuideCommentDao(guideCommentDaoConfig, this);
        pOIMasterDao = new POIMasterDao(pOIMasterDaoConfig, this);
        pOIMasterDetailDao = new POIMasterDetailDao(pOIMasterDetailDaoConfig, this);
        pOIMasterMappingDao = new POIMasterMappingDao(pOIMasterMappingDaoConfig, this);
        pOIAddressDao = new POIAddressDao(pOIAddressDaoConfig, this);
        pOIAddressDetailDao = new POIAddressDetailDao(pOIAddressDetailDaoConfig, this);
        pOIAddressMappingDao = new POIAddressMappingDao(pOIAddressMappingDaoConfig, this);
        wishListDao = new WishListDao(wishListDaoConfig, this);
        guideHistoryDao = new GuideHistoryDao(guideHistoryDaoConfig, this);

        // Maps each entity class to its DAO, so the session's generic methods, which take an
        // entity or an entity class, can find the DAO to use.
        registerDao(MyJournal.class, myJournalDao);
        registerDao(MyJournalAsset.class, myJournalAssetDao);
        registerDao(MyJournalComment.class, myJournalCommentDao);
        registerDao(Guide.class, guideDao);
        registerDao(GuideComment.class, guideCommentDao);
        registerDao(POIMaster.class, pOIMasterDao);
        registerDao(POIMasterDetail.class, pOIMasterDetailDao);
        registerDao(POIMasterMapping.class, pOIMasterMappingDao);
        registerDao(POIAddress.class, pOIAddressDao);
        registerDao(POIAddressDetail.class, pOIAddressDetailDao);
        registerDao(POIAddressMapping.class, pOIAddressMappingDao);
        registerDao(WishList.class, wishListDao);
        registerDao(GuideHistory.class, guideHistoryDao);
    }
    
    /**
     * Clear.
     */
    public void clear() {
        // Empties the identity scope of every table, so later loads read rows from the database
        // again instead of returning cached objects. Objects already handed out are not changed.
        myJournalDaoConfig.getIdentityScope().clear();
        myJournalAssetDaoConfig.getIdentityScope().clear();
        myJournalCommentDaoConfig.getIdentityScope().clear();
        guideDaoConfig.getIdentityScope().clear();
        guideCommentDaoConfig.getIdentityScope().clear();
        pOIMasterDaoConfig.getIdentityScope().clear();
        pOIMasterDetailDaoConfig.getIdentityScope().clear();
        pOIMasterMappingDaoConfig.getIdentityScope().clear();
        pOIAddressDaoConfig.getIdentityScope().clear();
        pOIAddressDetailDaoConfig.getIdentityScope().clear();
        pOIAddressMappingDaoConfig.getIdentityScope().clear();
        wishListDaoConfig.getIdentityScope().clear();
        guideHistoryDaoConfig.getIdentityScope().clear();
    }

    /**
     * Gets the MyJournal dao.
     *
     * @return the MyJournal dao
     */
    public MyJournalDao getMyJournalDao() {
        // These getters return the DAOs built in the constructor. The same instance comes back on
        // every call for the life of the session.
        return myJournalDao;
    }
    
    /**
     * Gets the MyJournalAsset dao.
     *
     * @return the MyJournalAsset dao
     */
    public MyJournalAssetDao getMyJournalAssetDao() {
        return myJournalAssetDao;
    }
    
    /**
     * Gets the MyJournalComment dao.
     *
     * @return the MyJournalComment dao
     */
    public MyJournalCommentDao getMyJournalCommentDao() {
        return myJournalCommentDao;
    }
    
    /**
     * Gets the Guide dao.
     *
     * @return the Guide dao
     */
    public GuideDao getGuideDao() {
        return guideDao;
    }
    
    /**
     * Gets the GuideComment dao.
     *
     * @return the GuideComment dao
     */
    public GuideCommentDao getGuideCommentDao() {
        return guideCommentDao;
    }
    
    /**
     * Gets the POIMaster dao.
     *
     * @return the POIMaster dao
     */
    public POIMasterDao getPOIMasterDao() {
        return pOIMasterDao;
    }
    
    /**
     * Gets the POIMasterDetail dao.
     *
     * @return the POIMasterDetail dao
     */
    public POIMasterDetailDao getPOIMasterDetailDao() {
        return pOIMasterDetailDao;
    }
    
    /**
     * Gets the POIMasterMapping dao.
     *
     * @return the POIMasterMapping dao
     */
    public POIMasterMappingDao getPOIMasterMappingDao() {
        return pOIMasterMappingDao;
    }
    
    /**
     * Gets the POIAddress dao.
     *
     * @return the POIAddress dao
     */
    public POIAddressDao getPOIAddressDao() {
        return pOIAddressDao;
    }
    
    /**
     * Gets the POIAddressDetail dao.
     *
     * @return the POIAddressDetail dao
     */
    public POIAddressDetailDao getPOIAddressDetailDao() {
        return pOIAddressDetailDao;
    }
    
    /**
     * Gets the POIAddressMapping dao.
     *
     * @return the POIAddressMapping dao
     */
    public POIAddressMappingDao getPOIAddressMappingDao() {
        return pOIAddressMappingDao;
    }
    
    /**
     * Gets the WishList dao.
     *
     * @return the WishList dao
     */
    public WishListDao getWishListDao() {
        return wishListDao;
    }
    
    /**
     * Gets the GuideHistory dao.
     *
     * @return the GuideHistory dao
     */
    public GuideHistoryDao getGuideHistoryDao() {
        return guideHistoryDao;
    }

}
