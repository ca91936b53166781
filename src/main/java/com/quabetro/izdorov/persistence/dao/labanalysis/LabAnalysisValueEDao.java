/*
 * Upserts and prunes lab analysis value rows, keyed on alias, marker and parent analysis.
 * mergeCollection returns the ids of the rows it created or updated.
 * deleteNotUsedLabAnalysisValues takes such a list and removes every stored value whose id is not
 * in it, so calling the two in that order leaves only the merged values behind. The remaining
 * methods reload instances in place or fetch one value by alias within an analysis.
 */
package com.quabetro.izdorov.persistence.dao.labanalysis;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisValueE;
import com.quabetro.izdorov.persistence.dao.GenericDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class LabAnalysisValueEDao extends GenericDao {
    
    /**
     * The whole collection is merged inside one runInTransaction call. Ids are collected in input
     * order, so two inputs matching the same row add its id twice. A null collection returns an
     * empty list and touches nothing.
     */
    public static List<Long> mergeCollection(Collection<LabAnalysisValueE> data) throws SQLException {
        final List<Long> usedIdList = new ArrayList<>();
        if (data != null) {
            final Dao<LabAnalysisValueE, Long> dao = getLAVDao();
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (LabAnalysisValueE item : data) {
                        QueryBuilder<LabAnalysisValueE, Long> builder = dao.queryBuilder();
                        // A null marker has to be matched with IS NULL, because an SQL equality
                        // test against NULL is never true. An incoming value without a marker
                        // therefore matches only a stored row that also has no marker.
                        if (item.getMarker() != null) {
                            builder.where().eq("alias", item.getAlias()).and()
                                    .eq("marker", item.getMarker()).and()
                                    .eq("analysis", item.getAnalysis());
                        } else {
                            builder.where().eq("alias", item.getAlias()).and()
                                    .isNull("marker").and()
                                    .eq("analysis", item.getAnalysis());
                        }
                        PreparedQuery<LabAnalysisValueE> preparedQuery = builder.prepare();
                        LabAnalysisValueE existingItem = dao.queryForFirst(preparedQuery);
                        if (existingItem != null) {
                            existingItem.update(item);
                            dao.update(existingItem);
                        } else {
                            existingItem = item;
                            dao.create(existingItem);
                        }
                        // existingItem is either the updated stored row or the newly created
                        // incoming object, so the id added here is the one the row holds after the
                        // write.
                        usedIdList.add(existingItem.getId());
                    }
                    return null;
                }
            });
        }
        return usedIdList;
    }
    
    /**
     * The filter is only "id not in the list", with no restriction by analysis. Any stored value
     * not named in usedIdList is deleted, whichever analysis it belongs to. A null list skips the
     * whole step.
     */
    public static void deleteNotUsedLabAnalysisValues(final List<Long> usedIdList) throws SQLException {
        if (usedIdList != null) {
            final Dao<LabAnalysisValueE, Long> dao = getLAVDao();
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    QueryBuilder<LabAnalysisValueE, Long> builder = dao.queryBuilder();
                    builder.where().notIn("id", usedIdList);
                    PreparedQuery<LabAnalysisValueE> preparedQuery = builder.prepare();
                    // Matching rows are loaded first and then deleted one at a time by entity,
                    // inside the same runInTransaction call.
                    List<LabAnalysisValueE> result = dao.query(preparedQuery);
                    for (LabAnalysisValueE item : result) {
                        dao.delete(item);
                    }
                    return null;
                }
            });
            
        }
    }
    
    /**
     * Reloads each instance in place and returns them in a new list. A null collection gives an
     * empty list.
     */
    public static List<LabAnalysisValueE> refreshWithoutSubCollections(Collection<LabAnalysisValueE> data) throws SQLException {
        Dao<LabAnalysisValueE, Long> dao = getLAVDao();
        List<LabAnalysisValueE> result = new ArrayList<>();
        if (data != null) {
            for (LabAnalysisValueE item : data) {
                dao.refresh(item);
                result.add(item);
            }
        }
        return result;
    }
    
    public static void refreshWithoutSubCollections(LabAnalysisValueE item) throws SQLException {
        getLAVDao().refresh(item);
    }
    
    /**
     * No marker condition is applied. If the same alias exists under several markers in one
     * analysis, queryForFirst returns whichever row comes first, since the query sets no ordering.
     */
    public static LabAnalysisValueE getLAValueByAliasAndLA(String alias, LabAnalysisE parent) throws SQLException {
        Dao<LabAnalysisValueE, Long> dao = getLAVDao();
        QueryBuilder<LabAnalysisValueE, Long> builder = dao.queryBuilder();
        builder.where().eq("analysis", parent).and().eq("alias", alias);
        PreparedQuery<LabAnalysisValueE> preparedQuery = builder.prepare();
        return dao.queryForFirst(preparedQuery);
    }
}
