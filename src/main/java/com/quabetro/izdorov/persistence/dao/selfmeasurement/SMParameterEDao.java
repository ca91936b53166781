/*
 * Merges, prunes and queries self-measurement parameters, matched by their parameterID field
 * rather than by database id. SMCategoryEDao drives mergeCollection, which returns the parameter
 * ids it saw. The caller later passes those ids to deleteNotUsedSMParameters, which removes stored
 * parameters that are not in the list. Deletion carries over to user parameters through
 * SMUserParameterEDao, and merging carries over to localized parameters through
 * SMParameterLocEDao.
 */
package com.quabetro.izdorov.persistence.dao.selfmeasurement;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMParameterLocE;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.selfMeasurementsLoc.SMParameterLocEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class SMParameterEDao extends GenericDao {

    /**
     * Each incoming parameterID is recorded before its merge, so the returned list follows input
     * order and keeps duplicates; a null collection yields an empty list.
     */
    public static List<Long> mergeCollection(final Collection<SMParameterE> data) throws SQLException {
        final List<Long> usedParamsIdList = new ArrayList<>();
        if (data != null) {
            getSMParameterDao();
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (SMParameterE item : data) {
                        usedParamsIdList.add(item.getParameterID());
                        merge(item);
                    }
                    return null;
                }
            });
        }
        return usedParamsIdList;
    }

    /**
     * A null list skips pruning. Otherwise each stored parameter whose parameterID is not listed
     * is removed together with its user parameters.
     */
    public static void deleteNotUsedSMParameters(final List<Long> usedIdList) throws SQLException {
        if (usedIdList != null) {
            final Dao<SMParameterE, Long> dao = getSMParameterDao();
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    QueryBuilder<SMParameterE, Long> builder = dao.queryBuilder();
                    builder.where().notIn("parameterID", usedIdList);
                    PreparedQuery<SMParameterE> preparedQuery = builder.prepare();
                    List<SMParameterE> result = dao.query(preparedQuery);
                    for (SMParameterE item : result) {
                        deleteCascade(item);
                    }
                    return null;
                }
            });
        }
    }

    /**
     * On a parameterID match the stored row takes the incoming fields; otherwise the item is
     * inserted. Its localizations are then pointed at the stored instance and merged.
     */
    protected static void merge(SMParameterE item) throws SQLException {
        Dao<SMParameterE, Long> dao = getSMParameterDao();
        SMParameterE existingItem = findByField(dao, "parameterID", item.getParameterID());
        if (existingItem != null) {
            existingItem.update(item);
            dao.update(existingItem);
        } else {
            existingItem = item;
            dao.create(existingItem);
        }
        if (existingItem.getLocalizedParameters() != null) {
            for (SMParameterLocE locParameter : existingItem.getLocalizedParameters()) {
                locParameter.setParameter(existingItem);
            }
            SMParameterLocEDao.mergeCollection(existingItem.getLocalizedParameters());
        }
    }

    /**
     * User parameters are removed first, so none is left referring to the deleted parameter.
     */
    protected static void deleteCascade(SMParameterE item) throws SQLException {
        // SMUserParameterE delete cascade
        Dao<SMParameterE, Long> dao = getSMParameterDao();
        if (item.getUserParameters() != null) {
            for (SMUserParameterE child : item.getUserParameters()) {
                SMUserParameterEDao.deleteCascade(child);
            }
        }
        dao.delete(item);
    }

    public static SMParameterE getSMParameterByUID(Long id) throws SQLException {
        return findByField(getSMParameterDao(), "parameterID", id);
    }

    /**
     * Builds the list of parameters the user can still add. Parameters already linked through the
     * user's non-deleted user parameters are excluded by id. The rest are limited to shared ones
     * with no ownerId or ones owned by the current user. User parameters with no parameter are
     * skipped when the ids are collected.
     */
    public static List<SMParameterE> getAllItemsForMeatadataList() throws SQLException {
        Dao<SMParameterE, Long> dao = getSMParameterDao();
        Long userUID = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId()).getUid();
        List<SMUserParameterE> userParameterList = SMUserParameterEDao.getAllNotDeletedSMUserParamsByUser();
        List<Long> parameterIdList = new ArrayList<>();
        if (userParameterList != null) {
            for (SMUserParameterE userParameter : userParameterList) {
                if (userParameter.getParameter() != null) {
                    parameterIdList.add(userParameter.getParameter().getId());
                }
            }
        }
        QueryBuilder<SMParameterE, Long> builder = dao.queryBuilder();
        builder.where()
                .isNull("ownerId")
                .or()
                .eq("ownerId", userUID)
                .and()
                .notIn("id", parameterIdList);
        PreparedQuery<SMParameterE> preparedQuery = builder.prepare();
        List<SMParameterE> result = dao.query(preparedQuery);
        return result;
    }

    public static void refresh(SMParameterE item) throws SQLException {
        Dao<SMParameterE, Long> dao = getSMParameterDao();
        dao.refresh(item);
    }

    public static void update(SMParameterE parameter) throws SQLException {
        Dao<SMParameterE, Long> dao = getSMParameterDao();
        dao.update(parameter);
    }

    /**
     * Inserts the parameter before its localizations so each one can reference its id.
     */
    public static void addParameter(SMParameterE parameter) throws SQLException {
        Dao<SMParameterE, Long> dao = getSMParameterDao();
        dao.create(parameter);
        if (parameter.getLocalizedParameters() != null) {
            for (SMParameterLocE item : parameter.getLocalizedParameters()) {
                item.setParameter(parameter);
                SMParameterLocEDao.addParameterLoc(item);
            }
        }
    }

    /**
     * Loads every row to decide emptiness; returns true when the query gives null or no rows.
     */
    public static Boolean isEmpty() throws SQLException {
        List<SMParameterE> result = getSMParameterDao().queryForAll();
        return (result == null) || (result.size() == 0);
    }
}
