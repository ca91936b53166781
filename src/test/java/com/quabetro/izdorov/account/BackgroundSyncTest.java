/*
 * Checks that changes made on the server while the app was in the background reach the local
 * database on return. A registered user's queued jobs are run first, so the local data matches the
 * server and the later job list reflects only the return. The main activity is then paused and
 * stopped through reflection, as pressing Home would do. A second session for the same user adds a
 * measurement value, a medication and a programme parameter on the backend, and resuming the
 * activity must queue GetChangesJob, whose run brings the value and the larger programme into the
 * database.
 */
package com.quabetro.izdorov.account;

import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.controller.DatabaseManager;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMValueE;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMValueEDao;
import com.quabetro.izdorov.utils.DateUtil;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Back in the foreground, the changes feed brings what changed on the server meanwhile. */
public class BackgroundSyncTest extends AccountTestBase {

    @Test
    public void foregroundFetchesChangesMadeOnAnotherDevice() throws Exception {
        String user = "back" + System.nanoTime();
        // A fresh user per run, so no earlier run's server data shows up in today's values.
        MainActivity main = register(user, "secret12");
        runJobs();
        // The starting point is no values for today, so any value found later came from the other
        // device.
        assertTrue(SMValueEDao.getAllSMValuesByDateAndUser(DateUtil.initDate(new Date())).isEmpty());

        // The screens before the main one finished, but the host never stopped them.
        HPModel.getInstance().setActivitiesCount(1);
        // The user leaves the app (home button).
        ReflectionHelpers.callInstanceMethod(main, "performPause");
        // The lifecycle methods are called by reflection with the arguments that this platform
        // level takes.
        ReflectionHelpers.callInstanceMethod(main, "performStop", ClassParameter.from(boolean.class, false),
                ClassParameter.from(String.class, "home"));

        // Meanwhile another device of the same user enters a measurement.
        SMUserParameterE parameter = (SMUserParameterE) DatabaseManager.getInstance().getDbHelper()
                .getDao(SMUserParameterE.class).queryForAll().get(0);
        // Dates in the request bodies use the yyyy-MM-dd form.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // A separate session token; http sends it as X-Auth-Token, so these changes come from a
        // device other than the app.
        String other = otherDevice(user, "secret12");
        http("/api/measurements/values/addOrUpdate", other, "{\"values\":[{\"userParameterId\":"
                + parameter.getUserParameterId() + ",\"date\":\"" + today + "\",\"value\":61.0}]}");
        // It also adds a medication for today and Height (47) to the measurement programme.
        http("/api/medicaments/healthProgramItem", other, "{\"productId\":101,\"date\":\"" + today
                + "\",\"unitId\":1,\"clientMedicationItemList\":[{\"dayTime\":\"M\",\"takeType\":\"N\",\"amount\":1,\"executed\":false}]}");
        http("/api/measurements/program/update", other, "{\"params\":[{\"paramDefId\":47,\"sortIndex\":5,\"isTarget\":false}]}");
        // Counted before the return, so the one parameter added on the server must raise it by
        // exactly one.
        long programme = count(SMUserParameterE.class);

        // Back to the app.
        ReflectionHelpers.callInstanceMethod(main, "performRestart", ClassParameter.from(boolean.class, true));
        // Resuming is what queues the changes request.
        ReflectionHelpers.callInstanceMethod(main, "performResume", ClassParameter.from(boolean.class, false),
                ClassParameter.from(String.class, "back"));
        // The queue is run by hand, as JobSyncService's loop would run it.
        List<String> ran = runJobs();
        assertTrue(ran.toString(), ran.contains("GetChangesJob"));
        List<SMValueE> values = SMValueEDao.getAllSMValuesByDateAndUser(DateUtil.initDate(new Date()));
        // Exactly one value for today: the 61.0 entered on the other device.
        assertEquals(1, values.size());
        assertEquals(61.0, values.get(0).getValue(), 0.001);
        assertEquals(programme + 1, count(SMUserParameterE.class));
    }
}
