/*
 * Wraps the greenDAO DAOs for journals, journal assets and journal comments, all taken from one
 * DaoSession. It offers thin create, update and delete calls, list inserts and updates run as one
 * transaction each, and queries by user, sync flag or GUID. Nothing here stamps dates or sync
 * flags, so callers must set created dates and the new, updated and deleted flags themselves.
 * Assets point at their journal both by row key and by journal GUID. Candidate GUIDs for journals
 * and assets are generated and checked against existing rows before they are returned.
 */
package com.seltara.mobileapp.db;

import com.seltara.mobileapp.dao.DaoSession;
import com.seltara.mobileapp.dao.MyJournal;
import com.seltara.mobileapp.dao.MyJournalAsset;
import com.seltara.mobileapp.dao.MyJournalAssetDao;
import com.seltara.mobileapp.dao.MyJournalComment;
import com.seltara.mobileapp.dao.MyJournalCommentDao;
import com.seltara.mobileapp.dao.MyJournalDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

public class JournalExecutor {
    /**
     * Each DAO is fetched once from the session in the constructor and shared by every method.
     */
    DaoSession daoSession = null;
    MyJournalDao myJournalDao = null;
    MyJournalAssetDao myJournalAssetDao = null;
    MyJournalCommentDao myJournalCommentDao = null;

    String journalGUIDStr;
    String nameStr;
    String journalContentStr;
    String typeStr;

    String journalDateStr;
    long journalKeyId;
    String metaTagListStr;
    boolean isFave;
    String checkinPoiStr;
    String privacySettingStr;

    String poiAddressIdStr;
    String thumbnailURLStr;
    boolean isDeletedRecord;
    boolean isNewRecord;
    boolean isUpdatedRecord;
    boolean isClonedRecord;

    int faveCount;
    Date today;
    JSONObject journalObject;


    public JournalExecutor(DaoSession daoSession) {

        this.daoSession = daoSession;
        myJournalDao = daoSession.getMyJournalDao();
        myJournalAssetDao = daoSession.getMyJournalAssetDao();
        myJournalCommentDao = daoSession.getMyJournalCommentDao();
    }

    /**
     * Writes the journal exactly as passed and returns the row id greenDAO assigns.
     */
    public Long performCreateMyJournal(MyJournal myJournal) {
        return myJournalDao.insert(myJournal);
    }

    public void performCreateMyJournalBatch(List<MyJournal> myJournals) {
        // insertInTx writes the whole list inside one database transaction instead of one
        // transaction per row.
        myJournalDao.insertInTx(myJournals);
    }

    public Boolean performUpdateMyJournal(MyJournal myJournal) {
        myJournalDao.update(myJournal);
        return true;
    }

    public void performUpdateMyJournalBatch(List<MyJournal> myJournals) {
        // Applies all updates inside one transaction, like the batch insert above.
        myJournalDao.updateInTx(myJournals);
    }

    /**
     * Removes the row outright, leaving no deleted flag for performGetJournalListByDeletedRecord
     * to find.
     */
    public void performRemoveMyJournal(MyJournal myJournal) {
        myJournalDao.delete(myJournal);
    }

    /**
     * Skips journals flagged deleted and orders by latest journal date first.
     */
    public List<MyJournal> performGetJournalListByUserGUID(String userGUID) {
        QueryBuilder qb = myJournalDao.queryBuilder();
        qb.where(MyJournalDao.Properties.UserGUID.eq(userGUID),
                MyJournalDao.Properties.DeletedRecord.eq(false)
        ).orderDesc(MyJournalDao.Properties.JournalDate);

        List<MyJournal> journalsList = qb.list();
        return journalsList;
    }

    /**
     * Each flag query tests only its own flag and the owner, so a journal with several flags set
     * appears in several lists.
     */
    public List<MyJournal> performGetJournalListByNewRecord(String userGUID) {
        QueryBuilder qb = myJournalDao.queryBuilder();
        qb.where(MyJournalDao.Properties.UserGUID.eq(userGUID),

                MyJournalDao.Properties.NewRecord.eq(true)
        );

        List<MyJournal> journalsList = qb.list();
        return journalsList;
    }


    public List<MyJournal> performGetJournalListByUpdateRecord(String userGUID) {
        QueryBuilder qb = myJournalDao.queryBuilder();
        qb.where(MyJournalDao.Properties.UserGUID.eq(userGUID),
                MyJournalDao.Properties.UpdatedRecord.eq(true)
        );
        List<MyJournal> journalsList = qb.list();
        return journalsList;
    }

    public List<MyJournal> performGetJournalListByDeletedRecord(String userGUID) {
        QueryBuilder qb = myJournalDao.queryBuilder();
        qb.where(MyJournalDao.Properties.UserGUID.eq(userGUID),

                MyJournalDao.Properties.DeletedRecord.eq(true)
        );
        List<MyJournal> journalsList = qb.list();
        return journalsList;
    }


    /**
     * Builds "Dummy_", the epoch seconds, "_", a random 0 to 99998, then min appended as text. It
     * loops until no journal of any user holds that GUID.
     */
    public String performGetNonConflictingJournalId() {
        Random r = new Random();
        int min = 1;
        String journalGUIDString;
        List<MyJournal> journalList;
        do {
            journalGUIDString = "Dummy_" + (System.currentTimeMillis() / 1000) + "_" + r.nextInt(99999) + min;
            journalList = performGetJournalListByJournalGUID(journalGUIDString);
        } while (journalList.size() != 0);
        return journalGUIDString;
    }

    /**
     * Matches the GUID across all users, which makes it suitable as the collision check above.
     */
    public List<MyJournal> performGetJournalListByJournalGUID(String journalGUID) {
        QueryBuilder qb = myJournalDao.queryBuilder();
        qb.where(MyJournalDao.Properties.Guid.eq(journalGUID)
        );
        List<MyJournal> journalsList = qb.list();
        return journalsList;
    }

    public Long performCreateMyJournalAsset(MyJournalAsset myJournalAsset) {
        return myJournalAssetDao.insert(myJournalAsset);
    }

    public Boolean performUpdateMyJournalAsset(MyJournalAsset myJournalAsset) {
        myJournalAssetDao.update(myJournalAsset);
        return true;
    }

    /**
     * Looks up the asset by GUID, overwrites every field with the arguments (the GUID with its own
     * value) and writes it back. Returns false without writing when no asset has that GUID; when
     * several do, only the first is changed.
     */
    public Boolean performUpdateMyJournalAsset(String guid, String assetUrl, Boolean isVideo, long journalKeyId,
                                               String journalGUID, String localPath, String serverPath, int status) {
        List<MyJournalAsset> journalAssets = performGetJournalAssetListByAssetGUID(guid);
        if (journalAssets.size() == 0)
            return false;
        MyJournalAsset currentJournalAsset = journalAssets.get(0);
        currentJournalAsset.setGuid(guid);
        currentJournalAsset.setAssetUrl(assetUrl);
        currentJournalAsset.setIsVideo(isVideo);
        currentJournalAsset.setJournalKeyId(journalKeyId);
        currentJournalAsset.setJournalGUID(journalGUID);
        currentJournalAsset.setLocalPath(localPath);
        currentJournalAsset.setServerPath(serverPath);
        currentJournalAsset.setStatus(status);
        myJournalAssetDao.update(currentJournalAsset);
        return true;
    }

    /**
     * Lists the assets of one journal, matched by row key rather than GUID, in ascending row-id
     * order, which follows insertion order for auto-assigned ids.
     */
    public List<MyJournalAsset> performGetJournalAssetByJournalKeyId(long journalKeyId) {
        QueryBuilder qb = myJournalAssetDao.queryBuilder();
        qb.where(MyJournalAssetDao.Properties.JournalKeyId.eq(journalKeyId))
                .orderAsc(
                        MyJournalAssetDao.Properties.Id
                );
        List<MyJournalAsset> journalAssetsList = qb.list();
        return journalAssetsList;
    }

    public void performRemoveMyJournalAsset(MyJournalAsset myJournalAsset) {
        myJournalAssetDao.delete(myJournalAsset);
    }

    /**
     * Uses random UUIDs instead of the timestamp scheme; the loop repeats only when an existing
     * asset already holds the generated GUID.
     */
    public String performGetNonConflictingJournalAssetId() {
        String assetGUIDString;
        List<MyJournalAsset> journalAssetList;
        do {
            assetGUIDString = UUID.randomUUID().toString();
            journalAssetList = performGetJournalAssetListByAssetGUID(assetGUIDString);
        } while (journalAssetList.size() != 0);

        return assetGUIDString;
    }

    public List<MyJournalAsset> performGetJournalAssetListByAssetGUID(String assetGUID) {
        QueryBuilder qb = myJournalAssetDao.queryBuilder();
        qb.where(MyJournalAssetDao.Properties.Guid.eq(assetGUID)
        );
        List<MyJournalAsset> journalAssetsList = qb.list();
        return journalAssetsList;
    }

    /**
     * Inserts the comment as given; unlike guide comments, no created date is stamped.
     */
    public Long performCreateMyJournalComment(MyJournalComment myJournalComment) {
        return myJournalCommentDao.insert(myJournalComment);
    }

    /**
     * Selects new comments by the NewRecord flag and owner only; the journal is not considered.
     */
    public List<MyJournalComment> performGetJournalCommentListByNewRecord(String userGUID) {
        QueryBuilder qb = myJournalCommentDao.queryBuilder();
        qb.where(MyJournalCommentDao.Properties.UserGUID.eq(userGUID),

                MyJournalCommentDao.Properties.NewRecord.eq(true)
        );
        List<MyJournalComment> journalCommentsList = qb.list();
        return journalCommentsList;
    }

    /**
     * Complement of the new-record list for the same user: comments whose NewRecord flag is false.
     */
    public List<MyJournalComment> performGetJournalCommentListByOldRecord(String userGUID) {
        QueryBuilder qb = myJournalCommentDao.queryBuilder();
        qb.where(MyJournalCommentDao.Properties.UserGUID.eq(userGUID),

                MyJournalCommentDao.Properties.NewRecord.eq(false)
        );
        List<MyJournalComment> journalCommentsList = qb.list();
        return journalCommentsList;
    }

    /**
     * Returns only this user's comments on the journal, oldest first.
     */
    public List<MyJournalComment> performGetJournalCommentListByJournalGUIDAndUserGUID(String journalGUID, String userGUID) {
        QueryBuilder qb = myJournalCommentDao.queryBuilder();
        qb.where(MyJournalCommentDao.Properties.JournalGUID.eq(journalGUID),

                MyJournalCommentDao.Properties.UserGUID.eq(userGUID))
                .orderAsc(
                        MyJournalCommentDao.Properties.CreatedDate
                );
        List<MyJournalComment> journalCommentsList = qb.list();
        return journalCommentsList;
    }

    /**
     * Returns every user's comments on the journal, oldest first, which is the reverse of the
     * guide comment order.
     */
    public List<MyJournalComment> performGetJournalCommentListByJournalGUID(String journalGUID) {
        QueryBuilder qb = myJournalCommentDao.queryBuilder();
        qb.where(MyJournalCommentDao.Properties.JournalGUID.eq(journalGUID))
                .orderAsc(
                        MyJournalCommentDao.Properties.CreatedDate
                );
        List<MyJournalComment> journalCommentsList = qb.list();
        return journalCommentsList;
    }

    /**
     * Writes the comment back unchanged by this class and always returns true.
     */
    public Boolean performUpdateMyJournalComment(MyJournalComment myJournalComment) {
        myJournalCommentDao.update(myJournalComment);
        return true;
    }

    /**
     * Hard delete that always returns true; no deleted flag is kept for comments.
     */
    public Boolean performRemoveMyJournalComment(MyJournalComment myJournalComment) {
        myJournalCommentDao.delete(myJournalComment);
        return true;
    }
}
