/*
 * Reads and writes localized medicament records, which give a medicament a name in a given locale.
 * Locale-filtered ORMLite queries first pass the requested locale through getLocaleType, so only
 * Russian stays Russian and every other locale reads English rows. Several queries also restrict
 * results to medicaments with no owner or owned by the current user, whose uId is fetched from
 * UserEDao on every call. They do this either through the shared medicament query builder or
 * through raw SQL that returns Android cursors for list adapters. mergeCollection upserts batches
 * inside a transaction, matching on parent uId and locale.
 */
package com.quabetro.izdorov.persistence.dao.medicaments.medicamentsLoc;

import android.database.Cursor;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class MedicamentLocEDao extends GenericDao {

    /**
     * A null collection is ignored. Each item is matched to an existing row by uId and locale,
     * then either updated from the incoming copy or inserted, all inside one transaction.
     */
    public static void mergeCollection(final Collection<MedicamentLocE> data) throws SQLException {
        if (data == null) {
            return;
        }

        final Dao<MedicamentLocE, Long> dao = getMedicamentLocDao();

        runInTransaction(getHelper(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (MedicamentLocE item : data) {
                    MedicamentLocE existingItem = (MedicamentLocE) findByParentUIdAndLocaleType(dao, "medicament", false, item.getuId(), item.getLocale());
                    if (existingItem != null) {
                        existingItem.update(item);
                        dao.update(existingItem);
                    } else {
                        dao.create(item);
                    }
                }

                return null;
            }
        });
    }

    /**
     * Maps RU to RU and any other locale to EN, so DE becomes EN. The argument must not be null,
     * since equals is called on it.
     */
    private static LocaleType getLocaleType(LocaleType locale) {
        LocaleType localeType = LocaleType.getLocaleType("RU");
        // нужен спец. локализованный справочник только под русский язык,
        // в остальных случаях используем английский
        if (!locale.equals(localeType)) {
            localeType = LocaleType.getLocaleType("EN");
        }
        return localeType;
    }

    /**
     * Returns the first active row for this medicament in the mapped locale, or null when none
     * matches. If several rows match, which one comes back is not fixed by any ordering.
     */
    public static MedicamentLocE getMedicamentByParentAndLocale(MedicamentE medicament, LocaleType locale) throws SQLException {
        Dao<MedicamentLocE, Long> dao = getMedicamentLocDao();
        LocaleType localeType = getLocaleType(locale);
        QueryBuilder<MedicamentLocE, Long> qb = dao.queryBuilder();

        Where<MedicamentLocE, Long> where = qb.where();
        where.eq("medicament", medicament)
                .and()
                .eq("active", true)
                .and()
                .eq("locale", localeType);

        PreparedQuery<MedicamentLocE> query = qb.prepare();
        MedicamentLocE item = dao.queryForFirst(query);
        return item;
    }

    /**
     * Returns every active row that has a parent medicament, in the mapped locale, with no owner
     * filter.
     */
    public static Collection<MedicamentLocE> getAllItems(LocaleType locale) throws SQLException {

        Dao<MedicamentLocE, Long> dao = getMedicamentLocDao();
        LocaleType localeType = getLocaleType(locale);
        QueryBuilder<MedicamentLocE, Long> qb = dao.queryBuilder();

        Where<MedicamentLocE, Long> where = qb.where();
        where.isNotNull("medicament")
                .and()
                .eq("active", true)
                .and()
                .eq("locale", localeType);

        PreparedQuery<MedicamentLocE> query = qb.prepare();
        List<MedicamentLocE> items = dao.query(query);
        return items;
    }

    /**
     * Returns the active rows for one medicament across all locales.
     */
    public static Collection<MedicamentLocE> getAllItemsByParent(MedicamentE medicament) throws SQLException {

        Dao<MedicamentLocE, Long> dao = getMedicamentLocDao();
        QueryBuilder<MedicamentLocE, Long> qb = dao.queryBuilder();
        Where<MedicamentLocE, Long> where = qb.where();

        where.eq("medicament", medicament)
                .and()
                .eq("active", true);

        PreparedQuery<MedicamentLocE> query = qb.prepare();
        List<MedicamentLocE> items = dao.query(query);

        return items;
    }

    /**
     * Forces the active flag to true before inserting, so the new row shows up in the active-only
     * queries.
     */
    public static void add(MedicamentLocE data) throws SQLException {
        Dao<MedicamentLocE, Long> dao = getMedicamentLocDao();
        boolean active = true;
        data.setActive(active);
        dao.create(data);
    }

    /**
     * Matches the name exactly. There is no locale, active or owner filter, so rows in every
     * locale come back.
     */
    public static List<MedicamentLocE> getMedicamentsByName(String str) throws SQLException {
        Dao<MedicamentLocE, Long> dao = getMedicamentLocDao();
        QueryBuilder<MedicamentLocE, Long> qb = dao.queryBuilder();
        Where<MedicamentLocE, Long> where = qb.where();
        where.isNotNull("medicament")
                .and()
                .eq("name", str);

        PreparedQuery<MedicamentLocE> query = qb.prepare();
        List<MedicamentLocE> items = dao.query(query);
        return items;
    }

    /**
     * Returns one uId per matching row, so a uId shared by several localized rows appears several
     * times.
     */
    public static List<Long> getMedicamentsUidByNameList(Collection<String> names) throws SQLException {
        List<Long> result = new ArrayList<Long>();

        Dao<MedicamentLocE, Long> dao = getMedicamentLocDao();
        QueryBuilder<MedicamentLocE, Long> qb = dao.queryBuilder();
        // Only the uId column is selected, so the other fields of the returned objects are not
        // populated.
        Where<MedicamentLocE, Long> where = qb.selectColumns("uId").where();

        where.isNotNull("medicament")
                .and()
                .in("name", names);

        PreparedQuery<MedicamentLocE> query = qb.prepare();
        List<MedicamentLocE> items = dao.query(query);

        if (items != null) {
            for (MedicamentLocE item : items) {
                result.add(item.getuId());
            }
        }

        return result;
    }

    /**
     * Returns true as soon as any exact-name match has a medicament that is flagged as in store,
     * and false when nothing matches.
     */
    public static boolean IsContainsInStoreByName(String name) throws SQLException {
        List<MedicamentLocE> items = MedicamentLocEDao.getMedicamentsByName(name);
        if (items != null) {
            for (MedicamentLocE item : items) {
                if (item.getMedicament() != null && item.getMedicament().getIsContainsInStore()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reloads each item's fields from the database in place and returns a new list holding the
     * same objects. A null input gives an empty list.
     */
    public static Collection<MedicamentLocE> refresh(Collection<MedicamentLocE> list) throws SQLException {
        Dao<MedicamentLocE, Long> dao = getMedicamentLocDao();
        List<MedicamentLocE> result = new ArrayList<MedicamentLocE>();
        if (list != null) {
            for (MedicamentLocE item : list) {
                dao.refresh(item);
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Uses an IN on the given medicaments, and also requires active rows in the mapped locale.
     */
    public static Collection<MedicamentLocE> getItemsByMedicamentList(List<MedicamentE> medicaments, LocaleType locale) throws SQLException {
        Dao<MedicamentLocE, Long> dao = getMedicamentLocDao();
        LocaleType localeType = getLocaleType(locale);

        QueryBuilder<MedicamentLocE, Long> qb = dao.queryBuilder();
        Where<MedicamentLocE, Long> where = qb.where();
        where.in("medicament", medicaments)
                .and()
                .eq("active", true)
                .and()
                .eq("locale", localeType);

        PreparedQuery<MedicamentLocE> query = qb.prepare();
        List<MedicamentLocE> items = dao.query(query);

        return items;
    }

    public static void update(MedicamentLocE item) throws SQLException {
        Dao<MedicamentLocE, Long> dao = getMedicamentLocDao();
        dao.update(item);
    }

    // Дополнительные запросы

    public static Cursor getCursorForAllItems(LocaleType locale) throws SQLException {

        // Rows are limited to medicaments that have no owner or that belong to the user currently
        // set in HPModel.
        Long ownerID = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId()).getUid();

        // The id is aliased to _id because Android cursor adapters require that column. GROUP BY
        // name returns one row per distinct name, in alphabetical order.
        String query =
                "SELECT name, localizedMedicament.id AS _id " +
                        "FROM localizedMedicament INNER JOIN medicament ON medicamentID = uId" +
                        " WHERE medicament IS NOT NULL AND locale = \"" + locale.getLanguage().toUpperCase() + "\"" +
                        " AND (ownerID IS NULL OR ownerID = " + ownerID + ")" +
                        " GROUP BY name" +
                        " ORDER BY name";

        Cursor cursor = getHelper().getReadableDatabase().rawQuery(query, new String[]{});
        return cursor;
    }

    /**
     * Builds a string of the distinct first letters of names in the given locale. The locale is
     * used as passed, not mapped. The join applies the owner filter from
     * getMedicamentQueryBuilder.
     */
    public static String getSimbols(LocaleType locale) throws SQLException {
        Dao<MedicamentLocE, Long> dao = getMedicamentLocDao();
        String simbols = "";

        QueryBuilder<MedicamentLocE, Long> qb = dao.queryBuilder();
        QueryBuilder<MedicamentE, Long> medicamentQueryBuilder = getMedicamentQueryBuilder();

        Where<MedicamentLocE, Long> where = qb.where();

        where.isNotNull("medicament")
                .and()
                .eq("locale", locale);

        qb.join(medicamentQueryBuilder);
        // Grouping and ascending order give each first letter once, in sort order.
        qb.orderBy("first_name_simbol", true);
        qb.groupBy("first_name_simbol");

        PreparedQuery<MedicamentLocE> query = qb.prepare();
        List<MedicamentLocE> items = dao.query(query);

        if (items != null) {
            for (MedicamentLocE item : items) {
                // Keeps only a single uppercase Latin or Cyrillic letter. For example, the grouped
                // values 1, A, B and Ж give ABЖ.
                if (item.getFirstNameSimbol() != null && item.getFirstNameSimbol().matches("[A-ZА-Я]")) {
                    simbols += item.getFirstNameSimbol();
                }
            }
        }
        return simbols;
    }

    /**
     * Works the same as getSimbols, but it filters names containing str anywhere and applies no
     * locale filter.
     */
    public static String getSimbolsByName(String str) throws SQLException {
        Dao<MedicamentLocE, Long> dao = getMedicamentLocDao();
        String simbols = "";

        QueryBuilder<MedicamentLocE, Long> qb = dao.queryBuilder();
        QueryBuilder<MedicamentE, Long> medicamentQueryBuilder = getMedicamentQueryBuilder();

        Where<MedicamentLocE, Long> where = qb.where();
        where.isNotNull("medicament")
                .and()
                .like("name", "%" + str + "%");

        qb.join(medicamentQueryBuilder);
        qb.orderBy("first_name_simbol", true);
        qb.groupBy("first_name_simbol");

        PreparedQuery<MedicamentLocE> query = qb.prepare();
        List<MedicamentLocE> items = dao.query(query);

        if (items != null) {
            for (MedicamentLocE item : items) {
                String firstNameSimbol = item.getFirstNameSimbol();
                if (firstNameSimbol != null && firstNameSimbol.matches("[A-ZА-Я]")) {
                    simbols += firstNameSimbol;
                }
            }
        }

        return simbols;
    }

    /**
     * Performs a substring match on name across all locales, passed as a bound parameter wrapped
     * in %...%. Only the owner uId is placed in the SQL text. Results come one row per distinct
     * name, in alphabetical order.
     */
    public static Cursor getCursorByName(String name) throws SQLException {

        Long ownerID = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId()).getUid();

        String query =
                "SELECT name, localizedMedicament.id AS _id " +
                        "FROM localizedMedicament INNER JOIN medicament ON medicamentID = uId" +
                        " WHERE medicament IS NOT NULL AND name LIKE ?" +
                        " AND (ownerID IS NULL OR ownerID = " + ownerID + ")" +
                        " GROUP BY name" +
                        " ORDER BY name";

        Cursor cursor = getHelper().getReadableDatabase().rawQuery(query, new String[]{"%" + name + "%"});
        return cursor;
    }

    /**
     * Builds a medicament query builder that keeps rows with a null ownerID or the current user's
     * uId. The callers join it so that localized rows are filtered by their medicament's owner.
     */
    private static QueryBuilder<MedicamentE, Long> getMedicamentQueryBuilder() throws SQLException {
        Dao<MedicamentE, Long> medicamentDao = getMedicamentDao();
        Long ownerID = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId()).getUid();

        QueryBuilder<MedicamentE, Long> medicamentQueryBuilder = medicamentDao.queryBuilder();
        medicamentQueryBuilder.where().isNull("ownerID").or().eq("ownerID", ownerID);
        return medicamentQueryBuilder;
    }

}
