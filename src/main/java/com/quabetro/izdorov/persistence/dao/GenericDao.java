/*
 * Gives DAO subclasses static access to the app's ORMLite data layer. Each get*Dao accessor
 * fetches the Dao for one entity class from the DatabaseHelper held by the DatabaseManager
 * singleton. The find and get helpers build a where clause with QueryBuilder and return either the
 * first matching row or every matching row. Several helpers limit the query to the user id HPModel
 * holds at call time, so their results depend on which user is current when they run.
 * runInTransaction wraps a unit of work in a transaction, or runs it inside the one already open
 * on the writable database.
 */
package com.quabetro.izdorov.persistence.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.controller.DatabaseManager;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupTypeE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisValueE;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisLocE;
import com.quabetro.izdorov.model.entity.other.LocalizedE;
import com.quabetro.izdorov.model.entity.other.SyncInfoE;
import com.quabetro.izdorov.model.entity.other.UnixTimeE;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationCategoryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationEntryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationFileE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationLoc.OtherExaminationCategoryLocE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentCategoryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentUnitE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentCategoryLocE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentUnitLocE;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.entity.selfmeasurement.DeviceE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCategoryE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCommentE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMValueE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMCategoryLocE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMParameterLocE;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.persistence.DatabaseHelper;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class GenericDao<T, PK> {

    /**
     * Looked up again on every call through the DatabaseManager singleton, and the get*Dao
     * accessors below go through the same chain, so all of them use whichever helper the manager
     * holds at that moment.
     */
    protected static DatabaseHelper getHelper() {
        return DatabaseManager.getInstance().getDbHelper();
    }

    /**
     * Each get*Dao accessor asks the helper for the Long-keyed Dao of one entity class, and any
     * SQLException from getDao reaches the caller unchanged.
     */
    protected static Dao<ProgramScheduleE, Long> getScheduleDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(ProgramScheduleE.class);
    }

    protected static Dao<SyncInfoE, Long> getSyncInfoDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(SyncInfoE.class);
    }

    protected static Dao<UserE, Long> getUserDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(UserE.class);
    }

    protected static Dao<MedicamentCategoryE, Long> getMedicamentCategoryDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(MedicamentCategoryE.class);
    }

    protected static Dao<MedicamentEntryE, Long> getMedicamentEntryDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(MedicamentEntryE.class);
    }

    protected static Dao<MedicamentUnitE, Long> getMedicamentUnitDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(MedicamentUnitE.class);
    }

    protected static Dao<MedicamentE, Long> getMedicamentDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(MedicamentE.class);
    }

    protected static Dao<SMCategoryE, Long> getSMCategoryDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(SMCategoryE.class);
    }

    protected static Dao<SMParameterE, Long> getSMParameterDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(SMParameterE.class);
    }

    protected static Dao<SMUserParameterE, Long> getSMUserParameterDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(SMUserParameterE.class);
    }

    protected static Dao<SMValueE, Long> getSMValueDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(SMValueE.class);
    }

    protected static Dao<SMCommentE, Long> getSMCommentDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(SMCommentE.class);
    }

    protected static Dao<OtherExaminationCategoryE, Long> getOECategoryDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(OtherExaminationCategoryE.class);
    }

    protected static Dao<OtherExaminationEntryE, Long> getOEEntryDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(OtherExaminationEntryE.class);
    }

    protected static Dao<OtherExaminationFileE, Long> getOEFileDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(OtherExaminationFileE.class);
    }

    protected static Dao<LabAnalysisGroupTypeE, Long> getLATypeDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(LabAnalysisGroupTypeE.class);
    }

    protected static Dao<LabAnalysisE, Long> getLADao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(LabAnalysisE.class);
    }

    protected static Dao<LabAnalysisValueE, Long> getLAVDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(LabAnalysisValueE.class);
    }

    protected static Dao<UserLabAnalysisE, Long> getUserLADao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(UserLabAnalysisE.class);
    }

    protected static Dao<LabAnalysisGroupE, Long> getLAGDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(LabAnalysisGroupE.class);
    }

    protected static Dao<UnixTimeE, Long> getUnixTimeDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(UnixTimeE.class);
    }

    protected static Dao<LocalizedE, Long> getLocalizedNameDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(LocalizedE.class);
    }

    protected static Dao<MedicamentUnitLocE, Long> getMedicamentUnitLocDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(MedicamentUnitLocE.class);
    }

    protected static Dao<MedicamentCategoryLocE, Long> getMedicamentCategoryLocDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(MedicamentCategoryLocE.class);
    }

    protected static Dao<MedicamentLocE, Long> getMedicamentLocDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(MedicamentLocE.class);
    }

    protected static Dao<LabAnalysisLocE, Long> getLALocDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(LabAnalysisLocE.class);
    }

    protected static Dao<LabAnalysisGroupTypeLocE, Long> getLAGoupTypeLocDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(LabAnalysisGroupTypeLocE.class);
    }

    protected static Dao<OtherExaminationCategoryLocE, Long> getOECategoryLocDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(OtherExaminationCategoryLocE.class);
    }

    protected static Dao<SMCategoryLocE, Long> getSMCategoryLocDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(SMCategoryLocE.class);
    }

    protected static Dao<SMParameterLocE, Long> getSMParameterLocDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(SMParameterLocE.class);
    }

    protected static Dao<DeviceE, Long> getDeviceDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(DeviceE.class);
    }

    /**
     * Returns whatever callable returns. When the writable database already has an open
     * transaction, callable runs directly inside it, so its writes commit or roll back together
     * with that outer transaction rather than on their own.
     */
    protected static <T> T runInTransaction(DatabaseHelper dh, Callable<T> callable) throws SQLException {
        // Nested: OrmLite would end only the outer Android transaction and leave the database locked.
        if (dh.getWritableDatabase().inTransaction()) {
            // Runtime and other checked exceptions are wrapped as the cause of a new SQLException
            // so that the method throws only its declared type, while an SQLException passes
            // through unchanged and keeps its SQL state.
            try {
                return callable.call();
            } catch (SQLException e) {
                throw e;
            } catch (Exception e) {
                throw new SQLException(e);
            }
        }
        // With no outer transaction, callInTransaction opens one on the connection source, commits
        // it when callable returns normally and rolls it back if callable throws.
        return TransactionManager.callInTransaction(dh.getConnectionSource(), callable);
    }

    /**
     * Returns the first row whose fieldName column equals uid, or null when none match. No order
     * is set, so if several rows match, the database decides which one comes first.
     */
    protected static <T> T findByField(Dao<T, Long> dao, String fieldName, Long uid) throws SQLException {
        QueryBuilder<T, Long> builder = dao.queryBuilder();
        builder.where().eq(fieldName, uid);
        PreparedQuery<T> preparedQuery = builder.prepare();
        return dao.queryForFirst(preparedQuery);
    }

    /**
     * Same as findByField, but the row must also have userFieldName equal to HPModel's current
     * user id. uid is an Object here, so it can match columns that are not Long.
     */
    protected static <T> T findByFieldAndUser(Dao<T, Long> dao, String fieldName, Object uid, String userFieldName) throws SQLException {
        QueryBuilder<T, Long> builder = dao.queryBuilder();
        builder
                .where()
                .eq(fieldName, uid)
                .and()
                .eq(userFieldName, HPModel.getInstance().getUserId());
        PreparedQuery<T> preparedQuery = builder.prepare();
        return dao.queryForFirst(preparedQuery);
    }


    /**
     * isParentNull picks the branch: true requires parentFieldName to be NULL and false requires
     * it to be non-NULL. This lets a caller choose between a row with a parent and a row without
     * one when both share the same uid.
     */
    protected static <T> T findByUIDAndParent(Dao<T, Long> dao, String idFieldName, Long uid, String parentFieldName, boolean isParentNull) throws SQLException {
        QueryBuilder<T, Long> builder = dao.queryBuilder();
        if (isParentNull) {
            builder.where().eq(idFieldName, uid).and().isNull(parentFieldName);
        } else {
            builder.where().eq(idFieldName, uid).and().isNotNull(parentFieldName);
        }
        PreparedQuery<T> preparedQuery = builder.prepare();
        return dao.queryForFirst(preparedQuery);
    }


    /**
     * Same shape as findByFieldAndUser but typed for a Long uid. A row belonging to another user
     * with the same uid is never returned.
     */
    protected static <T> T findByUIDAndUser(Dao<T, Long> dao, String idFieldName, Long uid, String userFieldName) throws SQLException {
        QueryBuilder<T, Long> builder = dao.queryBuilder();
        builder
                .where()
                .eq(idFieldName, uid)
                .and()
                .eq(userFieldName, HPModel.getInstance().getUserId());
        PreparedQuery<T> preparedQuery = builder.prepare();
        return dao.queryForFirst(preparedQuery);
    }

    /**
     * Returns every row whose status column holds anything other than SyncStatus.SYNC, or an empty
     * list when all rows are synced. Rows whose status column is NULL are not returned either,
     * because SQL's <> never matches NULL.
     */
    protected static <T> List<T> getAllUnsyncData(Dao<T, Long> dao, String fieldName) throws SQLException {
        QueryBuilder<T, Long> builder = dao.queryBuilder();
        builder.where().ne(fieldName, SyncStatus.SYNC);
        PreparedQuery<T> preparedQuery = builder.prepare();
        return dao.query(preparedQuery);
    }

    /**
     * Same filter as getAllUnsyncData, narrowed to rows whose userFieldName equals HPModel's
     * current user id.
     */
    protected static <T> List<T> getAllUnsyncDataByUser(Dao<T, Long> dao, String fieldName, String userFieldName) throws SQLException {
        QueryBuilder<T, Long> builder = dao.queryBuilder();
        builder
                .where()
                .ne(fieldName, SyncStatus.SYNC)
                .and()
                .eq(userFieldName, HPModel.getInstance().getUserId());
        PreparedQuery<T> preparedQuery = builder.prepare();
        return dao.query(preparedQuery);
    }

    /**
     * Both branches use the fixed column names "uId" and "locale", so the entity must map columns
     * with exactly those names. Only the parent test differs between branches, following the same
     * rule as findByUIDAndParent. Returns null when no row matches for that uid and locale.
     */
    protected static <T> T findByParentUIdAndLocaleType(Dao<T, Long> dao, String parentFieldName, boolean isParentNull, Long uid, LocaleType locale) throws SQLException {
        QueryBuilder<T, Long> builder = dao.queryBuilder();
        if (isParentNull) {
            builder
                    .where()
                    .isNull(parentFieldName)
                    .and()
                    .eq("uId", uid)
                    .and()
                    .eq("locale", locale);

        } else {
            builder
                    .where()
                    .isNotNull(parentFieldName)
                    .and()
                    .eq("uId", uid)
                    .and()
                    .eq("locale", locale);
        }
        PreparedQuery<T> preparedQuery = builder.prepare();
        return dao.queryForFirst(preparedQuery);
    }

    /**
     * Returns the active rows in the given locale that have parentFieldName set. Rows with a NULL
     * parent are excluded, and no order is applied.
     */
    protected static <T> Collection<T> getAllItems(Dao<T, Long> dao, String parentFieldName, LocaleType locale) throws SQLException {
        QueryBuilder<T, Long> builder = dao.queryBuilder();
        builder
                .where()
                .isNotNull(parentFieldName)
                .and()
                .eq("active", true)
                .and()
                .eq("locale", locale);
        PreparedQuery<T> preparedQuery = builder.prepare();
        return dao.query(preparedQuery);
    }

    /**
     * Applies the same filter as getAllItems and then sorts the rows.
     */
    protected static <T> Collection<T> getAllItemsAndSortByName(Dao<T, Long> dao, String parentFieldName, LocaleType locale) throws SQLException {
        QueryBuilder<T, Long> builder = dao.queryBuilder();
        builder
                .where()
                .isNotNull(parentFieldName)
                .and()
                .eq("active", true)
                .and()
                .eq("locale", locale);
        // The sort runs in SQL, ascending on the "name" column, so the order follows the
        // database's collation for that column.
        builder.orderBy("name", true);
        PreparedQuery<T> preparedQuery = builder.prepare();
        return dao.query(preparedQuery);
    }

    /**
     * Matches the "id" column rather than "uId". It returns null when the row exists but is
     * inactive or stored under a different locale.
     */
    protected static <T> T getItemByIdAndLocale(Dao<T, Long> dao, Long id, LocaleType locale) throws SQLException {
        QueryBuilder<T, Long> builder = dao.queryBuilder();
        builder
                .where()
                .eq("id", id)
                .and()
                .eq("active", true)
                .and()
                .eq("locale", locale);
        PreparedQuery<T> preparedQuery = builder.prepare();
        return dao.queryForFirst(preparedQuery);
    }


}
