package com.quabetro.izdorov.storage;

import com.quabetro.izdorov.AppTestBase;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.utils.DateUtil;

import java.util.Date;

/**
 * Storage tests run the app's start and a registration, then drive the app's own DAOs against the
 * database that start opened.
 */
abstract class StorageTestBase extends AppTestBase {

    /** Registers a new user through the screens and returns the stored user. */
    protected UserE registerUser() throws Exception {
        register("st" + System.nanoTime(), "secret123");
        return UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
    }

    /** Midnight of today plus the given days, at noon when asked, as screens pass raw dates. */
    protected static Date day(int offset, boolean noon) {
        Date day = DateUtil.initDate(DateUtil.addDays(DateUtil.initDate(new Date()), offset));
        return noon ? new Date(day.getTime() + 12 * 3600 * 1000L) : day;
    }
}
