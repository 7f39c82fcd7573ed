/*
 * Wraps the greenDAO DAOs for guides, guide comments and guide history, all taken from one
 * DaoSession, so callers can create, update, remove and query these records without building
 * queries. Guides carry three sync flags (new, updated, deleted). performRemoveGuide only flips
 * the deleted flag so the flag queries can find the change later, while performDeleteGuide drops
 * the row. Date-range lookups load a user's non-deleted, non-bookmark guides and filter them in
 * Java against arrival date plus duration in days. Guide create, update and remove calls stamp an
 * action date taken from the shared today field, which each call overwrites.
 */
package com.seltara.mobileapp.db;

import android.util.Log;

import com.seltara.mobileapp.dao.DaoSession;
import com.seltara.mobileapp.dao.Guide;
import com.seltara.mobileapp.dao.GuideComment;
import com.seltara.mobileapp.dao.GuideCommentDao;
import com.seltara.mobileapp.dao.GuideDao;
import com.seltara.mobileapp.dao.GuideHistory;
import com.seltara.mobileapp.dao.GuideHistoryDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class GuideExecutor {
    /**
     * Each DAO is fetched once from the session in the constructor and reused by every method.
     */
    DaoSession daoSession = null;
    GuideDao guideDao = null;
    GuideCommentDao guideCommentDao = null;
    GuideHistoryDao guideHistoryDao = null;
    /**
     * Holds the time of the most recent stamping call; it is shared, so each call overwrites it
     * rather than keeping a value per record.
     */
    Date today;

    public GuideExecutor(DaoSession daoSession) {

        this.daoSession = daoSession;
        guideDao = daoSession.getGuideDao();
        guideCommentDao = daoSession.getGuideCommentDao();
        guideHistoryDao = daoSession.getGuideHistoryDao();
    }

    /**
     * Stamps the action date with now but sets the created date only when it is missing, so a
     * guide that arrives with a created date keeps it. Returns the row id greenDAO assigns on
     * insert.
     */
    public Long performCreateGuide(Guide guide, Boolean isBookmark) {
        today = new Date();
        guide.setIsBookmark(isBookmark);
        if (guide.getCreatedDate() == null)
            guide.setCreatedDate(today);
        guide.setActionDate(today);

        return guideDao.insert(guide);
    }

    /**
     * Refreshes the action date before writing so it reflects this edit; always returns true.
     */
    public Boolean performUpdateGuide(Guide guide) {
        today = new Date();
        guide.setActionDate(today);
        guideDao.update(guide);
        return true;
    }

    /**
     * Soft delete: finds the guide by owner and GUID, marks it deleted and clears the new and
     * updated flags. It then leaves the new, updated, user and date lists and appears in
     * performGetGuideListByDeleteRecord. Expects a match: with none, get(0) throws
     * IndexOutOfBoundsException; with several, only the first is changed.
     */
    public Boolean performRemoveGuide(String userGUID, String guideGUID) {
        today = new Date();
        List<Guide> guideList = performGetGuideListByGuideGUID(userGUID, guideGUID);
        Guide currentGuide = guideList.get(0);
        currentGuide.setActionDate(today);
        currentGuide.setNewRecord(false);
        currentGuide.setUpdatedRecord(false);
        currentGuide.setDeletedRecord(true);
        guideDao.update(currentGuide);
        return true;
    }

    /**
     * Removes the row outright, so unlike performRemoveGuide it leaves no deleted flag for the
     * deleted-record query to find.
     */
    public Boolean performDeleteGuide(Guide guide) {
        guideDao.delete(guide);
        return true;
    }

    /**
     * Skips soft-deleted guides and orders by latest arrival date first, with ties broken by
     * latest action date. Each guide then gets its comments, newest first, through one extra query
     * per guide.
     */
    public List<Guide> performGetGuideListByUserGUID(String userGUID, boolean isBookmark) {
        QueryBuilder qb = guideDao.queryBuilder();
        qb.where(GuideDao.Properties.UserGUID.eq(userGUID),
                GuideDao.Properties.DeletedRecord.eq(false),
                GuideDao.Properties.IsBookmark.eq(isBookmark))
                .orderDesc(
                        GuideDao.Properties.ArrivalDate, GuideDao.Properties.ActionDate
                );

        List<Guide> guidesList = qb.list();
        for (Guide guide : guidesList) {
            guide.setGuideComments(performGetGuideCommentListByGuideGUID(guide.getGuid()));
        }
        return guidesList;
    }

    /**
     * Each flag query tests only its own flag plus owner and bookmark state, so a row with two
     * flags set shows up in both lists.
     */
    public List<Guide> performGetGuideListByNewRecord(String userGUID, boolean isBookmark) {
        QueryBuilder qb = guideDao.queryBuilder();
        qb.where(GuideDao.Properties.UserGUID.eq(userGUID),
                GuideDao.Properties.IsBookmark.eq(isBookmark),

                GuideDao.Properties.NewRecord.eq(true)
        );
        List<Guide> guidesList = qb.list();
        return guidesList;
    }

    public List<Guide> performGetGuideListByUpdateRecord(String userGUID, boolean isBookmark) {
        QueryBuilder qb = guideDao.queryBuilder();
        qb.where(GuideDao.Properties.UserGUID.eq(userGUID),
                GuideDao.Properties.UpdatedRecord.eq(true),

                GuideDao.Properties.IsBookmark.eq(isBookmark)
        );
        List<Guide> guidesList = qb.list();
        return guidesList;
    }

    public List<Guide> performGetGuideListByDeleteRecord(String userGUID, boolean isBookmark) {
        QueryBuilder qb = guideDao.queryBuilder();
        qb.where(GuideDao.Properties.UserGUID.eq(userGUID),
                GuideDao.Properties.IsBookmark.eq(isBookmark),
                GuideDao.Properties.DeletedRecord.eq(true)
        );
        List<Guide> guidesList = qb.list();
        return guidesList;
    }

    /**
     * Requires both GUID and owner to match, so a guide belonging to another user yields an empty
     * list.
     */
    public List<Guide> performGetGuideListByGuideGUID(String userGUID, String guideGUID) {
        QueryBuilder qb = guideDao.queryBuilder();
        qb.where(GuideDao.Properties.Guid.eq(guideGUID),
                GuideDao.Properties.UserGUID.eq(userGUID)
        );
        List<Guide> guidesList = qb.list();
        return guidesList;
    }

    /**
     * Matches the GUID across all users; performGetNonConflictingGuideId uses it to detect
     * collisions.
     */
    public List<Guide> performGetGuideListByGuideGUID(String guideGUID) {
        QueryBuilder qb = guideDao.queryBuilder();
        qb.where(GuideDao.Properties.Guid.eq(guideGUID)
        );
        List<Guide> guidesList = qb.list();
        return guidesList;
    }


    /**
     * Steps day by day from checkDate for maxRange days. At each step it returns the first guide,
     * in ascending arrival order, whose stay strictly contains that moment. Returns null when none
     * matches or when maxRange is zero or negative.
     */
    public Guide performGetUpcomingGuide(Date checkDate, int maxRange, String userGUID) {
        QueryBuilder qb = guideDao.queryBuilder();
        qb.where(   GuideDao.Properties.UserGUID.eq(userGUID),
                GuideDao.Properties.DeletedRecord.eq(false),
                GuideDao.Properties.IsBookmark.eq(false)
        ).orderAsc(GuideDao.Properties.ArrivalDate);
        List<Guide> guidesList = qb.list();
        Calendar c = Calendar.getInstance();
        Date latestDate, curCheckDate;
        latestDate = new Date();

        for (int i = 0; i < maxRange; i++) {

            // The Calendar is reset to checkDate on every pass because the inner loop reuses it to
            // compute guide end dates.
            c.setTime(checkDate);
            c.add(Calendar.DATE, i);

            curCheckDate = c.getTime();

            for (Guide guide : guidesList) {
                if (guide.getArrivalDate() != null) {
                    c.setTime(guide.getArrivalDate());
                    c.add(Calendar.DATE, guide.getDuration());
                    latestDate = c.getTime();
                    // Both bounds are strict. Example: arrival at midnight of day D with duration
                    // 3 ends at midnight of D+3. A checkDate at noon of D-1 fails at i=0 and
                    // matches at i=1 (noon of D).
                    if (curCheckDate.after(guide.getArrivalDate()) && curCheckDate.before(latestDate)) {
                        return guide;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the guides whose stay strictly contains date, most recently created first. A date
     * exactly at arrival, or exactly at arrival plus duration days, is excluded; guides with no
     * arrival date are skipped.
     */
    public List<Guide> performGetActiveGuideListOfDateAndUser(Date date, String userGUID) {
        QueryBuilder qb = guideDao.queryBuilder();
        qb.where(   GuideDao.Properties.UserGUID.eq(userGUID),
                GuideDao.Properties.DeletedRecord.eq(false),
                GuideDao.Properties.IsBookmark.eq(false)
        ).orderDesc(GuideDao.Properties.CreatedDate);
        List<Guide> guidesList = qb.list();
        List<Guide> result;
        Calendar c;
        Date latestDate;

        result = new ArrayList<Guide>();
        for (Guide guide : guidesList) {
            if (guide.getArrivalDate() != null) {
                // A fresh Calendar for each guide, and add on DATE counts calendar days, so the
                // end time keeps the arrival's clock time.
                c = Calendar.getInstance();
                c.setTime(guide.getArrivalDate());
                c.add(Calendar.DATE, guide.getDuration());
                latestDate = c.getTime();

                if (date.after(guide.getArrivalDate()) && date.before(latestDate)) {
                    result.add(guide);
                }
            }
        }

        return result;
    }

    /**
     * Uses the same strict containment test as performGetActiveGuideListOfDateAndUser, but orders
     * by latest arrival first and returns only names.
     */
    public List<String> performGetCurrentActiveGuideNameListByUser(Date date, String userGUID) {
        QueryBuilder qb = guideDao.queryBuilder();
        qb.where(   GuideDao.Properties.UserGUID.eq(userGUID),
                GuideDao.Properties.DeletedRecord.eq(false),
                GuideDao.Properties.IsBookmark.eq(false)
        ).orderDesc(GuideDao.Properties.ArrivalDate);

        List<Guide> guidesList = qb.list();
        List<String> result;
        Calendar c;
        Date latestDate;

        result = new ArrayList<String>();
        for (Guide guide : guidesList) {
            if (guide.getArrivalDate() != null) {
                c = Calendar.getInstance();
                c.setTime(guide.getArrivalDate());
                c.add(Calendar.DATE, guide.getDuration());
                latestDate = c.getTime();

                if (date.after(guide.getArrivalDate()) && date.before(latestDate)) {
                    result.add(guide.getName());
                }
            }
        }

        return result;
    }

    /**
     * Returns the guides whose arrival falls on the day of date. The comparison is exact to the
     * second, so date must be local midnight with zero seconds.
     */
    public List<Guide> performGetByDate(Date date, String userGUID) {
        QueryBuilder qb = guideDao.queryBuilder();
        qb.where(GuideDao.Properties.UserGUID.eq(userGUID),
                GuideDao.Properties.DeletedRecord.eq(false),
                GuideDao.Properties.IsBookmark.eq(false)
        ).orderDesc(GuideDao.Properties.ArrivalDate);
        List<Guide> guidesList = qb.list();

        Log.d("D","Size : "+ guidesList.size() );

        List<Guide> result = new ArrayList<Guide>();
        for (Guide guide : guidesList) {
            if (guide.getArrivalDate() != null) {
                // Copies the arrival so that zeroing its time below leaves the guide's own Date
                // unchanged.
                Date arrivalDate = new Date(guide.getArrivalDate().getTime());

                // The deprecated setters zero hour, minute and second in the default time zone but
                // leave milliseconds intact.
                arrivalDate.setHours(0);
                arrivalDate.setMinutes(0);
                arrivalDate.setSeconds(0);


                // Dividing both sides by 1000 drops the leftover milliseconds. Example: arrival
                // 14:30:12.250 becomes 00:00:00.250, which has the same seconds as 00:00:00.000 of
                // that day.
                if (arrivalDate.getTime() / 1000 == date.getTime() / 1000) {
                    result.add(guide);
                }
            }
        }
        return result;
    }

    /**
     * Builds "Dummy_", the epoch seconds, "_", a random number from 0 to 99998, then min appended
     * as text; a random 42 gives the suffix "_421". It retries until no guide of any user holds
     * that GUID.
     */
    public String performGetNonConflictingGuideId() {
        Random r = new Random();
        int min = 1;
        String guideGUIDString;
        List<Guide> guideList;
        do {
            guideGUIDString = "Dummy_" + (System.currentTimeMillis() / 1000) + "_" + r.nextInt(99999) + min;
            guideList = performGetGuideListByGuideGUID(guideGUIDString);
        } while (guideList.size() != 0);
        return guideGUIDString;
    }

    /**
     * Unlike guides, the created date is always overwritten with now; the call also rewrites the
     * shared today field.
     */
    public Long performCreateGuideComment(GuideComment guideComment) {
        today = new Date();
        guideComment.setCreatedDate(today);
        return guideCommentDao.insert(guideComment);
    }

    public Boolean performUpdateGuideComment(GuideComment guideComment) {
        guideCommentDao.update(guideComment);
        return true;
    }

    public Boolean performRemoveGuideComment(GuideComment guideComment) {
        guideCommentDao.delete(guideComment);
        return true;
    }

    /**
     * Selects new comments by the NewRecord flag and owner only; the guide and any deletion state
     * are not considered.
     */
    public List<GuideComment> performGetGuideCommentListByNewRecord(String userGUID) {
        QueryBuilder qb = guideCommentDao.queryBuilder();
        qb.where(GuideCommentDao.Properties.UserGUID.eq(userGUID),

                GuideCommentDao.Properties.NewRecord.eq(true)
        );
        List<GuideComment> guideCommentsList = qb.list();
        return guideCommentsList;
    }

    /**
     * Complement of the new-record list for the same user: comments whose NewRecord flag is false.
     */
    public List<GuideComment> performGetGuideCommentListByOldRecord(String userGUID) {
        QueryBuilder qb = guideCommentDao.queryBuilder();
        qb.where(GuideCommentDao.Properties.UserGUID.eq(userGUID),

                GuideCommentDao.Properties.NewRecord.eq(false)
        );
        List<GuideComment> guideCommentsList = qb.list();
        return guideCommentsList;
    }

    /**
     * Newest comment first; performGetGuideListByUserGUID attaches this list to each guide.
     */
    public List<GuideComment> performGetGuideCommentListByGuideGUID(String guideGUID) {
        QueryBuilder qb = guideCommentDao.queryBuilder();
        qb.where(GuideCommentDao.Properties.GuideGUID.eq(guideGUID))
                .orderDesc(
                        GuideCommentDao.Properties.CreatedDate
                );
        List<GuideComment> guideCommentsList = qb.list();
        return guideCommentsList;
    }

    /**
     * History rows are inserted as given; no date is stamped here, unlike guides and comments.
     */
    public Long performCreateGuideHistory(GuideHistory guideHistory) {
        return guideHistoryDao.insert(guideHistory);
    }

    public Boolean performUpdateGuideHistory(GuideHistory guideHistory) {
        guideHistoryDao.update(guideHistory);
        return true;
    }

    public Boolean performDeleteGuideHistory(GuideHistory guideHistory) {
        guideHistoryDao.delete(guideHistory);
        return true;
    }

    /**
     * Has no order clause, so rows come back in whatever order the database returns them.
     */
    public List<GuideHistory> performGetGuideHistoryListByGuideGUID(String guideGUID) {
        QueryBuilder qb = guideHistoryDao.queryBuilder();
        qb.where(GuideHistoryDao.Properties.GuideGUID.eq(guideGUID)
        );
        List<GuideHistory> guideHistoriesList = qb.list();
        return guideHistoriesList;
    }

    /**
     * Loads every history row for every guide, with no filter.
     */
    public List<GuideHistory> performGetGuideHistoryList() {
        QueryBuilder qb = guideHistoryDao.queryBuilder();
        List<GuideHistory> guideHistoriesList = qb.list();
        return guideHistoriesList;
    }

}
