/*
 * Manages localized names for medicament units. mergeCollection upserts incoming rows in a
 * transaction, matching on uId and locale, and attaches the given unit only to newly created rows.
 * The lookup methods map the requested locale so that only Russian keeps its own rows and every
 * other locale reads English ones. They then return all active rows or the row for one unit.
 */
package com.quabetro.izdorov.persistence.dao.medicaments.medicamentsLoc;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentUnitE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentUnitLocE;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.persistence.dao.GenericDao;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class MedicamentUnitLocEDao extends GenericDao {

    /**
     * Existing rows keep their stored unit and are only updated from the incoming copy, while new
     * rows get the passed unit before insert. A null collection is ignored.
     */
    public static void mergeCollection(final Collection<MedicamentUnitLocE> data, final MedicamentUnitE unit) throws SQLException {
        if (data == null) {
            return;
        }

        final Dao<MedicamentUnitLocE, Long> dao = getMedicamentUnitLocDao();

        runInTransaction(getHelper(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (MedicamentUnitLocE item : data) {
                    MedicamentUnitLocE existingItem = (MedicamentUnitLocE) findByParentUIdAndLocaleType(dao, "medicamentUnit", false, item.getuId(), item.getLocale());

                    if (existingItem != null) {
                        existingItem.update(item);
                        dao.update(existingItem);
                    } else {
                        item.setUnit(unit);
                        dao.create(item);
                    }
                }

                return null;
            }
        });
    }

    /**
     * Maps RU to RU and any other locale to EN, so FR becomes EN. A null locale fails at the
     * equals call.
     */
    private static LocaleType getLocaleType(LocaleType locale) {
        LocaleType localeType = LocaleType.getLocaleType("RU");
        // нужен спец. локализованный справочник единиц измерения только под русский язык,
        // в остальных случаях используем английский
        if (!locale.equals(localeType)) {
            localeType = LocaleType.getLocaleType("EN");
        }
        return localeType;
    }

    /**
     * Returns the active rows that have a unit, in the mapped locale.
     */
    public static List<MedicamentUnitLocE> getAllData(LocaleType locale) throws SQLException {

        Dao<MedicamentUnitLocE, Long> dao = getMedicamentUnitLocDao();
        LocaleType localeType = getLocaleType(locale);
        QueryBuilder<MedicamentUnitLocE, Long> qb = dao.queryBuilder();

        Where<MedicamentUnitLocE, Long> where = qb.where();
        where.isNotNull("medicamentUnit")
                .and()
                .eq("active", true)
                .and()
                .eq("locale", localeType);

        PreparedQuery<MedicamentUnitLocE> query = qb.prepare();
        List<MedicamentUnitLocE> datas = dao.query(query);

        return datas;
    }

    /**
     * Returns the first row for this unit in the mapped locale, or null when none exists. Unlike
     * getAllData, this query does not require the active flag.
     */
    public static MedicamentUnitLocE getMedicamentUnitLocByUnitAndLocale(MedicamentUnitE unit, LocaleType locale) throws SQLException {
        Dao<MedicamentUnitLocE, Long> dao = getMedicamentUnitLocDao();
        LocaleType localeType = getLocaleType(locale);
        QueryBuilder<MedicamentUnitLocE, Long> qb = dao.queryBuilder();

        Where<MedicamentUnitLocE, Long> where = qb.where();
        where.isNotNull("medicamentUnit")
                .and()
                .eq("medicamentUnit", unit)
                .and()
                .eq("locale", localeType);

        PreparedQuery<MedicamentUnitLocE> query = qb.prepare();
        MedicamentUnitLocE item = dao.queryForFirst(query);
        return item;
    }


}
