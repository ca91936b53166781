/*
 * Reads and writes localized rows for lab analysis group types, each tied to a parent through the
 * groupType column and to a locale. Incoming rows are merged inside one runInTransaction callback:
 * each is looked up by uId and locale, then either its values are copied onto the stored row or it
 * is inserted. The read methods either go through GenericDao helpers or build ORMLite queries
 * limited to active rows of one locale. One method instead runs raw SQL on the Android database to
 * list the groups that a user's analyses belong to.
 */
package com.quabetro.izdorov.persistence.dao.labanalysis.labAnalysisLoc;

import android.database.Cursor;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupTypeE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocE;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.model.other.wheel.WheelItemData;
import com.quabetro.izdorov.persistence.dao.GenericDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class LabAnalysisGroupTypeLocEDao extends GenericDao {

    /**
     * A null collection is skipped entirely. An empty one still enters runInTransaction, but the
     * loop does nothing.
     */
    public static void mergeCollection(final Collection<LabAnalysisGroupTypeLocE> data) throws SQLException {

        if (data != null) {

            final Dao<LabAnalysisGroupTypeLocE, Long> dao = getLAGoupTypeLocDao();

            // All rows are handled in a single callback, so an exception from any lookup, update
            // or create leaves call and stops the remaining rows.
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (LabAnalysisGroupTypeLocE item : data) {
                        // The match uses the incoming item's uId and locale under the groupType
                        // parent column. If a batch holds two items with the same uId and locale,
                        // the second one updates the row that the first one created.
                        LabAnalysisGroupTypeLocE existingItem = findByParentUIdAndLocaleType(dao, "groupType", false, item.getuId(), item.getLocale());
                        if (existingItem != null) {
                            // Values are copied onto the found instance so that it keeps the
                            // stored row's database id, which dao.update uses to find the row to
                            // write.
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

    public static Collection<LabAnalysisGroupTypeLocE> getAllItems(LocaleType localeType) throws SQLException {
        // The groupType parent column and the locale are passed to the shared helper, and the
        // ordering by name is done there.
        return getAllItemsAndSortByName(getLAGoupTypeLocDao(), "groupType", localeType);
    }

    public static Collection<LabAnalysisGroupTypeLocE> getItemsByGroupTypeList(List<LabAnalysisGroupTypeE> typeList, LocaleType localeType) throws SQLException {
        Dao<LabAnalysisGroupTypeLocE, Long> dao = getLAGoupTypeLocDao();
        QueryBuilder<LabAnalysisGroupTypeLocE, Long> queryBuilder = dao.queryBuilder();
        // Matches the groupType foreign column against the given group entities and returns only
        // active rows in the requested locale.
        queryBuilder.where().in("groupType", typeList).and()
                .eq("active", true).and().eq("locale", localeType);
        PreparedQuery<LabAnalysisGroupTypeLocE> preparedQuery = queryBuilder.prepare();
        return dao.query(preparedQuery);
    }

    public static LabAnalysisGroupTypeLocE getItemByIdAndLocale(Long id, LocaleType locale) throws SQLException {
        return getItemByIdAndLocale(getLAGoupTypeLocDao(), id, locale);
    }

    /**
     * Builds wheel entries of id and name for the localized group types used by the given user's
     * lab analyses.
     */
    public static List<WheelItemData> getUsedGroupsByLocaleAndUser(UserE currentUser, LocaleType localeType) throws SQLException {
        List<WheelItemData> wheelItemDatas;
        wheelItemDatas = new ArrayList<>();
        // The inner select collects the groupType of every analysis linked to the user through
        // userLabAnalysis. Joining that back to localizedLabAnalysis and filtering on the
        // upper-cased language gives (id, name) pairs, and distinct collapses repeats when several
        // analyses share a group. For example, language "en" becomes locale = "EN".
        Cursor cursor = getHelper().getReadableDatabase().rawQuery("select distinct id, name from localizedLabAnalysis lab1" +
                " join (select groupType from labAnalysis s1 " +
                " join  userLabAnalysis s2 on s1.id = s2.analysis " +
                " where user = " + currentUser.getId().toString() + ") lab2 on lab1.groupType" +
                " = lab2. groupType where lab1.groupType is not null" +
                " and locale = \"" + localeType.getLanguage().toUpperCase() + "\"", null);
        try {
            // With no rows the returned list stays empty. The finally block releases the cursor
            // even if a column lookup throws.
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // getColumnIndexOrThrow throws IllegalArgumentException if the result set
                    // lacks an id or name column.
                    wheelItemDatas.add(new WheelItemData(cursor.getLong(cursor.getColumnIndexOrThrow("id")), cursor.getString(cursor.getColumnIndexOrThrow("name"))));
                }
            }
        } finally {
            cursor.close();
        }
        return wheelItemDatas;
    }

}
