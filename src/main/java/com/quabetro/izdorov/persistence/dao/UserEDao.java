/*
 * Reads and writes user rows in the app's local database. The signed-in user is found by using the
 * id from HPModel as primary key. Credentials are compared and stored in the form produced by
 * HPController.encode, and merge applies that encoding before each upsert by uid. The remaining
 * setters load the current or given user, change one field (a per-module sync date, the
 * metadata-loaded flag, the last update moment or the tab limit) and write the row back.
 */
package com.quabetro.izdorov.persistence.dao;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.entity.other.UserE;

import java.sql.SQLException;
import java.util.Date;
import java.util.concurrent.Callable;

public class UserEDao extends GenericDao {

    public static UserE create(UserE user) throws SQLException {
        Dao<UserE, Long> dao = getUserDao();
        // A created user starts with Constants.MAX_TAB_COUNT as tab limit, the same default that
        // merge applies to new rows and that getMaxTabCount falls back to.
        user.setMaxTabCount(Constants.MAX_TAB_COUNT);
        dao.create(user);
        return user;
    }

    public static UserE findByPK(Long pk) throws SQLException {
        Dao<UserE, Long> dao = getUserDao();
        return dao.queryForId(pk);
    }

    public static UserE findCurrent() throws SQLException {
        return findByPK(HPModel.getInstance().getUserId());
    }

    public static UserE findByCreds(String login, String password) throws SQLException {
        Dao<UserE, Long> dao = getUserDao();
        // Both inputs go through HPController.encode so they can be compared with the values merge
        // stored; the first row matching both is returned, or null when none matches.
        String username = HPController.encode(login);
        String passwd = HPController.encode(password);
        QueryBuilder<UserE, Long> builder = dao.queryBuilder();
        builder.where().
                eq("username", username).
                and().
                eq("password", passwd);
        PreparedQuery<UserE> preparedQuery = builder.prepare();
        return dao.queryForFirst(preparedQuery);
    }

    public static UserE update(UserE user) throws SQLException {
        Dao<UserE, Long> dao = getUserDao();
        dao.update(user);
        return user;
    }

    public static UserE updateModules(UserE user) throws SQLException {
        Log.i(UserEDao.class.getSimpleName(), "UserE - upd " );
        Dao<UserE, Long> dao = getUserDao();
        dao.update(user);
        return user;
    }

    /**
     * Upserts by uid in one transaction and returns the stored entity: either the existing row
     * updated from user, or user itself newly created with the default tab limit.
     */
    public static UserE merge(final UserE user) throws SQLException {
        UserE result = runInTransaction(getHelper(), new Callable<UserE>() {
            @Override
            public UserE call() throws Exception {
                Dao<UserE, Long> dao = getUserDao();
                UserE existItem = findByField(dao, "uid", user.getUid());
                // Encoding is applied to the passed object itself before either branch. The
                // caller's user therefore holds the encoded password and username afterwards, and
                // the copy into an existing row carries encoded values.
                user.setPassword(HPController.encode(user.getPassword()));
                user.setUsername(HPController.encode(user.getUsername()));
                if (existItem != null) {
                    existItem.update(user);
                    dao.update(existItem);
                } else {
                    existItem = user;
                    existItem.setMaxTabCount(Constants.MAX_TAB_COUNT);
                    dao.create(existItem);
                }
                return existItem;
            }
        });
        return result;
    }

    public static UserE getUserByUserInternalId(Long userInternalId) throws SQLException {
        Dao<UserE, Long> dao = getUserDao();
        return findByField(dao, "id", userInternalId);
    }

    /**
     * Each set*Synchronized method loads the user by primary key, stamps the current time on one
     * module's sync date and saves; an unknown userId is ignored without error.
     */
    public static void setActionSynchronized(Long userId) throws SQLException {
        UserE user = findByPK(userId);
        if (user != null) {
            user.setAllActionsSyncDate(new Date());
            getUserDao().update(user);
        }
    }

    public static void setMedicationSynchronized(Long userId) throws SQLException {
        UserE user = findByPK(userId);
        if (user != null) {
            user.setAllMedicamentsSyncDate(new Date());
            getUserDao().update(user);
        }
    }

    public static void setNutritionSynchronized(Long userId) throws SQLException {
        UserE user = findByPK(userId);
        if (user != null) {
            user.setAllNutritionsSyncDate(new Date());
            getUserDao().update(user);
        }
    }

    public static void setRecomendationSynchronized(Long userId) throws SQLException {
        UserE user = findByPK(userId);
        if (user != null) {
            user.setAllRecommendationsSyncDate(new Date());
            getUserDao().update(user);
        }
    }

    public static void setSelfMeasurementSynchronized(Long userId) throws SQLException {
        UserE user = findByPK(userId);
        if (user != null) {
            user.setAllSelfMeasurementsSyncDate(new Date());
            getUserDao().update(user);
        }
    }

    public static void setSelfMeasurementMetadataSynchronized(Long userId) throws SQLException {
        UserE user = findByPK(userId);
        if (user != null) {
            // Unlike its neighbours, this one records a loaded flag rather than a date.
            user.setSelfMeasurementMetadataLoaded(true);
            getUserDao().update(user);
        }
    }

    public static void setOtherExaminationsSynchronized(Long userId) throws SQLException {
        UserE user = findByPK(userId);
        if (user != null) {
            user.setAllOtherExaminationsSyncDate(new Date());
            getUserDao().update(user);
        }
    }

    public static void setLabAnalysisSynchronized(Long userId) throws SQLException {
        UserE user = findByPK(userId);
        if (user != null) {
            user.setAllLabAnalysisSyncDate(new Date());
            getUserDao().update(user);
        }
    }

    public static void updateLastActualUpdateMomentField(Long toTimeMoment) throws SQLException {
        UserE user = findByPK(HPModel.getInstance().getUserId());
        // toTimeMoment is taken as milliseconds since the epoch, as Date(long) expects, and the
        // row is saved through update.
        user.setLastActualUpdateMoment(new Date(toTimeMoment));
        update(user);

    }

    public static void setMaxTabCount(Long maxTabCount) throws SQLException {
        UserE user = findByPK(HPModel.getInstance().getUserId());
        user.setMaxTabCount(maxTabCount);
        getUserDao().update(user);
    }

    public static Long getMaxTabCount() throws SQLException {
        UserE user = findByPK(HPModel.getInstance().getUserId());
        // With no row for the current user id, the default Constants.MAX_TAB_COUNT is returned
        // instead of null.
        if(user != null){
            return user.getMaxTabCount();
        }
        return Constants.MAX_TAB_COUNT;
    }
}
