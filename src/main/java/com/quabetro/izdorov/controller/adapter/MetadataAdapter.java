/*
 * Shows a cursor of names as an alphabetically sectioned list, placing one header row before the
 * first row of each letter present and supporting fast-scroll through SectionIndexer. initData
 * runs the AlphabetIndexer over the cursor's "name" column and builds the maps that translate
 * between list positions (headers included) and cursor positions. getCount, getItem,
 * getItemViewType and getView all go through that translation. Filtering runs
 * runQueryOnBackgroundThread, which picks the cursor, the symbol set and the highlight text, and
 * the changeCursor that follows rebuilds the section maps with them.
 */
package com.quabetro.izdorov.controller.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.sync.MedicamentShopIconWorkerTask;
import com.quabetro.izdorov.utils.list_utils.objects.MetadataListItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MetadataAdapter extends CursorAdapter implements SectionIndexer {
	private static final int TYPE_NORMAL = 0;
	private static final int TYPE_HEADER = 1;
	private static final int TYPE_COUNT = 2;

	private MetadataListItem metadata;
	private Context context;
	// Maps section indexes to the list positions of their headers.
	private Map<Integer, Integer> sectionToPosition;
	// Section indexes that have at least one item, in ascending order.
	private List<Integer> usedSectionNumbers;
	// Maps sections to the number of headers placed before them
	private Map<Integer, Integer> sectionToOffset;

	// Section indexer
	private String simbols;
	/**
	 * Symbol set given to the constructor; it is put back into simbols when the filter text is
	 * cleared.
	 */
	private String originalSimbols;
	private AlphabetIndexer alphabetIndexer;
	/**
	 * Current filter text, or null when unfiltered; a non-null value switches bindView to bold
	 * highlighting.
	 */
	private String selectedText;
	private SCallback checkProductsCallback;
	private SCallback noResultsCallback;

	/**
	 * A single worker that serves every row bound by this adapter.
	 */
	private MedicamentShopIconWorkerTask shopIconWorkerTask ;

	public MetadataAdapter(Context context, MetadataListItem metadata, Cursor c, String simbols) {
		super(context, c);
		this.context = context;
		this.metadata = metadata;
		this.simbols = simbols;
		this.originalSimbols = simbols;
		shopIconWorkerTask = new MedicamentShopIconWorkerTask();
		initData(c);
	}

	/**
	 * Example: rows Apple, Avocado, Banana with A as section 1 and B as section 2 give
	 * sectionToPosition {1:0, 2:2} and offsets {1:0, 2:1}, then header positions {1:0, 2:3}, so
	 * the list reads header A, Apple, Avocado, header B, Banana.
	 */
	private void initData(Cursor c){
		// Section 0 is '#', and each character of simbols becomes the next section in order.
		alphabetIndexer = new AlphabetIndexer(c, c.getColumnIndexOrThrow("name"), '#' + simbols);
		sectionToPosition = new TreeMap<Integer, Integer>();
		sectionToOffset = new HashMap<Integer, Integer>();
		int size = c.getCount();
		// Walking backwards lets each earlier row overwrite later ones, so every used section ends
		// up keyed to its first cursor row.
		for (int i = size - 1; i >= 0; i--) {
			sectionToPosition.put(alphabetIndexer.getSectionForPosition(i), i);
		}

		int offset = 0;
		usedSectionNumbers = new ArrayList<Integer>();
		// The TreeMap iterates sections in ascending order, so a section's offset equals the
		// number of headers placed above it.
		for (Integer section : sectionToPosition.keySet()) {
			sectionToOffset.put(section, offset);
			usedSectionNumbers.add(section);
			offset++;
		}

		// Adding the offset turns a section's first cursor row into the list position of its
		// header.
		for (Integer section : sectionToPosition.keySet()) {
			sectionToPosition.put(section, sectionToPosition.get(section) + sectionToOffset.get(section));
		}
	}

	@Override
	public int getCount() {
		// An empty cursor yields no rows at all, so no headers are counted either.
		if(super.getCount()!=0){
			return super.getCount() + usedSectionNumbers.size();
		}

		return 0;

	}

	@Override
	public Object getItem(int position) {
		int viewType = getItemViewType(position);
		if (viewType == TYPE_NORMAL) {
			// Subtracting the headers above and this section's own header maps back to a cursor
			// row; in the example above, position 4 gives 4 - 1 - 1 = 2, Banana.
			return super.getItem(position - sectionToOffset.get(getSectionForPosition(position)) - 1);
		} else {
			// Header rows have no cursor row behind them, and getItemName(int) and
			// getMedicamentNamesForCheck use that null to skip them.
			return null;
		}
	}

	@Override
	public int getItemViewType(int position) {
		// A row is a header exactly when it sits at the header position of the section it falls
		// in.
		return position == getPositionForSection(getSectionForPosition(position)) ? TYPE_HEADER : TYPE_NORMAL;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	private String getItemName(Cursor cursor) {
		return cursor != null ? cursor.getString(cursor.getColumnIndexOrThrow("name")) : null;
	}

	public String getItemName(int position) {
		return getItemName((Cursor) this.getItem(position));
	}

	public void setCheckProductsCallback(SCallback checkProductsCallback) {
		this.checkProductsCallback = checkProductsCallback;
	}

	public void setNoResultsCallback(SCallback noResultsCallback) {
		this.noResultsCallback = noResultsCallback;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = layoutInflater.inflate(R.layout.section_list_filter, null);
		ItemHolder holder = new ItemHolder();
		holder.nameTitle = (TextView) rowView.findViewById(R.id.itemName);
		holder.image = (ImageView) rowView.findViewById(R.id.image);
		rowView.setTag(holder);
		bindView(rowView, context, cursor);
		return rowView;
	}


	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ItemHolder holder = (ItemHolder) view.getTag();

		String name = getItemName(cursor);

		if (selectedText != null) {
			holder.nameTitle.setText(Html.fromHtml(getSelectedText(name)));
		} else {
			holder.nameTitle.setText(name);
		}
		// Hidden before the icon lookup, so a recycled row does not start with the previous name's
		// icon showing.
		holder.image.setVisibility(View.GONE);
		shopIconWorkerTask.ShowIcon(name, holder.image);
	}

	@SuppressLint("DefaultLocale")
	private String getSelectedText(String text) {
		String resultText = text.toLowerCase();
		// Example: text Aspirin with filter pir becomes as<b>pir</b>in and then As<b>pir</b>in;
		// filter asp gives <b>asp</b>irin and then <b>Asp</b>irin, because index 3 is the first
		// letter after the tag.
		resultText = resultText.replaceAll(Pattern.quote(selectedText), Matcher.quoteReplacement("<b>" + selectedText + "</b>"));
		int startPosition = resultText.indexOf("<b>");
		// The lower-cased text gets its first letter back in upper case: right after the tag when
		// the match starts at index 0. When nothing matches, the original text is returned
		// unchanged.
		if (startPosition >= 0) {
			if (startPosition != 0) {
				text = resultText.substring(0, 1).toUpperCase() + resultText.substring(1);
			} else if(resultText.length()<5){
				text = resultText.substring(0, 3) + resultText.substring(3, 4).toUpperCase();
			} else {
				text = resultText.substring(0, 3) + resultText.substring(3, 4).toUpperCase() + resultText.substring(4);
			}
		}
		return text;
	}

	/**
	 * Offset and limit are list positions with headers included, so header rows and positions past
	 * getCount are skipped and fewer than limit names can come back.
	 */
	public List<String> getMedicamentNamesForCheck(int offset, int limit) {
		List<String> medicamentNames = new ArrayList<String>();
		for (int position = offset; position < (offset + limit); position++) {
			if (getCount() > position) {
				Cursor c = (Cursor) getItem(position);
				String name = getItemName(c);
				if (name != null) {
					medicamentNames.add(name);
				}
			}
		}
		return medicamentNames;
	}

	@Override
	public Object[] getSections() {
		return alphabetIndexer.getSections();
	}

	@Override
	public int getPositionForSection(int section) {
		int position;
		// A section with no rows resolves to the header of the next used section, or to getCount
		// when none follows, so fast-scroll to an empty letter lands on the following one.
		if (!sectionToOffset.containsKey(section)) {
			int i = 0;
			int sectionCount = usedSectionNumbers.size();
			while (i < sectionCount && section > usedSectionNumbers.get(i)) {
				i++;
			}
			if (i == sectionCount) {
				position = getCount();
			} else {
				int alposition = alphabetIndexer.getPositionForSection(usedSectionNumbers.get(i));
				position = alposition + sectionToOffset.get(usedSectionNumbers.get(i));
			}
		} else { // this section is in the alphabetIndexer, so requesting
					// its position plus the offset gives the section header.
			int alposition = alphabetIndexer.getPositionForSection(section);
			position = alposition + sectionToOffset.get(section);
		}
		return position;
	}

	@Override
	public int getSectionForPosition(int position) {
		int i = 0;
		int sectionCount = usedSectionNumbers.size();
		// Finds the last used section whose header is at or before this position; with headers at
		// 0 and 3, position 2 gives section 1 and position 4 gives section 2.
		while (i < sectionCount && sectionToPosition.containsKey(usedSectionNumbers.get(i)) && position >= sectionToPosition.get(usedSectionNumbers.get(i))) {
			i++;
		}
		if (i > 0) {
			return usedSectionNumbers.get(i - 1);
		}
		// Positions before the first header, and an empty adapter, fall back to section 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int viewType = getItemViewType(position);
		if (viewType == TYPE_HEADER) {
			if (convertView == null) {
				// inflate the layout for a header
				convertView = inflater.inflate(R.layout.section_list_filter_title, null);
			}
			TextView sectionHeader = (TextView) convertView.findViewById(R.id.itemName);
			// The header text is the indexer's section label, so section 0 shows '#'.
			sectionHeader.setText((String) getSections()[getSectionForPosition(position)]);
			v = convertView;
		} else {
			// The two view types reported above let the list recycle header and item views
			// separately.
			v = super.getView(position - sectionToOffset.get(getSectionForPosition(position)) - 1, convertView, parent);
		}
		return v;
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// The old cursor is read before the swap so the activity can stop managing it; passing the
		// same cursor again leaves it managed.
		Cursor oldCursor = getCursor();
		super.changeCursor(cursor);
		if (oldCursor != null && (oldCursor != cursor)) {
			HPModel.getInstance().getCurrentActivity().stopManagingCursor(oldCursor);
		}
		HPModel.getInstance().getCurrentActivity().startManagingCursor(cursor);
		usedSectionNumbers.clear();
		// Section maps are rebuilt with the symbol set chosen by runQueryOnBackgroundThread, so
		// the headers match the new rows.
		initData(cursor);
		if(noResultsCallback!=null){
			// Receives true when the new cursor has no rows.
			noResultsCallback.run(getCount() == 0);
		}

	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		Cursor cur = null;
		try {
			if (constraint != null && constraint.length() > 0) {
				this.selectedText = constraint.toString();
				// A non-empty constraint selects the matching rows with their own symbol set and
				// turns on highlighting.
				cur = metadata.getCursorByName(this.selectedText);
				simbols = metadata.getSimbolsByName(this.selectedText);
				if (checkProductsCallback != null) {
					checkProductsCallback.run(0);
				}
			} else {
				this.selectedText = null;
				cur = metadata.getCursor();
				simbols = originalSimbols;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			// On a database error the CursorAdapter default query result is returned instead.
			return super.runQueryOnBackgroundThread(constraint);
		}
		return cur;
	}

	private static class ItemHolder {
		TextView nameTitle;
		ImageView image;
	}
}
