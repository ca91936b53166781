package com.quabetro.izdorov.persistence.dao.selfmeasurement;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCategoryE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCommentE;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The current user's comments on self-measurement categories, one per category and day. Dates
 * are cut to local midnight.
 */
public class SMCommentEDao extends GenericDao {

    /**
     * The comment on the category with that server id (categoryID) on that day, or null. A
     * category made on the device has no server id, so it gives null.
     */
    public static SMCommentE getSMCommentByDateAndCategoryAndUser(Date date, Long categoryId) throws SQLException {
        if (date == null || categoryId == null) {
            return null;
        }
        Dao<SMCommentE, Long> dao = getSMCommentDao();
        QueryBuilder<SMCategoryE, Long> categoryBuilder = getSMCategoryDao().queryBuilder();
        categoryBuilder.where().eq(SMCategoryE.FIELD_CATEGORY_ID, categoryId);
        QueryBuilder<SMCommentE, Long> builder = dao.queryBuilder();
        builder.where()
                .eq(SMCommentE.FIELD_USER, HPModel.getInstance().getUserId())
                .and()
                .eq(SMCommentE.FIELD_DATE, DateUtil.initDate(date));
        builder.join(categoryBuilder);
        return dao.queryForFirst(builder.prepare());
    }

    /**
     * The current user's comments that are not SYNC.
     */
    public static List<SMCommentE> getAllUnsyncSMComments() throws SQLException {
        return getAllUnsyncDataByUser(getSMCommentDao(), SMCommentE.FIELD_SYNC_STATUS, SMCommentE.FIELD_USER);
    }

    /**
     * Stores a comment written on the device as NOT_SYNC.
     */
    public static void add(SMCommentE item) throws SQLException {
        item.setDate(DateUtil.initDate(item.getDate()));
        item.setSyncStatus(SyncStatus.NOT_SYNC);
        getSMCommentDao().create(item);
    }

    /**
     * A comment not stored yet (no id) is added instead.
     */
    public static void update(SMCommentE item, boolean isSync) throws SQLException {
        if (item.getId() == null) {
            add(item);
            if (isSync) {
                markAsSync(item);
            }
            return;
        }
        item.setDate(DateUtil.initDate(item.getDate()));
        item.setSyncStatus(isSync ? SyncStatus.SYNC : SyncStatus.NOT_SYNC);
        getSMCommentDao().update(item);
    }

    public static void markAsSync(SMCommentE item) throws SQLException {
        update(item, true);
    }

    /**
     * Makes the synced comments dated from one day to the other equal the server's list: a
     * comment is matched by category and day, updated or created, and synced comments the list
     * lacks are deleted. Comments changed on the device and not yet sent are kept.
     */
    public static void mergeCollection(final List<SMCommentE> data, final Date from, final Date to) throws SQLException {
        if (data == null) {
            return;
        }
        final Dao<SMCommentE, Long> dao = getSMCommentDao();
        runInTransaction(getHelper(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Set<Long> keptIds = new HashSet<Long>();
                for (SMCommentE item : data) {
                    item.setDate(DateUtil.initDate(item.getDate()));
                    QueryBuilder<SMCommentE, Long> builder = dao.queryBuilder();
                    builder.where()
                            .eq(SMCommentE.FIELD_USER, HPModel.getInstance().getUserId())
                            .and()
                            .eq(SMCommentE.FIELD_CATEGORY, item.getCategory())
                            .and()
                            .eq(SMCommentE.FIELD_DATE, item.getDate());
                    SMCommentE existingItem = dao.queryForFirst(builder.prepare());
                    if (existingItem == null) {
                        item.setSyncStatus(SyncStatus.SYNC);
                        dao.create(item);
                        existingItem = item;
                    } else if (existingItem.getSyncStatus() == SyncStatus.SYNC) {
                        existingItem.update(item);
                        dao.update(existingItem);
                    }
                    keptIds.add(existingItem.getId());
                }
                QueryBuilder<SMCommentE, Long> builder = dao.queryBuilder();
                builder.where()
                        .eq(SMCommentE.FIELD_USER, HPModel.getInstance().getUserId())
                        .and()
                        .between(SMCommentE.FIELD_DATE, DateUtil.initDate(from), DateUtil.initDate(to))
                        .and()
                        .eq(SMCommentE.FIELD_SYNC_STATUS, SyncStatus.SYNC);
                for (SMCommentE item : dao.query(builder.prepare())) {
                    if (!keptIds.contains(item.getId())) {
                        dao.delete(item);
                    }
                }
                return null;
            }
        });
    }
}
