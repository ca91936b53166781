/*
 * Keeps other-examination file records, which name image files stored under the IMAGE_OTHER_TESTS
 * folder of the images directory, in step with incoming data and local edits. Incoming files are
 * merged by fileID, rows of given entries that are no longer listed are pruned in bulk by
 * deleteNotUsedOEFiles, and single deletes also remove the image from disk when no active record
 * still uses its name. Local adds and edits set SyncStatus.NOT_SYNC and markAsSync sets SYNC; the
 * unsynced queries are scoped to the current HPModel user and filter on the active column.
 */
package com.quabetro.izdorov.persistence.dao.otherexaminations;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.controller.ImageManager;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationEntryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationFileE;
import com.quabetro.izdorov.model.enums.ImageType;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.service.FileManagerService;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class OtherExaminationFileEDao extends GenericDao {

    /**
     * Each file is matched by the fileID column in its own runInTransaction call; a match is
     * updated with the incoming values, otherwise the incoming object is created. Unlike entries,
     * no user is part of the lookup.
     */
    public static void mergeCollection(final Collection<OtherExaminationFileE> data) throws SQLException {
        if (data != null) {
            final Dao<OtherExaminationFileE, Long> dao = getOEFileDao();
            for (final OtherExaminationFileE item : data)
                runInTransaction(getHelper(), new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        OtherExaminationFileE existingItem = findByField(dao, "fileID", item.getFileId());
                        if (existingItem != null) {
                            existingItem.update(item);
                            dao.update(existingItem);
                        } else {
                            existingItem = item;
                            dao.create(existingItem);
                        }
                        return null;
                    }
                });
        }
    }

    /**
     * Deletes file rows that belong to one of the listed entries but whose id is absent from the
     * used file ids; rows of unlisted entries stay. For example, entries [5] and files [10, 11]
     * delete every row of entry 5 except 10 and 11. If either list is null nothing happens. Only
     * rows are removed; image files on disk are left, unlike in delete.
     */
    public static void deleteNotUsedOEFiles(final List<Long> usedOEFileIdList, final List<Long> usedOEEntryIdList) throws SQLException {
        final Dao<OtherExaminationFileE, Long> dao = getOEFileDao();
        if (usedOEEntryIdList != null && usedOEFileIdList != null) {
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    DeleteBuilder<OtherExaminationFileE, Long> deleteBuilder = dao.deleteBuilder();
                    deleteBuilder.where().in("entry", usedOEEntryIdList).and().notIn("id", usedOEFileIdList);
                    PreparedDelete<OtherExaminationFileE> preparedDelete = deleteBuilder.prepare();
                    dao.delete(preparedDelete);
                    return null;
                }
            });
        }
    }

    public static List<OtherExaminationFileE> refresh(final Collection<OtherExaminationFileE> data) throws SQLException {
        final Dao<OtherExaminationFileE, Long> dao = getOEFileDao();
        final List<OtherExaminationFileE> result = new ArrayList<OtherExaminationFileE>();
        if (data != null) {
            for (OtherExaminationFileE item : data) {
                dao.refresh(item);
                result.add(item);
            }
        }
        return result;
    }

    public static void refresh(OtherExaminationFileE item) throws SQLException {
        final Dao<OtherExaminationFileE, Long> dao = getOEFileDao();
        dao.refresh(item);
    }

    /**
     * The row is deleted before the name check so that an active record being deleted is not
     * counted among remaining users of its name. The image path joins the images root, the
     * IMAGE_OTHER_TESTS folder name and the file name with File.separator.
     */
    public static void delete(OtherExaminationFileE item) throws SQLException {
        Dao<OtherExaminationFileE, Long> dao = getOEFileDao();
        dao.delete(item);
        // Delete the image file once no active record uses that name any more
        if (item.getName() != null) {
            if (!isExistFilesFindByFileName(item.getName())) {
                ImageManager.getInstance().deleteFile(FileManagerService.getInstance().getAbsolutePathToImages() + File.separator +
                        ImageType.IMAGE_OTHER_TESTS.getName() + File.separator + item.getName());
            }
        }
    }

    public static OtherExaminationFileE getOtherExaminationFileById(Long id) throws SQLException {
        return findByField(getOEFileDao(), "id", id);
    }

    /**
     * New files get NOT_SYNC and the user from UserEDao.findCurrent before insert; add and update
     * set the same NOT_SYNC value, unlike entries, which distinguish new from updated.
     */
    public static void addOtherExaminationFile(OtherExaminationFileE file) throws SQLException {
        final Dao<OtherExaminationFileE, Long> dao = getOEFileDao();
        file.setSyncStatus(SyncStatus.NOT_SYNC);
        file.setUser(UserEDao.findCurrent());
        dao.create(file);
    }


    public static void update(OtherExaminationFileE file) throws SQLException {
        file.setSyncStatus(SyncStatus.NOT_SYNC);
        final Dao<OtherExaminationFileE, Long> dao = getOEFileDao();
        dao.update(file);
    }


    public static void markAsSync(OtherExaminationFileE file) throws SQLException {
        file.setSyncStatus(SyncStatus.SYNC);
        final Dao<OtherExaminationFileE, Long> dao = getOEFileDao();
        dao.update(file);
    }

    /**
     * The flag column is named active here, not isActive as on entries; isAvailable false returns
     * unsynced deactivated files.
     */
    public static List<OtherExaminationFileE> getAllUnsyncOEFiles(boolean isAvailable) throws SQLException {
        final Dao<OtherExaminationFileE, Long> dao = getOEFileDao();
        final QueryBuilder<OtherExaminationFileE, Long> queryBuilder = dao.queryBuilder();
        final Where<OtherExaminationFileE, Long> where = queryBuilder.where();
        where.eq("user", HPModel.getInstance().getUserId()).and().ne("syncStatus", SyncStatus.SYNC).and().eq("active", isAvailable);
        PreparedQuery<OtherExaminationFileE> preparedQuery = queryBuilder.prepare();
        return dao.query(preparedQuery);


    }

   /**
    * A null entry returns null rather than an empty list; the entry object itself is passed to the
    * entry column filter.
    */
   public static List<OtherExaminationFileE> getAllUnsyncOEFilesByEntry(OtherExaminationEntryE entry, boolean isAvailable) throws SQLException {
       List<OtherExaminationFileE> result = null;
       final Dao<OtherExaminationFileE, Long> dao = getOEFileDao();
       final QueryBuilder<OtherExaminationFileE, Long> queryBuilder = dao.queryBuilder();
       if (entry != null) {
           final Where<OtherExaminationFileE, Long> where = queryBuilder.where();
           where.eq("user", HPModel.getInstance().getUserId()).and().eq("entry", entry).and().ne("syncStatus", SyncStatus.SYNC).and().eq("active", isAvailable);
           PreparedQuery<OtherExaminationFileE> preparedQuery = queryBuilder.prepare();
           result = dao.query(preparedQuery);
       }
       return result;
    }

    /**
     * Checks the records of all users, since no user filter is applied, and counts only active
     * ones; for example two rows named x, one active and one not, give true.
     */
    public static Boolean isExistFilesFindByFileName(String fileName) throws SQLException {
        List<OtherExaminationFileE> result = new ArrayList<OtherExaminationFileE>();
        Dao<OtherExaminationFileE, Long> dao = getOEFileDao();
        QueryBuilder<OtherExaminationFileE, Long> queryBuilder = dao.queryBuilder();
        Where<OtherExaminationFileE, Long> where = queryBuilder.where();
        where.eq("name", fileName).and().eq("active", true);
        PreparedQuery<OtherExaminationFileE> preparedQuery = queryBuilder.prepare();
        result.addAll(dao.query(preparedQuery));
        return result.size() > 0;
    }

}
