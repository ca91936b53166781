/*
 * Registers a fresh user, then marks days as loaded for one task type at a time through
 * SyncInfoEDao, either by a date range or by a list of DateEx, and checks isSyncInfoExists on days
 * inside, at the edges of and outside each mark. Days are passed at midnight or at noon, so the
 * checks also show that only the day counts, not the time. The deletes at the end must follow the
 * marks they clear.
 */
package com.quabetro.izdorov.storage;

import com.quabetro.izdorov.model.enums.TaskType;
import com.quabetro.izdorov.model.ext.DateEx;
import com.quabetro.izdorov.persistence.dao.SyncInfoEDao;
import com.quabetro.izdorov.utils.DateUtil;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Which days of the signed-in user's data are loaded from the server. */
public class SyncInfoStorageTest extends StorageTestBase {

    private static final TaskType MEDICATION = TaskType.kTaskTypeMedication;
    private static final TaskType SELF = TaskType.kTaskTypeSelfMeasurements;

    @Test
    public void daysMarkedByRangeAndListAndUnmarked() throws Exception {
        // The returned user is unused; registering only signs a user in, whose data the DAO calls
        // then act on.
        registerUser();
        // Marked at noon, yet day -3 at midnight passes, so both ends of the range count as whole
        // days.
        SyncInfoEDao.markAsUpdated(day(-3, true), day(-1, true), MEDICATION);
        assertTrue(SyncInfoEDao.isSyncInfoExists(day(-3, false), MEDICATION));
        assertTrue(SyncInfoEDao.isSyncInfoExists(day(-1, true), MEDICATION));
        assertFalse(SyncInfoEDao.isSyncInfoExists(day(0, false), MEDICATION));
        assertFalse(SyncInfoEDao.isSyncInfoExists(day(-4, true), MEDICATION));
        assertFalse("per kind of data", SyncInfoEDao.isSyncInfoExists(day(-2, false), SELF));

        // Day 3 lies between the two listed days but stays unmarked, so a list marks only the days
        // it names.
        SyncInfoEDao.markAsUpdated(Arrays.asList(new DateEx(day(2, true).getTime()), new DateEx(day(4, false).getTime())), SELF);
        assertTrue(SyncInfoEDao.isSyncInfoExists(day(2, false), SELF));
        assertFalse(SyncInfoEDao.isSyncInfoExists(day(3, false), SELF));
        assertTrue(SyncInfoEDao.isSyncInfoExists(day(4, true), SELF));

        // the whole span the jobs mark on a full load
        SyncInfoEDao.markAsUpdated(DateUtil.getMinDate(), DateUtil.getMaxDate(), TaskType.kTaskTypeLabAnalysis);
        // Three thousand days back still falls within the span from getMinDate to getMaxDate.
        assertTrue(SyncInfoEDao.isSyncInfoExists(day(-3000, false), TaskType.kTaskTypeLabAnalysis));
        assertTrue(SyncInfoEDao.isSyncInfoExists(day(60, true), TaskType.kTaskTypeLabAnalysis));

        // a full load of some days clears their marks; other kinds keep theirs
        SyncInfoEDao.delete(day(-2, true), day(-2, true), MEDICATION);
        assertFalse(SyncInfoEDao.isSyncInfoExists(day(-2, false), MEDICATION));
        // Removing day 2 by list leaves the listed day 4 marked.
        SyncInfoEDao.delete(Arrays.asList(new DateEx(day(2, true).getTime())), SELF);
        assertFalse(SyncInfoEDao.isSyncInfoExists(day(2, false), SELF));
        assertTrue(SyncInfoEDao.isSyncInfoExists(day(4, false), SELF));
        assertTrue(SyncInfoEDao.isSyncInfoExists(day(-2, false), TaskType.kTaskTypeLabAnalysis));
    }
}
