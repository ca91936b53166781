/*
 * Keeps stored lab analysis group types in step with incoming data and reloads them from the
 * database. mergeCollection upserts each group type by its groupTypeID value, one runInTransaction
 * call per item. It then points each localized child at the persisted parent and hands the
 * children to LabAnalysisGroupTypeLocEDao. The read methods return the same instances they reload,
 * and some also replace each item's analysis via LabAnalysisEDao.refreshWithSubCollections.
 */
package com.quabetro.izdorov.persistence.dao.labanalysis;

import com.j256.ormlite.dao.Dao;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupTypeE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocE;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class LabAnalysisGroupTypeEDao extends GenericDao {
    
    /**
     * A null collection is a no-op. A group type whose groupTypeID matches a stored row updates
     * that row; otherwise the incoming object itself is created. Because each item has its own
     * runInTransaction call, items are merged independently of one another.
     */
    public static void mergeCollection(Collection<LabAnalysisGroupTypeE> data) throws SQLException {
        if (data == null) {
            return;
        }
        final Dao<LabAnalysisGroupTypeE, Long> dao = getLATypeDao();
        for (final LabAnalysisGroupTypeE item : data) {
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // findByField is keyed on the external groupTypeID value, not on the local
                    // primary key.
                    LabAnalysisGroupTypeE existingItem = findByField(dao, "groupTypeID", item.getGroupTypeId());
                    if (existingItem != null) {
                        existingItem.update(item);
                        dao.update(existingItem);
                    } else {
                        existingItem = item;
                        dao.create(existingItem);
                    }
                    // The children are read from existingItem, so on the update path they are
                    // whatever that instance holds after update(item). Their parent is set to the
                    // persisted instance before merging, so they reference the stored row rather
                    // than the transient incoming object.
                    if (existingItem.getLocalizedAnalysisGroupTypes() != null) {
                        for (LabAnalysisGroupTypeLocE locGroupType : existingItem.getLocalizedAnalysisGroupTypes()) {
                            locGroupType.setAnalysisGroupType(existingItem);
                        }
                        LabAnalysisGroupTypeLocEDao.mergeCollection(existingItem.getLocalizedAnalysisGroupTypes());
                    }
                    return null;
                }
            });
        }
    }
    
    /**
     * Loads every stored group type and replaces each one's analysis with the value returned by
     * LabAnalysisEDao.refreshWithSubCollections.
     */
    public static List<LabAnalysisGroupTypeE> getAllALTypes() throws SQLException {
        Dao<LabAnalysisGroupTypeE, Long> dao = getLATypeDao();
        List<LabAnalysisGroupTypeE> result = dao.queryForAll();
        if (result != null && result.size() > 0) {
            for (LabAnalysisGroupTypeE item : result) {
                item.setAnalysis(LabAnalysisEDao.refreshWithSubCollections(item.getAnalysis()));
            }
        }
        return result;
    }
    
    /**
     * Returns a new list holding the same instances passed in, each reloaded in place from the
     * database. A null collection gives an empty list.
     */
    public static List<LabAnalysisGroupTypeE> refreshWithSubCollections(Collection<LabAnalysisGroupTypeE> data) throws SQLException {
        Dao<LabAnalysisGroupTypeE, Long> dao = getLATypeDao();
        List<LabAnalysisGroupTypeE> result = new ArrayList<>();
        if (data != null)
            for (LabAnalysisGroupTypeE item : data) {
                dao.refresh(item);
                item.setAnalysis(LabAnalysisEDao.refreshWithSubCollections(item.getAnalysis()));
                result.add(item);
            }
        return result;
    }
    
    /**
     * Like refreshWithSubCollections, but the analysis is left as loaded.
     */
    public static List<LabAnalysisGroupTypeE> refreshWithoutSubCollections(Collection<LabAnalysisGroupTypeE> data) throws SQLException {
        Dao<LabAnalysisGroupTypeE, Long> dao = getLATypeDao();
        List<LabAnalysisGroupTypeE> result = new ArrayList<>();
        if (data != null) {
            for (LabAnalysisGroupTypeE item : data) {
                dao.refresh(item);
                result.add(item);
            }
        }
        return result;
    }
    
    public static void refreshWithoutSubCollections(LabAnalysisGroupTypeE item) throws SQLException {
        getLATypeDao().refresh(item);
    }
    
    /**
     * The lookup goes by groupTypeID, the same key mergeCollection matches on.
     */
    public static LabAnalysisGroupTypeE getLAGroupTypeByUID(Long uid) throws SQLException {
        return findByField(getLATypeDao(), "groupTypeID", uid);
    }
    
    public static boolean isEmpty() throws SQLException {
        return getLATypeDao().countOf() == 0;
    }
}
