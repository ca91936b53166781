/*
 * Downloads medication schedules and intake entries for either a date range or an explicit list of
 * dates and merges them into the local database. The constructors fix the mode: range constructors
 * normalize the bounds with DateUtil and flag a fully unbounded request as isAll, while the list
 * constructor stores the dates as given. execute merges schedules first and passes the merged
 * schedules into every entry merge, grouping entries per day through mapEntries in list mode. It
 * then records sync bookkeeping, either marking the requested days as updated or, for an unbounded
 * sync, deleting the sync records and marking the user synchronized. Failures are turned into Job
 * result codes.
 */
package com.quabetro.izdorov.sync.job.sync.data;

import android.util.Log;

import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.controller.CallbackManager;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.MetaExpiredByIDExeption;
import com.quabetro.izdorov.exception.MetaExpiredException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.ProgramScheduleConverter;
import com.quabetro.izdorov.model.converters.medicaments.MedicamentEntryConverter;
import com.quabetro.izdorov.model.dto.client.ClientMedicationsItemsTO;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.TaskType;
import com.quabetro.izdorov.model.ext.DateEx;
import com.quabetro.izdorov.persistence.dao.ProgramScheduleEDao;
import com.quabetro.izdorov.persistence.dao.SyncInfoEDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentCategoryEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEntryEDao;
import com.quabetro.izdorov.sync.job.Job;
import com.quabetro.izdorov.utils.DateUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;

public class SyncMedicamentDataJob extends Job {

    private Date dateFrom;
    private Date dateTo;
    private List<DateEx> dates;
    /**
     * True only when both range bounds were null; it switches the bookkeeping at the end of
     * execute from marking days updated to deleting sync records.
     */
    private Boolean isAll = false;

    private boolean isExecuteMetaUpdateIfNeeded;
    /**
     * Per-day buckets filled by initMap and read in list mode; a TreeMap matches keys by
     * compareTo, so an entry lands in a requested day only if its Date is equal to the
     * millisecond.
     */
    private TreeMap<Date, List<MedicamentEntryE>> mapEntries = new TreeMap<Date, List<MedicamentEntryE>>();

    /**
     * A null bound becomes DateUtil's min or max date, so (null, null) means the whole span with
     * isAll true; any exception here is printed and swallowed, leaving the bounds as set so far.
     */
    public SyncMedicamentDataJob(Date dateFrom, Date dateTo, boolean isExecuteMetaUpdateIfNeeded) {
        this.isExecuteMetaUpdateIfNeeded = isExecuteMetaUpdateIfNeeded;
        try {
            if (dateFrom == null && dateTo == null) isAll = true;
            if (dateFrom != null) this.dateFrom = DateUtil.initDate(dateFrom);
            else this.dateFrom = DateUtil.getMinDate();

            if (dateTo != null) this.dateTo = DateUtil.initDate(dateTo);
            else this.dateTo = DateUtil.getMaxDate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * List mode: the bounds stay null, isAll stays false and isExecuteMetaUpdateIfNeeded keeps its
     * default false.
     */
    public SyncMedicamentDataJob(List<DateEx> dates) {
        this.dates = dates;
    }

    public SyncMedicamentDataJob(Date dateFrom, Date dateTo) {
        this(dateFrom, dateTo, true);
    }

    public SyncMedicamentDataJob() {
        this(null, null, true);
    }

    public SyncMedicamentDataJob(boolean isExecuteMetaUpdateIfNeeded) {
        this(null, null, isExecuteMetaUpdateIfNeeded);
    }

    public SyncMedicamentDataJob(Date date) {
        this(date, date, true);
    }

    public SyncMedicamentDataJob(Date date, boolean isExecuteMetaUpdateIfNeeded) {
        this(date, date, isExecuteMetaUpdateIfNeeded);
    }

    @Override
    public int execute() {
        int result = Job.RESULT_OK;
        try {
            HPModel.getInstance().setUpdateSuccessfull(false);

            if (MedicamentCategoryEDao.isEmpty()) {
                throw new MetaExpiredException();
            }
            ClientMedicationsItemsTO data = null;
            // A non-null dates list takes priority over the range bounds when choosing the
            // request.
            if (dates != null) {
                data = ServerServiceManager.getInstance().getMedicamentsService().loadHealthProgramForDates(dates);
            } else {
                // The range is converted back to DateEx for the service call using the current
                // field values, including any set through the setters.
                data = ServerServiceManager.getInstance().getMedicamentsService().loadHealthProgram(DateUtil.initDateEx(getDateFrom()), DateUtil.initDateEx(getDateTo()));
            }

            if (data != null) {
                List<ProgramScheduleE> scheduleList = null;
                // When the response has no schedules the list stays null and is handed to
                // mergeList as is.
                if (data != null && data.getScheduleTOs() != null)
                    scheduleList = ProgramScheduleConverter.getProgramScheduleList(data.getScheduleTOs(), TaskType.kTaskTypeMedication);
                // Schedules are merged before entries because the merged list is passed to each
                // entry merge below.
                List<ProgramScheduleE> newScheduleList = ProgramScheduleEDao.mergeList(scheduleList);

                List<MedicamentEntryE> entryList = MedicamentEntryConverter.getMedicamentEntryList(data.getClientMedicationsItems());
                if (entryList != null) {
                    if (dates != null) {
                        // Groups entries by day so each requested date is merged on its own,
                        // including days the server returned nothing for.
                        initMap(entryList);
                        for (Date date : dates) {
                            MedicamentEntryEDao.mergeCollection(mapEntries.get(date), newScheduleList, date);
                        }
                    } else {
                        // Range mode merges everything in one call bounded by dateFrom and dateTo.
                        MedicamentEntryEDao.mergeCollection(entryList, newScheduleList, dateFrom, dateTo);
                    }
                }
            }

            // Bookkeeping runs even when the service returned null data, so the requested days are
            // still recorded.
            if (!isAll) {
                if (dates != null) {
                    SyncInfoEDao.markAsUpdated(dates, TaskType.kTaskTypeMedication);
                } else {
                    SyncInfoEDao.markAsUpdated(dateFrom, dateTo, TaskType.kTaskTypeMedication);
                }
            } else {
                if (dates != null) {
                    // In the unbounded case the sync records over the full min-max span are
                    // deleted instead of being marked, and the user is flagged as synchronized.
                    SyncInfoEDao.delete(dates, TaskType.kTaskTypeMedication);
                } else {
                    SyncInfoEDao.delete(dateFrom, dateTo, TaskType.kTaskTypeMedication);
                }
                UserEDao.setMedicationSynchronized(HPModel.getInstance().getUserId());
            }
        } catch (MetaExpiredByIDExeption e) {
            e.printStackTrace();
            result = Job.RESULT_NEED_MED_META_UPDATE_BY_IDS;
        } catch (SocketTimeoutException e) {
            result = Job.RESULT_TIMEOUT;
        } catch (ServerConnectionException e) {
            e.printStackTrace();
            result = Job.RESULT_BACKEND_FAULT;
        } catch (SQLException e) {
            e.printStackTrace();
            result = Job.RESULT_DATABASE_FAULT;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            result = Job.RESULT_BACKEND_BAD_RESPONSE;
        } catch (JSONException e) {
            e.printStackTrace();
            result = Job.RESULT_BACKEND_BAD_RESPONSE;
        } catch (IOException e) {
            e.printStackTrace();
            result = Job.RESULT_BACKEND_NO_RESPONSE;
        } catch (HttpResponceException e) {
            e.printStackTrace();
            result = Job.RESULT_BACKEND_BAD_RESPONSE;
        } catch (InternetMissingConnectionException e) {
            e.printStackTrace();
            result = Job.RESULT_NO_CONNECTION;
        } catch (OfflineModeException e) {
            Log.i(getClass().getSimpleName(), "Offline mode!!!");
            result = Job.RESULT_OFFLINE_MODE;
        } catch (MetaExpiredException e1) {
            // Same metadata mapping as the other sync jobs, with the MED result codes.
            if (isExecuteMetaUpdateIfNeeded) {
                Log.i(getClass().getSimpleName(), "Need metadata update. Metadata job will be executed");
                result = Job.RESULT_NEED_MED_META_UPDATE;
            } else {
                Log.i(getClass().getSimpleName(), "Need metadata update. Metadata job won't be executed");
                result = Job.RESULT_NEED_MED_META_UPDATE_BUT_NOT_EXECUTE;
            }
        }
        return result;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        // Stores the value as given; unlike the constructors it does not normalize it with
        // DateUtil.initDate.
        this.dateFrom = dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }

    @Override
    public void notifyUI() {
        // Restores the flag cleared in execute and queues the MEDICATION callback; this job has no
        // custom hook.
        HPModel.getInstance().setUpdateSuccessfull(true);
        CallbackManager.getInstance().addCallback(CallbackEnum.MEDICATION);
    }

    private void initMap(List<MedicamentEntryE> medicamentEntryList) {
        // Appends each entry to the bucket for its date, creating the list on first use.
        for (MedicamentEntryE item : medicamentEntryList) {
            if (mapEntries.containsKey(item.getDate())) {
                mapEntries.get(item.getDate()).add(item);
            } else {
                List<MedicamentEntryE> list = new ArrayList<>();
                list.add(item);
                mapEntries.put(item.getDate(), list);
            }
        }

        // Adds an empty bucket for every requested date without entries, so the lookup in execute
        // returns a list rather than null for each date.
        for (Date date : dates) {
            if (!mapEntries.containsKey(date)) {
                mapEntries.put(date, new ArrayList<MedicamentEntryE>());
            }
        }
    }
}
