/*
 * Follows one user across two installs. Registration runs the sync jobs, which fill the catalogue
 * tables and the user's measurement programme. A weight entered on the device is then counted as
 * unsynced until the upload job runs. After freshInstall empties the values, signing in as the
 * same user must bring back exactly that one value for today.
 */
package com.quabetro.izdorov.account;

import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationCategoryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMValueE;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMValueEDao;
import com.quabetro.izdorov.utils.DateUtil;

import org.junit.Test;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Sync after a sign-in: catalogues and the user's data come down; data made on the device goes up,
 * and a second, fresh install signed in as the same user gets it.
 */
public class SyncTest extends AccountTestBase {

    @Test
    public void signInSyncsDownAndDeviceDataGoesUpToASecondInstall() throws Exception {
        String user = "sync" + System.nanoTime();
        MainActivity main = register(user, "secret12");
        runJobs();
        // Each count above zero shows that a catalogue table was filled by the jobs run just
        // before.
        assertTrue(count(MedicamentE.class) > 0);
        assertTrue(count(LabAnalysisE.class) > 0);
        assertTrue(count(SMParameterE.class) > 0);
        assertTrue(count(OtherExaminationCategoryE.class) > 0);
        // The user's measurement programme comes from the server.
        assertTrue(count(SMUserParameterE.class) > 0);

        enterMeasurement(main, "Weight", "72.5");
        // Exactly one unsynced value: the weight just entered, with nothing else waiting.
        assertEquals(1, SMValueEDao.getAllUnsyncSMValues().size());
        // runJobs returns the names of the jobs it ran, and the assertion message prints that list
        // when the upload job is not among them.
        List<String> ran = runJobs();
        assertTrue(ran.toString(), ran.contains("PostCreateOrUpdateUnsyncSMValuesAndCommentsJob"));
        assertTrue(SMValueEDao.getAllUnsyncSMValues().isEmpty());

        freshInstall();
        // Zero values after freshInstall prove that the value checked below must come from the
        // server and not from leftovers.
        assertEquals(0, count(SMValueE.class));
        signIn(user, "secret12");
        runJobs();
        // The measurement was entered today, so the lookup uses today's date as passed through
        // DateUtil.initDate.
        List<SMValueE> values = SMValueEDao.getAllSMValuesByDateAndUser(DateUtil.initDate(new Date()));
        assertEquals(1, values.size());
        assertEquals(72.5, values.get(0).getValue(), 0.001);
        assertTrue(SMValueEDao.getAllUnsyncSMValues().isEmpty());
    }
}
