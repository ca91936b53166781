/*
 * Stores, reloads and looks up other-examination categories through the ORMLite DAO returned by
 * getOECategoryDao. Incoming categories are matched to stored rows by the categoryID column and
 * merged, and their localized categories are handed on to OtherExaminationCategoryLocEDao. Reads
 * that load a category's entries delegate to OtherExaminationEntryEDao.refreshWithSubCollections,
 * which in turn refreshes each entry's files, so one call walks category, entry and file rows.
 */
package com.quabetro.izdorov.persistence.dao.otherexaminations;

import com.j256.ormlite.dao.Dao;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationCategoryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationLoc.OtherExaminationCategoryLocE;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.persistence.dao.otherexaminations.otherExaminationLoc.OtherExaminationCategoryLocEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class OtherExaminationCategoryEDao extends GenericDao {

    /**
     * A null collection is ignored. Each item is merged in its own runInTransaction call rather
     * than one call for the whole collection. When a row with the same categoryID exists, the
     * incoming values are copied onto it with update and saved; otherwise the incoming object
     * itself is created and becomes the stored item.
     */
    public static void mergeCollection(final Collection<OtherExaminationCategoryE> data) throws SQLException {
        if (data != null) {
            final Dao<OtherExaminationCategoryE, Long> dao = getOECategoryDao();
            for (final OtherExaminationCategoryE item : data)
                runInTransaction(getHelper(), new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        OtherExaminationCategoryE existingItem = findByField(dao, "categoryID", item.getCategoryId());
                        if (existingItem != null) {
                            existingItem.update(item);
                            dao.update(existingItem);
                        } else {
                            existingItem = item;
                            dao.create(existingItem);
                        }

                        // The children are pointed at the stored parent before merging, so they
                        // reference the row just updated or created rather than the incoming copy.
                        if (existingItem.getLocalizedCategories() != null) {
                            for (OtherExaminationCategoryLocE locCategory : existingItem.getLocalizedCategories())
                                locCategory.setOtherExaminationCategory(existingItem);
                            OtherExaminationCategoryLocEDao.mergeCollection(existingItem.getLocalizedCategories());
                        }

                        return null;
                    }
                });
        }
    }

    /**
     * Returns the list from queryForAll, except that each category's entries collection is
     * replaced by freshly reloaded entries with their files.
     */
    public static List<OtherExaminationCategoryE> getAllOECategories() throws SQLException {
        final Dao<OtherExaminationCategoryE, Long> dao = getOECategoryDao();
        List<OtherExaminationCategoryE> result;
        result = dao.queryForAll();
        if (result != null && result.size() > 0) {
            for (OtherExaminationCategoryE item : result) {
                item.setEntries(OtherExaminationEntryEDao.refreshWithSubCollections(item.getEntries()));
            }
        }
        return result;
    }

    public static List<OtherExaminationCategoryE> refreshWithSubCollections(final Collection<OtherExaminationCategoryE> data) throws SQLException {
        final Dao<OtherExaminationCategoryE, Long> dao = getOECategoryDao();
        final List<OtherExaminationCategoryE> result = new ArrayList<OtherExaminationCategoryE>();
        if (data != null) {
            for (OtherExaminationCategoryE item : data) {
                // refresh reloads the row's columns from the database by its id, overwriting
                // in-memory values; a null data yields an empty list.
                dao.refresh(item);
                item.setEntries(OtherExaminationEntryEDao.refreshWithSubCollections(item.getEntries()));
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Reloads only the category rows; their entries are left as they are.
     */
    public static List<OtherExaminationCategoryE> refreshWithoutSubCollections(final Collection<OtherExaminationCategoryE> data) throws SQLException {
        final Dao<OtherExaminationCategoryE, Long> dao = getOECategoryDao();
        final List<OtherExaminationCategoryE> result = new ArrayList<OtherExaminationCategoryE>();
        if (data != null) {
            for (OtherExaminationCategoryE item : data) {
                dao.refresh(item);
                result.add(item);
            }
        }
        return result;
    }

    public static void refreshWithoutSubCollections(OtherExaminationCategoryE item) throws SQLException {
        final Dao<OtherExaminationCategoryE, Long> dao = getOECategoryDao();
        dao.refresh(item);
    }

    /**
     * The uid is matched against the categoryID column, not the primary key.
     */
    public static OtherExaminationCategoryE getOECategoryByUID(Long uid) throws SQLException {
        return findByField(getOECategoryDao(), "categoryID", uid);
    }

    public static boolean isEmpty() throws SQLException {
        return getOECategoryDao().countOf() == 0;
    }

}
