/*
 * Checks that starting the app leaves DatabaseManager holding a DatabaseHelper with a table for
 * every entity class in MAPPED, and that a registered user and their module rows survive a restart
 * of MainActivity. The first test walks MAPPED and, for each class, gets its DAO from the helper,
 * checks that the table exists and runs a one-row query. The second registers a user, changes one
 * module, recreates the activity, refreshes the manager and reads the user and modules back
 * through the DAOs.
 */
package com.quabetro.izdorov.storage;

import com.j256.ormlite.dao.Dao;
import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.controller.DatabaseManager;
import com.quabetro.izdorov.model.entity.ext.ModuleE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupTypeE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisValueE;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisLocE;
import com.quabetro.izdorov.model.entity.other.SyncInfoE;
import com.quabetro.izdorov.model.entity.other.UnixTimeE;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationCategoryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationEntryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationFileE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationLoc.OtherExaminationCategoryLocE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentCategoryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentUnitE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentCategoryLocE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentUnitLocE;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.entity.selfmeasurement.DeviceE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCategoryE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCommentE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMValueE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMCategoryLocE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMParameterLocE;
import com.quabetro.izdorov.persistence.DatabaseHelper;
import com.quabetro.izdorov.persistence.dao.ModuleEDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;

import org.junit.Test;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The app's start opens the database with every table the DAOs use; a user's data outlives a restart. */
public class DatabaseStartTest extends StorageTestBase {

    /**
     * Entity classes whose tables the start must create. A mapped entity that is not listed here
     * has its table left untested. The loop stops at the first failed assertion, so the order only
     * decides which failure is reported.
     */
    private static final Class<?>[] MAPPED = {
            UserE.class, ModuleE.class, ProgramScheduleE.class, SyncInfoE.class, UnixTimeE.class,
            MedicamentCategoryE.class, MedicamentE.class, MedicamentUnitE.class, MedicamentEntryE.class,
            MedicamentLocE.class, MedicamentCategoryLocE.class, MedicamentUnitLocE.class,
            SMCategoryE.class, SMParameterE.class, SMUserParameterE.class, SMValueE.class, SMCommentE.class,
            SMCategoryLocE.class, SMParameterLocE.class, DeviceE.class,
            LabAnalysisGroupTypeE.class, LabAnalysisE.class, LabAnalysisGroupE.class, LabAnalysisValueE.class,
            UserLabAnalysisE.class, LabAnalysisLocE.class, LabAnalysisGroupTypeLocE.class,
            OtherExaminationCategoryE.class, OtherExaminationEntryE.class, OtherExaminationFileE.class,
            OtherExaminationCategoryLocE.class};

    @Test
    public void appStartCreatesEveryTable() throws Exception {
        // start() runs first because the helper is read from the DatabaseManager singleton
        // afterwards. If the helper is still null, the test fails with the message below instead
        // of with a NullPointerException inside the loop.
        start();
        DatabaseHelper helper = DatabaseManager.getInstance().getDbHelper();
        assertNotNull("the start opens the database", helper);
        for (Class<?> type : MAPPED) {
            // The raw cast is needed because getDao is generic in the entity type and type is only
            // a Class<?>. The Long id type is not checked, since only isTableExists and a query
            // are called on the DAO.
            Dao<?, Long> dao = helper.getDao((Class) type);
            assertTrue(type.getSimpleName() + " table", dao.isTableExists());
            // selects every mapped column, so a column missing from a shared table fails here
            dao.queryBuilder().limit(1L).query();
        }
        // the helper the start opened creates its file on first use, where FileManagerService says
        assertTrue(new File(DatabaseHelper.getDbName()).exists());
    }

    @Test
    public void userAndModulesOutliveActivityRestart() throws Exception {
        // A nanoTime suffix makes the user name unique for each run, so registration does not meet
        // a name that is already taken.
        MainActivity main = register("st" + System.nanoTime(), "secret123");
        Long userId = HPModel.getInstance().getUserId();
        List<ModuleE> modules = ModuleEDao.getModules();
        assertFalse("registration stores the user's modules", modules.isEmpty());
        ModuleE module = modules.get(0);
        // Setting a distinct index and reading it back after the restart shows that the update
        // reached the database, not only the object held in memory.
        module.setTabIndex(7);
        ModuleEDao.update(module);

        // recreate() tears the activity down and builds it again. settle lets the pending
        // callbacks run before the manager refreshes, and the reads below then go through whatever
        // helper the refresh leaves in place.
        main.recreate();
        settle(300);
        DatabaseManager.getInstance().onRefresh();

        // After the restart the test expects the same current user id, the edited tab index 7 and
        // an unchanged module count, so the restart neither drops nor duplicates module rows.
        assertEquals(userId, UserEDao.findCurrent().getId());
        assertEquals(7, ModuleEDao.findByPK(module.getId()).getTabIndex());
        assertEquals(modules.size(), ModuleEDao.getModules().size());
    }
}
