/*
 * Persists, queries and syncs other-examination entries, each owned by a user and carrying an
 * isActive flag and a sync status. The query methods filter on the user id from HPModel and,
 * except for the unsynced query, on isActive being true, so deactivated entries only surface
 * through getAllUnsyncOEEntry. Local changes go through addOtherExaminationEntry and update, which
 * mark the entry as not synced, while markAsSync sets SYNC. Files attached to an entry are merged,
 * refreshed and deleted through OtherExaminationFileEDao.
 */
package com.quabetro.izdorov.persistence.dao.otherexaminations;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationCategoryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationEntryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationFileE;
import com.quabetro.izdorov.model.enums.SyncStatusEx;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class OtherExaminationEntryEDao extends GenericDao {

    /**
     * Unlike the category and file merges, the whole collection is merged inside one
     * runInTransaction call. Each entry is matched by entryID through findByFieldAndUser with the
     * user column name; a match receives the incoming values via update, otherwise the incoming
     * object is created.
     */
    public static void mergeCollection(final Collection<OtherExaminationEntryE> data) throws SQLException {
        if (data != null) {
            final Dao<OtherExaminationEntryE, Long> dao = getOEEntryDao();
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {

                    for (OtherExaminationEntryE item : data) {
                        OtherExaminationEntryE existingItem = findByFieldAndUser(dao, "entryID", item.getEntryId(), "user");
                        if (existingItem != null) {
                            existingItem.update(item);
                            dao.update(existingItem);
                        } else {
                            existingItem = item;
                            dao.create(existingItem);
                        }

                        // Files are merged only for an active stored entry; each file is first
                        // pointed at the stored entry so its entry column references that row.
                        if (existingItem.getIsActive()) {
                            if (existingItem.getFiles() != null) {
                                for (OtherExaminationFileE child : existingItem.getFiles())
                                    child.setEntry(existingItem);
                                OtherExaminationFileEDao.mergeCollection(existingItem.getFiles());
                            }
                        }

                    }
                    return null;
                }
            });

        }
    }


    /**
     * The date is matched by equality against the given Date, so only entries stored with exactly
     * that value are returned.
     */
    public static List<OtherExaminationEntryE> getAllOEEntriesByDateAndUser(Date date) throws SQLException {
        Dao<OtherExaminationEntryE, Long> dao = getOEEntryDao();
        QueryBuilder<OtherExaminationEntryE, Long> queryBuilder = dao.queryBuilder();
        Where<OtherExaminationEntryE, Long> where = queryBuilder.where();
        where.eq("user", HPModel.getInstance().getUserId()).and().eq("date", date).and().eq("isActive", true);
        PreparedQuery<OtherExaminationEntryE> preparedQuery = queryBuilder.prepare();
        List<OtherExaminationEntryE> result = dao.query(preparedQuery);
        return result;
    }

    public static List<OtherExaminationEntryE> getAllOEEntriesByUser() throws SQLException {
        Dao<OtherExaminationEntryE, Long> dao = getOEEntryDao();
        QueryBuilder<OtherExaminationEntryE, Long> queryBuilder = dao.queryBuilder();
        Where<OtherExaminationEntryE, Long> where = queryBuilder.where();
        where.eq("user", HPModel.getInstance().getUserId()).and().eq("isActive", true);
        PreparedQuery<OtherExaminationEntryE> preparedQuery = queryBuilder.prepare();
        List<OtherExaminationEntryE> result = dao.query(preparedQuery);
        return result;
    }

    /**
     * Only the date column is selected with DISTINCT, so the returned entities carry just their
     * date and repeated dates collapse: active entries of this user and category on dates A, A and
     * B give [A, B]. The category must not be null, since its id is read for the filter.
     */
    public static List<Date> getAllDatesByCategoryAndUser(OtherExaminationCategoryE category) throws SQLException {
        Dao<OtherExaminationEntryE, Long> dao = getOEEntryDao();
        QueryBuilder<OtherExaminationEntryE, Long> queryBuilder = dao.queryBuilder();
        queryBuilder.distinct().selectColumns("date");
        Where<OtherExaminationEntryE, Long> where = queryBuilder.where();
        where.eq("user", HPModel.getInstance().getUserId()).and()
                .eq("category", category.getId()).and()
                .eq("isActive", true);
        PreparedQuery<OtherExaminationEntryE> preparedQuery = queryBuilder.prepare();
        List<OtherExaminationEntryE> list = dao.query(preparedQuery);
        List<Date> result = new ArrayList<Date>();
        for (OtherExaminationEntryE item : list) {
            result.add(item.getDate());
        }

        return result;
    }

    /**
     * Works like the category variant, without the category filter.
     */
    public static List<Date> getAllDatesByUser() throws SQLException {
        Dao<OtherExaminationEntryE, Long> dao = getOEEntryDao();
        QueryBuilder<OtherExaminationEntryE, Long> queryBuilder = dao.queryBuilder();
        queryBuilder.distinct().selectColumns("date");
        Where<OtherExaminationEntryE, Long> where = queryBuilder.where();
        where.eq("user", HPModel.getInstance().getUserId()).and()
                .eq("isActive", true);
        PreparedQuery<OtherExaminationEntryE> preparedQuery = queryBuilder.prepare();
        List<OtherExaminationEntryE> list = dao.query(preparedQuery);
        List<Date> result = new ArrayList<Date>();
        for (OtherExaminationEntryE item : list) {
            result.add(item.getDate());
        }

        return result;
    }


    /**
     * Each entry is reloaded, then its files are reloaded only when the collection is non-empty; a
     * null or empty files collection is left as it is. A null data gives an empty list.
     */
    public static List<OtherExaminationEntryE> refreshWithSubCollections(final Collection<OtherExaminationEntryE> data) throws SQLException {
        Dao<OtherExaminationEntryE, Long> dao = getOEEntryDao();
        List<OtherExaminationEntryE> result = new ArrayList<OtherExaminationEntryE>();
        if (data != null) {
            for (OtherExaminationEntryE item : data) {
                dao.refresh(item);
                if (item.getFiles() != null && item.getFiles().size() > 0)
                    item.setFiles(OtherExaminationFileEDao.refresh(item.getFiles()));
                result.add(item);
            }
        }
        return result;
    }


    public static void refreshWithSubCollections(OtherExaminationEntryE item) throws SQLException {
        Dao<OtherExaminationEntryE, Long> dao = getOEEntryDao();
        dao.refresh(item);
        if (item.getFiles() != null && item.getFiles().size() > 0)
            item.setFiles(OtherExaminationFileEDao.refresh(item.getFiles()));
    }


    public static List<OtherExaminationEntryE> refreshWithoutSubCollections(final Collection<OtherExaminationEntryE> data) throws SQLException {
        Dao<OtherExaminationEntryE, Long> dao = getOEEntryDao();
        List<OtherExaminationEntryE> result = new ArrayList<OtherExaminationEntryE>();
        if (data != null) {
            for (OtherExaminationEntryE item : data) {
                dao.refresh(item);
                result.add(item);
            }
        }
        return result;
    }

    public static void refreshWithoutSubCollections(OtherExaminationEntryE item) throws SQLException {
        Dao<OtherExaminationEntryE, Long> dao = getOEEntryDao();
        dao.refresh(item);
    }

    /**
     * Files are removed one by one through OtherExaminationFileEDao.delete, which can also delete
     * the image on disk, before the entry row itself is deleted.
     */
    public static void deleteCascade(OtherExaminationEntryE item) throws SQLException {
        Dao<OtherExaminationEntryE, Long> dao = getOEEntryDao();
        if (item.getFiles() != null) {
            for (OtherExaminationFileE child : item.getFiles())
                OtherExaminationFileEDao.delete(child);
        }
        dao.delete(item);
    }

    /**
     * Removes only the entry row; attached file rows and images are not touched here.
     */
    public static void delete(OtherExaminationEntryE item) throws SQLException {
        Dao<OtherExaminationEntryE, Long> dao = getOEEntryDao();
        dao.delete(item);
    }

    /**
     * New entries are assigned the user from UserEDao.findCurrent and marked NOT_SYNC_NEW before
     * insert.
     */
    public static void addOtherExaminationEntry(final OtherExaminationEntryE item) throws SQLException {
        final Dao<OtherExaminationEntryE, Long> dao = getOEEntryDao();
        item.setUser(UserEDao.findCurrent());
        item.setSyncStatus(SyncStatusEx.NOT_SYNC_NEW);
        dao.create(item);

    }

    public static void update(OtherExaminationEntryE item) throws SQLException {
        update(item, true);
    }

    /**
     * With isUpdateStatus false the sync status is written as it already is on the item, so a row
     * can be updated without becoming NOT_SYNC_UPDATED; the one-argument overload always passes
     * true.
     */
    public static void update(final OtherExaminationEntryE item, final boolean isUpdateStatus) throws SQLException {
        if (isUpdateStatus)
            item.setSyncStatus(SyncStatusEx.NOT_SYNC_UPDATED);
        Dao<OtherExaminationEntryE, Long> dao = getOEEntryDao();
        dao.update(item);
    }

    public static void markAsSync(OtherExaminationEntryE item) throws SQLException {
        item.setSyncStatus(SyncStatusEx.SYNC);
        Dao<OtherExaminationEntryE, Long> dao = getOEEntryDao();
        dao.update(item);
    }

    /**
     * Returns this user's entries whose status is anything other than SYNC, such as NOT_SYNC_NEW
     * or NOT_SYNC_UPDATED; isAvailable false selects deactivated entries, which no other query
     * here returns.
     */
    public static List<OtherExaminationEntryE> getAllUnsyncOEEntry(boolean isAvailable) throws SQLException {
        final Dao<OtherExaminationEntryE, Long> dao = getOEEntryDao();
        final QueryBuilder<OtherExaminationEntryE, Long> queryBuilder = dao.queryBuilder();
        final Where<OtherExaminationEntryE, Long> where = queryBuilder.where();
        where.eq("user", HPModel.getInstance().getUserId()).and()
                .ne("syncStatus", SyncStatusEx.SYNC).and()
                .eq("isActive", isAvailable);
        PreparedQuery<OtherExaminationEntryE> preparedQuery = queryBuilder.prepare();
        return dao.query(preparedQuery);

    }

    /**
     * queryForFirst returns null when no active entry of this user has the given entryID.
     */
    public static OtherExaminationEntryE getOEEntryByUidAndUser(long uid) throws SQLException {
        Dao<OtherExaminationEntryE, Long> dao = getOEEntryDao();
        QueryBuilder<OtherExaminationEntryE, Long> queryBuilder = dao.queryBuilder();
        Where<OtherExaminationEntryE, Long> where = queryBuilder.where();
        where.eq("user", HPModel.getInstance().getUserId()).and().eq("isActive", true).and().eq("entryID", uid);
        PreparedQuery<OtherExaminationEntryE> preparedQuery = queryBuilder.prepare();
        return dao.queryForFirst(preparedQuery);
    }

}
