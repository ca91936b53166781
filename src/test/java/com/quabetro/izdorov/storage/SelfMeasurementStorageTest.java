/*
 * Checks the self-measurement DAOs for one freshly registered user. One test covers program
 * parameters: negative local ids, sort order, sync states and a merge with a server program. The
 * other covers values and comments by day: their merge over a date range, graph data and deletion.
 * Local rows are created through the DAOs' add methods. Server data arrives either as entities or
 * as transfer objects converted by SMValueConverter and SMCommentConverter. The helpers at the end
 * build these rows and objects and extract values or ids in query order.
 */
package com.quabetro.izdorov.storage;

import com.quabetro.izdorov.controller.DatabaseManager;
import com.quabetro.izdorov.model.converters.selfmeasurement.SMCommentConverter;
import com.quabetro.izdorov.model.converters.selfmeasurement.SMValueConverter;
import com.quabetro.izdorov.model.dto.measurement.MeasurementCategoryCommentTO;
import com.quabetro.izdorov.model.dto.measurement.MeasurementParamValueTO;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCategoryE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCommentE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMValueE;
import com.quabetro.izdorov.model.enums.SyncStatusEx;
import com.quabetro.izdorov.model.other.GraphData;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMCommentEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMUserParameterEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMValueEDao;
import com.quabetro.izdorov.utils.DateUtil;

import org.junit.Test;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Self-measurement values, comments and program parameters of the signed-in user. */
public class SelfMeasurementStorageTest extends StorageTestBase {

    @Test
    public void programParametersUnsyncAndMerge() throws Exception {
        UserE user = registerUser();
        SMUserParameterE pulse = addParameter(user);
        SMUserParameterE weight = addParameter(user);
        // getMinUserParameterID gives each new parameter a lower negative id, so weight, added
        // second, gets an id below pulse's, and both are below zero. Weight's sort index is 2.
        assertTrue(weight.getUserParameterId() < pulse.getUserParameterId() && pulse.getUserParameterId() < 0);
        assertEquals(Long.valueOf(2), weight.getSortIndex());
        // Both new parameters are unsynced.
        assertEquals(2, SMUserParameterEDao.getAllUnsyncSMUserParams().size());

        // an edit before the first upload keeps it new; the upload marks it synced
        SMUserParameterEDao.update(pulse);
        assertEquals(SyncStatusEx.NOT_SYNC_NEW, pulse.getSyncStatusEx());
        SMUserParameterEDao.update(pulse, true);
        SMUserParameterEDao.update(weight, true);
        // Flagging weight as deleted after its upload makes it NOT_SYNC_UPDATED and the only
        // unsynced row. It also leaves pulse alone in the not-deleted program.
        weight.setDeleteFlag(true);
        SMUserParameterEDao.update(weight);
        assertEquals(SyncStatusEx.NOT_SYNC_UPDATED, weight.getSyncStatusEx());
        assertEquals(Arrays.asList(weight.getId()), ids(SMUserParameterEDao.getAllUnsyncSMUserParams()));
        assertEquals(Arrays.asList(pulse.getId()), ids(SMUserParameterEDao.getAllNotDeletedSMUserParamsByUser()));

        // server program: the synced row takes the server's order, the row changed here keeps its
        // change, an unknown id is added as synced
        SMUserParameterEDao.mergeCollection(Arrays.asList(
                serverParameter(user, pulse.getUserParameterId(), 5L),
                serverParameter(user, weight.getUserParameterId(), 6L),
                serverParameter(user, 900L, 7L)));
        // The program lists pulse with the server's sort index 5, then the new row 900. Weight
        // stays deleted locally and remains the only unsynced row.
        List<SMUserParameterE> program = SMUserParameterEDao.getAllNotDeletedSMUserParamsByUser();
        assertEquals(2, program.size());
        assertEquals(Long.valueOf(5), program.get(0).getSortIndex());
        assertEquals(Long.valueOf(900), program.get(1).getUserParameterId());
        assertEquals(Arrays.asList(weight.getId()), ids(SMUserParameterEDao.getAllUnsyncSMUserParams()));
        // The next order value is 8, one above the highest merged index, 7.
        assertEquals(Long.valueOf(8), SMUserParameterEDao.getMaxUserParameterOrder());
    }

    @Test
    public void valuesAndCommentsByDayMergeAndDelete() throws Exception {
        UserE user = registerUser();
        SMUserParameterE pulse = addParameter(user);
        SMUserParameterE weight = addParameter(user);

        // a value typed at noon is found on that day at any time, by the program parameter's id
        addValue(user, pulse, day(0, true), 70.0);
        // A lookup with day(0, false) finds the pulse value stored with day(0, true). Weight has
        // no value on that day, so its lookup returns null.
        assertEquals(70.0, SMValueEDao.getByParamAndDateAndUser(pulse.getUserParameterId(), day(0, false)).getValue(), 0);
        assertNull(SMValueEDao.getByParamAndDateAndUser(weight.getUserParameterId(), day(0, true)));
        assertEquals(1, SMValueEDao.getAllUnsyncSMValues().size());

        // a synced value inside the merged range the server no longer has is dropped; one outside
        // the range stays; the unsent local value wins over the server's
        SMValueEDao.update(addValue(user, weight, day(-2, true), 80.0), true);
        SMValueEDao.update(addValue(user, weight, day(-5, true), 81.0), true);
        SMValueEDao.mergeCollection(SMValueConverter.getSMValueList(Arrays.asList(
                valueTO(weight.getUserParameterId(), day(-1, true), 79.0),
                valueTO(pulse.getUserParameterId(), day(0, true), 75.0))), day(-3, true), day(0, true));
        List<SMValueE> values = SMValueEDao.getAllDataByIntervalAndUser(day(-5, true), day(0, false));
        // The result in date order is 81.0 (day -5, outside the range), 79.0 (the server's new
        // value) and 70.0 (the unsent local pulse, kept over the server's 75.0). Day -2's 80.0 is
        // gone.
        assertEquals(Arrays.asList(81.0, 79.0, 70.0), valuesOf(values));
        // Only the local pulse value remains unsynced, so the merged server value counts as
        // synced. Day -1 holds just the server's weight value.
        assertEquals(1, SMValueEDao.getAllUnsyncSMValues().size());
        assertEquals(1, SMValueEDao.getAllSMValuesByDateAndUser(day(-1, true)).size());

        // The graph holds one series per parameter, in the order passed: weight's two values with
        // 81.0 first, then pulse's single 70.0.
        List<List<GraphData>> graph = SMValueEDao.getGraphData(Arrays.asList(weight, pulse), day(-6, false), day(0, false));
        assertEquals(2, graph.get(0).size());
        assertEquals(81.0f, graph.get(0).get(0).getValue(), 0);
        assertEquals(70.0f, graph.get(1).get(0).getValue(), 0);

        // Deleting by parameter removes every weight value, leaving only pulse's 70.0 in the
        // window.
        SMValueEDao.deleteAllItemsByParameter(weight);
        assertEquals(Arrays.asList(70.0), valuesOf(SMValueEDao.getAllDataByIntervalAndUser(day(-5, false), day(0, false))));

        // comments: by category server id and day; a category made here has no server id
        SMCategoryE category = new SMCategoryE();
        category.setCategoryId(4L);
        // Category 4 is the server category id the comment lookups use. A lookup with a null
        // category id finds nothing.
        DatabaseManager.getInstance().getDbHelper().getDao(SMCategoryE.class).create(category);
        SMCommentE comment = new SMCommentE();
        comment.setUser(user);
        comment.setCategory(category);
        comment.setDate(day(0, true));
        comment.setClientComment("tired");
        SMCommentEDao.add(comment);
        assertEquals("tired", SMCommentEDao.getSMCommentByDateAndCategoryAndUser(day(0, false), 4L).getClientComment());
        assertNull(SMCommentEDao.getSMCommentByDateAndCategoryAndUser(day(0, true), null));
        assertEquals(1, SMCommentEDao.getAllUnsyncSMComments().size());
        SMCommentEDao.markAsSync(comment);
        SMCommentEDao.mergeCollection(SMCommentConverter.getSMCommentList(Arrays.asList(
                commentTO(4L, day(0, true), "rested"))), day(-1, false), day(0, false));
        // The server text replaces the synced comment, and the result keeps the comment's local
        // id, so the merge updated the existing row instead of adding a second one.
        SMCommentE merged = SMCommentEDao.getSMCommentByDateAndCategoryAndUser(day(0, true), 4L);
        assertEquals("rested", merged.getClientComment());
        assertEquals(comment.getId(), merged.getId());
        // An empty server list for day 0 removes that day's synced comment.
        SMCommentEDao.mergeCollection(SMCommentConverter.getSMCommentList(
                java.util.Collections.<MeasurementCategoryCommentTO>emptyList()), day(0, false), day(0, false));
        assertNull(SMCommentEDao.getSMCommentByDateAndCategoryAndUser(day(0, true), 4L));
    }

    /**
     * Takes the next negative id and the next sort index from the DAO before adding, so two calls
     * in a row give distinct ids and rising sort indexes.
     */
    private static SMUserParameterE addParameter(UserE user) throws Exception {
        SMUserParameterE parameter = new SMUserParameterE();
        parameter.setUser(user);
        parameter.setUserParameterId(SMUserParameterEDao.getMinUserParameterID());
        parameter.setSortIndex(SMUserParameterEDao.getMaxUserParameterOrder());
        SMUserParameterEDao.addParameter(parameter);
        return parameter;
    }

    /**
     * Server-shaped parameter with an explicit id and sort index, not deleted. No sync status is
     * set.
     */
    private static SMUserParameterE serverParameter(UserE user, Long id, Long sortIndex) {
        SMUserParameterE parameter = new SMUserParameterE();
        parameter.setUser(user);
        parameter.setUserParameterId(id);
        parameter.setSortIndex(sortIndex);
        parameter.setDeleteFlag(false);
        return parameter;
    }

    /**
     * Saves the value through SMValueEDao.add and returns the row so that callers can pass it to
     * update.
     */
    private static SMValueE addValue(UserE user, SMUserParameterE parameter, Date date, double value) throws Exception {
        SMValueE item = new SMValueE();
        item.setUser(user);
        item.setUserParameter(parameter);
        item.setDate(date);
        item.setValue(value);
        SMValueEDao.add(item);
        return item;
    }

    /**
     * The date is converted with DateUtil.initDateEx into the form the transfer object holds.
     */
    private static MeasurementParamValueTO valueTO(Long userParameterId, Date date, double value) {
        MeasurementParamValueTO to = new MeasurementParamValueTO();
        to.setUserParameterId(userParameterId);
        to.setDate(DateUtil.initDateEx(date));
        to.setValue(value);
        return to;
    }

    private static MeasurementCategoryCommentTO commentTO(Long categoryId, Date date, String text) {
        MeasurementCategoryCommentTO to = new MeasurementCategoryCommentTO();
        to.setCategoryId(categoryId);
        to.setDate(DateUtil.initDateEx(date));
        to.setClientComment(text);
        return to;
    }

    /**
     * Keeps the query order, so the list assertions check the order of the values too.
     */
    private static List<Double> valuesOf(List<SMValueE> values) {
        List<Double> result = new java.util.ArrayList<Double>();
        for (SMValueE value : values) {
            result.add(value.getValue());
        }
        return result;
    }

    /**
     * Collects the local row ids, not the server parameter ids, in query order.
     */
    private static List<Long> ids(List<SMUserParameterE> parameters) {
        List<Long> result = new java.util.ArrayList<Long>();
        for (SMUserParameterE parameter : parameters) {
            result.add(parameter.getId());
        }
        return result;
    }
}
