/*
 * Persists the groups that link lab analyses to group ids. A group row is identified by the pair
 * of its lab analysis and groupId, so mergeCollection upserts on that pair and reports the local
 * ids of the rows it kept. deleteNotUsedLabAnalysisGroup takes such a list and deletes every group
 * row outside it. The remaining methods look groups up by groupId, by analysis or by both, and
 * reload or count them.
 */
package com.quabetro.izdorov.persistence.dao.labanalysis;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupE;
import com.quabetro.izdorov.persistence.dao.GenericDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class LabAnalysisGroupEDao extends GenericDao {

    /**
     * Runs all upserts in one transaction and returns the local id of each stored row in input
     * order, or an empty list for null data. For example, merging groupIds 5 and 7 for an analysis
     * that already has a row for 5 updates that row, creates one for 7, and returns both their
     * ids.
     */
    public static List<Long> mergeCollection(final Collection<LabAnalysisGroupE> data) throws SQLException {
        final List<Long> usedGroupIdList = new ArrayList<>();
        if (data != null) {
            final Dao<LabAnalysisGroupE, Long> dao = getLAGDao();

            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (LabAnalysisGroupE item : data) {
                        QueryBuilder<LabAnalysisGroupE, Long> builder = dao.queryBuilder();
                        // The lookup needs both the owning analysis and groupId, so the same
                        // groupId under different analyses stays in separate rows; items must
                        // already carry their labAnalysis.
                        builder.where().eq("labAnalysis", item.getLabAnalysis()).and().eq("groupId", item.getGroupId());
                        PreparedQuery<LabAnalysisGroupE> preparedQuery = builder.prepare();
                        LabAnalysisGroupE existingItem = dao.queryForFirst(preparedQuery);
                        if (existingItem != null) {
                            existingItem.update(item);
                            dao.update(existingItem);
                        } else {
                            existingItem = item;
                            dao.create(existingItem);
                        }
                        // The id is read after create, so for a new row it is the one the insert
                        // produced.
                        usedGroupIdList.add(existingItem.getId());
                    }
                    return null;
                }
            });
        }
        return usedGroupIdList;
    }

    /**
     * Filters on the local id column alone, with no analysis condition. Any group row whose id is
     * not in the list is removed, whatever analysis it belongs to. A null list skips deletion.
     */
    public static void deleteNotUsedLabAnalysisGroup(final List<Long> usedIdList) throws SQLException {
        if (usedIdList != null) {
            final Dao<LabAnalysisGroupE, Long> dao = getLAGDao();
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    QueryBuilder<LabAnalysisGroupE, Long> builder = dao.queryBuilder();
                    builder.where().notIn("id", usedIdList);
                    PreparedQuery<LabAnalysisGroupE> preparedQuery = builder.prepare();
                    List<LabAnalysisGroupE> result = dao.query(preparedQuery);
                    if (result != null) {
                        delete(result);
                    }
                    return null;
                }
            });
        }
    }

    private static void delete(List<LabAnalysisGroupE> items) throws SQLException {
        if (items != null) {
            for (LabAnalysisGroupE item : items) {
                delete(item);
            }
        }
    }

    private static void delete(LabAnalysisGroupE item) throws SQLException {
        Dao<LabAnalysisGroupE, Long> dao = getLAGDao();
        dao.delete(item);
    }

    public static List<LabAnalysisGroupE> getAllALGroup() throws SQLException {
        Dao<LabAnalysisGroupE, Long> dao = getLAGDao();
        return dao.queryForAll();
    }

    public static List<LabAnalysisGroupE> refreshWithoutSubCollections(Collection<LabAnalysisGroupE> data) throws SQLException {
        Dao<LabAnalysisGroupE, Long> dao = getLAGDao();
        List<LabAnalysisGroupE> result = new ArrayList<>();
        if (data != null) {
            for (LabAnalysisGroupE item : data) {
                dao.refresh(item);
                result.add(item);
            }
        }
        return result;
    }

    public static void refreshWithoutSubCollections(LabAnalysisGroupE item) throws SQLException {
        getLAGDao().refresh(item);
    }

    public static boolean isEmpty() throws SQLException {
        return getLAGDao().countOf() == 0;
    }

    /**
     * Matches on groupId alone and returns the row findByField finds, though the same groupId can
     * occur under several analyses; getLAGByUIdAndAnalysis also narrows by analysis.
     */
    public static LabAnalysisGroupE getLAGByUID(Long uid) throws SQLException {
        return findByField(getLAGDao(), "groupId", uid);
    }

    public static LabAnalysisGroupE getLAGByUIdAndAnalysis(LabAnalysisE labAnalysis,Long groupId) throws SQLException {
        Dao<LabAnalysisGroupE, Long> dao = getLAGDao();
        QueryBuilder<LabAnalysisGroupE,Long> queryBuilder = dao.queryBuilder();
        queryBuilder.where().eq("labAnalysis",labAnalysis).and().eq("groupId",groupId);
        PreparedQuery<LabAnalysisGroupE> preparedQuery = queryBuilder.prepare();
        LabAnalysisGroupE item = dao.queryForFirst(preparedQuery);
        return item;
    }

    public static List<LabAnalysisGroupE> getLAGByAnalysis(LabAnalysisE labAnalysis) throws SQLException {
        Dao<LabAnalysisGroupE, Long> dao = getLAGDao();
        QueryBuilder<LabAnalysisGroupE,Long> queryBuilder = dao.queryBuilder();
        queryBuilder.where().eq("labAnalysis",labAnalysis);
        PreparedQuery<LabAnalysisGroupE> preparedQuery = queryBuilder.prepare();
        return dao.query(preparedQuery);
    }
}
