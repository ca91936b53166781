/*
 * Binds lab test entries to rows that each show one of three editors, chosen per entry by
 * getRowType: a number field, a spinner of the analysis's values, or a text field. getView fills a
 * recycled row through its ViewHolder. The listeners attached once in initHolder write edits into
 * whichever entry the holder is bound to when the event fires. Keeping the holder unbound during
 * filling stops the adapter's own setText calls from writing into entries.
 */
package com.quabetro.izdorov.controller.adapter;

import android.content.Context;
import android.graphics.Point;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisValueE;
import com.quabetro.izdorov.model.entity.labanalysis.LabTestDataForAddOrEdit;
import com.quabetro.izdorov.model.enums.LabAnalysisType;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the lab test add/edit screen, one per analysis of the chosen group type. A QN analysis
 * takes a number, an analysis with values (QL with values, BN) a choice among them, and a QL
 * analysis without values free text. Entries are written straight into the row items: a number or
 * text through setValue, a choice through setValueQL. Clearing a row sets the value to "", which
 * the save marks as a deletion.
 */
public class LabTestAddAdapter extends BaseAdapter {

    /**
     * These are returned by getItemViewType and must stay between 0 and getViewTypeCount() minus
     * 1, so the count of 3 has to match them.
     */
    private static final int TYPE_NUMBER = 0;
    private static final int TYPE_CHOICE = 1;
    private static final int TYPE_TEXT = 2;

    private Context context;
    private List<LabTestDataForAddOrEdit> dataList;
    /**
     * Receives the screen centre of a tapped help icon as a Point; while it is null, taps do
     * nothing.
     */
    private SCallback helpCallback;

    public LabTestAddAdapter(Context context, List<LabTestDataForAddOrEdit> dataList) {
        this.context = context;
        setDataList(dataList);
    }

    public void setHelpCallback(SCallback helpCallback) {
        this.helpCallback = helpCallback;
    }

    /**
     * Each entry passes through restoreChoice, so the caller's objects are changed in place. No
     * notifyDataSetChanged is issued here.
     */
    public void setDataList(List<LabTestDataForAddOrEdit> dataList) {
        this.dataList = dataList;
        if (dataList != null) {
            for (LabTestDataForAddOrEdit item : dataList) {
                restoreChoice(item);
            }
        }
    }

    /**
     * A choice restored as plain text (a stored value without a marker) is turned into the value
     * of the same alias, so that it is shown selected and saved as a choice.
     */
    private void restoreChoice(LabTestDataForAddOrEdit item) {
        // Example: a stored value "positive" with an analysis value aliased "positive" becomes
        // valueQL set to that value and value null. With no matching alias the text stays, and the
        // spinner shows the not-selected label.
        if (getRowType(item) == TYPE_CHOICE && item.getValueQL() == null && item.getValue() != null) {
            for (LabAnalysisValueE value : getValues(item)) {
                if (value.getAlias() != null && value.getAlias().equals(item.getValue())) {
                    item.setValueQL(value);
                    item.setValue(null);
                    break;
                }
            }
        }
    }

    /**
     * Non-numeric entries are text whatever the analysis type. Numeric ones are numbers only for
     * QN and choices otherwise, which requires getAnalysisLoc().getAnalysis() to be non-null.
     */
    private int getRowType(LabTestDataForAddOrEdit item) {
        if (!item.isNumeric()) {
            return TYPE_TEXT;
        }
        if (item.getAnalysisLoc().getAnalysis().getAnalysisType() == LabAnalysisType.QN) {
            return TYPE_NUMBER;
        }
        return TYPE_CHOICE;
    }

    /**
     * Returns a new list, empty when the analysis has no values, so it can be indexed and kept in
     * the holder without further null checks.
     */
    private List<LabAnalysisValueE> getValues(LabTestDataForAddOrEdit item) {
        List<LabAnalysisValueE> values = new ArrayList<>();
        if (item.getAnalysisLoc().getAnalysis().getAnalysisValues() != null) {
            values.addAll(item.getAnalysisLoc().getAnalysis().getAnalysisValues());
        }
        return values;
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public LabTestDataForAddOrEdit getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // With three types, ListView passes getView only a convertView built for the same row
        // type. All types share one layout, and getView sets each editor's visibility every time.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return getRowType(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.section_lab_tests, parent, false);
            holder = initHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The holder is unbound while the views are filled, so their listeners ignore the changes.
        holder.item = null;
        LabTestDataForAddOrEdit item = getItem(position);
        int type = getRowType(item);

        holder.title.setText(item.getAnalysisLoc().getName());
        String unit = item.getAnalysisLoc().getUnit();
        holder.unit.setText(unit != null ? unit : "");
        // The unit shows only on number rows with a non-empty unit. Its text is reset to "" so a
        // recycled row shows no stale unit.
        holder.unit.setVisibility(type == TYPE_NUMBER && unit != null && unit.length() > 0 ? View.VISIBLE : View.GONE);
        holder.help.setVisibility(type == TYPE_NUMBER ? View.VISIBLE : View.GONE);

        holder.number.setVisibility(type == TYPE_NUMBER ? View.VISIBLE : View.GONE);
        holder.text.setVisibility(type == TYPE_TEXT ? View.VISIBLE : View.GONE);
        holder.spinner.setVisibility(type == TYPE_CHOICE ? View.VISIBLE : View.GONE);

        if (type == TYPE_NUMBER) {
            holder.number.setText(item.getValue() != null ? item.getValue() : "");
        } else if (type == TYPE_TEXT) {
            holder.text.setText(item.getValue() != null ? item.getValue() : "");
        } else {
            // Kept on the holder so the spinner listener can map a spinner position back to a
            // value.
            holder.values = getValues(item);
            List<String> labels = new ArrayList<>();
            labels.add(context.getString(R.string.lab_test_not_selected));
            // Label 0 is the not-selected entry, so value i sits at spinner position i + 1.
            // Example: a choice matching the value at i = 1 gives selection 2. With duplicate
            // aliases the last match wins.
            int selection = 0;
            for (int i = 0; i < holder.values.size(); i++) {
                LabAnalysisValueE value = holder.values.get(i);
                labels.add(value.getAlias());
                if (item.getValueQL() != null && item.getValueQL().getAlias() != null
                        && item.getValueQL().getAlias().equals(value.getAlias())) {
                    selection = i + 1;
                }
            }
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, labels);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            holder.spinner.setAdapter(spinnerAdapter);
            // Any selection event this produces picks what the entry already holds, so the
            // listener rewrites the same choice or, at position 0 with no choice, does nothing.
            holder.spinner.setSelection(selection, false);
        }

        holder.item = item;
        return convertView;
    }

    private ViewHolder initHolder(View view) {
        final ViewHolder holder = new ViewHolder();
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.unit = (TextView) view.findViewById(R.id.unit);
        holder.help = (ImageView) view.findViewById(R.id.image);
        holder.number = (EditText) view.findViewById(R.id.input_field_number);
        holder.text = (EditText) view.findViewById(R.id.input_field_text);
        holder.spinner = (Spinner) view.findViewById(R.id.spinner);

        // Attached once per inflated row; each listener reads holder.item when the event fires,
        // not when it was attached.
        holder.number.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (holder.item != null) {
                    // An emptied field stores "", and unparsable text stores null.
                    holder.item.setValue(toNumberValue(s.toString()));
                }
            }
        });
        holder.text.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (holder.item != null) {
                    // Trimmed, so a field holding only spaces stores "" like an emptied one.
                    holder.item.setValue(s.toString().trim());
                }
            }
        });
        holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (holder.item == null) {
                    return;
                }
                // Position 0 marks a deletion only when a choice existed, so on a row without a
                // choice the stored value is left untouched.
                if (position == 0) {
                    // A choice that is taken back is saved as a deletion.
                    if (holder.item.getValueQL() != null) {
                        holder.item.setValueQL(null);
                        holder.item.setValue("");
                    }
                } else {
                    // Positions above 0 are shifted by one to index holder.values, which getView
                    // filled for this row. value is cleared so that only the choice remains.
                    holder.item.setValueQL(holder.values.get(position - 1));
                    holder.item.setValue(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        holder.help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (helpCallback != null) {
                    // Example: an icon at screen position (100, 400) sized 48 x 48 gives the point
                    // (124, 424).
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    helpCallback.run(new Point(location[0] + v.getWidth() / 2, location[1] + v.getHeight() / 2));
                }
            }
        });
        return holder;
    }

    /**
     * The save parses a number with Double.parseDouble, so a comma becomes a dot and anything that
     * still does not parse is kept out (null leaves the stored value as it is). An empty field
     * gives "".
     */
    private static String toNumberValue(String text) {
        // Example: " 5,5 " becomes "5.5" and is returned, while "abc" fails to parse and gives
        // null.
        String value = text.trim().replace(',', '.');
        if (value.length() == 0) {
            return "";
        }
        try {
            Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return null;
        }
        return value;
    }

    private abstract static class SimpleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * item is null while getView fills the views and holds the bound entry afterwards. values is
     * filled only for choice rows.
     */
    private static class ViewHolder {
        LabTestDataForAddOrEdit item;
        List<LabAnalysisValueE> values;
        TextView title;
        TextView unit;
        ImageView help;
        EditText number;
        EditText text;
        Spinner spinner;
    }
}
