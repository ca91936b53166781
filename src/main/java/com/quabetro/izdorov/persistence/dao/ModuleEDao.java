/*
 * Maintains and reads the ModuleE rows that belong to the user id HPModel holds. createUserModules
 * makes sure the user has rows for uids 1 to 12 and removes any others. merge marks the modules
 * listed in its input as available and copies their mandatory flag and tab index onto the stored
 * rows. getModules and getAvailModules return only modules whose uid is one of nine Constants
 * values. merge and createUserModules go through GenericDao.runInTransaction, so inside an outer
 * transaction they join it instead of committing on their own.
 */
package com.quabetro.izdorov.persistence.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.entity.ext.ModuleE;
import com.quabetro.izdorov.model.entity.other.UserE;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class ModuleEDao extends GenericDao {

    /**
     * Reads the current user's modules through the UserE relation rather than by a query, and
     * keeps those whose uid is one of the nine Constants listed. Other uids stay stored but are
     * never returned, and the list is empty when no user row exists for the id.
     */
    public static List<ModuleE> getModules() throws SQLException {
        List<ModuleE> result = new ArrayList<ModuleE>();
        UserE userE = UserEDao.findByPK(HPModel.getInstance().getUserId());
        if (userE != null) {
            for (ModuleE item : userE.getModules()) {
                if (item.getUid().equals(Constants.MODULE_MEDICAMENT_CALENDAR) ||
                        item.getUid().equals(Constants.MODULE_MEDICATIONS) ||
                        item.getUid().equals(Constants.MODULE_LAB_TESTS) ||
                        item.getUid().equals(Constants.MODULE_SELFM_CALENDAR) ||
                        item.getUid().equals(Constants.MODULE_SELF_MEASUREMENT) ||
                        item.getUid().equals(Constants.MODULE_SETTINGS) ||
                        item.getUid().equals(Constants.MODULE_OTHER_TESTS) ||
                        item.getUid().equals(Constants.MODULE_HEALTH_CARD) ||
                        item.getUid().equals(Constants.MODULE_LAB_TEST_HISTORY))
                    result.add(item);
            }
        }
        return result;
    }

    /**
     * Queries ModuleE directly for the current user's rows with "avail" true, then keeps only uids
     * in the same nine-value set as getModules.
     */
    public static List<ModuleE> getAvailModules() throws SQLException {
        List<ModuleE> result = new ArrayList<ModuleE>();
        Dao<ModuleE, Long> dao = getHelper().getDao(ModuleE.class);
        QueryBuilder<ModuleE, Long> builder = dao.queryBuilder();
        builder
                .where()
                .eq("userid", HPModel.getInstance().getUserId())
                .and()
                .eq("avail", true);
        PreparedQuery<ModuleE> preparedQuery = builder.prepare();
        for (ModuleE item : dao.query(preparedQuery))
            if (item.getUid().equals(Constants.MODULE_MEDICAMENT_CALENDAR) ||
                    item.getUid().equals(Constants.MODULE_MEDICATIONS) ||
                    item.getUid().equals(Constants.MODULE_LAB_TESTS) ||
                    item.getUid().equals(Constants.MODULE_SELFM_CALENDAR) ||
                    item.getUid().equals(Constants.MODULE_SELF_MEASUREMENT) ||
                    item.getUid().equals(Constants.MODULE_SETTINGS) ||
                    item.getUid().equals(Constants.MODULE_OTHER_TESTS) ||
                    item.getUid().equals(Constants.MODULE_HEALTH_CARD) ||
                    item.getUid().equals(Constants.MODULE_LAB_TEST_HISTORY))
                result.add(item);

        return result;
    }

    /**
     * Loads the stored row by module's id, copies fields onto it through ModuleE.update and writes
     * it back. When no row has that id, nothing is written and null is returned.
     */
    public static ModuleE update(ModuleE module) throws SQLException {
        Dao<ModuleE, Long> dao = getHelper().getDao(ModuleE.class);
        ModuleE _module = ModuleEDao.findByPK(module.getId());
        if (_module != null) {
            _module.update(module);
            dao.update(_module);
        }
        return _module;
    }

    public static ModuleE findByPK(Long pk) throws SQLException {
        Dao<ModuleE, Long> dao = getHelper().getDao(ModuleE.class);
        return dao.queryForId(pk);
    }

    /**
     * The query is scoped to the current user, so a row with the same uid that belongs to another
     * user is not found.
     */
    public static ModuleE findByUID(Long uid) throws SQLException {
        Dao<ModuleE, Long> dao = getHelper().getDao(ModuleE.class);
        QueryBuilder<ModuleE, Long> builder = dao.queryBuilder();
        builder
                .where()
                .eq("userid", HPModel.getInstance().getUserId())
                .and()
                .eq("uid", uid);
        PreparedQuery<ModuleE> preparedQuery = builder.prepare();
        return dao.queryForFirst(preparedQuery);
    }

    /**
     * For each incoming module, this finds the current user's row by uid, copies mandatory and tab
     * index, sets available to true and reassigns the user. It expects createUserModules to have
     * created that row already. Modules left out of the input keep their previous available flag.
     * The returned list comes from getModules, so it has the same uid filter.
     */
    public static List<ModuleE> merge(final Collection<ModuleE> modules) throws SQLException {
        final Dao<ModuleE, Long> dao = getHelper().getDao(ModuleE.class);

        List<ModuleE> result = runInTransaction(getHelper(), new Callable<List<ModuleE>>() {
            @Override
            public List<ModuleE> call() throws Exception {
                UserE user = UserEDao.findByPK(HPModel.getInstance().getUserId());
                for (ModuleE module : modules) {
                    ModuleE moduleE = ModuleEDao.findByUID(module.getUid());
                    moduleE.setMandatory(module.getMandatory());
                    moduleE.setAvailable(true);
                    moduleE.setTabIndex(module.getTabIndex());
                    moduleE.setUser(user);
                    dao.update(moduleE);
                }
                return ModuleEDao.getModules();
            }
        });
        return result;
    }

    /**
     * Linear search by uid that returns null for a null list, a null uid or no match.
     */
    private static ModuleE findModuleInCollectionByUid(List<ModuleE> list, Long uid) {
        if (list == null || uid == null)
            return null;
        for (ModuleE e : list) {
            if (uid.equals(e.getUid()))
                return e;
        }
        return null;
    }

    /**
     * True when at least one ModuleE row has HPModel's current user id. queryForFirst means the
     * check reads at most one row.
     */
    public static Boolean isUserModulesCreate(UserE user) throws SQLException {
        Dao<ModuleE, Long> moduleDao = getHelper().getDao(ModuleE.class);
        QueryBuilder<ModuleE, Long> builder = moduleDao.queryBuilder();
        builder
                .where()
                .eq("userid", HPModel.getInstance().getUserId());
        PreparedQuery<ModuleE> preparedQuery = builder.prepare();
        return moduleDao.queryForFirst(preparedQuery) != null;
    }

    /**
     * Built from getAvailModules, so only uids that are both available and in the nine-value set
     * appear here.
     */
    public static List<Long> getAllAvailableModulesId() throws SQLException {
        List<Long> result = new ArrayList<Long>();
        List<ModuleE> modules = ModuleEDao.getAvailModules();
        if (modules != null) {
            for (ModuleE module : modules) {
                result.add(module.getUid());
            }
        }
        return result;
    }

    /**
     * Existence checks and the later delete use HPModel's user id, while new rows are linked to
     * the user argument, so callers should pass the current user. Creation and cleanup run in one
     * transaction and fail or succeed together.
     */
    public static void createUserModules(final UserE user) throws SQLException {
        final Dao<ModuleE, Long> moduleDao = getHelper().getDao(ModuleE.class);
        runInTransaction(getHelper(), new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                List<Long> ids = new ArrayList<Long>();
                // New rows are built with false, -1 and true for the remaining constructor
                // arguments. For example, a user holding uids 1–10 and 15 gets rows 11 and 12
                // created here, and row 15 is removed by delete(ids).
                for (long i = 1; i <= 12; i++) {
                    if (ModuleEDao.findByUID(i) == null) {
                        ModuleE _module = new ModuleE(i, false, -1, true);
                        _module.setUser(user);
                        moduleDao.create(_module);
                    }
                    ids.add(i);
                }
                // ids always holds 1 through 12 by this point, because each uid is added whether
                // or not a row was created for it.
                ModuleEDao.delete(ids);
                return null;
            }
        });
    }

    /**
     * Deletes the current user's rows whose uid is not in ids, leaving the listed uids and other
     * users' rows untouched.
     */
    public static void delete(List<Long> ids) throws SQLException {
        final Dao<ModuleE, Long> dao = getHelper().getDao(ModuleE.class);
        QueryBuilder<ModuleE, Long> builder = dao.queryBuilder();
        builder
                .where()
                .eq("userid", HPModel.getInstance().getUserId())
                .and()
                .notIn("uid", ids);
        PreparedQuery<ModuleE> preparedQuery = builder.prepare();
        List<ModuleE> modules = dao.query(preparedQuery);
        if (modules != null)
            dao.delete(modules);
    }
}
