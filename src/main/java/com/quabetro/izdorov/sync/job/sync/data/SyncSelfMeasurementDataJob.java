/*
 * Pulls self-measurement values and category comments from the server, for either a date range or
 * a list of dates, and merges them into the local store, then records the sync state for those
 * dates. The constructors decide the mode: a date list leaves the range fields null; otherwise
 * both bounds are set, with the minimum or maximum date replacing an absent bound. execute does
 * the network load, the merges and the bookkeeping, and turns each failure into a Job result code.
 * notifyUI then sets the model's update flag that execute cleared and posts a self-measurement
 * callback.
 */
package com.quabetro.izdorov.sync.job.sync.data;

import android.util.Log;

import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.controller.CallbackManager;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.MetaExpiredException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.selfmeasurement.SMCommentConverter;
import com.quabetro.izdorov.model.converters.selfmeasurement.SMValueConverter;
import com.quabetro.izdorov.model.dto.measurement.MeasurementParamValuesTO;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCommentE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMValueE;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.TaskType;
import com.quabetro.izdorov.model.ext.DateEx;
import com.quabetro.izdorov.persistence.dao.SyncInfoEDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMCategoryEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMCommentEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMValueEDao;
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

public class SyncSelfMeasurementDataJob extends Job {

    private Date dateFrom;
    private Date dateTo;
    /**
     * When non-null, execute runs in per-date mode: it requests these dates, merges each one on
     * its own and ignores dateFrom and dateTo.
     */
    private List<DateEx> dates;
    /**
     * Keyed by each value's own getDate(), so the server's grouping is only as fine as the dates
     * it attaches to the values.
     */
    private TreeMap<Date, List<SMValueE>> mapValues = new TreeMap<Date, List<SMValueE>>();
    private TreeMap<Date, List<SMCommentE>> mapComment = new TreeMap<Date, List<SMCommentE>>();
    /**
     * Chooses the result code when category metadata is missing: true gives
     * RESULT_NEED_SM_META_UPDATE, false gives the BUT_NOT_EXECUTE variant. The date-list
     * constructor never sets it, so there it stays false.
     */
    private boolean isExecuteMetaUpdateIfNeeded;
    /**
     * True only when both bounds were null in the three-argument constructor. It makes execute
     * delete the sync records and mark the user as synchronized, instead of marking the range as
     * updated.
     */
    private Boolean isAll = false;

    /**
     * Example: (null, null, x) sets isAll and spans getMinDate() to getMaxDate(); (d, null, x)
     * keeps isAll false and runs from initDate(d) to getMaxDate(). An exception from DateUtil is
     * printed and leaves any bound not yet assigned as null.
     */
    public SyncSelfMeasurementDataJob(Date dateFrom, Date dateTo, boolean isExecuteMetaUpdateIfNeeded) {
        this.isExecuteMetaUpdateIfNeeded = isExecuteMetaUpdateIfNeeded;
        try {
            if (dateFrom == null && dateTo == null) {
                isAll = true;
            }
            if (dateFrom != null) {
                this.dateFrom = DateUtil.initDate(dateFrom);
            } else {
                this.dateFrom = DateUtil.getMinDate();
            }
            if (dateTo != null) {
                this.dateTo = DateUtil.initDate(dateTo);
            } else {
                this.dateTo = DateUtil.getMaxDate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Per-date mode: isAll and the metadata flag both stay false, so missing metadata is reported
     * with the not-execute code.
     */
    public SyncSelfMeasurementDataJob(List<DateEx> dates) {
        this.dates = dates;
    }

    public SyncSelfMeasurementDataJob(Date dateFrom, Date dateTo) {
        this(dateFrom, dateTo, true);
    }

    /**
     * Full sync: both bounds are absent, so isAll is set and a metadata update is requested if
     * needed.
     */
    public SyncSelfMeasurementDataJob() {
        this(null, null, true);
    }

    public SyncSelfMeasurementDataJob(boolean isExecuteMetaUpdateIfNeeded) {
        this(null, null, isExecuteMetaUpdateIfNeeded);
    }

    /**
     * A single day: both bounds come from the same date, so isAll stays false and the day is
     * marked updated.
     */
    public SyncSelfMeasurementDataJob(Date date) {
        this(date, date, true);
    }

    public SyncSelfMeasurementDataJob(Date date, boolean isExecuteMetaUpdateIfNeeded) {
        this(date, date, isExecuteMetaUpdateIfNeeded);
    }

    /**
     * The flow is as follows. The update flag is cleared. An empty category table throws
     * MetaExpiredException, so nothing is loaded. Otherwise the job loads, merges values, merges
     * comments, updates the sync records and returns RESULT_OK. Each listed checked exception maps
     * to one result code; runtime exceptions other than IllegalStateException propagate out of
     * execute.
     */
    @Override
    public int execute() {
        int result = Job.RESULT_TIMEOUT;
        List<SMValueE> values;
        List<SMCommentE> categoryCommentList = null;
        MeasurementParamValuesTO measurementParamValuesTO;
        try {
            // Cleared before any work. Only notifyUI sets it back to true, so a run that fails
            // leaves it false.
            HPModel.getInstance().setUpdateSuccessfull(false);
            // With no categories stored, the job goes straight to the MetaExpiredException handler
            // below and skips the server call and all writes.
            if (!SMCategoryEDao.isEmpty()) {

                if (dates != null) {
                    measurementParamValuesTO = ServerServiceManager.getInstance().getMeasurementsService()
                            .getAllParamsValuesForDates(dates);
                } else {
                    // Range mode sends the bounds through initDateEx. The merge and sync-record
                    // calls below use the Date fields directly.
                    measurementParamValuesTO = ServerServiceManager.getInstance().getMeasurementsService()
                            .getAllParamsValues(DateUtil.initDateEx(getDateFrom()), DateUtil.initDateEx(getDateTo()));
                }

                if (measurementParamValuesTO == null) {
                    values = null;
                } else {
                    values = SMValueConverter.getSMValueList(measurementParamValuesTO.getMeasurementParamList());
                }

                // Values are grouped by date so that each requested date is merged separately
                if (dates != null) {
                    // Each requested date gets its own list, empty if the server sent nothing for
                    // it. Each date's merge therefore receives a list rather than null. Without a
                    // value list nothing is merged, as for a range.
                    if (values != null) {
                        initValuesMap(values);

                        for (Date date : dates) {
                            // Values dated outside the requested dates are grouped by
                            // initValuesMap but never merged, since only requested dates are
                            // looked up.
                            SMValueEDao.mergeCollection(mapValues.get(date), date, date);
                        }
                    }
                } else {
                    // In range mode the merge receives the whole list for the bounds. It is called
                    // even when the server returned no transfer object, and then it receives null.
                    SMValueEDao.mergeCollection(values, dateFrom, dateTo);
                }

                // Comments come from the same response. With no response, categoryCommentList
                // stays null and the whole comment step is skipped.
                if (measurementParamValuesTO != null) {
                    categoryCommentList = SMCommentConverter.getSMCommentList(measurementParamValuesTO
                            .getCategoryCommentList());
                }
                if (categoryCommentList != null) {
                    if (dates != null) {
                        initCommentMap(categoryCommentList);
                        for (Date date : dates) {
                            SMCommentEDao.mergeCollection(mapComment.get(date), date, date);
                        }
                    } else {
                        SMCommentEDao.mergeCollection(categoryCommentList, dateFrom, dateTo);
                    }
                }
                // Example: new SyncSelfMeasurementDataJob(d) marks d as updated. The no-argument
                // job instead deletes the min-to-max sync records and flags the current user's
                // self-measurements as synchronized.
                if (!isAll) {
                    if (dates != null) {
                        SyncInfoEDao.markAsUpdated(dates, TaskType.kTaskTypeSelfMeasurements);
                    } else {
                        SyncInfoEDao.markAsUpdated(dateFrom, dateTo, TaskType.kTaskTypeSelfMeasurements);
                    }
                } else {
                    if (dates != null) {
                        SyncInfoEDao.delete(dates, TaskType.kTaskTypeSelfMeasurements);
                    } else {
                        SyncInfoEDao.delete(dateFrom, dateTo, TaskType.kTaskTypeSelfMeasurements);
                    }
                    UserEDao.setSelfMeasurementSynchronized(HPModel.getInstance().getUserId());
                }
                result = Job.RESULT_OK;
            } else {
                throw new MetaExpiredException();
            }
        } catch (SocketTimeoutException stex) {
            // A timeout is mapped to a result code without printing the stack trace.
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
        } catch (JSONException e) {
            e.printStackTrace();
            result = Job.RESULT_BACKEND_BAD_RESPONSE;
        } catch (MetaExpiredException e) {
            if (isExecuteMetaUpdateIfNeeded) {
                Log.i(getClass().getSimpleName(), "Need metadata update. Metadata job will be executed");
                result = Job.RESULT_NEED_SM_META_UPDATE;
            } else {
                Log.i(getClass().getSimpleName(), "Need metadata update. Metadata job won't be executed");
                result = Job.RESULT_NEED_SM_META_UPDATE_BUT_NOT_EXECUTE;
            }
        }
        return result;
    }

    /**
     * Read by execute when it builds the range request.
     */
    public Date getDateFrom() {
        return dateFrom;
    }

    /**
     * Changing a bound after construction changes the range that execute uses, but does not change
     * isAll.
     */
    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }

    /**
     * Sets the update flag that execute cleared and queues the SELF_MEASUREMENTS callback for the
     * UI.
     */
    @Override
    public void notifyUI() {
        HPModel.getInstance().setUpdateSuccessfull(true);
        CallbackManager.getInstance().addCallback(CallbackEnum.SELF_MEASUREMENTS);
    }

    /**
     * Requires dates to be non-null, because it walks that list after grouping. Example: values
     * dated d1, d1 and d3 with dates [d1, d2] give {d1:[v,v], d2:[], d3:[v]}.
     */
    private void initValuesMap(List<SMValueE> list) {
        for (SMValueE smvalue : list) {
            if (mapValues.containsKey(smvalue.getDate())) {
                mapValues.get(smvalue.getDate()).add(smvalue);
            } else {
                List<SMValueE> listV = new ArrayList<SMValueE>();
                listV.add(smvalue);
                mapValues.put(smvalue.getDate(), listV);
            }
        }
        for (Date date : dates) {
            if (!mapValues.containsKey(date)) {
                mapValues.put(date, new ArrayList<SMValueE>());
            }
        }
    }

    /**
     * Same grouping as initValuesMap, applied to comments. It fills mapComment and adds an empty
     * list for each requested date that has no comment.
     */
    private void initCommentMap(List<SMCommentE> list) {
        for (SMCommentE comment : list) {
            if (mapComment.containsKey(comment.getDate())) {
                mapComment.get(comment.getDate()).add(comment);
            } else {
                List<SMCommentE> listV = new ArrayList<SMCommentE>();
                listV.add(comment);
                mapComment.put(comment.getDate(), listV);
            }
        }
        for (Date date : dates) {
            if (!mapComment.containsKey(date)) {
                mapComment.put(date, new ArrayList<SMCommentE>());
            }
        }
    }
}
