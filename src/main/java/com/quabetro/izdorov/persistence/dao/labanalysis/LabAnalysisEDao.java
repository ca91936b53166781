/*
 * Keeps the lab-analysis catalogue in step with incoming data and offers lookups over it.
 * mergeCollection upserts each analysis by analysisID and hands its localized entries, groups and
 * values to their own DAOs, after pointing the first two at the stored analysis.
 * deleteNotUsedLabAnalysis removes analyses whose analysisID is absent from a list, each through
 * deleteCascade, which deletes user analyses and localized entries before the analysis row. The
 * refresh methods reload entities already in memory, and one variant also reloads user analyses.
 */
package com.quabetro.izdorov.persistence.dao.labanalysis;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupTypeE;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisLocE;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.labAnalysisLoc.LabAnalysisLocEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class LabAnalysisEDao extends GenericDao {

    /**
     * Each analysis gets its own transaction, so a failure on one item rolls back only that item
     * and its children while earlier items stay committed; null data does nothing.
     */
    public static void mergeCollection(Collection<LabAnalysisE> data) throws SQLException {
        if (data != null) {
            final Dao<LabAnalysisE, Long> dao = getLADao();
            for (final LabAnalysisE item : data) {
                runInTransaction(getHelper(), new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        LabAnalysisE existingItem = findByField(dao, "analysisID", item.getAnalysisId());
                        if (existingItem != null) {
                            existingItem.update(item);
                            dao.update(existingItem);
                        } else {
                            existingItem = item;
                            dao.create(existingItem);
                        }

                        // Children are re-pointed at existingItem, the persisted entity, before
                        // their merge, so their foreign key refers to the stored row; for a new
                        // analysis that is the object just passed to create.
                        if (existingItem.getLocalizedAnalysis() != null) {
                            for (LabAnalysisLocE locAnalysis : existingItem.getLocalizedAnalysis()) {
                                locAnalysis.setAnalysis(existingItem);
                            }
                            LabAnalysisLocEDao.mergeCollection(existingItem.getLocalizedAnalysis());
                        }

                        if (existingItem.getGroups() != null) {
                            for (LabAnalysisGroupE group : existingItem.getGroups()) {
                                group.setLabAnalysis(existingItem);
                            }
                            LabAnalysisGroupEDao.mergeCollection(existingItem.getGroups());
                        }

                        // Analysis values are merged as they come, without their back reference
                        // being set here.
                        if (existingItem.getAnalysisValues() != null) {
                            LabAnalysisValueEDao.mergeCollection(existingItem.getAnalysisValues());
                        }
                        return null;
                    }
                });
            }
        }
    }

    /**
     * Deletes, in one transaction, every analysis whose analysisID is not in usedIdList, together
     * with its children; a null list skips the cleanup entirely.
     */
    public static void deleteNotUsedLabAnalysis(final List<Long> usedIdList) throws SQLException {
        if (usedIdList != null) {
            final Dao<LabAnalysisE, Long> dao = getLADao();
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    QueryBuilder<LabAnalysisE, Long> builder = dao.queryBuilder();
                    builder.where().notIn("analysisID", usedIdList);
                    PreparedQuery<LabAnalysisE> preparedQuery = builder.prepare();
                    List<LabAnalysisE> result = dao.query(preparedQuery);
                    for (LabAnalysisE item : result) {
                        deleteCascade(item);
                    }
                    return null;
                }
            });
        }
    }

    public static void deleteCascade(LabAnalysisE item) throws SQLException {
        Dao<LabAnalysisE, Long> dao = getLADao();
        // Children are deleted before the analysis itself; either child collection may be null and
        // is then skipped.
        if (item.getUserAnalysis() != null) {
            for (UserLabAnalysisE child : item.getUserAnalysis()) {
                UserLabAnalysisEDao.delete(child);
            }
        }
        if (item.getLocalizedAnalysis() != null) {
            for (LabAnalysisLocE child : item.getLocalizedAnalysis()) {
                LabAnalysisLocEDao.delete(child);
            }
        }
        dao.delete(item);
    }

    /**
     * Reloads each entity from its row and replaces its user-analysis collection with what
     * UserLabAnalysisEDao.refresh returns. The same instances are returned in a new list, which is
     * empty for null input.
     */
    public static List<LabAnalysisE> refreshWithSubCollections(Collection<LabAnalysisE> data) throws SQLException {
        Dao<LabAnalysisE, Long> dao = getLADao();
        List<LabAnalysisE> result = new ArrayList<>();
        if (data != null) {
            for (LabAnalysisE item : data) {
                dao.refresh(item);
                item.setUserAnalysis(UserLabAnalysisEDao.refresh(item.getUserAnalysis()));
                result.add(item);
            }
        }
        return result;
    }

    public static List<LabAnalysisE> refreshWithoutSubCollections(Collection<LabAnalysisE> data) throws SQLException {
        Dao<LabAnalysisE, Long> dao = getLADao();
        List<LabAnalysisE> result = new ArrayList<>();
        if (data != null) {
            for (LabAnalysisE item : data) {
                dao.refresh(item);
                result.add(item);
            }
        }
        return result;
    }

    public static void refreshWithoutSubCollections(LabAnalysisE item) throws SQLException {
        getLADao().refresh(item);
    }

    public static List<LabAnalysisE> getLAByType(LabAnalysisGroupTypeE type) throws SQLException {
        Dao<LabAnalysisE, Long> dao = getLADao();
        QueryBuilder<LabAnalysisE, Long> builder = dao.queryBuilder();
        // Filters on the group type's id, and only the groupType column is requested in the
        // select.
        builder.selectColumns("groupType").where().eq("groupType", type.getId());
        PreparedQuery<LabAnalysisE> preparedQuery = builder.prepare();
        return dao.query(preparedQuery);
    }

    public static List<LabAnalysisE> getAllLA() throws SQLException {
        return getLADao().queryForAll();
    }

    public static LabAnalysisE getLAByUID(Long uid) throws SQLException {
        return findByField(getLADao(), "analysisID", uid);
    }

    /**
     * True when the table has no rows; all rows are loaded to decide this.
     */
    public static Boolean isEmpty() throws SQLException {
        List<LabAnalysisE> result = getLADao().queryForAll();
        return result == null || result.size() == 0;
    }
}
