package com.quabetro.izdorov.persistence.dao.selfmeasurement;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.enums.SyncStatusEx;
import com.quabetro.izdorov.persistence.dao.GenericDao;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The parameters in the current user's measurement program. A parameter added on the device gets
 * a negative userParameterID until the server gives it its own.
 */
public class SMUserParameterEDao extends GenericDao {

    public static List<SMUserParameterE> getAllNotDeletedSMUserParamsByUser() throws SQLException {
        Dao<SMUserParameterE, Long> dao = getSMUserParameterDao();
        QueryBuilder<SMUserParameterE, Long> builder = dao.queryBuilder();
        builder.where()
                .eq(SMUserParameterE.FIELD_USER, HPModel.getInstance().getUserId())
                .and()
                .eq(SMUserParameterE.FIELD_DELETE_FLAG, false);
        builder.orderBy(SMUserParameterE.FIELD_SORT_INDEX, true);
        return dao.query(builder.prepare());
    }

    /**
     * The current user's rows that are new or changed on the device, deleted ones included.
     */
    public static List<SMUserParameterE> getAllUnsyncSMUserParams() throws SQLException {
        return getAllUnsyncDataByUser(getSMUserParameterDao(), SMUserParameterE.FIELD_SYNC_STATUS, SMUserParameterE.FIELD_USER);
    }

    /**
     * Stores a parameter added on the device as NOT_SYNC_NEW.
     */
    public static void addParameter(SMUserParameterE item) throws SQLException {
        item.setSyncStatusEx(SyncStatusEx.NOT_SYNC_NEW);
        if (item.getDeleteFlag() == null) {
            item.setDeleteFlag(false);
        }
        getSMUserParameterDao().create(item);
    }

    /**
     * A temporary userParameterID below every stored one and below zero, so it never equals a
     * server id.
     */
    public static Long getMinUserParameterID() throws SQLException {
        Dao<SMUserParameterE, Long> dao = getSMUserParameterDao();
        QueryBuilder<SMUserParameterE, Long> builder = dao.queryBuilder();
        builder.orderBy(SMUserParameterE.FIELD_USER_PARAMETER_ID, true);
        builder.where().isNotNull(SMUserParameterE.FIELD_USER_PARAMETER_ID);
        SMUserParameterE first = dao.queryForFirst(builder.prepare());
        long min = first != null ? Math.min(first.getUserParameterId(), 0L) : 0L;
        return min - 1;
    }

    /**
     * The sort index after the current user's last one, starting at 1.
     */
    public static Long getMaxUserParameterOrder() throws SQLException {
        Dao<SMUserParameterE, Long> dao = getSMUserParameterDao();
        QueryBuilder<SMUserParameterE, Long> builder = dao.queryBuilder();
        builder.orderBy(SMUserParameterE.FIELD_SORT_INDEX, false);
        builder.where()
                .eq(SMUserParameterE.FIELD_USER, HPModel.getInstance().getUserId())
                .and()
                .isNotNull(SMUserParameterE.FIELD_SORT_INDEX);
        SMUserParameterE last = dao.queryForFirst(builder.prepare());
        return last != null ? last.getSortIndex() + 1 : 1L;
    }

    public static void update(SMUserParameterE item) throws SQLException {
        update(item, false);
    }

    /**
     * With isSync the row becomes SYNC. Otherwise a row the server already knows becomes
     * NOT_SYNC_UPDATED, while a row never sent stays NOT_SYNC_NEW.
     */
    public static void update(SMUserParameterE item, boolean isSync) throws SQLException {
        if (isSync) {
            item.setSyncStatusEx(SyncStatusEx.SYNC);
        } else if (item.getSyncStatusEx() != SyncStatusEx.NOT_SYNC_NEW) {
            item.setSyncStatusEx(SyncStatusEx.NOT_SYNC_UPDATED);
        }
        getSMUserParameterDao().update(item);
    }

    /**
     * True when the current user has no program parameter at all.
     */
    public static boolean isEmpty() throws SQLException {
        Dao<SMUserParameterE, Long> dao = getSMUserParameterDao();
        QueryBuilder<SMUserParameterE, Long> builder = dao.queryBuilder();
        builder.setCountOf(true).where().eq(SMUserParameterE.FIELD_USER, HPModel.getInstance().getUserId());
        return dao.countOf(builder.prepare()) == 0;
    }

    /**
     * Deletes the row and the values measured for it.
     */
    public static void deleteCascade(SMUserParameterE item) throws SQLException {
        SMValueEDao.deleteAllItemsByParameter(item);
        getSMUserParameterDao().delete(item);
    }

    /**
     * Upserts the server's program by userParameterID for the current user. New rows are SYNC.
     * Rows with changes not yet sent keep them.
     */
    public static void mergeCollection(final Collection<SMUserParameterE> data) throws SQLException {
        if (data == null) {
            return;
        }
        final Dao<SMUserParameterE, Long> dao = getSMUserParameterDao();
        runInTransaction(getHelper(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (SMUserParameterE item : data) {
                    SMUserParameterE existingItem = findByUIDAndUser(dao, SMUserParameterE.FIELD_USER_PARAMETER_ID,
                            item.getUserParameterId(), SMUserParameterE.FIELD_USER);
                    if (existingItem == null) {
                        item.setSyncStatusEx(SyncStatusEx.SYNC);
                        dao.create(item);
                    } else if (existingItem.getSyncStatusEx() == SyncStatusEx.SYNC) {
                        existingItem.update(item);
                        dao.update(existingItem);
                    }
                }
                return null;
            }
        });
    }
}
