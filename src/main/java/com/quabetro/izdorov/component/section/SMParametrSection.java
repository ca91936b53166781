/*
 * Renders one self-measurement parameter row: a title built from the localized name and unit, an
 * editable numeric field, a chart button and up/down reorder arrows. Typed text is checked in a
 * TextWatcher and rolled back to the last accepted text held in tmpValue, while oldValue keeps the
 * loaded text so HPRuntimeModel can be told whether the row was edited. The first/last/category
 * flags must be set before setChangeMode or setEditMode, because those methods read the flags to
 * decide which arrows to show. Owner callbacks receive the user parameter id on row click, the
 * sort or section index on arrow clicks, and null on save.
 */
package com.quabetro.izdorov.component.section;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.self.SelfGraphActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMParameterLocE;
import com.quabetro.izdorov.model.enums.GraphModuleType;
import com.quabetro.izdorov.model.enums.GraphPeriod;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMParametrSection extends Section {

    private EditText inputField;
    private TextView unit;
    private TextView title;
    private ImageView arrowUp;
    private ImageView arrowDown;

    private SMUserParameterE smUserParameter;
    private SMParameterLocE smParameterLoc;
    private LinearLayout imageLayout;
    private LinearLayout backgroundLayout;
    private LinearLayout delimiter;
    private LinearLayout verticalDelimeter;
    private LinearLayout bottomShadow;
    private String value;
    private String oldValue = "";
    private String tmpValue = "";
    private boolean isFirst;
    private boolean isLast = false;
    private boolean isVisibleChart = true;
    private boolean isCategory = false;
    private boolean isFirstCategory = false;
    private boolean isLastCategory = false;
    private boolean isEnableFilter = true;

    private SCallback clickAction;
    private SCallback saveAction;

    private SCallback arrowDownAction;
    private SCallback arrowUpAction;
    private SCallback groupArrowDownAction;
    private SCallback groupArrowUpAction;
    private Activity context;


    /**
     * The section-level click, long-click and update callbacks go to initSection as null; this
     * row's own callbacks are wired in initListeners instead.
     */
    public SMParametrSection(Activity context, SMUserParameterE smUserParameterE,
                             SMParameterLocE smParameterLocE, SCallback saveAction, SCallback clickAction,
                             SCallback arrowUpAction, SCallback arrowDownAction, SCallback groupArrowUpAction, SCallback groupArrowDownAction) {
        super(context);
        this.context = context;
        this.smUserParameter = smUserParameterE;
        this.smParameterLoc = smParameterLocE;
        this.clickAction = clickAction;
        this.saveAction = saveAction;
        this.arrowDownAction = arrowDownAction;
        this.arrowUpAction = arrowUpAction;
        this.groupArrowDownAction = groupArrowDownAction;
        this.groupArrowUpAction = groupArrowUpAction;
        initSection(null, null, null);
    }

    @Override
    protected void initDefaultLayout() {
        inflateXml(R.layout.section_sm_parametr);
        imageLayout = (LinearLayout) findViewById(R.id.image_layout);
        delimiter = (LinearLayout) findViewById(R.id.delimiter);
        verticalDelimeter = (LinearLayout) findViewById(R.id.vertical_delimeter);
        bottomShadow = (LinearLayout) findViewById(R.id.bottom_shadow);
        backgroundLayout = (LinearLayout) findViewById(R.id.background);
        title = (TextView) findViewById(R.id.title);
        unit = (TextView) findViewById(R.id.unit);
        inputField = (EditText) findViewById(R.id.input_field);
        arrowDown = (ImageView) findViewById(R.id.arrow_down);
        arrowUp = (ImageView) findViewById(R.id.arrow_up);
        initTiles();
        initListeners();
    }

    private void initListeners() {
        imageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prepares a one-month graph window that ends at the model's current date for this
                // single parameter, and stores it in HPRuntimeModel before SelfGraphActivity is
                // started for a result.
                FlurryAgent.logEvent(imageLayout.getContext().getString(R.string.flurry_self_measurements_graph));
                // The null case is only logged, so the graph list then carries a null entry.
                if (smUserParameter == null) Log.i("SM", "SMUserParameterE is null");
                HPRuntimeModel hp = HPRuntimeModel.getInstance();
                Calendar cal = Calendar.getInstance();
                cal.setTime(HPModel.getInstance().getCurrentDate());
                cal.add(Calendar.MONTH, -1);
                hp.setGraphStartDate(cal.getTime());
                hp.setGraphEndDate(HPModel.getInstance().getCurrentDate());
                hp.setGraphPeriod(GraphPeriod.MONTH1);
                hp.setGraphPreviousPeriod(GraphPeriod.MONTH1);
                hp.setGraphModuleType(GraphModuleType.SELF_MEASUREMENT);
                List<SMUserParameterE> graphSMParameters = new ArrayList<SMUserParameterE>();
                graphSMParameters.add(smUserParameter);
                hp.setGraphUnit(smParameterLoc.getUnit());
                hp.setGraphSMParameters(graphSMParameters);
                hp.setGraphTitle(smParameterLoc.getName());

                Intent intent = new Intent(context, SelfGraphActivity.class);
                context.startActivityForResult(intent, 1204);
            }
        });

        imageLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // If this returns true, the touch is consumed and the click listener above does
                // not run.
                return HPController.onViewClick(v, event);
            }
        });

        backgroundLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // smUserParameter must be non-null here, because its id is read before the
                // callback is checked.
                if (clickAction != null) clickAction.run(smUserParameter.getUserParameterId());
            }
        });

        inputField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newValue = s.toString();
                if (newValue == null)
                    newValue = "";
                else if (newValue.startsWith(".")) {
                    newValue = "0" + newValue;
                    int position = inputField.getSelectionStart();
                    setTextAndPosition(newValue, inputField.getText().length() <= 2 ? ++position : 0);
                }

                // The comparison ignores case and is made against the baseline from initOldValue,
                // so typing back the original value clears the edit flag.
                boolean isChanged = !oldValue.equalsIgnoreCase(newValue);
                HPRuntimeModel.getInstance().setSelfIsEditMode(isChanged);
                // When a loaded value failed the strict pattern, a looser rule applies. The text
                // is rejected if it has a minus sign, is longer than 7 with a dot, or is 5 or more
                // characters without one, and it is only reverted when it grew. For example, a
                // loaded "12345" can be shortened, while "123456" is rolled back.
                if (!isEnableFilter && (newValue.contains("-") || ((newValue.contains(".") && (newValue.length() > 7)) || (!newValue.contains(".") && (newValue.length() >= 5))))) {
                    if (newValue.length() > tmpValue.length()) {
                        int position = inputField.getSelectionStart();
                        newValue = tmpValue;
                        setTextAndPosition(newValue, Math.min(position > 0 ? --position : 0, newValue.length()));
                    }
                } else {
                    // Once the text fits the loose limits, strict checking stays on until setValue
                    // or setOldValue recomputes the flag.
                    isEnableFilter = true;
                    // Rejected text reverts to tmpValue with the cursor moved back one and clamped
                    // to the length. For example, "1234" plus "5" gives "12345", which fails, so
                    // the text reverts to "1234" and the cursor moves from 5 to 4.
                    if (!checkValue(newValue) && !newValue.equals(tmpValue)) {
                        int position = inputField.getSelectionStart();
                        newValue = tmpValue;
                        setTextAndPosition(newValue, Math.min(position > 0 ? --position : 0, newValue.length()));
                    }
                }

                // tmpValue is the last accepted text and the fallback for the next rejection.
                tmpValue = "" + newValue;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        inputField.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setCursorVisible(true);
                // Returning false lets the EditText still take focus and open the keyboard.
                return false;
            }
        });
        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On Done the cursor is hidden and the edit flag cleared before saving. Returning
                // false leaves the default IME handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    inputField.setCursorVisible(false);
                    HPRuntimeModel.getInstance().setSelfIsEditMode(false);
                    if (saveAction != null) saveAction.run(null);
                }
                return false;
            }
        });

        arrowDown.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Category rows move their whole group by section index, and plain rows move by
                // sort index.
                if (isCategory) {
                    if (groupArrowDownAction != null)
                        groupArrowDownAction.run(smUserParameter.getSectionIndex());
                } else {
                    if (arrowDownAction != null) arrowDownAction.run(smUserParameter.getSortIndex());
                }
            }
        });

        arrowUp.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isCategory) {
                    if (groupArrowUpAction != null)
                        groupArrowUpAction.run(smUserParameter.getSectionIndex());
                } else {

                    if (arrowUpAction != null) arrowUpAction.run(smUserParameter.getSortIndex());
                }
            }
        });
    }

    /**
     * Builds an HTML title with the name in bold, its first letter upper-cased, followed by the
     * unit in dark gray parentheses. The title stays empty when the parameter or its inner
     * parameter is null.
     */
    private void initTiles() {
        String text = "";
        if (smUserParameter != null && smUserParameter.getParameter() != null) {
            if (smParameterLoc.getName() != null && smParameterLoc.getName().length() > 0) {
                String name = smParameterLoc.getName();
                text += "<b>" + name.substring(0, 1).toUpperCase() + name.substring(1) + " </b>";
            }

            if (smParameterLoc.getUnit() != null && smParameterLoc.getUnit().length() > 0) {
                String unit = "";
                // A nonzero KEY_MEASUREMENTS preference swaps in the self_funt, self_inch or
                // self_F string when the parameter id is in the matching constant set. Otherwise
                // the localized unit is used.
                if (HPController.getPreferenceInt(Context.MODE_PRIVATE, Constants.KEY_MEASUREMENTS) != 0) {
                    if (Constants.SM_UID_KG.contains(smUserParameter.getParameter().getParameterID()))
                        unit = context.getResources().getString(R.string.self_funt);
                    else if (Constants.SM_UID_CM.contains(smUserParameter.getParameter().getParameterID()))
                        unit = context.getResources().getString(R.string.self_inch);
                    else if (Constants.SM_UID_C.contains(smUserParameter.getParameter().getParameterID()))
                        unit = context.getResources().getString(R.string.self_F);
                }
                if (unit.length() == 0) unit = smParameterLoc.getUnit();
                // The color is inserted as the decimal int returned by getColor.
                text += "<font color=\"" + HPApplication.getInstance().getResources().getColor(R.color.dark_gray) + "\">(" + unit + ")" + "</font>";
            }
        }

        title.setText(Html.fromHtml(text));
    }

    private boolean checkValue(String str) {
        // The pattern allows up to four integer digits with no leading zero before another digit,
        // plus an optional dot and up to two decimals. So "0.5", "." and "" match, while "05",
        // "12345" and "1.234" do not.
        String patternStr = "^(?!0[0-9])[0-9]{0,4}([.][0-9]{0,2})?$";
        Pattern mPattern = Pattern.compile(patternStr);
        Matcher matcher = mPattern.matcher(str);
        return matcher.matches();
    }

    /**
     * setText fires the watcher again, and the position must not exceed the new text's length.
     */
    private void setTextAndPosition(String str, int position) {
        inputField.setText(str);
        inputField.setSelection(position);
    }

    @Override
    public SMUserParameterE getData() {
        return smUserParameter;
    }

    @Override
    public void setData(Object object) {
        this.smUserParameter = (SMUserParameterE) object;
    }

    public Long getUserParametrId() {
        return smUserParameter.getUserParameterId();
    }

    public void setValue(String strVal) {
        // A trailing ".0" is dropped, so "70.0" shows as "70". replace removes every ".0"
        // occurrence, not only the last.
        if (strVal.endsWith(".0"))
            value = strVal.replace(".0", "");
        else value = strVal;

        // tmpValue and the filter flag are set before setText so the watcher keeps a loaded value
        // that fails the strict pattern. With the filter off and no growth, "12345" stays as it
        // is.
        tmpValue = "" + value;
        isEnableFilter = checkValue(tmpValue);

        inputField.setText(value);
        // Recording the baseline after setText leaves the row unmarked as edited.
        initOldValue();
    }

    /**
     * Discards edits by restoring the baseline text with the same ".0" trimming, and the trimmed
     * text is written back to oldValue.
     */
    public void setOldValue() {
        if (oldValue != null) {
            if (oldValue.endsWith(".0"))
                oldValue = oldValue.replace(".0", "");

            tmpValue = "" + oldValue;
            isEnableFilter = checkValue(tmpValue);

            inputField.setText(oldValue);
        }
    }

    /**
     * Sets the baseline the watcher compares against to decide the edit-mode flag.
     */
    public void initOldValue() {
        if (inputField.getText() != null)
            oldValue = "" + inputField.getText();
    }

    public void enableChartImage(boolean isEnable) {
        this.isVisibleChart = isEnable;
        imageLayout.setVisibility(isEnable ? View.VISIBLE : View.GONE);
    }

    public String getValue() {
        return inputField.getText().toString();
    }


    public boolean isLast() {
        return isLast;
    }

    /**
     * The delimiter is hidden whatever the flag, and the bottom shadow follows the flag;
     * setIsLast, by contrast, only stores it.
     */
    public void setLast(boolean isLast) {
        this.isLast = isLast;
        delimiter.setVisibility(View.GONE);
        setVisibleBottomShadow(isLast);
    }

    public void setCursorVisible(boolean visible) {
        inputField.setCursorVisible(visible);
    }

    public void setVisibleBottomShadow(boolean isVisible) {
        bottomShadow.setVisibility(isVisible ? View.VISIBLE
                : View.GONE);
    }

    public void setBackground(int id) {
        backgroundLayout.setBackgroundResource(id);
    }

    /**
     * A true isEditMode hides the input, the divider and the chart. The chart shows again only if
     * enableChartImage last allowed it.
     */
    public void setEditMode(boolean isEditMode, boolean isChangeMode) {
        inputField.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
        verticalDelimeter.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
        if (!isEditMode && isVisibleChart)
            imageLayout.setVisibility(View.VISIBLE);
        else
            imageLayout.setVisibility(View.GONE);
        setChangeMode(isChangeMode);
    }

    public void setIsLast(boolean isLast) {
        this.isLast = isLast;
    }

    public void setIsFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public void setChangeMode(boolean isChangeMode) {
        if (isChangeMode) {
            // The up arrow is hidden for the first plain row or the first category, and the down
            // arrow for the last of either.
            arrowUp.setVisibility(isFirst && !isCategory || isFirstCategory && isCategory ? View.GONE : View.VISIBLE);
            arrowDown.setVisibility(isLast && !isCategory || isLastCategory && isCategory ? View.GONE : View.VISIBLE);
        } else {
            arrowUp.setVisibility(View.GONE);
            arrowDown.setVisibility(View.GONE);
        }
    }

    public void setIsCategory(boolean isCategory) {
        this.isCategory = isCategory;
    }

    public void setIsLastCategory(boolean isLastCategory) {
        this.isLastCategory = isLastCategory;
    }

    public void setIsFirstCategory(boolean isFirstCategory) {
        this.isFirstCategory = isFirstCategory;
    }
}
