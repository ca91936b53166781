/*
 * Reads and writes the current user's lab analysis results, which are scoped by the user id from
 * HPModel, by analysis and by date. Deletion is soft: rows carry a deleteFlag, most reads filter
 * it to false, and setDeleteAllULAByTypeAndDate flags rows and marks them NOT_SYNC. markAsSync
 * later sets them back to SYNC. mergeCollection upserts through getULAByAnalysisAndUserAndDate,
 * which prefers a live row and falls back to a flagged one, so incoming data can overwrite a
 * soft-deleted record instead of duplicating it. The chart and list methods build their result
 * lists from these same filtered queries.
 */
package com.quabetro.izdorov.persistence.dao.labanalysis;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.ext.chart.DataUtils;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupTypeE;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.model.other.GraphData;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class UserLabAnalysisEDao extends GenericDao {
    
    /**
     * Each item is matched for the current HPModel user, not for any user set on the item, and
     * item.getAnalysis() must be non-null. Each item gets its own runInTransaction call.
     */
    public static void mergeCollection(Collection<UserLabAnalysisE> data) throws SQLException {
        if (data == null) {
            return;
        }
        final Dao<UserLabAnalysisE, Long> dao = getUserLADao();
        for (final UserLabAnalysisE item : data) {
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    UserLabAnalysisE existingItem = getULAByAnalysisAndUserAndDate(item.getAnalysis().getAnalysisId(),
                            item.getDate());
                    if (existingItem != null) {
                        existingItem.update(item);
                        dao.update(existingItem);
                    } else {
                        existingItem = item;
                        dao.create(existingItem);
                    }
                    return null;
                }
            });
        }
    }
    
    /**
     * A null date returns null rather than an empty list. The date match is an exact equality on
     * the stored value.
     */
    public static List<UserLabAnalysisE> getAllUserLAByDateAndUser(Date date) throws SQLException {
        List<UserLabAnalysisE> list = null;
        if (date != null) {
            Dao<UserLabAnalysisE, Long> dao = getUserLADao();
            QueryBuilder<UserLabAnalysisE, Long> builder = dao.queryBuilder();
            builder.where().eq("user", HPModel.getInstance().getUserId()).and().eq("date", date).and()
                    .eq("deleteFlag", false);
            PreparedQuery<UserLabAnalysisE> preparedQuery = builder.prepare();
            list = dao.query(preparedQuery);
        }
        return list;
    }
    
    /**
     * A non-deleted row takes priority. Only when none exists is a soft-deleted row with the same
     * analysis and date returned.
     */
    public static UserLabAnalysisE getULAByAnalysisAndUserAndDate(Long labAnanysisId, Date date) throws SQLException {
        UserLabAnalysisE userLabAnalysis = getULAByAnalysisAndUserAndDate(labAnanysisId, date, false);
        if (userLabAnalysis == null) {
            userLabAnalysis = getULAByAnalysisAndUserAndDate(labAnanysisId, date, true);
        }
        return userLabAnalysis;
    }
    
    public static UserLabAnalysisE getULAByAnalysisAndUserAndDate(Long labAnanysisId, Date date, boolean deleteFlag) throws SQLException {
        // The analysis entity is resolved from its external id first, because the query compares
        // the foreign analysis column against an entity.
        final LabAnalysisE analysis = LabAnalysisEDao.getLAByUID(labAnanysisId);
        Dao<UserLabAnalysisE, Long> dao = getUserLADao();
        QueryBuilder<UserLabAnalysisE, Long> builder = dao.queryBuilder();
        builder.where().eq("user", HPModel.getInstance().getUserId()).and().eq("analysis", analysis).and()
                .eq("date", date).and().eq("deleteFlag", deleteFlag);
        PreparedQuery<UserLabAnalysisE> preparedQuery = builder.prepare();
        UserLabAnalysisE userLabAnalysis = dao.queryForFirst(preparedQuery);
        return userLabAnalysis;
    }
    
    /**
     * The date must be non-null: the list from getAllUserLAByDateAndUser is iterated directly, and
     * that method returns null for a null date.
     */
    public static List<Long> getAllAnalysisIdByDateAndUser(Date date) throws SQLException {
        List<Long> idList = new ArrayList<>();
        List<UserLabAnalysisE> userLAList = getAllUserLAByDateAndUser(date);
        for (UserLabAnalysisE item : userLAList) {
            idList.add(item.getAnalysis().getAnalysisId());
        }
        return idList;
    }
    
    @SuppressWarnings("unchecked")
    public static List<Date> getAllDatesByTypeAndUser(LabAnalysisGroupTypeE type) throws SQLException {
        Dao<UserLabAnalysisE, Long> userLAdao = getUserLADao();
        Dao<LabAnalysisE, Long> LAdao = getLADao();
        QueryBuilder<UserLabAnalysisE, Long> userLABuilder = userLAdao.queryBuilder();
        QueryBuilder<LabAnalysisE, Long> laBuilder = LAdao.queryBuilder();
        // The join restricts user results to analyses whose groupType equals the given type's id.
        // Only the date column is selected, with distinct and ascending order, so each returned
        // entity carries just its date, and each date appears once.
        laBuilder.selectColumns("groupType").where().eq("groupType", type.getId());
        userLABuilder.distinct().selectColumns("date").where().eq("user", HPModel.getInstance().getUserId()).and()
                .eq("deleteFlag", false);
        userLABuilder.orderBy("date", true);
        userLABuilder.join(laBuilder);
        PreparedQuery<UserLabAnalysisE> preparedQuery = userLABuilder.prepare();
        List<UserLabAnalysisE> userList = userLAdao.query(preparedQuery);
        List<Date> result = new ArrayList<>();
        for (UserLabAnalysisE item : userList) {
            result.add(item.getDate());
        }
        return result;
    }
    
    public static List<UserLabAnalysisE> getAllUserLabAnalisysByTypeAndUser(LabAnalysisE analisys) throws SQLException {
        Dao<UserLabAnalysisE, Long> dao = getUserLADao();
        QueryBuilder<UserLabAnalysisE, Long> builder = dao.queryBuilder();
        builder.where().eq("user", HPModel.getInstance().getUserId()).and().eq("analysis", analisys).and()
                .eq("deleteFlag", false);
        PreparedQuery<UserLabAnalysisE> preparedQuery = builder.prepare();
        List<UserLabAnalysisE> userList = dao.query(preparedQuery);
        return userList;
    }
    
    /**
     * Picks the row with the latest date. Because equal dates also replace the current pick, ties
     * go to the later element. With dates d2, d1, d2 (where d1 is before d2), the first element is
     * taken, the second is skipped, and the third replaces the first. Null-dated rows are never
     * picked, unless the first element has a null date and every other element does too.
     */
    public static UserLabAnalysisE getLastUserLabAnalisysByTypeAndUser(LabAnalysisE analisys) throws SQLException {
        List<UserLabAnalysisE> userList = getAllUserLabAnalisysByTypeAndUser(analisys);
        UserLabAnalysisE maxULA = null;
        if (userList != null && userList.size() > 0) {
            maxULA = userList.get(0);
            for (UserLabAnalysisE item : userList) {
                if (item.getDate() != null && (maxULA.getDate() == null || item.getDate().after(maxULA.getDate()) || item.getDate().equals(maxULA.getDate()))) {
                    maxULA = item;
                }
            }
        }
        return maxULA;
    }
    
    public static List<UserLabAnalysisE> getAllUserLAByUser() throws SQLException {
        Dao<UserLabAnalysisE, Long> dao = getUserLADao();
        QueryBuilder<UserLabAnalysisE, Long> builder = dao.queryBuilder();
        // distinct applies to whole rows here, so the flag only removes rows that are identical in
        // every column.
        builder.distinct().where().eq("user", HPModel.getInstance().getUserId()).and().eq("deleteFlag", false);
        PreparedQuery<UserLabAnalysisE> preparedQuery = builder.prepare();
        return dao.query(preparedQuery);
    }
    
    @SuppressWarnings("unchecked")
    public static List<Date> getAllDatesByUser() throws SQLException {
        Dao<UserLabAnalysisE, Long> dao = getUserLADao();
        QueryBuilder<UserLabAnalysisE, Long> builder = dao.queryBuilder();
        // The user column is fixed by the where clause, so distinct over (date, user) yields each
        // live date once. No ordering is applied.
        builder.distinct().selectColumns("date", "user").where().eq("user", HPModel.getInstance().getUserId()).and()
                .eq("deleteFlag", false);
        PreparedQuery<UserLabAnalysisE> preparedQuery = builder.prepare();
        List<UserLabAnalysisE> list = dao.query(preparedQuery);
        List<Date> result = new ArrayList<>();
        for (UserLabAnalysisE item : list) {
            result.add(item.getDate());
        }
        return result;
    }
    
    @SuppressWarnings("unchecked")
    public static List<List<GraphData>> getGraphData(LabAnalysisE analysis, Date fromDate, Date toDate) throws SQLException {
        Date from = DateUtil.initDate(fromDate);
        Date to = DateUtil.initDate(toDate);
        Dao<UserLabAnalysisE, Long> dao = getUserLADao();
        QueryBuilder<UserLabAnalysisE, Long> builder = dao.queryBuilder();
        builder.where().eq("user", HPModel.getInstance().getUserId()).and().between("date", from, to).and()
                .eq("analysis", analysis.getId()).and().isNotNull("numValue").and().eq("deleteFlag", false);
        PreparedQuery<UserLabAnalysisE> preparedQuery = builder.prepare();
        List<UserLabAnalysisE> list = dao.query(preparedQuery);
        List<List<GraphData>> result = new ArrayList<>();
        List<GraphData> resultList = new ArrayList<>();
        for (UserLabAnalysisE item : list) {
            resultList.add(new GraphData(item.getDate(), item.getNumValue().floatValue()));
        }
        DataUtils.sortByDate(resultList);
        result.add(resultList);
        return result;
    }
    
    /**
     * The collection must be non-null, since it is iterated without a check. Each item is reloaded
     * in place and returned in a new list.
     */
    public static List<UserLabAnalysisE> refresh(Collection<UserLabAnalysisE> data) throws SQLException {
        Dao<UserLabAnalysisE, Long> dao = getUserLADao();
        List<UserLabAnalysisE> result = new ArrayList<>();
        for (UserLabAnalysisE item : data) {
            dao.refresh(item);
            result.add(item);
        }
        return result;
    }
    
    public static void refresh(UserLabAnalysisE item) throws SQLException {
        getUserLADao().refresh(item);
    }
    
    public static void delete(UserLabAnalysisE item) throws SQLException {
        getUserLADao().delete(item);
    }
    
    public static List<UserLabAnalysisE> getAllUnsyncUserLabAnalysis() throws SQLException {
        // The column names tell GenericDao which fields hold the sync state and the owner.
        return getAllUnsyncDataByUser(getUserLADao(), "syncStatus", "user");
    }
    
    /**
     * The item is written to the database immediately after its status is changed.
     */
    public static void markAsSync(UserLabAnalysisE item) throws SQLException {
        Dao<UserLabAnalysisE, Long> dao = getUserLADao();
        item.setSyncStatus(SyncStatus.SYNC);
        dao.update(item);
    }
    
    /**
     * This uses the two-step lookup, so it can mark a soft-deleted row as synced when no live row
     * exists for that analysis and date.
     */
    public static void setMarkAsSyncByAnalysisAndUserAndDate(Long labAnanysisId, Date date) throws SQLException {
        UserLabAnalysisE userLabAnalysis = getULAByAnalysisAndUserAndDate(labAnanysisId, date);
        if (userLabAnalysis != null)
            markAsSync(userLabAnalysis);
    }
    
    /**
     * Soft-deletes every row of the current user on the given date whose analysis belongs to the
     * group type. Setting NOT_SYNC makes these rows show up again in getAllUnsyncUserLabAnalysis.
     * The query does not filter on deleteFlag, so rows that were already flagged are reset to
     * NOT_SYNC as well. When the type has no analyses, the query is skipped entirely.
     */
    public static void setDeleteAllULAByTypeAndDate(LabAnalysisGroupTypeE type, Date date) throws SQLException {
        List<LabAnalysisE> analysisList = LabAnalysisEDao.getLAByType(type);
        if (analysisList != null && analysisList.size() > 0) {
            Dao<UserLabAnalysisE, Long> dao = getUserLADao();
            QueryBuilder<UserLabAnalysisE, Long> builder = dao.queryBuilder();
            builder.where().eq("user", HPModel.getInstance().getUserId()).and().eq("date", date).and()
                    .in("analysis", analysisList);
            PreparedQuery<UserLabAnalysisE> preparedQuery = builder.prepare();
            List<UserLabAnalysisE> list = dao.query(preparedQuery);
            if (list != null) {
                for (UserLabAnalysisE userLabAnalysis : list) {
                    userLabAnalysis.setDeleteFlag(true);
                    userLabAnalysis.setSyncStatus(SyncStatus.NOT_SYNC);
                    dao.update(userLabAnalysis);
                }
            }
        }
    }
    
    /**
     * The user id is taken from the argument, not from HPModel. The result is true as soon as one
     * non-deleted row exists for that user.
     */
    public static boolean isContainsDataForUser(Long userId) throws SQLException {
        Dao<UserLabAnalysisE, Long> dao = getUserLADao();
        QueryBuilder<UserLabAnalysisE, Long> builder = dao.queryBuilder();
        builder.where().eq("user", userId).and().eq("deleteFlag", false);
        PreparedQuery<UserLabAnalysisE> preparedQuery = builder.prepare();
        return dao.queryForFirst(preparedQuery) != null;
    }
}
