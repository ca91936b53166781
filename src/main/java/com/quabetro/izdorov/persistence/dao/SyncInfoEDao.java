package com.quabetro.izdorov.persistence.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.entity.other.SyncInfoE;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.TaskType;
import com.quabetro.izdorov.model.ext.DateEx;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Which days of a kind of user data are loaded from the server, for the current user. Each row
 * covers a span of days; dates are cut to local midnight first.
 */
public class SyncInfoEDao extends GenericDao {

    public static boolean isSyncInfoExists(Date date, TaskType type) throws SQLException {
        Dao<SyncInfoE, Long> dao = getSyncInfoDao();
        Date day = DateUtil.initDate(date);
        QueryBuilder<SyncInfoE, Long> builder = dao.queryBuilder();
        builder.where()
                .eq(SyncInfoE.FIELD_USER, HPModel.getInstance().getUserId())
                .and()
                .eq(SyncInfoE.FIELD_TYPE, type)
                .and()
                .le(SyncInfoE.FIELD_DATE, day)
                .and()
                .ge(SyncInfoE.FIELD_END_DATE, day);
        return dao.countOf(builder.setCountOf(true).prepare()) > 0;
    }

    /**
     * Marks each listed day. Days already marked are left as they are.
     */
    public static void markAsUpdated(final List<DateEx> dates, final TaskType type) throws SQLException {
        if (dates == null) {
            return;
        }
        final Dao<SyncInfoE, Long> dao = getSyncInfoDao();
        final UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
        runInTransaction(getHelper(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (Date date : dates) {
                    if (!isSyncInfoExists(date, type)) {
                        Date day = DateUtil.initDate(date);
                        dao.create(new SyncInfoE(user, day, day, type));
                    }
                }
                return null;
            }
        });
    }

    /**
     * Marks every day from one date to the other, both included, with one row.
     */
    public static void markAsUpdated(Date from, Date to, TaskType type) throws SQLException {
        Dao<SyncInfoE, Long> dao = getSyncInfoDao();
        UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
        dao.create(new SyncInfoE(user, DateUtil.initDate(from), DateUtil.initDate(to), type));
    }

    /**
     * Removes the marks of the current user and type that cover any of the listed days.
     */
    public static void delete(final List<DateEx> dates, final TaskType type) throws SQLException {
        if (dates == null) {
            return;
        }
        runInTransaction(getHelper(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (Date date : dates) {
                    delete(date, date, type);
                }
                return null;
            }
        });
    }

    /**
     * Removes the marks of the current user and type that overlap the days from one date to the
     * other, both included.
     */
    public static void delete(Date from, Date to, TaskType type) throws SQLException {
        Dao<SyncInfoE, Long> dao = getSyncInfoDao();
        DeleteBuilder<SyncInfoE, Long> builder = dao.deleteBuilder();
        builder.where()
                .eq(SyncInfoE.FIELD_USER, HPModel.getInstance().getUserId())
                .and()
                .eq(SyncInfoE.FIELD_TYPE, type)
                .and()
                .le(SyncInfoE.FIELD_DATE, DateUtil.initDate(to))
                .and()
                .ge(SyncInfoE.FIELD_END_DATE, DateUtil.initDate(from));
        builder.delete();
    }
}
