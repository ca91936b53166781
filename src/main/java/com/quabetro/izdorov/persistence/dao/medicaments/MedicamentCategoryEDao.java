/*
 * Manages medicament categories together with the trees below them. Merging a category first
 * stores it, then points its localized names and medicaments at the stored row and merges those
 * through their own DAOs. Categories are matched by categoryID rather than by database id. The
 * refresh methods reload a category and then reload its medicaments, with their localizations,
 * through MedicamentEDao. Other methods look a category up by categoryID, fetch the private
 * category, or check whether the table is empty.
 */
package com.quabetro.izdorov.persistence.dao.medicaments;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentCategoryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentCategoryLocE;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.persistence.dao.medicaments.medicamentsLoc.MedicamentCategoryLocEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class MedicamentCategoryEDao extends GenericDao {

    /**
     * Each category gets its own runInTransaction call, so the batch is not handled as one unit.
     * An exception on one category stops the loop after the earlier categories' calls have already
     * finished.
     */
    public static void mergeCollection(final Collection<MedicamentCategoryE> data) throws SQLException {

        if (data != null) {

            final Dao<MedicamentCategoryE, Long> dao = getMedicamentCategoryDao();

            for (final MedicamentCategoryE item : data) {

                runInTransaction(getHelper(), new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {

                        // A stored category with the same categoryID is updated in place. When
                        // there is no match, the incoming item itself is inserted.
                        MedicamentCategoryE existingItem = findByField(dao, "categoryID", item.getCategoryID());
                        if (existingItem != null) {
                            existingItem.update(item);
                            dao.update(existingItem);
                        } else {
                            existingItem = item;
                            dao.create(existingItem);
                        }
                        // The back-references are set on item's lists, which are the ones the
                        // merges below receive, and point at the stored category row.
                        if (item.getLocalizedCategories() != null) {
                            for (MedicamentCategoryLocE locCategory : item.getLocalizedCategories()) {
                                locCategory.setCategory(existingItem);
                            }
                            // Child merges are called from inside this category's transaction
                            // callback, with localized names merged before medicaments.
                            MedicamentCategoryLocEDao.mergeCollection(item.getLocalizedCategories());
                        }

                        if (item.getMedicaments() != null) {
                            for (MedicamentE medicament : item.getMedicaments()) {
                                medicament.setCategory(existingItem);
                            }
                            // MedicamentEDao matches each medicament by medicamentID and also
                            // merges that medicament's localized names.
                            MedicamentEDao.mergeCollection(item.getMedicaments());
                        }
                        return null;
                    }
                });
            }
        }
    }


    public static MedicamentCategoryE getCategoryByUid(Long categoryID) throws SQLException {
        Dao<MedicamentCategoryE, Long> dao = getMedicamentCategoryDao();
        // Looks the category up by categoryID, the key that mergeCollection matches on, not by
        // database id.
        return findByField(dao, "categoryID", categoryID);
    }

    // The private category is stored under the reserved categoryID -2.
    public static MedicamentCategoryE getPrivateCategory() throws SQLException {
        Dao<MedicamentCategoryE, Long> dao = getMedicamentCategoryDao();
        QueryBuilder<MedicamentCategoryE, Long> queryBuilder = dao.queryBuilder();
        // queryForFirst returns null if no category with this categoryID has been stored yet.
        queryBuilder.where()
                .eq("categoryID", -2l);
        PreparedQuery<MedicamentCategoryE> preparedQuery = queryBuilder.prepare();
        return dao.queryForFirst(preparedQuery);
    }


    /**
     * The category row is refreshed before refreshSubCollections reads getMedicaments, so the
     * children come from the reloaded object. The same instance is returned.
     */
    public static MedicamentCategoryE refreshWithSubcollections(MedicamentCategoryE item) throws SQLException {
        Dao dao = getMedicamentCategoryDao();
        dao.refresh(item);
        refreshSubCollections(item);
        return item;
    }

    /**
     * Null input gives an empty list. Otherwise each category is refreshed in place and the same
     * instances are returned in input order.
     */
    public static List<MedicamentCategoryE> refreshWithSubcollections(Collection<MedicamentCategoryE> medicamentCategoryList) throws SQLException {
        Dao dao = getMedicamentCategoryDao();
        List<MedicamentCategoryE> result = new ArrayList<MedicamentCategoryE>();
        if (medicamentCategoryList != null) {
            for (MedicamentCategoryE item : medicamentCategoryList) {
                dao.refresh(item);
                refreshSubCollections(item);
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Reloads only the category's own columns. Its medicament list is not replaced.
     */
    public static void refreshWithoutSubCollections(MedicamentCategoryE item) throws SQLException {
        Dao dao = getMedicamentCategoryDao();
        dao.refresh(item);
    }

    private static void refreshSubCollections(MedicamentCategoryE item) throws SQLException {
        // MedicamentEDao builds a new list, which is empty when getMedicaments is null. After this
        // call the category therefore never holds a null medicament list.
        item.setMedicaments(MedicamentEDao.refreshWithSubcollections(item.getMedicaments()));
    }

    private static List<Long> getFieldCategoryIdList(List<MedicamentCategoryE> items) {
        List<Long> result = new ArrayList<Long>();
        if (items != null) {
            for (MedicamentCategoryE item : items) {
                result.add(item.getId());
            }
        }
        return result;
    }


    public static boolean isEmpty() throws SQLException {
        // countOf counts every row, so any stored category, including the private one, makes this
        // return false.
        return getMedicamentCategoryDao().countOf() == 0l;
    }
}
