/*
 * Synchronises self-measurement categories with an incoming full list and carries the merge down
 * to their localizations and parameters. mergeCollection merges each category and collects the
 * category and parameter ids it saw. It then deletes stored categories and parameters whose ids
 * are absent, so the incoming list acts as the complete set. Categories are matched by their
 * categoryID field, not by database id, and a category whose categoryID is -1 is never inserted.
 * Reads return only categories with no owner or owned by the current user.
 */
package com.quabetro.izdorov.persistence.dao.selfmeasurement;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCategoryE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMCategoryLocE;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.selfMeasurementsLoc.SMCategoryLocEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class SMCategoryEDao extends GenericDao {

    public static void mergeCollection(final Collection<SMCategoryE> data) throws SQLException {
        if (data != null) {
            final Dao<SMCategoryE, Long> dao = getSMCategoryDao();
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // Both lists gather the ids that must survive the cleanup after the loop; any
                    // stored category or parameter not listed here is removed.
                    List<Long> usedCategoryIdList = new ArrayList<>();
                    List<Long> usedParameterIdList = new ArrayList<>();
                    for (SMCategoryE item : data) {
                        // -1 marks a category that is not stored
                        if (item.getCategoryId().longValue() != -1L) {
                            usedCategoryIdList.add(item.getCategoryId());
                        }
                        usedParameterIdList.addAll(merge(item));
                    }
                    // Runs only after every item is merged, so categories created in this pass are
                    // already in the used list and are not deleted.
                    QueryBuilder<SMCategoryE, Long> builder = dao.queryBuilder();
                    builder.where()
                            .notIn("categoryID", usedCategoryIdList);
                    PreparedQuery<SMCategoryE> preparedQuery = builder.prepare();
                    List<SMCategoryE> result = dao.query(preparedQuery);
                    // Deleting through the private delete also removes each category's parameters,
                    // and their user parameters, before the category row itself.
                    for (SMCategoryE item : result) {
                        delete(item);
                    }

                    // Parameters are pruned against the ids from every merged category, so a
                    // parameter that moved between categories is kept.
                    SMParameterEDao.deleteNotUsedSMParameters(usedParameterIdList);
                    return null;
                }
            });
        }
    }


    /**
     * Returns the parameter ids of this category. An unknown category with id -1 is not inserted,
     * but its localizations and parameters are still pointed at it and merged.
     */
    private static List<Long> merge(SMCategoryE item) throws SQLException {
        List<Long> usedParameterIdList = new ArrayList<>();
        Dao<SMCategoryE, Long> dao = getSMCategoryDao();
        SMCategoryE existingItem = findByField(dao, "categoryID", item.getCategoryId());

        if (existingItem != null) {
            existingItem.update(item);
            dao.update(existingItem);
        } else {
            existingItem = item;
            if (existingItem.getCategoryId().longValue() != -1L) {
                dao.create(existingItem);
            }
        }

        // Children get the stored instance as their parent, so they refer to the object that
        // carries the database id.
        if (existingItem.getLocalizedCategories() != null) {
            for (SMCategoryLocE locCategory : existingItem.getLocalizedCategories()) {
                locCategory.setCategory(existingItem);
            }
            SMCategoryLocEDao.mergeCollection(existingItem.getLocalizedCategories());
        }

        if (existingItem.getParams() != null) {
            for (SMParameterE parameter : existingItem.getParams()) {
                parameter.setCategory(existingItem);
            }
            usedParameterIdList.addAll(SMParameterEDao.mergeCollection(existingItem.getParams()));
        }
        return usedParameterIdList;
    }


    /**
     * Children are deleted first, so no parameter row is left pointing at a removed category.
     */
    private static void delete(SMCategoryE item) throws SQLException {
        Dao<SMCategoryE, Long> dao = getSMCategoryDao();
        if (item.getParams() != null) {
            for (SMParameterE child : item.getParams()) {
                SMParameterEDao.deleteCascade(child);
            }
        }
        dao.delete(item);
    }

    public static List<SMCategoryE> refresh(Collection<SMCategoryE> data) throws SQLException {
        Dao<SMCategoryE, Long> dao = getSMCategoryDao();
        List<SMCategoryE> result = new ArrayList<>();
        for (SMCategoryE item : data) {
            dao.refresh(item);
            result.add(item);
        }
        return result;
    }

    public static void refresh(SMCategoryE item) throws SQLException {
        Dao<SMCategoryE, Long> dao = getSMCategoryDao();
        dao.refresh(item);
    }

    public static void refreshWithoutSubCollections(SMCategoryE item) throws SQLException {
        Dao<SMCategoryE, Long> dao = getSMCategoryDao();
        dao.refresh(item);
    }

    public static SMCategoryE getCategoryByUID(Long uid) throws SQLException {
        return findByField(getSMCategoryDao(), "categoryID", uid);
    }

    public static boolean isEmpty() throws SQLException {
        return getSMCategoryDao().countOf() == 0;
    }

    public static void update(SMCategoryE item) throws SQLException {
        Dao<SMCategoryE, Long> dao = getSMCategoryDao();
        dao.update(item);
    }

    public static List<SMCategoryE> getAllItems() throws SQLException {
        Dao<SMCategoryE, Long> dao = getSMCategoryDao();
        // Resolves the current user's uid through the internal user id held by HPModel. Categories
        // with no ownerId are shared and returned to every user.
        Long userUID = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId()).getUid();
        QueryBuilder<SMCategoryE, Long> builder = dao.queryBuilder();
        builder.where()
                .isNull("ownerId")
                .or()
                .eq("ownerId", userUID);
        PreparedQuery<SMCategoryE> preparedQuery = builder.prepare();
        return dao.query(preparedQuery);
    }


    /**
     * Inserts the category first so it has an id before each localization is linked to it and
     * inserted.
     */
    public static void addCategory(SMCategoryE category) throws SQLException {
        Dao<SMCategoryE, Long> dao = getSMCategoryDao();
        dao.create(category);
        if (category.getLocalizedCategories() != null) {
            for (SMCategoryLocE item : category.getLocalizedCategories()) {
                item.setCategory(category);
                SMCategoryLocEDao.addCategoryrLoc(item);
            }
        }
    }
}
