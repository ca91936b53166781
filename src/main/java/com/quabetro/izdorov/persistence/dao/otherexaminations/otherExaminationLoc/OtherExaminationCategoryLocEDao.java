/*
 * Stores and reads the localized rows of other-examination categories, each tied to a parent
 * category and a locale. Writes go through mergeCollection. Inside one transaction it updates the
 * row that matches an incoming item's uId and locale, or creates one when none matches. Reads
 * either use ORMLite query builders filtered on parent, the active flag and locale, or run a raw
 * SQL query on the helper's readable database. Every method fetches its DAO again on each call.
 */
package com.quabetro.izdorov.persistence.dao.otherexaminations.otherExaminationLoc;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationCategoryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationLoc.OtherExaminationCategoryLocE;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.model.other.wheel.WheelItemData;
import com.quabetro.izdorov.persistence.dao.GenericDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class OtherExaminationCategoryLocEDao extends GenericDao {

    /**
     * Matches each incoming item to a stored row by its uId and locale rather than by primary key,
     * so sending the same data again updates rows in place instead of duplicating them. A null
     * collection does nothing.
     */
    public static void mergeCollection(final Dao<OtherExaminationCategoryLocE, Long> dao,
                                       final Collection<OtherExaminationCategoryLocE> data) throws SQLException {
        if (data != null) {
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (OtherExaminationCategoryLocE item : data) {
                        OtherExaminationCategoryLocE existingItem =
                                findByParentUIdAndLocaleType(dao,
                                        "otherExaminationCategory", false, item.getuId(), item.getLocale());
                        if (existingItem != null) {
                            // The stored row takes on the incoming fields and keeps its own
                            // database id for the update that follows.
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

    /**
     * Convenience overload that supplies the category-localization DAO.
     */
    public static void mergeCollection(Collection<OtherExaminationCategoryLocE> data) throws SQLException {
        Dao<OtherExaminationCategoryLocE, Long> dao = getOECategoryLocDao();
        mergeCollection(dao, data);
    }

    public static void delete(OtherExaminationCategoryLocE item) throws SQLException {
        Dao<OtherExaminationCategoryLocE, Long> dao = getOECategoryLocDao();
        dao.delete(item);
    }

    public static Collection<OtherExaminationCategoryLocE> getAllItems(LocaleType locale) throws SQLException {
        Dao<OtherExaminationCategoryLocE, Long> dao = getOECategoryLocDao();
        return getAllItems(dao, "otherExaminationCategory", locale);
    }

    public static OtherExaminationCategoryLocE getItemByIdAndLocale(Long id, LocaleType locale) throws SQLException {
        Dao<OtherExaminationCategoryLocE, Long> dao = getOECategoryLocDao();
        return getItemByIdAndLocale(dao, id, locale);
    }

    /**
     * Returns the first active row for that category and locale, or null when none matches; if
     * several match, the database decides which one comes first.
     */
    public static OtherExaminationCategoryLocE getCategoryByParent(OtherExaminationCategoryE category, LocaleType locale) throws SQLException {
        Dao<OtherExaminationCategoryLocE, Long> dao = getOECategoryLocDao();
        QueryBuilder<OtherExaminationCategoryLocE, Long> builder = dao.queryBuilder();
        Where<OtherExaminationCategoryLocE, Long> where = builder.where();
        where
                .eq("otherExaminationCategory", category)
                .and()
                .eq("active", true)
                .and()
                .eq("locale", locale);
        PreparedQuery<OtherExaminationCategoryLocE> preparedQuery = builder.prepare();
        return dao.queryForFirst(preparedQuery);
    }

    /**
     * Same filter as getCategoryByParent but over a list of parents, returning every active match
     * rather than the first.
     */
    public static Collection<OtherExaminationCategoryLocE> getItemsByCategoryList(List<OtherExaminationCategoryE> categoryList,
            LocaleType locale) throws SQLException {
        Dao<OtherExaminationCategoryLocE, Long> dao = getOECategoryLocDao();
        QueryBuilder<OtherExaminationCategoryLocE, Long> builder = dao.queryBuilder();
        Where<OtherExaminationCategoryLocE, Long> where = builder.where();
        where
                .in("otherExaminationCategory", categoryList)
                .and()
                .eq("active", true)
                .and()
                .eq("locale", locale);
        PreparedQuery<OtherExaminationCategoryLocE> preparedQuery = builder.prepare();
        return dao.query(preparedQuery);
    }

    /**
     * Lists id and name pairs of localized rows whose category has at least one entry with a user
     * column equal to the given user's id. Distinct collapses the duplicates the join produces
     * when a category has several entries. The locale column is compared with the upper-cased
     * language, so a language of "en" is matched as "EN".
     */
    public static List<WheelItemData> getUsedGroupsByLocaleAndUser(UserE user, LocaleType locale) throws SQLException {
        String query = "select distinct " +
                "o1.id as id" +
                " , name" +
                " from localizedOtherExamination" +
                " o1 join (select s1.id" +
                " from otherExaminationCategory s1  join " +
                " otherExaminationEntry s2 on s1.id = s2.category" +
                " where user = " + user.getId().toString() + ") o2" +
                " on o1.otherExaminationCategory = o2.id" +
                " where o1.otherExaminationCategory is not null and locale = " + "\"" + locale.getLanguage().toUpperCase() + "\"";
        SQLiteDatabase db = getHelper().getReadableDatabase();
        Cursor res = db.rawQuery(query, null);
        List<WheelItemData> items = new ArrayList<>();
        try {
            // A cursor with no rows skips the loop, and the result is then an empty list, never
            // null.
            if (res.getCount() > 0) {
                while (res.moveToNext()) {
                    items.add(new WheelItemData(
                            res.getLong(res.getColumnIndexOrThrow("id")),
                            res.getString(res.getColumnIndexOrThrow("name"))));
                }
            }
        } finally {
            // Closing in finally releases the cursor even when a column lookup throws.
            res.close();
        }
        return items;
    }
}
