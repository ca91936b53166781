/*
 * Persists medicaments and their localized names, and tracks each medicament's sync state and shop
 * availability. Data from outside is merged by medicamentID, and each medicament's localizations
 * are merged right after it is stored. Locally added medicaments are created as NOT_SYNC; the mark
 * methods and update later move the same row to IN_PROGRESS or SYNC. Queries return unsynced
 * medicaments, medicaments visible to the current user, and shop ids whose availability check is
 * missing or older than four hours. The refresh methods reload medicaments and then their
 * localizations through MedicamentLocEDao.
 */
package com.quabetro.izdorov.persistence.dao.medicaments;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentUnitE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.medicamentsLoc.MedicamentLocEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class MedicamentEDao extends GenericDao {

    /**
     * The whole batch runs in one runInTransaction callback. A null collection does nothing.
     */
    public static void mergeCollection(final Collection<MedicamentE> data) throws SQLException {

        if (data != null) {
            final Dao<MedicamentE, Long> dao = getMedicamentDao();
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (MedicamentE item : data) {

                        // When medicamentID matches a stored row, that row is updated in place and
                        // keeps its database id. When nothing matches, the incoming item is
                        // created.
                        MedicamentE existingItem = findByField(dao, "medicamentID", item.getMedicamentID());
                        if (existingItem != null) {
                            existingItem.update(item);
                            dao.update(existingItem);
                        } else {
                            existingItem = item;
                            dao.create(existingItem);
                        }

                        // The back-references on item's list are set to the stored row, and the
                        // merge receives that same list.
                        if (item.getLocalizedMedicaments() != null) {
                            for (MedicamentLocE medicamentLoc : item.getLocalizedMedicaments()) {
                                medicamentLoc.setMedicament(existingItem);
                            }
                            // The localization merge runs once per medicament, inside this same
                            // callback.
                            MedicamentLocEDao.mergeCollection(item.getLocalizedMedicaments());
                        }
                    }
                    return null;
                }
            });

        }
    }


    /**
     * Null input gives an empty list. Each medicament is refreshed in place, its localized list is
     * replaced with MedicamentLocEDao's refreshed list, and the same instances are returned in
     * order.
     */
    public static List<MedicamentE> refreshWithSubcollections(Collection<MedicamentE> medicamentsList) throws SQLException {
        Dao dao = getMedicamentDao();
        List<MedicamentE> result = new ArrayList<MedicamentE>();
        if (medicamentsList != null) {
            for (MedicamentE item : medicamentsList) {
                dao.refresh(item);
                refreshSubCollections(item);
                result.add(item);
            }
        }
        return result;
    }


    private static void refreshSubCollections(MedicamentE item) throws SQLException {
        // Both callers refresh the medicament row first, so this reads the localized list of the
        // reloaded object.
        item.setLocalizedMedicaments(MedicamentLocEDao.refresh(item.getLocalizedMedicaments()));
    }


    public static List<MedicamentUnitE> getUnitsByMedicament(MedicamentE medicamentE) throws SQLException {
        return null;
    }


    /**
     * Reloads one medicament and then its localizations, and returns the same instance.
     */
    public static MedicamentE refreshWithSubcollections(MedicamentE medicamentE) throws SQLException {
        Dao dao = getMedicamentDao();
        dao.refresh(medicamentE);
        refreshSubCollections(medicamentE);
        return medicamentE;
    }


    public static void refreshWithoutSubcollections(MedicamentE item) throws SQLException {
        Dao<MedicamentE, Long> dao = getMedicamentDao();
        dao.refresh(item);
    }


    /**
     * Deletes every medicament whose database id is not in usedMedicamentList, and does nothing
     * when the list is null. For example, with stored ids 3, 5, 7 and 9 and used ids [3, 7], rows
     * 5 and 9 are deleted.
     */
    public static void deleteNotUsedMedicamentList(final List<MedicamentE> usedMedicamentList) throws SQLException {
        final Dao<MedicamentE, Long> dao = getMedicamentDao();

        if (usedMedicamentList != null) {
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {

                    QueryBuilder<MedicamentE, Long> medicamentQB = dao.queryBuilder();
                    // Database ids from getId are compared here, not medicamentID.
                    List<Long> usedItemFields = getFieldMedicamentIdList(usedMedicamentList);
                    medicamentQB.where().notIn("id", usedItemFields);

                    PreparedQuery<MedicamentE> preparedQuery = medicamentQB.prepare();
                    List<MedicamentE> result = dao.query(preparedQuery);

                    for (MedicamentE item : result) {
                        // Matching rows are deleted one at a time through deleteCascade, all
                        // within the same callback.
                        deleteCascade(item);
                    }
                    return null;
                }
            });
        }
    }


    public static void deleteCascade(MedicamentE item) throws SQLException {
        getMedicamentDao().delete(item);
    }


    /**
     * The status is set before create, so the row is stored as NOT_SYNC. The medicament is created
     * before its localizations so that each child can point at a stored parent. Children are added
     * one by one, not merged, and this method opens no transaction.
     */
    public static void add(MedicamentE item) throws SQLException {
        Dao<MedicamentE, Long> dao = getMedicamentDao();

        item.setSyncStatus(SyncStatus.NOT_SYNC);
        dao.create(item);

        if (item.getLocalizedMedicaments() != null) {
            for (MedicamentLocE medicamentLoc : item.getLocalizedMedicaments()) {
                medicamentLoc.setMedicament(item);
                MedicamentLocEDao.add(medicamentLoc);
            }
        }
    }

    /**
     * The status is always overwritten: true gives SYNC and false gives NOT_SYNC.
     */
    public static void update(MedicamentE item, boolean isSync) throws SQLException {
        Dao<MedicamentE, Long> dao = getMedicamentDao();

        if (isSync) {
            item.setSyncStatus(SyncStatus.SYNC);
        } else {
            item.setSyncStatus(SyncStatus.NOT_SYNC);
        }
        dao.update(item);
    }

    /**
     * Stores the given id as medicamentID, which is the key that mergeCollection and
     * getMedicamentByUID match on. A later merge of the same medicament therefore updates this row
     * instead of inserting a second one.
     */
    public static void markAsSync(MedicamentE item, Long medicamentId) throws SQLException {
        Dao<MedicamentE, Long> dao = getMedicamentDao();
        item.setSyncStatus(SyncStatus.SYNC);
        item.setMedicamentID(medicamentId);
        dao.update(item);
    }

    /**
     * The IN_PROGRESS status is written to the database immediately.
     */
    public static void markAsInProgress(MedicamentE item) throws SQLException {
        Dao<MedicamentE, Long> dao = getMedicamentDao();
        item.setSyncStatus(SyncStatus.IN_PROGRESS);
        dao.update(item);
    }


    public static MedicamentE getMedicamentByUID(Long medicamentUID) throws SQLException {
        Dao<MedicamentE, Long> dao = getMedicamentDao();
        return findByField(dao, "medicamentID", medicamentUID);
    }


    /**
     * Throws NullPointerException on a null list; deleteNotUsedMedicamentList checks for null
     * before calling this.
     */
    private static List<Long> getFieldMedicamentIdList(List<MedicamentE> items) {
        List<Long> result = new ArrayList<Long>();
        for (MedicamentE item : items) {
            result.add(item.getId());
        }
        return result;
    }


    public static List<MedicamentE> getAllUnsyncMedicaments() throws SQLException {
        Dao<MedicamentE, Long> dao = getMedicamentDao();
        return getAllUnsyncData(dao, "syncStatus");
    }


    /**
     * Every medicament whose shopId is in ids gets the check date and the availability flag, and
     * each row is updated on its own, outside any transaction.
     */
    public static void setShopData(List<Long> ids, Date checkDate, boolean isContainsInStore) throws SQLException {
        Dao<MedicamentE, Long> dao = getMedicamentDao();
        QueryBuilder<MedicamentE, Long> medicamentQueryBuilder = dao.queryBuilder();
        medicamentQueryBuilder.where().in("shopId", ids);
        PreparedQuery<MedicamentE> medicamentPreparedQuery = medicamentQueryBuilder.prepare();
        List<MedicamentE> medicaments = dao.query(medicamentPreparedQuery);
        if (medicaments != null) {
            for (MedicamentE item : medicaments) {
                item.setDateOfLastShopCheck(checkDate);
                item.setIsContainsInStore(isContainsInStore);
                dao.update(item);
            }
        }
    }


    public static List<MedicamentE> getAllItems() throws SQLException {
        Dao<MedicamentE, Long> dao = getMedicamentDao();
        // The current user is found by the internal id held in HPModel. If no user is returned,
        // getUid throws NullPointerException.
        Long userUID = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId()).getUid();
        QueryBuilder<MedicamentE, Long> medicamentQueryBuilder = dao.queryBuilder();
        // Returns rows with no ownerID and rows whose ownerID equals this user's uid; rows of
        // other owners are excluded.
        medicamentQueryBuilder.where().isNull("ownerID").or().eq("ownerID", userUID);
        PreparedQuery<MedicamentE> preparedQuery = medicamentQueryBuilder.prepare();
        List<MedicamentE> result = dao.query(preparedQuery);
        return result;
    }

    public static List<Long> getShopIdsByMedcamentNames(List<String> names) throws SQLException {

        List<Long> result = new ArrayList<Long>();

        // The names are first turned into medicamentIDs through the localized medicament rows.
        List<Long> uids = MedicamentLocEDao.getMedicamentsUidByNameList(names);

        Dao<MedicamentE, Long> dao = getMedicamentDao();
        QueryBuilder<MedicamentE, Long> medicamentQueryBuilder = dao.queryBuilder();

        Calendar cal = Calendar.getInstance();
        // The cutoff is now minus four hours. At 14:00 the cutoff is 10:00, so a medicament
        // checked at 09:30 is due again and one checked at 11:00 is not.
        cal.add(Calendar.HOUR_OF_DAY, -4);

        // Only the shopId column is selected, so the returned objects have just shopId filled. The
        // condition is: shopId is not null, medicamentID is among the uids, and the shop check is
        // either missing or older than the cutoff.
        Where<MedicamentE, Long> where = medicamentQueryBuilder.selectColumns("shopId").where();
        where.and(where.isNotNull("shopId"),
                where.in("medicamentID", uids),
                where.or(where.isNull("dateOfLastShopCheck"),
                        where.lt("dateOfLastShopCheck", cal.getTime())));

        PreparedQuery<MedicamentE> preparedQuery = medicamentQueryBuilder.prepare();

        List<MedicamentE> items = dao.query(preparedQuery);

        if (items != null) {
            for (MedicamentE item : items) {
                // Adds one entry per matching row, so two medicaments sharing a shopId put that id
                // in the list twice.
                result.add(item.getShopId());
            }
        }

        return result;
    }

    public static Boolean isEmpty() throws SQLException {
        // Loads every medicament row just to test whether there are none.
        List<MedicamentE> result = getMedicamentDao().queryForAll();
        return result == null || result.size() == 0;
    }

}
