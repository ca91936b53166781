/*
 * Opens and manages the app's one ORMLite SQLite database through a single shared helper instance,
 * which callers get with getHelper and drop with releaseHelper. The database file sits at a path
 * built from FileManagerService. Android calls onCreate on a new file to build every entity table.
 * It calls onUpgrade when the stored version is below 204; that either adds only the DeviceE table
 * or drops the tables and rebuilds them through onCreate. getDao hands out DAOs bound to the
 * helper's connection source, and copyDb with copy writes a byte-for-byte copy of the database
 * file to a folder on external storage.
 */
package com.quabetro.izdorov.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.model.entity.ext.ModuleE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupTypeE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisValueE;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LocalizedLabAnalysisE;
import com.quabetro.izdorov.model.entity.other.SyncInfoE;
import com.quabetro.izdorov.model.entity.other.UnixTimeE;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationCategoryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationEntryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationFileE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationLoc.LocalizedOtherExaminationE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentCategoryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentUnitE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.LocalizedMedicamentE;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.entity.selfmeasurement.DeviceE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCategoryE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCommentE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMValueE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.LocalizedSelfMeasurementE;
import com.quabetro.izdorov.service.FileManagerService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * The one shared helper. It is created lazily by getHelper and cleared by releaseHelper, and
     * both methods lock on the class so two threads cannot build two helpers.
     */
    private static DatabaseHelper instance;

    public static synchronized DatabaseHelper getHelper(Context context){
        if (instance == null){
            // The first call's context is the one the helper keeps; contexts passed on later calls
            // are ignored until releaseHelper clears the instance.
            instance = new DatabaseHelper(context);
        }

        return instance;
    }

    /**
     * Expects getHelper to have run first, since it closes the current instance without a null
     * check. After it runs, the next getHelper call opens a fresh helper.
     */
    public static synchronized void releaseHelper() {
        instance.close();
        instance = null;
    }

    private static final String DATABASE_NAME = "hp.db";
    /**
     * Android compares this with the version stored in the file; a stored value below 204 routes
     * to onUpgrade.
     */
    private static final int DATABASE_VERSION = 204;

    private DatabaseHelper(Context context) {
        // Passes no cursor factory and points ORMLite at the raw ormlite_config resource for the
        // table settings of the entities.
        super(context, getDbName(), null, DATABASE_VERSION, R.raw.ormlite_config);
        Log.i(DatabaseHelper.class.getName(), "DBhelper was instantiated {" + getDbName() + "}");
    }

    /**
     * Joins the directory from FileManagerService with the file name; for a directory "/data/x"
     * the result is "/data/x/hp.db". The constructor uses it as the database name, so the helper
     * opens the file by this full path.
     */
    public static String getDbName() {
        return FileManagerService.getInstance().getAbsolutePathToDB() + "/" + DATABASE_NAME;
    }

    public void copyDb()
    {
        File fIn = new File(getDbName());

        // Builds the export folder, with any missing parents, under the external storage root.
        File newDir = new File(Environment.getExternalStorageDirectory().getPath() + "/TEST_ME_DB_COPY");
        if (!newDir.exists()) {
            newDir.mkdirs();
        }
        String dbNameToExport = "copy.db";

        File fOut = new File(newDir.getPath(), dbNameToExport);
        // An existing copy.db is not deleted here; the FileOutputStream in copy truncates it
        // before writing.
        if(!fOut.exists())
        {
            try
            {
                fOut.createNewFile();
            }
            catch (IOException e)
            {
                // Failure to create the file is only printed, and the copy is still tried.
                e.printStackTrace();
            }
        }

        try
        {
            copy(fIn, fOut);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Streams src into dst in chunks of up to 1024 bytes. A 2500-byte file is written as 1024,
     * 1024 and 452 bytes, and the loop stops when read returns -1.
     */
    public void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        // The nested try blocks close the output stream before the input stream, and close the
        // input stream even if opening dst throws.
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte arr[] = new byte[1024];
                int len;
                while ((len = in.read(arr)) > 0)
                    out.write(arr, 0, len);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            Log.i(DatabaseHelper.class.getName(), "DB was created {" + getDbName() + "}");
            // Creates 27 tables, one per entity class. A failure partway leaves the earlier tables
            // in place.
            TableUtils.createTable(connectionSource, UserE.class);
            TableUtils.createTable(connectionSource, ModuleE.class);
            TableUtils.createTable(connectionSource, ProgramScheduleE.class);
            TableUtils.createTable(connectionSource, SyncInfoE.class);
            TableUtils.createTable(connectionSource, MedicamentCategoryE.class);
            TableUtils.createTable(connectionSource, MedicamentE.class);
            TableUtils.createTable(connectionSource, MedicamentUnitE.class);
            TableUtils.createTable(connectionSource, MedicamentEntryE.class);
            TableUtils.createTable(connectionSource, SMCategoryE.class);
            TableUtils.createTable(connectionSource, SMUserParameterE.class);
            TableUtils.createTable(connectionSource, SMValueE.class);
            TableUtils.createTable(connectionSource, SMCommentE.class);
            TableUtils.createTable(connectionSource, SMParameterE.class);
            TableUtils.createTable(connectionSource, OtherExaminationCategoryE.class);
            TableUtils.createTable(connectionSource, OtherExaminationEntryE.class);
            TableUtils.createTable(connectionSource, OtherExaminationFileE.class);
            TableUtils.createTable(connectionSource, LabAnalysisGroupTypeE.class);
            TableUtils.createTable(connectionSource, LabAnalysisE.class);
            TableUtils.createTable(connectionSource, LabAnalysisGroupE.class);
            TableUtils.createTable(connectionSource, UserLabAnalysisE.class);
            TableUtils.createTable(connectionSource, LabAnalysisValueE.class);
            TableUtils.createTable(connectionSource, UnixTimeE.class);
            TableUtils.createTable(connectionSource, LocalizedMedicamentE.class);
            TableUtils.createTable(connectionSource, LocalizedLabAnalysisE.class);
            TableUtils.createTable(connectionSource, LocalizedOtherExaminationE.class);
            TableUtils.createTable(connectionSource, LocalizedSelfMeasurementE.class);
            TableUtils.createTable(connectionSource, DeviceE.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "DB wasn't created {" + getDbName() + "}");
            // Rethrows unchecked, so a failed create reaches the caller instead of leaving a
            // half-built database unnoticed.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVer,
                          int newVer) {
        //if upgraded from 172 or later just create table DeviceE, else recreate whole database
        if (oldVer >= 172 && oldVer < 204) {
            try {
                TableUtils.createTable(connectionSource, DeviceE.class);
            } catch (SQLException e) {
                Log.e(DatabaseHelper.class.getName(), "DB wasn't updated {" + getDbName() + "}");
                throw new RuntimeException(e);
            }
        } else {
            try {
                // The true flag tells ORMLite to ignore errors, so a table that does not exist
                // does not stop the later drops.
                TableUtils.dropTable(connectionSource, UserE.class, true);
                TableUtils.dropTable(connectionSource, ModuleE.class, true);
                TableUtils.dropTable(connectionSource, ProgramScheduleE.class, true);
                TableUtils.dropTable(connectionSource, SyncInfoE.class, true);
                TableUtils.dropTable(connectionSource, MedicamentCategoryE.class, true);
                TableUtils.dropTable(connectionSource, MedicamentE.class, true);
                TableUtils.dropTable(connectionSource, MedicamentUnitE.class, true);
                TableUtils.dropTable(connectionSource, MedicamentEntryE.class, true);
                TableUtils.dropTable(connectionSource, SMCategoryE.class, true);
                TableUtils.dropTable(connectionSource, SMUserParameterE.class, true);
                TableUtils.dropTable(connectionSource, SMValueE.class, true);
                TableUtils.dropTable(connectionSource, SMCommentE.class, true);
                TableUtils.dropTable(connectionSource, SMParameterE.class, true);
                TableUtils.dropTable(connectionSource, OtherExaminationCategoryE.class, true);
                TableUtils.dropTable(connectionSource, OtherExaminationEntryE.class, true);
                TableUtils.dropTable(connectionSource, OtherExaminationFileE.class, true);
                TableUtils.dropTable(connectionSource, LabAnalysisGroupTypeE.class, true);
                TableUtils.dropTable(connectionSource, LabAnalysisE.class, true);
                TableUtils.dropTable(connectionSource, LabAnalysisGroupE.class, true);
                TableUtils.dropTable(connectionSource, UserLabAnalysisE.class, true);
                TableUtils.dropTable(connectionSource, LabAnalysisValueE.class, true);
                TableUtils.dropTable(connectionSource, UnixTimeE.class, true);
                TableUtils.dropTable(connectionSource, LocalizedMedicamentE.class, true);
                TableUtils.dropTable(connectionSource, LocalizedLabAnalysisE.class, true);
                TableUtils.dropTable(connectionSource, LocalizedOtherExaminationE.class, true);
                TableUtils.dropTable(connectionSource, LocalizedSelfMeasurementE.class, true);
                // In this branch oldVer is below 172 or at least 204, so DeviceE is dropped only
                // when oldVer is 204 or more.
                if (oldVer > 174) {
                    TableUtils.dropTable(connectionSource, DeviceE.class, true);
                }
            } catch (SQLException e) {
                // A drop failure is only printed, and the rebuild below still runs.
                e.printStackTrace();
            }
            // Recreates every table, DeviceE included, so the rebuilt schema matches a fresh
            // install.
            onCreate(database, connectionSource);
        }
    }

    @Override
    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
        // Builds the DAO through DaoManager on this helper's connection source; DaoManager keeps
        // DAOs it has created and reuses them for the same class.
        Dao<T, ?> dao = DaoManager.createDao(getConnectionSource(), clazz);
        // Unchecked cast: the caller's assignment picks D, and a DAO type that does not match only
        // fails with a ClassCastException at the caller.
        D castedDao = (D) dao;
        return castedDao;
    }

}
