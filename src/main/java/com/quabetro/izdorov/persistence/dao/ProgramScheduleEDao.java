/*
 * Local persistence for program schedules, matched by their server-side scheduleID and tagged with
 * a SyncStatus. Server data enters through mergeList, which upserts each schedule in one
 * transaction. Local edits go through add and update, which set the status to NOT_SYNC or SYNC.
 * markAsInProgress and markAsSync move a schedule along while it is being sent, and once the
 * server has assigned its scheduleID. getSchedulesByTypeAndSyncStatus reads back the schedules in
 * a given state.
 */
package com.quabetro.izdorov.persistence.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.model.enums.TaskType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class ProgramScheduleEDao extends GenericDao {

    /**
     * Upserts every schedule in data inside a single transaction and returns the stored entities
     * in input order. Each entry is the existing row object when one matched, and the passed
     * object otherwise. A null collection yields an empty list and touches nothing, and mergeList
     * itself never sets the sync status.
     */
    public static List<ProgramScheduleE> mergeList(final Collection<ProgramScheduleE> data) throws SQLException {
        final List<ProgramScheduleE> result = new ArrayList<>();
        if (data != null) {
            final Dao<ProgramScheduleE, Long> dao = getScheduleDao();
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (ProgramScheduleE item : data) {
                        // Matching goes through getScheduleByScheduleId, so an item whose
                        // scheduleID is already stored is updated in place rather than inserted a
                        // second time. Duplicates within data collapse onto the same row, with the
                        // later one applied last, and the result lists that row once per
                        // occurrence.
                        ProgramScheduleE existingItem = getScheduleByScheduleId(item.getScheduleID());
                        if (existingItem != null) {
                            existingItem.update(item);
                            dao.update(existingItem);
                        } else {
                            existingItem = item;
                            dao.create(existingItem);
                        }
                        result.add(existingItem);
                    }
                    return null;
                }
            });
        }
        return result;
    }

    public static void add(ProgramScheduleE item) throws SQLException {
        Dao<ProgramScheduleE, Long> dao = getScheduleDao();
        // New local schedules start as NOT_SYNC, so they count as pending until markAsSync runs.
        item.setSyncStatus(SyncStatus.NOT_SYNC);
        dao.create(item);
    }

    public static void update(ProgramScheduleE item, boolean isSync) throws SQLException {
        Dao<ProgramScheduleE, Long> dao = getScheduleDao();
        // isSync true stamps SYNC and false stamps NOT_SYNC; the status is set on the passed
        // object before it is written.
        if (isSync) {
            item.setSyncStatus(SyncStatus.SYNC);
        } else {
            item.setSyncStatus(SyncStatus.NOT_SYNC);
        }
        dao.update(item);
    }

    public static void markAsSync(ProgramScheduleE item, Long scheduleId) throws SQLException {
        Dao<ProgramScheduleE, Long> dao = getScheduleDao();
        item.setSyncStatus(SyncStatus.SYNC);
        // Records the server's scheduleID on the local row together with SYNC, so later merges by
        // scheduleID find this row instead of creating a copy.
        item.setScheduleID(scheduleId);
        dao.update(item);
    }

    public static void markAsInProgress(ProgramScheduleE item) throws SQLException {
        Dao<ProgramScheduleE, Long> dao = getScheduleDao();
        item.setSyncStatus(SyncStatus.IN_PROGRESS);
        dao.update(item);
    }

    public static ProgramScheduleE getScheduleByScheduleId(Long id) throws SQLException {
        Dao<ProgramScheduleE, Long> dao = getScheduleDao();
        // Delegates to the shared findByUIDAndUser, with scheduleID as the identifying column and
        // user as the owner column.
        return findByUIDAndUser(dao, "scheduleID", id, "user");
    }

    public static void refreshWithoutSubcollections(ProgramScheduleE item) throws SQLException {
        Dao<ProgramScheduleE, Long> dao = getScheduleDao();
        dao.refresh(item);
    }

    public static List<ProgramScheduleE> getSchedulesByTypeAndSyncStatus(TaskType type, SyncStatus status) throws SQLException {
        Dao<ProgramScheduleE, Long> dao = getScheduleDao();
        QueryBuilder<ProgramScheduleE, Long> builder = dao.queryBuilder();
        // Both conditions must hold; for example, one task type with status NOT_SYNC gives the
        // schedules of that type not yet sent.
        builder.where().eq("tasksType", type).and().eq("syncStatus", status);
        PreparedQuery<ProgramScheduleE> preparedQuery = builder.prepare();
        return dao.query(preparedQuery);
    }

}
