/*
 * Upserts localized medicament-category records in one transaction. For each incoming item, it
 * looks up the stored row with the same parent uId and locale through the inherited GenericDao
 * lookup. If that row exists, the incoming fields are copied onto it and it is updated; otherwise
 * the item is inserted. A null collection returns at once, and an empty one runs a transaction
 * that changes nothing.
 */
package com.quabetro.izdorov.persistence.dao.medicaments.medicamentsLoc;

import com.j256.ormlite.dao.Dao;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentCategoryLocE;
import com.quabetro.izdorov.persistence.dao.GenericDao;

import java.sql.SQLException;
import java.util.Collection;
import java.util.concurrent.Callable;

public class MedicamentCategoryLocEDao extends GenericDao {

    public static void mergeCollection(final Collection<MedicamentCategoryLocE> data) throws SQLException {
        if (data == null) {
            return;
        }

        final Dao<MedicamentCategoryLocE, Long> dao = getMedicamentCategoryLocDao();

        runInTransaction(getHelper(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (MedicamentCategoryLocE item : data) {
                    MedicamentCategoryLocE existingItem = (MedicamentCategoryLocE) findByParentUIdAndLocaleType(dao, "category", false, item.getuId(), item.getLocale());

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
}
