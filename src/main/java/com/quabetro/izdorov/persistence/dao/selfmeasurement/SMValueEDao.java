package com.quabetro.izdorov.persistence.dao.selfmeasurement;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMValueE;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.model.other.GraphData;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Measured values of the current user, one per program parameter and day. Dates are cut to local
 * midnight.
 */
public class SMValueEDao extends GenericDao {

    /**
     * The current user's value of the program parameter with that userParameterID on that day, or
     * null.
     */
    public static SMValueE getByParamAndDateAndUser(Long userParameterId, Date date) throws SQLException {
        if (userParameterId == null || date == null) {
            return null;
        }
        Dao<SMValueE, Long> dao = getSMValueDao();
        QueryBuilder<SMUserParameterE, Long> parameterBuilder = getSMUserParameterDao().queryBuilder();
        parameterBuilder.where()
                .eq(SMUserParameterE.FIELD_USER_PARAMETER_ID, userParameterId)
                .and()
                .eq(SMUserParameterE.FIELD_USER, HPModel.getInstance().getUserId());
        QueryBuilder<SMValueE, Long> builder = dao.queryBuilder();
        builder.where()
                .eq(SMValueE.FIELD_USER, HPModel.getInstance().getUserId())
                .and()
                .eq(SMValueE.FIELD_DATE, DateUtil.initDate(date));
        builder.join(parameterBuilder);
        return dao.queryForFirst(builder.prepare());
    }

    public static List<SMValueE> getAllSMValuesByDateAndUser(Date date) throws SQLException {
        return getAllDataByIntervalAndUser(date, date);
    }

    /**
     * The current user's values dated from one day to the other, both included, by date.
     */
    public static List<SMValueE> getAllDataByIntervalAndUser(Date from, Date to) throws SQLException {
        Dao<SMValueE, Long> dao = getSMValueDao();
        QueryBuilder<SMValueE, Long> builder = dao.queryBuilder();
        builder.where()
                .eq(SMValueE.FIELD_USER, HPModel.getInstance().getUserId())
                .and()
                .between(SMValueE.FIELD_DATE, DateUtil.initDate(from), DateUtil.initDate(to));
        builder.orderBy(SMValueE.FIELD_DATE, true);
        return dao.query(builder.prepare());
    }

    /**
     * One list of points per given parameter, in the same order, each by date. Days without a
     * value give no point.
     */
    public static List<List<GraphData>> getGraphData(List<SMUserParameterE> parameters, Date from, Date to) throws SQLException {
        Dao<SMValueE, Long> dao = getSMValueDao();
        List<List<GraphData>> result = new ArrayList<>();
        for (SMUserParameterE parameter : parameters) {
            QueryBuilder<SMValueE, Long> builder = dao.queryBuilder();
            builder.where()
                    .eq(SMValueE.FIELD_USER_PARAMETER, parameter)
                    .and()
                    .between(SMValueE.FIELD_DATE, DateUtil.initDate(from), DateUtil.initDate(to))
                    .and()
                    .isNotNull(SMValueE.FIELD_VALUE);
            builder.orderBy(SMValueE.FIELD_DATE, true);
            List<GraphData> points = new ArrayList<>();
            for (SMValueE item : dao.query(builder.prepare())) {
                points.add(new GraphData(item.getDate(), item.getValue().floatValue()));
            }
            result.add(points);
        }
        return result;
    }

    /**
     * The current user's values that are not SYNC.
     */
    public static List<SMValueE> getAllUnsyncSMValues() throws SQLException {
        return getAllUnsyncDataByUser(getSMValueDao(), SMValueE.FIELD_SYNC_STATUS, SMValueE.FIELD_USER);
    }

    /**
     * Stores a value entered on the device as NOT_SYNC.
     */
    public static void add(SMValueE item) throws SQLException {
        item.setDate(DateUtil.initDate(item.getDate()));
        item.setSyncStatus(SyncStatus.NOT_SYNC);
        getSMValueDao().create(item);
    }

    /**
     * A value not stored yet (no id) is added instead.
     */
    public static void update(SMValueE item, boolean isSync) throws SQLException {
        if (item.getId() == null) {
            add(item);
            if (isSync) {
                markAsSync(item);
            }
            return;
        }
        item.setSyncStatus(isSync ? SyncStatus.SYNC : SyncStatus.NOT_SYNC);
        getSMValueDao().update(item);
    }

    public static void markAsSync(SMValueE item) throws SQLException {
        update(item, true);
    }

    /**
     * Deletes every value measured for the program parameter, on the device only.
     */
    public static void deleteAllItemsByParameter(SMUserParameterE parameter) throws SQLException {
        DeleteBuilder<SMValueE, Long> builder = getSMValueDao().deleteBuilder();
        builder.where().eq(SMValueE.FIELD_USER_PARAMETER, parameter);
        builder.delete();
    }

    /**
     * Makes the synced values dated from one day to the other equal the server's list: a value is
     * matched by program parameter and day, updated or created, and synced values the list lacks
     * are deleted. Values changed on the device and not yet sent are kept.
     */
    public static void mergeCollection(final List<SMValueE> data, final Date from, final Date to) throws SQLException {
        if (data == null) {
            return;
        }
        final Dao<SMValueE, Long> dao = getSMValueDao();
        runInTransaction(getHelper(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Set<Long> keptIds = new HashSet<Long>();
                for (SMValueE item : data) {
                    item.setDate(DateUtil.initDate(item.getDate()));
                    QueryBuilder<SMValueE, Long> builder = dao.queryBuilder();
                    builder.where()
                            .eq(SMValueE.FIELD_USER_PARAMETER, item.getUserParameter())
                            .and()
                            .eq(SMValueE.FIELD_DATE, item.getDate());
                    SMValueE existingItem = dao.queryForFirst(builder.prepare());
                    if (existingItem == null) {
                        item.setSyncStatus(SyncStatus.SYNC);
                        dao.create(item);
                        existingItem = item;
                    } else if (existingItem.getSyncStatus() == SyncStatus.SYNC) {
                        existingItem.update(item);
                        dao.update(existingItem);
                    }
                    keptIds.add(existingItem.getId());
                }
                QueryBuilder<SMValueE, Long> builder = dao.queryBuilder();
                builder.where()
                        .eq(SMValueE.FIELD_USER, HPModel.getInstance().getUserId())
                        .and()
                        .between(SMValueE.FIELD_DATE, DateUtil.initDate(from), DateUtil.initDate(to))
                        .and()
                        .eq(SMValueE.FIELD_SYNC_STATUS, SyncStatus.SYNC);
                for (SMValueE item : dao.query(builder.prepare())) {
                    if (!keptIds.contains(item.getId())) {
                        dao.delete(item);
                    }
                }
                return null;
            }
        });
    }
}
