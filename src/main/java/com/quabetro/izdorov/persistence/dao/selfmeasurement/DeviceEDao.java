/*
 * Keeps the current user's paired measuring devices, identified by address and device type. Every
 * read and write is limited to the user that UserEDao.findCurrent returns. merge relies on
 * getDeviceByCurrentUserAndAddress to choose between update and insert. The enabled flag is
 * changed with update statements rather than by loading entities.
 */
package com.quabetro.izdorov.persistence.dao.selfmeasurement;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.selfmeasurement.DeviceE;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import lifesense.ble.commom.DeviceType;

public class DeviceEDao extends GenericDao {

    /**
     * Does nothing for a null device or when no current user is found; otherwise the device is
     * bound to that user before it is inserted.
     */
    public static void addDevice(final DeviceE device) throws SQLException {
        if (device != null) {
            final Dao<DeviceE, Long> dao = getDeviceDao();
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    UserE user = UserEDao.findCurrent();
                    if (user != null) {
                        device.setUser(user);
                        dao.create(device);
                    }
                    return null;
                }
            });
        }
    }


    /**
     * Matches on the current user and the item's address. On a match the stored row takes the new
     * fields; otherwise the item itself is inserted with the current user set on it.
     */
    public static void merge(final DeviceE item) throws SQLException {
        final Dao<DeviceE, Long> dao = getDeviceDao();
        runInTransaction(getHelper(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                DeviceE existingItem = getDeviceByCurrentUserAndAddress(item.getAddress());

                if (existingItem != null) {
                    existingItem.update(item);
                    dao.update(existingItem);
                } else {
                    existingItem = item;
                    existingItem.setUser(UserEDao.findCurrent());
                    dao.create(existingItem);
                }
                return null;
            }
        });
    }



    public static List<DeviceE> getDevicesByCurrentUser() throws SQLException {
        UserE user = UserEDao.findCurrent();
        final Dao<DeviceE, Long> dao = getDeviceDao();
        QueryBuilder<DeviceE, Long> builder = dao.queryBuilder();
        builder.where()
                .eq("user", user);
        PreparedQuery<DeviceE> preparedQuery = builder.prepare();
        return dao.query(preparedQuery);
    }

    /**
     * Returns null when the current user has no device at that address.
     */
    public static DeviceE getDeviceByCurrentUserAndAddress(String address) throws SQLException {
        UserE user = UserEDao.findCurrent();
        final Dao<DeviceE, Long> dao = getDeviceDao();
        QueryBuilder<DeviceE, Long> builder = dao.queryBuilder();
        builder.where()
                .eq("user", user)
                .and()
                .eq("address", address);
        PreparedQuery<DeviceE> preparedQuery = builder.prepare();
        return dao.queryForFirst(preparedQuery);
    }

    /**
     * Disables every device of this type for the current user, then enables the one at the given
     * address, so afterwards at most that one is enabled. If no device has that address, every
     * device of that type ends up disabled.
     */
    public static void tickDeviceByAddress(String address, DeviceType type) throws SQLException {
        UserE user = UserEDao.findCurrent();
        final Dao<DeviceE, Long> dao = getDeviceDao();
        UpdateBuilder<DeviceE, Long> builder = dao.updateBuilder();
        builder.updateColumnValue("enabled", false)
                .where()
                .eq("user", user)
                .and()
                .eq("type", type);
        dao.update(builder.prepare());
        tickDeviceByAddress(address, type, true);
    }

    /**
     * Sets the enabled flag only on the current user's devices that match both type and address,
     * leaving the user's other devices of that type untouched.
     */
    public static void tickDeviceByAddress(String address, DeviceType type, boolean isEnable) throws SQLException {
        UserE user = UserEDao.findCurrent();
        final Dao<DeviceE, Long> dao = getDeviceDao();
        UpdateBuilder<DeviceE, Long> builder = dao.updateBuilder();
        builder.updateColumnValue("enabled", isEnable)
                .where()
                .eq("user", user)
                .and()
                .eq("type", type)
                .and()
                .eq("address", address);
        dao.update(builder.prepare());
    }
}
