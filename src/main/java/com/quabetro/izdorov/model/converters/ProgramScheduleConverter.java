/*
 * Converts medication-program schedules in both directions between the server form (ScheduleTO)
 * and the stored entity (ProgramScheduleE). The incoming list is mapped item by item, and every
 * item gets the same user and task type. The outgoing conversion copies the schedule fields and
 * both dates back, but not the user, task type or sync status.
 */
package com.quabetro.izdorov.model.converters;

import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.dto.ScheduleTO;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.model.enums.TaskType;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ProgramScheduleConverter {

    /**
     * Schedules from the server belong to the current user and are SYNC. A null list gives null.
     */
    public static List<ProgramScheduleE> getProgramScheduleList(List<ScheduleTO> fromList, TaskType type) throws SQLException {
        if (fromList == null) {
            return null;
        }
        // The user is looked up once per call, and that one UserE instance is shared by every
        // schedule in the result.
        UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
        List<ProgramScheduleE> result = new ArrayList<ProgramScheduleE>();
        for (ScheduleTO from : fromList) {
            result.add(getProgramSchedule(from, type, user));
        }
        return result;
    }

    /**
     * The TO's id goes into scheduleID, so the stored schedule keeps the server id. Type, period
     * and weekdays pass through unchanged. The task type is not part of the TO and comes from the
     * caller.
     */
    private static ProgramScheduleE getProgramSchedule(ScheduleTO from, TaskType type, UserE user) {
        ProgramScheduleE result = new ProgramScheduleE();
        result.setScheduleID(from.getId());
        result.setTasksType(type);
        result.setUser(user);
        result.setType(from.getType());
        result.setPeriod(from.getPeriod());
        result.setWeekdays(from.getWeekdays());
        // A missing begin or end date stays null and is not passed to DateUtil.initDate.
        result.setBeginDate(from.getBeginDate() != null ? DateUtil.initDate(from.getBeginDate()) : null);
        result.setEndDate(from.getEndDate() != null ? DateUtil.initDate(from.getEndDate()) : null);
        result.setSyncStatus(SyncStatus.SYNC);
        return result;
    }

    /**
     * The id is the server id, null for a schedule the server does not know yet.
     */
    public static ScheduleTO getScheduleTO(ProgramScheduleE from) {
        // Only the schedule fields go out; the user, the task type and the sync status stay on the
        // device.
        ScheduleTO result = new ScheduleTO();
        result.setId(from.getScheduleID());
        result.setType(from.getType());
        result.setPeriod(from.getPeriod());
        result.setWeekdays(from.getWeekdays());
        result.setBeginDate(DateUtil.initDateEx(from.getBeginDate()));
        result.setEndDate(DateUtil.initDateEx(from.getEndDate()));
        return result;
    }
}
