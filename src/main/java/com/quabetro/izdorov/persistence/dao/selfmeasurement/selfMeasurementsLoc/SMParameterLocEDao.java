/*
 * Static data-access helpers for localized parameter rows (SMParameterLocE), built on the
 * GenericDao Dao getters. mergeCollection and the single-row methods mirror the category DAO but
 * are keyed on the "parameter" column. The two cursor methods build raw SQL over
 * localizedSelfMeasurement and smParameter for the current user, whom they read from HPModel and
 * resolve through UserEDao. That SQL drops parameters already listed in smUserParameter for the
 * user and keeps only parameters with no owner or owned by that user. getSimbols and
 * getSimbolsByName join through getParameterQueryBuilder's owner filter and join the distinct
 * first letters into one string.
 */
package com.quabetro.izdorov.persistence.dao.selfmeasurement.selfMeasurementsLoc;

import android.database.Cursor;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMParameterLocE;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class SMParameterLocEDao extends GenericDao {
	

	public static void mergeCollection(Collection<SMParameterLocE> vData) throws SQLException {
		if (vData != null) {
			final Dao<SMParameterLocE, Long> dao = getSMParameterLocDao();
			final Collection<SMParameterLocE> data = vData;
			runInTransaction(getHelper(), new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					SMParameterLocE item;
					SMParameterLocE item_find;
					Iterator<SMParameterLocE> iterator = data.iterator();
					while (iterator.hasNext()) {
						item = iterator.next();
						// Existing rows are matched by the "parameter" parent column, the incoming
						// uId and the locale; a match is updated in place, otherwise the item is
						// inserted.
						item_find = findByParentUIdAndLocaleType(dao, "parameter", false, item.getuId(),
								item.getLocale());
						if (item_find != null) {
							item_find.update(item);
							dao.update(item_find);
						} else {
							dao.create(item);
							item_find = item;
						}
					}
					return null;
				}
			});
		}
	}

	public static void delete(SMParameterLocE item) throws SQLException {
		Dao<SMParameterLocE, Long> dao = getSMParameterLocDao();
		dao.delete(item);
	}

	public static SMParameterLocE getParameterByParentAndLocale(SMParameterE parameter, LocaleType enLocale)
			throws SQLException {
		Dao<SMParameterLocE, Long> dao = getSMParameterLocDao();
		QueryBuilder<SMParameterLocE, Long> conBuilderLoc = dao.queryBuilder();
		conBuilderLoc.where().eq("parameter", parameter).and().eq("locale", enLocale);
		PreparedQuery<SMParameterLocE> preparedQuery = conBuilderLoc.prepare();
		SMParameterLocE data = dao.queryForFirst(preparedQuery);
		return data;
	}

	public static SMParameterLocE getParameterByName(String name) throws SQLException {
		Dao<SMParameterLocE, Long> dao = getSMParameterLocDao();
		QueryBuilder<SMParameterLocE, Long> conBuilderLoc = dao.queryBuilder();
		// The name is matched in any locale among rows that have a parameter; the result is the
		// first hit, or null.
		conBuilderLoc.where().isNotNull("parameter").and().eq("name", name);
		PreparedQuery<SMParameterLocE> preparedQuery = conBuilderLoc.prepare();
		SMParameterLocE data = dao.queryForFirst(preparedQuery);
		return data;
	}
	
	public static Collection<SMParameterLocE> getAllItems(LocaleType enLocale) throws SQLException {
		Dao<SMParameterLocE, Long> dao = getSMParameterLocDao();
		// Unlike the category DAO, this calls getAllItems rather than getAllItemsAndSortByName.
		return getAllItems(dao, "parameter", enLocale);
	}

	public static Collection<SMParameterLocE> getAllItemsByParent(SMParameterE parentItem) throws SQLException {
		Dao<SMParameterLocE, Long> dao = getSMParameterLocDao();
		QueryBuilder<SMParameterLocE, Long> conBuilder = dao.queryBuilder();
		conBuilder.where().eq("parameter", parentItem);
		PreparedQuery<SMParameterLocE> preparedQuery = conBuilder.prepare();
		return dao.query(preparedQuery);
	}
	
	public static Collection<SMParameterLocE> getItemsByParameterList(List<SMParameterE> parameterList,
			LocaleType enLocale) throws SQLException {
		Dao<SMParameterLocE, Long> dao = getSMParameterLocDao();

		QueryBuilder<SMParameterLocE, Long> conBuilder = dao.queryBuilder();
		// Keeps only active rows in the given locale whose parameter appears in the list.
		conBuilder.where().in("parameter", parameterList).and()
				.eq("active", true).and().eq("locale",
						enLocale);

		PreparedQuery<SMParameterLocE> preparedQuery = conBuilder.prepare();
		return dao.query(preparedQuery);
	}

	public static void addParameterLoc(SMParameterLocE item) throws SQLException {
		Dao<SMParameterLocE, Long> dao = getSMParameterLocDao();
		dao.create(item);
	}
	
	public static void update(SMParameterLocE item) throws SQLException {
		Dao<SMParameterLocE, Long> dao = getSMParameterLocDao();
		dao.update(item);
	}
	
	public static Cursor getCursorForAllItems(LocaleType enLocale) throws SQLException {
		// Two ids are needed: the uid from UserEDao is compared with ownerId, while the internal
		// id from HPModel is compared with smUserParameter.user.
		Long userUID = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId()).getUid();
		Long userID = HPModel.getInstance().getUserId();
		// The row id is aliased to _id, the column name Android cursor adapters expect.
		String select1 = "SELECT name, localizedSelfMeasurement.id AS _id ";
		String select2 = "SELECT parameter from smUserParameter where user = " + userID;
		String from    = "FROM localizedSelfMeasurement INNER JOIN smParameter ON parameterID = uId" ;
		// The subquery removes every parameter the user already has in smUserParameter.
		String notIn = "smParameter.id NOT IN (" + select2 +")";
		// The locale column is compared with the upper-cased result of getLanguage, so a value of
		// "ru" is matched as "RU".
		String where = " WHERE " + notIn +
				" AND parameter IS NOT NULL" + 
				" AND locale = \"" + enLocale.getLanguage().toUpperCase() + "\"" + 
				" AND (ownerId IS NULL OR ownerId = " + userUID + ")";
		// Grouping by name returns each name once even when several rows share it, and the list is
		// sorted alphabetically.
		String groupBy = " GROUP BY name";
		String orderBy = " ORDER BY name";
		
		Cursor cursor = getHelper().getReadableDatabase()
				.rawQuery(select1 + from + where + groupBy + orderBy, new String[]{});
		
		return cursor;
	}
    
    public static String getSimbols(LocaleType enLocale) throws SQLException {
		Dao<SMParameterLocE, Long> dao = getSMParameterLocDao();
		String simbols = "";
		QueryBuilder<SMParameterLocE, Long> conBuilderLoc = dao.queryBuilder();
		QueryBuilder<SMParameterE, Long> conBuilderParameter = getParameterQueryBuilder();
		// Only rows that have a parameter and match the requested locale are considered.
		conBuilderLoc.where().isNotNull("parameter").and().eq("locale", enLocale);
		
		// The join keeps only parameters that pass the owner filter from getParameterQueryBuilder.
		conBuilderLoc.join(conBuilderParameter);
		conBuilderLoc.orderBy("first_name_simbol", true);
		// Grouping by first_name_simbol returns each letter once, in ascending order.
		conBuilderLoc.groupBy("first_name_simbol");
		
		PreparedQuery<SMParameterLocE> preparedQuery = conBuilderLoc.prepare();
		List<SMParameterLocE> items = dao.query(preparedQuery);
		if (items != null){
			for (SMParameterLocE item : items){
				// Only a single upper-case Latin A–Z or Cyrillic А–Я character passes. For
				// example, grouped values "A", "7", "Б" and null produce "AБ".
				if ((item.getFirstNameSimbol() != null) && item.getFirstNameSimbol().matches("[A-ZА-Я]")){ 
					simbols += item.getFirstNameSimbol();
				}
			}			
		}
		return simbols;
	}
    
    public static String getSimbolsByName(String query) throws SQLException {
		Dao<SMParameterLocE, Long> dao = getSMParameterLocDao();
		String simbols = "";
		QueryBuilder<SMParameterLocE, Long> conBuilderLoc = dao.queryBuilder();
		QueryBuilder<SMParameterE, Long> conBuilderParameter = getParameterQueryBuilder();
		// The query text is wrapped in % for a substring match across all locales; % or _ inside
		// the query also act as LIKE wildcards.
		conBuilderLoc.where().isNotNull("parameter").and().like("name", "%" + query + "%");
		
		conBuilderLoc.join(conBuilderParameter);
		conBuilderLoc.orderBy("first_name_simbol", true);
		conBuilderLoc.groupBy("first_name_simbol");
		
		PreparedQuery<SMParameterLocE> preparedQuery = conBuilderLoc.prepare();
		List<SMParameterLocE> items = dao.query(preparedQuery);
		if (items != null){
			for (SMParameterLocE item : items){
				if ((item.getFirstNameSimbol() != null) && item.getFirstNameSimbol().matches("[A-ZА-Я]")){ 
					simbols += item.getFirstNameSimbol();
				}
			}			
		}
		return simbols;
	}
    
    /**
     * Uses the same user-exclusion and owner rules as getCursorForAllItems, but filters on a name
     * substring instead of the locale.
     */
    public static Cursor getCursorByName(String query) throws SQLException {
		Long userUID = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId()).getUid();
		Long userID = HPModel.getInstance().getUserId();
		String select1 = "SELECT name, localizedSelfMeasurement.id AS _id ";
		String select2 = "SELECT parameter from smUserParameter where user = " + userID;
		String from    = "FROM localizedSelfMeasurement INNER JOIN smParameter ON parameterID = uId" ;
		String notIn = "smParameter.id NOT IN (" + select2 +")";
		// the search text is bound as an argument, not concatenated
		String where = " WHERE " + notIn +
				" AND parameter IS NOT NULL" + 
				" AND name LIKE ?" + 
				" AND (ownerId IS NULL OR ownerId = " + userUID + ")";
		String groupBy = " GROUP BY name";
		String orderBy = " ORDER BY name";
		
		Cursor cursor = getHelper().getReadableDatabase()
				.rawQuery(select1 + from + where + groupBy + orderBy, new String[]{"%" + query + "%"});
		
		return cursor;
	}
    
    /**
     * Matches parameters with no owner or owned by the current user, whose uid is resolved each
     * time this is called.
     */
    private static QueryBuilder<SMParameterE, Long> getParameterQueryBuilder() throws SQLException {
    	Dao<SMParameterE, Long> dao = getSMParameterDao();
		Long userUID = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId()).getUid();
		QueryBuilder<SMParameterE, Long> conBuilder = dao.queryBuilder();
		conBuilder.where().isNull("ownerId").or().eq("ownerId", userUID);
		return conBuilder;
    }
}
