/*
 * Contract for one kind of searchable list. It has cursor and symbol-string queries, each with a
 * name-filtered form, plus handlers for adding, clicking and clearing selections, and a title
 * resource.
 */
package com.quabetro.izdorov.utils.list_utils.objects;

import android.app.Activity;
import android.database.Cursor;

import java.sql.SQLException;

public interface MetadataListItem {

	Cursor getCursor() throws SQLException;

	Cursor getCursorByName(String name) throws SQLException;

	String getSimbols() throws SQLException;

	String getSimbolsByName(String name) throws SQLException;

	void addAction(Activity activity, String name);

	void removeLinks();

	void onListItemClick(Activity activity, String name) throws SQLException;

	int getTitleId();

}
