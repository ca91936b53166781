/*
 * Stores medicament units keyed by unitID and merges their localized names. It also offers plain
 * refresh, delete, create, lookup by unitID and a listing of all units. mergeCollection upserts
 * each unit inside one runInTransaction callback and then passes the unit's localizations,
 * together with the stored unit, to MedicamentUnitLocEDao. The parent is handed over as an
 * argument, rather than being set on each child here.
 */
package com.quabetro.izdorov.persistence.dao.medicaments;

import com.j256.ormlite.dao.Dao;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentUnitE;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.persistence.dao.medicaments.medicamentsLoc.MedicamentUnitLocEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class MedicamentUnitEDao extends GenericDao {

    public static void mergeCollection(final Collection<MedicamentUnitE> data) throws SQLException {

        if (data != null) {
            final Dao<MedicamentUnitE, Long> dao = getMedicamentUnitDao();
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (MedicamentUnitE item : data) {

                        // An incoming unit with the same unitID as a stored one updates that row.
                        // Otherwise the unit is created.
                        MedicamentUnitE existingItem = findByField(dao, "unitID", item.getUnitID());

                        if (existingItem != null) {
                            existingItem.update(item);
                            dao.update(existingItem);
                        } else {
                            existingItem = item;
                            dao.create(existingItem);
                        }

                        // Called for every unit without checking getLocalizedUnits for null. It
                        // passes existingItem, which is the stored row in both branches.
                        MedicamentUnitLocEDao.mergeCollection(item.getLocalizedUnits(), existingItem);

                    }
                    return null;
                }
            });
        }
    }


    /**
     * Null input gives an empty list. Otherwise each unit is refreshed in place and returned in
     * input order.
     */
    public static List<MedicamentUnitE> refresh(List<MedicamentUnitE> unitList) throws SQLException {
        Dao dao = getMedicamentUnitDao();
        List<MedicamentUnitE> result = new ArrayList<MedicamentUnitE>();
        if (unitList != null) {
            for (MedicamentUnitE item : unitList) {
                dao.refresh(item);
                result.add(item);
            }
        }
        return result;
    }

    public static MedicamentUnitE refresh(MedicamentUnitE item) throws SQLException {
        Dao dao = getMedicamentUnitDao();
        dao.refresh(item);
        return item;
    }

    public static void delete(MedicamentUnitE item) throws SQLException {
        Dao dao = getMedicamentUnitDao();
        dao.delete(item);
    }


    public static void add(MedicamentUnitE item) throws SQLException {
        Dao dao = getMedicamentUnitDao();
        // Creates the unit exactly as given. Localizations are not stored.
        dao.create(item);
    }


    public static MedicamentUnitE getUnitByUID(Long unitUID) throws SQLException {
        Dao<MedicamentUnitE, Long> dao = getMedicamentUnitDao();
        return findByField(dao, "unitID", unitUID);
    }


    private static List<Long> getFieldUnitIdList(List<MedicamentUnitE> items) {
        List<Long> result = new ArrayList<Long>();
        // Throws NullPointerException when items is null.
        for (MedicamentUnitE item : items) {
            result.add(item.getId());
        }
        return result;
    }


    public static List<MedicamentUnitE> getAllData() throws SQLException {
        Dao<MedicamentUnitE, Long> dao = getMedicamentUnitDao();
        // Returns every stored unit, with no filter on locale or owner.
        return dao.queryForAll();
    }

}
