/*
 * Stores one timestamp per UnixTimeType, either shared or tied to a user. UnixTimeType.getDataType
 * decides which: data type 2 rows are looked up with a null user, and every other type is looked
 * up for the user id held by HPModel. addTime upserts the value inside a transaction. The
 * getUnixTime overloads read it back, with a fallback for medication metadata when nothing is
 * stored.
 */
package com.quabetro.izdorov.persistence.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.entity.other.UnixTimeE;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.UnixTimeType;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class UnixTimeEDao extends GenericDao {


    /**
     * The current user is loaded before the transaction opens and captured for the callback. It is
     * attached to a newly created row only when the type's data type is 1; otherwise the row gets
     * a null user.
     */
    public static void addTime(Long time, UnixTimeType type) throws SQLException {
        final UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
        final Long finalTime = time;
        final UnixTimeType finalType = type;
        runInTransaction(getHelper(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Dao<UnixTimeE, Long> dao = getUnixTimeDao();
                // isMerge true suppresses the medication-metadata fallback, so an absent row
                // yields null and a new row is created, rather than an unsaved default object
                // being passed to update.
                UnixTimeE item = getUnixTime(finalType, true);
                if (item != null) {
                    item.setTime(finalTime);
                    dao.update(item);
                } else {
                    item = new UnixTimeE();
                    item.setType(finalType);
                    item.setTime(finalTime);
                    UserE actualUser = null;
                    if (finalType.getDataType() == 1) {
                        actualUser = user;
                    }
                    item.setUser(actualUser);
                    dao.create(item);
                }
                return null;
            }
        });
    }

    public static UnixTimeE getUnixTime(UnixTimeType type) throws SQLException {
        // Reads without the merge flag, so callers may receive the unsaved default for medication
        // metadata.
        return getUnixTime(type, false);
    }

    public static UnixTimeE getUnixTime(UnixTimeType type, boolean isMerge) throws SQLException {
        if (type.getDataType() == 2) {
            return getUnixTimeByType(type);
        } else {
            return getUnixTimeByTypeAndUser(type, isMerge);
        }
    }

    private static UnixTimeE getUnixTimeByTypeAndUser(UnixTimeType type, boolean isMerge) throws SQLException {
        Dao<UnixTimeE, Long> dao = getUnixTimeDao();
        QueryBuilder<UnixTimeE, Long> builder = dao.queryBuilder();

        builder.where().eq("type", type).and().eq("user", HPModel.getInstance().getUserId());
        PreparedQuery<UnixTimeE> preparedQuery = builder.prepare();
        UnixTimeE unixTime = dao.queryForFirst(preparedQuery);
        // When no row exists for kUnixTimeTypeMedicationMetaData and this is not a merge, an
        // in-memory UnixTimeE built from Constants.UNIX_TIME_MEDICATION_DUMP is returned without
        // being saved; other types return null.
        if(!isMerge && unixTime == null && type.equals(UnixTimeType.kUnixTimeTypeMedicationMetaData)){
            unixTime = new UnixTimeE(Constants.UNIX_TIME_MEDICATION_DUMP);
        }
        return unixTime;
    }

    private static UnixTimeE getUnixTimeByType(UnixTimeType type) throws SQLException {
        Dao<UnixTimeE, Long> dao = getUnixTimeDao();
        QueryBuilder<UnixTimeE, Long> builder = dao.queryBuilder();
        // Shared timestamps are the rows whose user column is null, so a data type 2 value does
        // not depend on who is signed in.
        builder.where().eq("type", type).and().isNull("user");
        PreparedQuery<UnixTimeE> preparedQuery = builder.prepare();
        UnixTimeE unixTime = dao.queryForFirst(preparedQuery);
        return unixTime;
    }
}
