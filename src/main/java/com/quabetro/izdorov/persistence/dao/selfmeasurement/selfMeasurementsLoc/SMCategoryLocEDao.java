/*
 * Static data-access helpers for localized category rows (SMCategoryLocE); each method fetches the
 * ORMLite Dao through GenericDao and runs one query or one write. mergeCollection upserts a whole
 * batch inside a single runInTransaction call, matching each incoming row to a stored one by
 * parent uId and locale. The remaining methods read rows by category, locale or a list of
 * categories, or create, update and delete one row at a time.
 */
package com.quabetro.izdorov.persistence.dao.selfmeasurement.selfMeasurementsLoc;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCategoryE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMCategoryLocE;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.persistence.dao.GenericDao;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class SMCategoryLocEDao extends GenericDao {

	public static void mergeCollection(Collection<SMCategoryLocE> vData) throws SQLException {
		// A null collection does nothing, and an empty one runs a transaction that writes nothing.
		if (vData != null) {
			final Dao<SMCategoryLocE, Long> dao = getSMCategoryLocDao();
			final Collection<SMCategoryLocE> data = vData;
			// Every lookup and write of the batch runs inside this one callable, so an exception
			// from create or update leaves call and ends the batch there.
			runInTransaction(getHelper(), new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					SMCategoryLocE item;
					SMCategoryLocE item_find;
					Iterator<SMCategoryLocE> iterator = data.iterator();
					while (iterator.hasNext()) {
						item = iterator.next();
						// The match uses the "category" parent column plus the incoming item's uId
						// and locale. For example, an item with uId 7 and an EN locale either
						// refreshes the stored uId-7 EN row, copying its fields in through
						// update(item), or is inserted as a new row.
						item_find = findByParentUIdAndLocaleType(dao, "category", false, item.getuId(),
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

	public static void delete(SMCategoryLocE item) throws SQLException {
		Dao<SMCategoryLocE, Long> dao = getSMCategoryLocDao();
		dao.delete(item);
	}

	public static SMCategoryLocE getCategoryByParentAndLocale(SMCategoryE category, LocaleType enLocale)
			throws SQLException {
		Dao<SMCategoryLocE, Long> dao = getSMCategoryLocDao();
		QueryBuilder<SMCategoryLocE, Long> conBuilderLoc = dao.queryBuilder();
		// queryForFirst yields the first row matching both the category and the locale, or null
		// when none does.
		conBuilderLoc.where().eq("category", category).and().eq("locale", enLocale);
		PreparedQuery<SMCategoryLocE> preparedQuery = conBuilderLoc.prepare();
		SMCategoryLocE data = dao.queryForFirst(preparedQuery);
		return data;
	}

	public static Collection<SMCategoryLocE> getAllItems(LocaleType enLocale) throws SQLException {
		Dao<SMCategoryLocE, Long> dao = getSMCategoryLocDao();
		return getAllItemsAndSortByName(dao, "category", enLocale);
	}

	public static Collection<SMCategoryLocE> getItemsByCategoryList(List<SMCategoryE> categoryList,
			LocaleType enLocale) throws SQLException {
		Dao<SMCategoryLocE, Long> dao = getSMCategoryLocDao();

		QueryBuilder<SMCategoryLocE, Long> conBuilder = dao.queryBuilder();
		// Only active rows in the given locale are returned, limited to the categories named in
		// the list.
		conBuilder.where().in("category", categoryList).and()
				.eq("active", true).and().eq("locale",
						enLocale);

		PreparedQuery<SMCategoryLocE> preparedQuery = conBuilder.prepare();
		return dao.query(preparedQuery);
	}

	public static Collection<SMCategoryLocE> getAllItemsByParent(SMCategoryE category) throws SQLException {
		Dao<SMCategoryLocE, Long> dao = getSMCategoryLocDao();
		QueryBuilder<SMCategoryLocE, Long> conBuilder = dao.queryBuilder();
		// Returns rows for every locale, active or not.
		conBuilder.where().eq("category", category);
		PreparedQuery<SMCategoryLocE> preparedQuery = conBuilder.prepare();
		return dao.query(preparedQuery);
	}

	public static void update(SMCategoryLocE item) throws SQLException {
		Dao<SMCategoryLocE, Long> dao = getSMCategoryLocDao();
		dao.update(item);
	}

	public static void addCategoryrLoc(SMCategoryLocE item) throws SQLException {
		Dao<SMCategoryLocE, Long> dao = getSMCategoryLocDao();
		dao.create(item);
	}

	public static SMCategoryLocE getItemByIdAndLocale(Long itemUId,
													 LocaleType enLocale) throws SQLException {

		Dao<SMCategoryLocE, Long> dao = getSMCategoryLocDao();
		// Delegates to the GenericDao overload that takes the Dao explicitly.
		return getItemByIdAndLocale(dao, itemUId, enLocale);
	}
}
