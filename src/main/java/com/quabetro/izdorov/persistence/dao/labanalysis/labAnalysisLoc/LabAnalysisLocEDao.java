/*
 * Stores and reads localized lab analysis rows, each tied to a parent analysis through the
 * analysis column and to a locale. mergeCollection upserts a batch inside one runInTransaction
 * callback, matching each row by uId and locale. The remaining methods delete a row, or query by
 * parent and locale, by locale alone, or by a list of parent analyses restricted to active rows.
 */
package com.quabetro.izdorov.persistence.dao.labanalysis.labAnalysisLoc;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisLocE;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.persistence.dao.GenericDao;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class LabAnalysisLocEDao extends GenericDao {

    /**
     * Null input is skipped. Each item is looked up by its uId and locale under the analysis
     * column, then either copied onto the stored row and saved, or inserted. A repeated uId and
     * locale pair in one batch therefore updates the row created earlier in the same batch.
     */
    public static void mergeCollection(final Collection<LabAnalysisLocE> data) throws SQLException {

        if (data != null) {

            final Dao<LabAnalysisLocE, Long> dao = getLALocDao();

            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (LabAnalysisLocE item : data) {
                        LabAnalysisLocE existingItem = findByParentUIdAndLocaleType(dao, "analysis", false,
                                item.getuId(), item.getLocale());
                        if (existingItem != null) {
                            existingItem.update(item);
                            dao.update(existingItem);
                        } else {
                            existingItem = item;
                            dao.create(existingItem);
                        }
                    }
                    return null;
                }
            });
        }
    }

    public static void delete(LabAnalysisLocE item) throws SQLException {
        Dao dao = getLALocDao();
        dao.delete(item);
    }

    public static LabAnalysisLocE getAnalysisByParentAndLocale(LabAnalysisE parent, LocaleType locale) throws SQLException {
        Dao<LabAnalysisLocE, Long> dao = getLALocDao();
        QueryBuilder<LabAnalysisLocE, Long> queryBuilder = dao.queryBuilder();
        queryBuilder.where().eq("analysis", parent).and()
                .eq("locale", locale);
        PreparedQuery<LabAnalysisLocE> preparedQuery = queryBuilder.prepare();
        // queryForFirst returns null when this parent has no localized row in the locale, and
        // returns only one row if there are several.
        return dao.queryForFirst(preparedQuery);
    }


    public static Collection<LabAnalysisLocE> getAllItems(LocaleType locale) throws SQLException {
        // Goes through the plain getAllItems helper, not the name-sorting one used for group
        // types, so the order is whatever that helper returns.
        return getAllItems(getLALocDao(), "analysis", locale);
    }


    public static Collection<LabAnalysisLocE> getItemsByAnalysisList(List<LabAnalysisE> typeList, LocaleType locale) throws SQLException {
        Dao<LabAnalysisLocE, Long> dao = getLALocDao();
        QueryBuilder<LabAnalysisLocE, Long> queryBuilder = dao.queryBuilder();
        // Returns active rows in the given locale whose analysis is one of the entities in
        // typeList.
        queryBuilder.where().in("analysis", typeList).and()
                .eq("active", true).and()
                .eq("locale", locale);
        PreparedQuery<LabAnalysisLocE> preparedQuery = queryBuilder.prepare();
        return dao.query(preparedQuery);
    }

}
