/*
 * Exercises the storage DAOs for lab analysis results and for other examination entries with their
 * attached files, each test starting from a freshly registered user. Reference rows (a group type,
 * two analyses, a category) are written directly through the helper's DAOs. Results and entries
 * then go through the DAO statics in the order the app uses them: local save, the list of unsynced
 * rows, marking as synced, merging a server list, date queries and deletion. The private builders
 * at the end create unsaved rows in the local or the server shape.
 */
package com.quabetro.izdorov.storage;

import com.j256.ormlite.dao.Dao;
import com.quabetro.izdorov.controller.DatabaseManager;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupTypeE;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationCategoryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationEntryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationFileE;
import com.quabetro.izdorov.model.enums.LabAnalysisType;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.model.enums.SyncStatusEx;
import com.quabetro.izdorov.model.other.GraphData;
import com.quabetro.izdorov.persistence.dao.labanalysis.UserLabAnalysisEDao;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationEntryEDao;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationFileEDao;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Lab results, other examinations and their files of the signed-in user. */
public class ExaminationStorageTest extends StorageTestBase {

    @Test
    public void labResultsUnsyncMergeDatesAndDelete() throws Exception {
        // The queries named ByUser take no user argument, and their assertions count only this
        // user's rows, the user registerUser just signed in.
        UserE user = registerUser();
        LabAnalysisGroupTypeE blood = new LabAnalysisGroupTypeE();
        blood.setGroupTypeId(10L);
        // The group type and the analyses are reference data, so they are created directly through
        // the helper's DAOs. The analysis server ids 20 and 21 are the ids used by later lookups
        // such as getULAByAnalysisAndUserAndDate(20L, ...).
        DatabaseManager.getInstance().getDbHelper().getDao(LabAnalysisGroupTypeE.class).create(blood);
        LabAnalysisE glucose = analysis(blood, 20L);
        LabAnalysisE iron = analysis(blood, 21L);

        // results typed on two days, stored as the lab screen stores them
        UserLabAnalysisEDao.mergeCollection(Arrays.asList(result(user, glucose, day(-3, false), 5.0, SyncStatus.NOT_SYNC),
                result(user, glucose, day(-1, false), 6.0, SyncStatus.NOT_SYNC),
                result(user, iron, day(-1, false), 14.0, SyncStatus.NOT_SYNC)));
        // Three rows are unsynced: glucose on days -3 and -1, and iron on day -1. Marking one of
        // them as synced brings the count to 2.
        List<UserLabAnalysisE> unsync = UserLabAnalysisEDao.getAllUnsyncUserLabAnalysis();
        assertEquals(3, unsync.size());
        UserLabAnalysisEDao.markAsSync(unsync.get(0));
        assertEquals(2, UserLabAnalysisEDao.getAllUnsyncUserLabAnalysis().size());

        // the server's value for the same analysis and day replaces the row, no second row
        UserLabAnalysisEDao.mergeCollection(Arrays.asList(result(user, glucose, day(-1, false), 6.5, SyncStatus.SYNC)));
        // Day -1 still holds 2 rows, glucose and iron, and glucose now reads the server's 6.5 in
        // place of the local 6.0.
        assertEquals(2, UserLabAnalysisEDao.getAllUserLAByDateAndUser(day(-1, false)).size());
        assertEquals(6.5, UserLabAnalysisEDao.getULAByAnalysisAndUserAndDate(20L, day(-1, false)).getNumValue(), 0);
        // There are two distinct days, -3 and -1. The count is 2 both per user and per blood group
        // type.
        assertEquals(2, UserLabAnalysisEDao.getAllDatesByUser().size());
        assertEquals(2, UserLabAnalysisEDao.getAllDatesByTypeAndUser(blood).size());
        // The window from day -5 to day 0 holds glucose's two days. The first point is day -3's
        // 5.0, so the earlier day comes first.
        List<GraphData> points = UserLabAnalysisEDao.getGraphData(glucose, day(-5, true), day(0, true)).get(0);
        assertEquals(2, points.size());
        assertEquals(5.0f, points.get(0).getValue(), 0);

        // deleting the day's results of the group keeps them as deleted rows to send
        UserLabAnalysisEDao.setDeleteAllULAByTypeAndDate(blood, day(-1, false));
        // Day -1 now lists nothing and only day -3 remains as a date. Yet 2 rows are still
        // unsynced and isContainsDataForUser stays true, so the deleted results are hidden from
        // reads but not removed.
        assertTrue(UserLabAnalysisEDao.getAllUserLAByDateAndUser(day(-1, false)).isEmpty());
        assertEquals(Arrays.asList(day(-3, false)), UserLabAnalysisEDao.getAllDatesByUser());
        assertEquals(2, UserLabAnalysisEDao.getAllUnsyncUserLabAnalysis().size());
        assertTrue(UserLabAnalysisEDao.isContainsDataForUser(user.getId()));
    }

    @Test
    public void otherExaminationsAndFilesUnsyncMergeDatesAndDelete() throws Exception {
        UserE user = registerUser();
        // Category 30 is created active through the helper. Both the entries and the per-category
        // date query refer to it.
        OtherExaminationCategoryE xray = new OtherExaminationCategoryE();
        xray.setCategoryId(30L);
        xray.setIsActive(true);
        DatabaseManager.getInstance().getDbHelper().getDao(OtherExaminationCategoryE.class).create(xray);

        // The local entry has no server entry id until the upload step below assigns 300.
        OtherExaminationEntryE local = entry(xray, day(-2, false), "chest");
        OtherExaminationEntryEDao.addOtherExaminationEntry(local);
        OtherExaminationFileE scan = new OtherExaminationFileE();
        scan.setEntry(local);
        scan.setName("scan.jpg");
        scan.setIsActive(true);
        OtherExaminationFileEDao.addOtherExaminationFile(scan);
        // Before the upload, the unsynced lists hold exactly the one entry and its one file.
        assertEquals(1, OtherExaminationEntryEDao.getAllUnsyncOEEntry(true).size());
        assertEquals(1, OtherExaminationFileEDao.getAllUnsyncOEFilesByEntry(local, true).size());
        // The server id is set before markAsSync so the stored row carries 300. The merge below
        // then matches the renamed server entry to this row: the user ends with 2 entries, not 3,
        // and the 300 entry carries the server's title.
        local.setEntryId(300L);
        OtherExaminationEntryEDao.markAsSync(local);
        OtherExaminationFileEDao.markAsSync(scan);
        assertTrue(OtherExaminationEntryEDao.getAllUnsyncOEEntry(true).isEmpty());
        assertTrue(OtherExaminationFileEDao.getAllUnsyncOEFiles(true).isEmpty());

        // the server sends the uploaded entry renamed, and a new one with a file
        OtherExaminationEntryE renamed = serverEntry(user, xray, 300L, day(-2, false), "chest, both sides");
        // knee has no local counterpart, so the merge adds it. Its file carries the server file id
        // 400 and is already synced.
        OtherExaminationEntryE knee = serverEntry(user, xray, 301L, day(-6, false), "knee");
        OtherExaminationFileE kneeFile = new OtherExaminationFileE();
        kneeFile.setFileId(400L);
        kneeFile.setName("knee.jpg");
        kneeFile.setIsActive(true);
        kneeFile.setUser(user);
        kneeFile.setSyncStatus(SyncStatus.SYNC);
        knee.setFiles(new ArrayList<OtherExaminationFileE>(Arrays.asList(kneeFile)));
        OtherExaminationEntryEDao.mergeCollection(Arrays.asList(renamed, knee));
        assertEquals(2, OtherExaminationEntryEDao.getAllOEEntriesByUser().size());
        assertEquals("chest, both sides", OtherExaminationEntryEDao.getOEEntryByUidAndUser(300L).getTitle());
        // The dates are sorted before the comparison, so the test does not depend on the order
        // getAllDatesByUser returns.
        assertEquals(Arrays.asList(day(-6, false), day(-2, false)), sorted(OtherExaminationEntryEDao.getAllDatesByUser()));
        assertEquals(2, OtherExaminationEntryEDao.getAllDatesByCategoryAndUser(xray).size());
        // get(0) picks the knee entry, the only one on day -6. Its files collection is read only
        // after refreshWithSubCollections, and it holds the one merged file.
        OtherExaminationEntryE stored = OtherExaminationEntryEDao.getAllOEEntriesByDateAndUser(day(-6, false)).get(0);
        OtherExaminationEntryEDao.refreshWithSubCollections(stored);
        assertEquals(1, stored.getFiles().size());

        // the files the server no longer lists for an entry go; deleting an entry takes its files
        OtherExaminationFileEDao.deleteNotUsedOEFiles(Collections.<Long>emptyList(), Arrays.asList(stored.getId()));
        // With no server file ids kept and the knee entry's local id listed, the knee file is
        // removed and no longer found by its local id.
        assertNull(OtherExaminationFileEDao.getOtherExaminationFileById(kneeFile.getId()));
        OtherExaminationEntryE chest = OtherExaminationEntryEDao.getOEEntryByUidAndUser(300L);
        // The refresh loads the chest entry's files before deleteCascade, and the checks that
        // follow expect the scan file to go with the entry. Only the knee entry remains, and no
        // file named scan.jpg is left.
        OtherExaminationEntryEDao.refreshWithSubCollections(chest);
        OtherExaminationEntryEDao.deleteCascade(chest);
        assertNull(OtherExaminationFileEDao.getOtherExaminationFileById(scan.getId()));
        assertEquals(1, OtherExaminationEntryEDao.getAllOEEntriesByUser().size());
        assertFalse(OtherExaminationFileEDao.isExistFilesFindByFileName("scan.jpg"));
    }

    /**
     * Stores a quantitative (QN) analysis with the given server id under the group type. ORMLite's
     * create fills the local id of the object that is returned.
     */
    private static LabAnalysisE analysis(LabAnalysisGroupTypeE type, Long uid) throws Exception {
        LabAnalysisE analysis = new LabAnalysisE();
        analysis.setAnalysisId(uid);
        analysis.setGroupType(type);
        analysis.setAnalysisType(LabAnalysisType.QN);
        Dao<LabAnalysisE, Long> dao = DatabaseManager.getInstance().getDbHelper().getDao(LabAnalysisE.class);
        dao.create(analysis);
        return analysis;
    }

    /**
     * Builds an unsaved, not-deleted result. The callers pass NOT_SYNC for rows typed locally and
     * SYNC for rows that come from the server.
     */
    private static UserLabAnalysisE result(UserE user, LabAnalysisE analysis, Date date, double value, SyncStatus status) {
        UserLabAnalysisE result = new UserLabAnalysisE();
        result.setUser(user);
        result.setAnalysis(analysis);
        result.setDate(date);
        result.setDeleteFlag(false);
        result.setNumValue(value);
        result.setSyncStatus(status);
        return result;
    }

    /**
     * Builds an active, unsaved entry with no user and no server id, the shape of a local entry
     * before its upload.
     */
    private static OtherExaminationEntryE entry(OtherExaminationCategoryE category, Date date, String title) {
        OtherExaminationEntryE entry = new OtherExaminationEntryE();
        entry.setCategory(category);
        entry.setDate(date);
        entry.setTitle(title);
        entry.setIsActive(true);
        return entry;
    }

    /**
     * Adds the server id, the user and SyncStatusEx.SYNC. Examination entries use the SyncStatusEx
     * enum, whereas lab results use SyncStatus.
     */
    private static OtherExaminationEntryE serverEntry(UserE user, OtherExaminationCategoryE category, Long id, Date date, String title) {
        OtherExaminationEntryE entry = entry(category, date, title);
        entry.setEntryId(id);
        entry.setUser(user);
        entry.setSyncStatus(SyncStatusEx.SYNC);
        return entry;
    }

    /**
     * Copies the list before sorting it, so the list the DAO returned is left in its original
     * order.
     */
    private static List<Date> sorted(List<Date> dates) {
        List<Date> result = new ArrayList<Date>(dates);
        Collections.sort(result);
        return result;
    }
}
