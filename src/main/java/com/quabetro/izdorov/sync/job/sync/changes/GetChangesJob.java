/*
 * Asks the server which data changed since the user's last update moment and queues sync jobs for
 * those changes. execute converts the current user's last moment to a key in seconds and fetches
 * the changes. It then stores the from and to dates in HPModel, saves the new moment on the user,
 * and checks each change category. If any category changed, it sets checkKey and passes the
 * changed dates to addChangesToDB, which sets HPRuntimeModel refresh flags and adds jobs to
 * SyncManager. After that, later execute calls on the same instance only take the confirmation
 * branch.
 */
package com.quabetro.izdorov.sync.job.sync.changes;

import android.util.Log;

import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.changes.ChangesFromTimeMomentTO;
import com.quabetro.izdorov.model.dto.changes.DateTO;
import com.quabetro.izdorov.model.dto.changes.DatesTO;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.model.enums.TaskType;
import com.quabetro.izdorov.model.ext.DateEx;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.service.backend.ChangesService;
import com.quabetro.izdorov.sync.job.Job;
import com.quabetro.izdorov.sync.job.sync.data.SyncLabAnalysisDataJob;
import com.quabetro.izdorov.sync.job.sync.data.SyncMedicamentDataJob;
import com.quabetro.izdorov.sync.job.sync.data.SyncSelfMeasurementDataJob;
import com.quabetro.izdorov.sync.job.sync.metadata.SyncSelfMeasurementMeatadataJob;
import com.quabetro.izdorov.sync.job.sync.metadata.SyncSelfMeasurementParamMetadataJob;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class GetChangesJob extends Job {
/**
 * Every path that assigns this field sets it to zero.
 */
private Long newChangesCount = 0L;
    /**
     * Stays -1 until a run finds changes, then holds that response's to-moment. Nothing resets it,
     * so once it is positive every later execute on this instance returns from the confirmation
     * branch without contacting the server.
     */
    private Long checkKey = -1L;

    @Override
    public int execute() {
        ChangesService chService = ServerServiceManager.getInstance().getChangesService();
        try {
            UserE userE = UserEDao.findCurrent();
            if (userE == null) {
                // Without a current user there is nothing to sync, so the job reports success.
                return Job.RESULT_OK;
            }

            ChangesFromTimeMomentTO changes = null;
            Long key = 0L;

            if (checkKey > 0) {
                if (HPModel.getInstance().getUpdateSuccessfull()) {

                    Log.v("SYNC", "GOOD CONFIRMATION = " + checkKey);

                    newChangesCount = 0L;

                } else {

                    Log.v("SYNC", "BAD CONFIRMATION = " + checkKey);
                    HPModel.getInstance().setChangesDateTo(new Date());
                    newChangesCount = 0L;
                }
                return Job.RESULT_OK;
            } else {
                if (userE != null) {
                    if (userE.getLastActualUpdateMoment() != null) {
                        // The key is in seconds, for example 1,700,000,123 ms becomes 1,700,000.
                        key = userE.getLastActualUpdateMoment().getTime() / 1000;
                        // When the last update moment falls on a different day from today (both
                        // truncated by initDate), the changes count is zeroed. That change is
                        // saved by UserEDao.update further down.
                        if (!DateUtil.initDate(userE.getLastActualUpdateMoment()).equals(DateUtil.initDate(new Date()))) {

                            userE.setChangesCount(0L);
                        }
                    }
                }

                Log.v("SYNC", "FIRST CHECK WITH key= " + key);
                System.out.println("KEY=> " + key);
                changes = chService.getChangesFromTimeMoment(key, HPModel.getInstance().getSessionToken());
                // With no stored moment, the key is 0. The first response is used only for its
                // from-moment, and the changes are requested again starting from it.
                if (key == 0) {
                    changes = chService.getChangesFromTimeMoment(changes.getFromTimeMoment(), HPModel.getInstance().getSessionToken());
                }
            }

            try {
                // A NumberFormatException in this conversion is printed and leaves the HPModel
                // from-dates unchanged. The job still continues.
                Date dateFrom = DateUtil.getDateFromSyncLongToken(new Date(changes.getFromTimeMoment()));
                // changesDateFrom only moves later: it is replaced when unset or when its day is
                // before dateFrom's day. lastChangesDateFrom is overwritten every time.
                if (HPModel.getInstance().getChangesDateFrom() == null ||
                        DateUtil.initDate(HPModel.getInstance().getChangesDateFrom()).before(DateUtil.initDate(dateFrom))) {


                    HPModel.getInstance().setChangesDateFrom(dateFrom);

                }
                HPModel.getInstance().setLastChangesDateFrom(DateUtil.getDateFromSyncLongToken(new Date(changes.getFromTimeMoment())));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            try {
                HPModel.getInstance().setChangesDateTo(DateUtil.getDateFromSyncLongToken(new Date(changes.getToTimeMoment())));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            Boolean isChangesNeeds = false;

            if (changes != null && changes.getChanges() != null) {
                // Set whenever the response has a changes block, even if no category turns out to
                // have changed.
                HPModel.getInstance().setUpdateSuccessfull(true);
                // The | does not short-circuit. isSMeasurementChanged queues metadata jobs as a
                // side effect, so every check runs whatever the earlier checks report.
                isChangesNeeds = isMedicationChanged(changes)
                        | isLabAnalysisChanged(changes)
                        | isOtherTestsChanged(changes)
                        | isSMeasurementChanged(changes);
            }

            // This to-moment becomes the key for the next run. fromChangesDate is moved to it only
            // when the two fall on different days.
            userE.setLastActualUpdateMoment(DateUtil.getDateFromSyncLongToken(new Date(changes.getToTimeMoment())));
            if (!DateUtil.initDate(userE.getFromChangesDate()).equals(DateUtil.initDate(userE.getLastActualUpdateMoment()))) {
                userE.setFromChangesDate(userE.getLastActualUpdateMoment());
            }
            UserEDao.update(userE);
            if (!isChangesNeeds) {
                Log.v("SYNC", "isChangesNeeds = false");
                newChangesCount = 0L;
            } else {

                newChangesCount = 0L;
                // Setting checkKey here sends every later execute on this instance to the
                // confirmation branch.
                checkKey = changes.getToTimeMoment();
                Date syncDate = userE.getLastActualUpdateMoment();
                // Other tests count toward isChangesNeeds but get no addChangesToDB call, so no
                // job is queued for them here.
                addChangesToDB(changes.getChanges().getMedications(), TaskType.kTaskTypeMedication, syncDate);
                addChangesToDB(changes.getChanges().getLabAnalysis(), TaskType.kTaskTypeLabAnalysis, syncDate);
                addChangesToDB(changes.getChanges().getMeasurements(), TaskType.kTaskTypeSelfMeasurements, syncDate);
                // Zero activities leads only to a log line.
                if (HPModel.getInstance().getActivitiesCount().intValue() == 0) {
                    Log.i(this.getClass().getSimpleName(), "setIsNewChanges = true");
                }

            }

        } catch (SQLException e) {
            e.printStackTrace();
            return Job.RESULT_DATABASE_FAULT;
        } catch (ServerConnectionException e) {
            e.printStackTrace();
            return Job.RESULT_BACKEND_FAULT;
        }
        return Job.RESULT_OK;
    }

    /**
     * Collects the change dates for one category. Lab analysis queues one LOW-priority job per
     * date, using the day-truncated date. Medication and self-measurement queue a single job: it
     * gets the sorted list when there are two or more dates, or the truncated first date when
     * there is only one. Their refresh flags are set whenever the date list is present, even if it
     * is empty.
     */
    private void addChangesToDB(DatesTO dates, TaskType ktasktypeaction, Date syncDate) throws SQLException {
        LinkedList<DateEx> datesEx = new LinkedList<DateEx>();

        if (dates != null && dates.getDateList() != null) {
            for (DateTO dateEx : dates.getDateList()) {

                datesEx.add(dateEx.getDate());
                Date date = DateUtil.initDate(dateEx.getDate());

                switch (ktasktypeaction) {
                    case kTaskTypeLabAnalysis:
                        HPRuntimeModel.getInstance().setRefreshLabAnalysis(true);
                        HPRuntimeModel.getInstance().setRefreshLabAnalysisHistory(true);
                        SyncManager.getInstance().addJob(new SyncLabAnalysisDataJob(date), Priority.LOW);
                        break;
                    default:
                        break;
                }
            }

            if (ktasktypeaction.equals(TaskType.kTaskTypeMedication)) {
                HPRuntimeModel.getInstance().setRefreshMedicaments(true);
                HPRuntimeModel.getInstance().setRefreshMedicamentCalendar(true);
                if (datesEx.size() > 0) {
                    // Example: dates [d3, d1] are sorted to [d1, d3] and passed to one job. The
                    // dates in the list are not truncated to the day.
                    if (datesEx.size() > 1) {
                        sortCollection(datesEx);
                        SyncManager.getInstance().addJob(new SyncMedicamentDataJob(datesEx), Priority.LOW);
                    } else {
                        SyncManager.getInstance().addJob(new SyncMedicamentDataJob(DateUtil.initDate(datesEx.getFirst())), Priority.LOW);
                    }
                }
            }

            if (ktasktypeaction.equals(TaskType.kTaskTypeSelfMeasurements)) {
                HPRuntimeModel.getInstance().setRefreshMeasurements(true);
                HPRuntimeModel.getInstance().setRefreshSelfCalendar(true);
                if (datesEx.size() > 0) {
                    if (datesEx.size() > 1) {
                        sortCollection(datesEx);
                        SyncManager.getInstance().addJob(new SyncSelfMeasurementDataJob(datesEx), Priority.LOW);
                    } else {
                        SyncManager.getInstance().addJob(new SyncSelfMeasurementDataJob(DateUtil.initDate(datesEx.getFirst())), Priority.LOW);


                    }

                }

            }
        }
    }

    /**
     * Like the two checkers that follow, this is true only when the category and its date list are
     * both present and the list is not empty.
     */
    public boolean isMedicationChanged(ChangesFromTimeMomentTO changes) {
        return changes.getChanges().getMedications() != null && changes.getChanges().getMedications().getDateList() != null && changes.getChanges().getMedications().getDateList().size() > 0;
    }

    public boolean isLabAnalysisChanged(ChangesFromTimeMomentTO changes) {
        return changes.getChanges().getLabAnalysis() != null && changes.getChanges().getLabAnalysis().getDateList() != null && changes.getChanges().getLabAnalysis().getDateList().size() > 0;
    }

    public boolean isOtherTestsChanged(ChangesFromTimeMomentTO changes) {
        return changes.getChanges().getOtherTests() != null && changes.getChanges().getOtherTests().getDateList() != null && changes.getChanges().getOtherTests().getDateList().size() > 0;
    }

    /**
     * Queues metadata jobs at HIGH priority as a side effect. The return value is true when the
     * meta-changes flag is set or the date list is not empty. A set program-changes flag alone
     * queues its job but still returns false.
     */
    public boolean isSMeasurementChanged(ChangesFromTimeMomentTO changes) {
        if (changes.getChanges().getMeasurements() == null) {
            return false;
        }
        if (changes.getChanges().getMeasurements().getIsProgramChangesPresent() != null && changes.getChanges().getMeasurements().getIsProgramChangesPresent()) {
            HPRuntimeModel.getInstance().setRefreshMeasurements(true);
            HPRuntimeModel.getInstance().setRefreshSelfCalendar(true);
            SyncManager.getInstance().addJob(new SyncSelfMeasurementMeatadataJob(), Priority.HIGH);
        }
        if (changes.getChanges().getMeasurements().getIsMetaChangesPresent() != null && changes.getChanges().getMeasurements().getIsMetaChangesPresent()) {
            SyncManager.getInstance().addJob(new SyncSelfMeasurementParamMetadataJob(), Priority.HIGH);
        }
        return changes.getChanges().getMeasurements() != null && ((changes.getChanges().getMeasurements().getIsMetaChangesPresent() != null && changes.getChanges().getMeasurements().getIsMetaChangesPresent() || changes.getChanges().getMeasurements().getDateList() != null && changes.getChanges().getMeasurements().getDateList().size() > 0));
    }

    @Override
    public void notifyUI() {
    }

    /**
     * Sorts in place in ascending DateEx.compareTo order. A pair that is not both DateEx compares
     * as equal.
     */
    public void sortCollection(List<DateEx> dateExes) {
        Comparator comp = new Comparator() {

            public int compare(Object o1, Object o2) {
                if (o1 instanceof DateEx && o2 instanceof DateEx) {
                    return ((DateEx) o1).compareTo((DateEx) o2);
                } else {
                    return 0;
                }
            }
        };

        Collections.sort(dateExes, comp);
    }

}
