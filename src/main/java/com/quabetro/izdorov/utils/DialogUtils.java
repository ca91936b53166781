/*
 * Static helpers build and show the app's dialogs: confirm, yes/no and OK prompts, an
 * all-or-current choice, list pickers, and error, help, image-source and self-closing notice
 * dialogs, each wired to Runnable or SCallback actions from the caller. Overloads taking int ids
 * resolve the strings and delegate to the String versions. The three graph pickers split building
 * from showing: a create method builds the dialog into static fields, and a matching Show method
 * later checks a row and shows it, so the create call must come first. Period choices write the
 * graph period and start date into HPRuntimeModel, and the parameter dialog writes the checked
 * parameters there while keeping at least one checked.
 */
package com.quabetro.izdorov.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.ext.HelpViewEx;
import com.quabetro.izdorov.component.section.SMParameterDialogSection;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentUnitLocE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMParameterLocE;
import com.quabetro.izdorov.model.enums.DialogType;
import com.quabetro.izdorov.model.enums.GraphPeriod;
import com.quabetro.izdorov.model.other.SMParameters;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.selfMeasurementsLoc.SMParameterLocEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogUtils {
    /**
     * Public parameter dialog, set by createGraphParameterDialog, shown by
     * ShowGraphParameterDialog, and cancelled and set to null by dismissParameterDialog; its
     * buttons and list are looked up from whichever instance is current.
     */
    public static Dialog selfParameterDialog;

    /**
     * View ids that createGraphPeriodsDialog compares with each toggle button's getId() to pick a
     * period; a button whose id matches none of these keeps the period unchanged and sets the
     * start date to the current date.
     */
    public static final int ID_PERIOD_7_DAYS = 2001;
    public static final int ID_PERIOD_14_DAYS = 2002;
    public static final int ID_PERIOD_1_MONTH = 2003;
    public static final int ID_PERIOD_3_MONTHS = 2004;
    public static final int ID_PERIOD_6_MONTHS = 2005;
    public static final int ID_PERIOD_1_YEAR = 2006;
    public static final int ID_PERIOD_3_YEARS = 2007;
    public static final int ID_PERIOD_10_YEAR = 2008;
    public static final int ID_PERIOD_FULL = 2009;
    /**
     * Periods behind the rows of the current period dialog, kept so its click listener can turn a
     * row position back into a GraphPeriod; each createGraphPeriodDialog call replaces it.
     */
    private static List <GraphPeriod> graphPeriodList;
    private static Dialog periodDialog;
    /**
     * Units listed in unitDialog, replaced on each createGraphUnitDialog call; the click listener
     * passes only the row position on, not the unit.
     */
    private static List<MedicamentUnitLocE> graphUnitList;
    private static Dialog unitDialog;
    private static List<SMParameters> selfParameterList;
    /**
     * Every section built by addAllSection, with or without a parameter; the OK, cancel and toggle
     * handlers walk this list, and createGraphParameterDialog clears it first so sections from an
     * earlier dialog drop out.
     */
    private static List<SMParameterDialogSection> parameterSections = new ArrayList<SMParameterDialogSection>();
    /**
     * Toggle callback given to each SMParameterDialogSection; initParameterListeners must assign
     * it before addAllSection passes it to the sections, otherwise they receive the old callback
     * or null.
     */
    private static SCallback checkedItem;
    /**
     * Views of the current parameter dialog, looked up by initParameterComponents and overwritten
     * each time a new parameter dialog is created.
     */
    private static Button ok;
    private static Button cancel;
    private static LinearLayout selfList;
    /**
     * sc1 receives the sections that have a parameter and is the only container whose layout is
     * put on screen; sc2 receives the rest.
     */
    private static SectionContainer sc1;
    private static SectionContainer sc2;
    private static ListView periodDialogList;
    private static ListView unitDialogList;

    /**
     * Resolves the four string ids through the context's own resources, then delegates to the
     * String overload.
     */
    public static void createAlertDialog(Context context, int title, int message, int positiveButton, int
            negativeButton, final Runnable positiveAction, final Runnable negativeAction) {
        Resources r = context.getResources();
        createAlertDialog(context, r.getString(title), r.getString(message), r.getString(positiveButton), r
                .getString(negativeButton), positiveAction, negativeAction);
    }

    /**
     * Cancelable AlertDialog whose two buttons run their action only when it isn't null;
     * AlertDialog closes itself after either button, so no explicit dismiss is needed.
     */
    public static void createAlertDialog(Context context, String title, String message, String positiveButton, String
            negativeButton, final Runnable positiveAction, final Runnable negativeAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(true)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (negativeAction != null) {
                            negativeAction.run();
                        }
                    }
                })
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (positiveAction != null) {
                            positiveAction.run();
                        }
                    }
                });
        // Shown at once and not returned, so the caller has no handle for closing it from code.
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Custom dialog from dialog_yes_no that can't be cancelled by back or outside taps, so it
     * closes only through one of its two buttons; each runs its action when non-null and then
     * cancels the dialog.
     */
    public static void createYesNoDialog(final Context context, final String title, final String message, final
    String yesButton, final String noButton, final Runnable yes, final Runnable no) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_yes_no);
        dialog.setCancelable(false);
        dialog.setTitle(title);

        Button mYesButton = (Button) dialog.findViewById(R.id.yes);
        Button mNoButton = (Button) dialog.findViewById(R.id.no);
        TextView mMessage = (TextView) dialog.findViewById(R.id.message);
        mMessage.setText(message);
        mYesButton.setText(yesButton);
        mNoButton.setText(noButton);

        // The action runs before cancel(), so it executes while the dialog is still showing.
        mYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yes != null) {
                    yes.run();
                }
                dialog.cancel();
            }
        });

        mNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (no != null) {
                    no.run();
                }
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Resolves ids through ResourceManager, not through the given context, then uses the String
     * version.
     */
    public static void createYesNoDialog(final Context context, final int title, final int message, int yesButton,
                                         int noButton,
                                         final Runnable yes, final Runnable no) {
        createYesNoDialog(context, ResourceManager.getStringValue(title), ResourceManager.getStringValue(message),
                ResourceManager.getStringValue(yesButton), ResourceManager.getStringValue(noButton), yes, no);
    }

    /**
     * Uses the R.string.button_yes and R.string.button_no labels for the two buttons.
     */
    public static void createYesNoDialog(final Context context, final String title, final String message, final
    Runnable yes, final Runnable no) {
        createYesNoDialog(context, title, message, ResourceManager.getStringValue(R.string.button_yes), ResourceManager
                .getStringValue(R.string.button_no), yes, no);
    }

    /**
     * Non-cancelable dialog from dialog_ok; its single button runs ok when it isn't null and then
     * cancels, so that button is the only way out.
     */
    public static void createOkDialog(final Context context, final String title, final String message, final Runnable
            ok) {
        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_ok);
        dialog.setTitle(title);

        TextView mMessage = (TextView) dialog.findViewById(R.id.message);
        mMessage.setText(message);

        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ok != null) {
                    ok.run();
                }
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Builds but doesn't show the dialog: the caller must call show() on the result. The
     * dialog_delete layout supplies both buttons and the text; DELETE only sets the title and
     * keeps the layout's own labels, CHANGE also swaps in the change labels, and any other type
     * leaves the title null.
     */
    public static AlertDialog PeriodicalDialog(final Context context, final Runnable AllAction, final Runnable CurrentAction, final DialogType  dialogType) {
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_delete, null);
        String title = null;
        Button allBtn = (Button) view.findViewById(R.id.all);
        Button currentBtn = (Button) view.findViewById(R.id.cur);
        TextView text = (TextView) view.findViewById(R.id.content_text);

        switch (dialogType){

            case DELETE:
                title = context.getResources().getString(R.string.delete_all_);
                break;
            case CHANGE:
                title = context.getResources().getString(R.string.change_all_);

                allBtn.setText(R.string.change_all);
                currentBtn.setText(R.string.change_current);
                text.setText(R.string.change_period_task);
                break;
        }



        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(true)
                .setTitle(title)
                .setView(view)
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // Created before the button listeners so they can capture it and cancel it; AllAction and
        // CurrentAction are run without a null check, so callers pass both.
        final AlertDialog dialog = builder.create();
        allBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllAction.run();
                dialog.cancel();
            }
        });
        currentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CurrentAction.run();
                dialog.cancel();
            }
        });

        return dialog;

    }

    /**
     * Both strings are resolved through ResourceManager before delegating.
     */
    public static void createOkDialog(final Context context, final int title, final int message, final Runnable ok) {
        createOkDialog(context, ResourceManager.getStringValue(title), ResourceManager.getStringValue(message), ok);
    }

    public static void createOkDialog(final Context context, final int title, final String message, final Runnable ok){
        createOkDialog(context, ResourceManager.getStringValue(title), message, ok);
    }

    /**
     * Passes a null title, so only the message is set.
     */
    public static void createOkDialog(final Context context, final int message, final Runnable ok){
        createOkDialog(context, null, ResourceManager.getStringValue(message), ok);
    }

    public static void createYesNoDialog(final Context context, final int title, final int message, final Runnable
            yes, final Runnable no) {
        createYesNoDialog(context, ResourceManager.getStringValue(title),
                ResourceManager.getStringValue(message), yes, no);
    }

    /**
     * Read-only list: each item's getName() becomes one row, rows can't be selected, and the done
     * button dismisses. A null list gives an empty dialog; the title is always the
     * lab-test-parameters string.
     */
    public static void createListDialog(Context context, List<ListDialogItem> items) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_list);
        dialog.setCancelable(true);
        dialog.setTitle(R.string.activity_title_lab_test_parameters);

        ListView list = (ListView) dialog.findViewById(R.id.list);
        List<String> listItems = new ArrayList<String>();
        if (items != null) {
            for (ListDialogItem item : items) {
                listItems.add(item.getName());
            }
        }
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, listItems);
        list.setAdapter(adapter);
        list.setChoiceMode(ListView.CHOICE_MODE_NONE);

        LinearLayout doneButton = (LinearLayout) dialog.findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * The caller's toggle buttons are added to dialog_container, and a click backs off from
     * HPModel's current date. For example, with a current date of 31 March, ID_PERIOD_1_MONTH uses
     * Calendar.add(MONTH, -1), which pins the day to the last of February. The period and start
     * date go to HPRuntimeModel, then clickAction gets the clicked view and the dialog closes.
     */
    public static void createGraphPeriodsDialog(Context context, List<ToggleButton> toggleButtons, final SCallback clickAction) {
        final HPRuntimeModel runtime = HPRuntimeModel.getInstance();
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_params_selector);
        dialog.setCancelable(true);
        dialog.setTitle(R.string.select_interval);

        LinearLayout list = (LinearLayout) dialog.findViewById(R.id.dialog_container);
        // Each button is added to this dialog's layout, so the caller must pass views that have no
        // parent yet; addView rejects a child that already has one.
        for(int i = 0; i < toggleButtons.size(); i++) {
            final ToggleButton button = toggleButtons.get(i);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View value) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(HPModel.getInstance().getCurrentDate());
                    switch (button.getId()) {
                        case ID_PERIOD_7_DAYS: {
                            calendar.add(Calendar.DAY_OF_MONTH, -7);
                            runtime.setGraphPeriod(GraphPeriod.DAYS7);
                            break;
                        }
                        case ID_PERIOD_14_DAYS: {
                            calendar.add(Calendar.DAY_OF_MONTH, -14);
                            runtime.setGraphPeriod(GraphPeriod.DAYS14);
                            break;
                        }
                        case ID_PERIOD_1_MONTH: {
                            calendar.add(Calendar.MONTH, -1);
                            runtime.setGraphPeriod(GraphPeriod.MONTH1);
                            break;
                        }
                        case ID_PERIOD_3_MONTHS: {
                            calendar.add(Calendar.MONTH, -3);
                            runtime.setGraphPeriod(GraphPeriod.MONTH3);
                            break;
                        }
                        case ID_PERIOD_6_MONTHS: {
                            calendar.add(Calendar.MONTH, -6);
                            runtime.setGraphPeriod(GraphPeriod.MONTH6);
                            break;
                        }
                        case ID_PERIOD_1_YEAR: {
                            calendar.add(Calendar.YEAR, -1);
                            runtime.setGraphPeriod(GraphPeriod.YEAR1);
                            break;
                        }
                        case ID_PERIOD_3_YEARS: {
                            calendar.add(Calendar.YEAR, -3);
                            runtime.setGraphPeriod(GraphPeriod.YEAR3);
                            break;
                        }
                        case ID_PERIOD_10_YEAR: {
                            calendar.add(Calendar.YEAR, -10);
                            runtime.setGraphPeriod(GraphPeriod.YEAR10);
                            break;
                        }
                        // FULL doesn't subtract anything; the start date becomes
                        // DateUtil.getMinDate() instead.
                        case ID_PERIOD_FULL: {
                            calendar.setTime(DateUtil.getMinDate());
                            runtime.setGraphPeriod(GraphPeriod.FULL);
                            break;
                        }
                        default:
                            break;
                    }
                    // Written after the switch so the period and start date are both in place
                    // before clickAction runs.
                    runtime.setGraphStartDate(calendar.getTime());

                    clickAction.run(value);

                    dialog.cancel();
                }
            });

            list.addView(button);
        }
        dialog.show();
    }

    /**
     * Builds but doesn't show the period dialog; ShowGraphPeriodDialog shows it. Row labels are
     * each GraphPeriod's string resource in list order, so a row position equals its index in
     * graphPeriodList.
     */
    public static void createGraphPeriodDialog(Activity activity, List<GraphPeriod> periodList, final SCallback clickAction) {
        final HPRuntimeModel runtime = HPRuntimeModel.getInstance();

        graphPeriodList = periodList;
        List<String> names = new ArrayList<String>();
        for(GraphPeriod item : graphPeriodList) {
            names.add(HPApplication.getInstance().getResources().getString(item.getId()));
        }
        periodDialog = new Dialog(activity);

        periodDialog.setTitle(HPApplication.getInstance().getResources().getString(R.string.select_interval));
        periodDialog.setContentView(R.layout.dialog_list_single_choice);
        LinearLayout cancelButton = (LinearLayout)periodDialog.findViewById(R.id.cancel_button);
        // Made visible here; createGraphUnitDialog uses the same layout but leaves this button as
        // the layout defines it.
        cancelButton.setVisibility(View.VISIBLE);
        periodDialogList = (ListView)periodDialog.findViewById(R.id.list);
        ArrayAdapter<String> intervalAdapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_single_choice, names);

        periodDialogList.setAdapter(intervalAdapter);
        periodDialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView <?> parent , View view , int position , long id) {
                Map<String, String> flurryParams = new HashMap<>();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(HPModel.getInstance().getCurrentDate());
                // The switch maps the clicked row through graphPeriodList. For example, with a
                // current date of 10 January, DAYS7 gives a start of 3 January and YEAR1 gives 10
                // January of the year before.
                switch (graphPeriodList.get(position)) {

                    case DAYS7: {
                        calendar.add(Calendar.DAY_OF_MONTH, -7);
                        runtime.setGraphPeriod(GraphPeriod.DAYS7);
                        flurryParams.put("param", GraphPeriod.DAYS7.name());
                        break;
                    }
                    case DAYS14: {
                        calendar.add(Calendar.DAY_OF_MONTH, -14);
                        runtime.setGraphPeriod(GraphPeriod.DAYS14);
                        flurryParams.put("param", GraphPeriod.DAYS14.name());
                        break;
                    }
                    case MONTH1: {
                        calendar.add(Calendar.MONTH, -1);
                        runtime.setGraphPeriod(GraphPeriod.MONTH1);
                        flurryParams.put("param", GraphPeriod.MONTH1.name());
                        break;
                    }
                    case MONTH3: {
                        calendar.add(Calendar.MONTH, -3);
                        runtime.setGraphPeriod(GraphPeriod.MONTH3);
                        flurryParams.put("param", GraphPeriod.MONTH3.name());
                        break;
                    }
                    case MONTH6: {
                        calendar.add(Calendar.MONTH, -6);
                        runtime.setGraphPeriod(GraphPeriod.MONTH6);
                        flurryParams.put("param", GraphPeriod.MONTH6.name());
                        break;
                    }
                    case YEAR1: {
                        calendar.add(Calendar.YEAR, -1);
                        runtime.setGraphPeriod(GraphPeriod.YEAR1);
                        flurryParams.put("param", GraphPeriod.YEAR1.name());
                        break;
                    }
                    case YEAR3: {
                        calendar.add(Calendar.YEAR, -3);
                        runtime.setGraphPeriod(GraphPeriod.YEAR3);
                        flurryParams.put("param", GraphPeriod.YEAR3.name());
                        break;
                    }
                    case YEAR10: {
                        calendar.add(Calendar.YEAR, -10);
                        runtime.setGraphPeriod(GraphPeriod.YEAR10);
                        flurryParams.put("param", GraphPeriod.YEAR10.name());
                        break;
                    }
                    case FULL: {
                        calendar.setTime(DateUtil.getMinDate());
                        runtime.setGraphPeriod(GraphPeriod.FULL);
                        flurryParams.put("param", GraphPeriod.FULL.name());
                        break;
                    }
                    default:
                        break;
                }

                // Logs the graph-interval event with "param" set to the enum name, such as
                // "MONTH3", then stores the start date and passes the row position to clickAction
                // as an Integer.
                FlurryAgent.logEvent(view.getContext().getString(R.string.flurry_graph_interval), flurryParams);
                runtime.setGraphStartDate(calendar.getTime());

                if (clickAction != null) {
                    clickAction.run(position);
                }
                periodDialog.cancel();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                periodDialog.cancel();
            }
        });
    }

    /**
     * Needs a prior createGraphPeriodDialog call; position indexes graphPeriodList and marks the
     * current choice before the dialog appears.
     */
    public static void ShowGraphPeriodDialog(int position){
        periodDialogList.setItemChecked(position, true);
        periodDialog.show();

    }
    /**
     * Same build-then-show pattern as the period dialog, but a click only reports the row position
     * and closes; graph state in HPRuntimeModel isn't touched. A null list gives an empty dialog,
     * and this layout's cancel button gets no listener.
     */
    public static void createGraphUnitDialog(Activity activity, List <MedicamentUnitLocE> unitLocList, final SCallback clickAction) {
        graphUnitList = unitLocList;
        List<String> names = new ArrayList<String>();
        if (graphUnitList != null) {
            for(MedicamentUnitLocE item : graphUnitList) {
                names.add(item.getName());
            }
        }

        unitDialog = new Dialog(activity);
        unitDialog.setTitle(HPApplication.getInstance().getResources().getString(R.string.select_unit));
        unitDialog.setContentView(R.layout.dialog_list_single_choice);
        unitDialogList = (ListView)unitDialog.findViewById(R.id.list);
        ArrayAdapter<String> unitAdapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_single_choice, names);

        unitDialogList.setAdapter(unitAdapter);

        unitDialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView <?> parent , View view , int position , long id) {
                if (clickAction != null) {
                    clickAction.run(position);
                }
                unitDialog.cancel();
            }
        });

    }
    /**
     * Needs a prior createGraphUnitDialog call; position indexes graphUnitList and becomes the
     * checked row.
     */
    public static void ShowGraphunitDialog(int position){

        unitDialogList.setItemChecked(position, true);
        unitDialog.show();

    }

    /**
     * Order matters: initParameterComponents reads views from the new dialog,
     * initParameterListeners needs those buttons and creates checkedItem, and
     * initParameterSections hands checkedItem to every section. The dialog isn't shown until
     * ShowGraphParameterDialog.
     */
    public static void createGraphParameterDialog(BaseActivity activity, List<SMParameters> parameterList, final SCallback clickAction) {
           selfParameterList = parameterList;
            parameterSections.clear();
            selfParameterDialog = new Dialog(activity);
            selfParameterDialog.setContentView(R.layout.dialog_self_m_param);
            selfParameterDialog.setTitle(HPApplication.getInstance().getResources().getString(R.string
                .self_select_parameters));
            initParameterComponents();
            initParameterListeners(clickAction, activity);
            initParameterSections(activity);

    }

    /**
     * Cancel reverts each section's checkbox to the isChecked flag stored in its SMParameters,
     * dropping toggles made since the last OK, then closes.
     */
    private static void initParameterListeners(final SCallback clickAction, final BaseActivity activity) {

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (SMParameterDialogSection section : parameterSections) {
                    section.setChecked((( SMParameters )section.getData()).getIsChecked());
                }
                selfParameterDialog.cancel();

            }
        });
        // OK commits the choice: each section's checked state is copied into its SMParameters, and
        // checked sections with a parameter are gathered for HPRuntimeModel. Localized names go
        // into the analytics map as param0, param1 and so on; two checked sections give param0 and
        // param1. A SQLException is printed, that section gets no key, and it is still added to
        // the selection.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                SMParameterLocE locParameter = null;
                Map<String, String> flurryParams = new HashMap<>();
                List<SMUserParameterE> selectedSelfParams = new ArrayList<>();
                int pos = 0;
                for (SMParameterDialogSection section : parameterSections) {
                    (( SMParameters )section.getData()).setIsChecked(section.isChecked());
                    if (section.isChecked()){
                        try {
                        // Looks up the localized entry by the parameter's parent parameter and the
                        // model's current locale type, only to get a display name for the
                        // analytics event.
                        locParameter = SMParameterLocEDao.getParameterByParentAndLocale((( SMParameters )section
                                .getData()).getSmParameter().getParameter(),HPModel.getInstance().getLocaleType());
                        flurryParams.put("param" + pos, locParameter.getName());
                        pos++;
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        if((( SMParameters )section.getData()).getSmParameter()!=null){
                            selectedSelfParams.add((( SMParameters )section.getData()).getSmParameter());
                        }

                    }
                }

                // The selection is stored and the dialog cancelled before clickAction runs with
                // null, so the callback reads the new selection from HPRuntimeModel.
                HPRuntimeModel.getInstance().setSelectedSelfParams(selectedSelfParams);
                FlurryAgent.logEvent(v.getContext().getString(R.string.flurry_graph_set_param), flurryParams);
                selfParameterDialog.cancel();
                if(clickAction!=null) {clickAction.run(null); }
            }
        });
        // Toggle handler; value is the clicked section's id. The first pass re-enables every
        // parameter section, finds the clicked one and counts the checked ones before the flip.
        // Re-enabling undoes an earlier lock: with one box checked and locked, checking a second
        // gives count 1, so both stay enabled.
        checkedItem = new SCallback() {
            @Override
            public void run(Object value) {
                Integer sectionID = (Integer) value;
                SMParameterDialogSection selectSection = null;
                int count = 0;
                for (SMParameterDialogSection section : parameterSections) {
                    if ((( SMParameters )section.getData()).getSmParameter() != null) {
                        section.setEnabled(true);
                        // Ids are unique only among sections that have a parameter, because
                        // addAllSection advances the counter only for those, so the search is
                        // limited to them.
                        if (section.getSectionID() == sectionID) {
                            selectSection = section;
                        }
                        if (section.isChecked()) {
                            count++;
                        }
                    }
                }
                boolean isChecked = selectSection.isChecked();
                selectSection.setChecked(!isChecked);

                // lock the last checked parameter so at least one stays selected
                if ((count == 2) && isChecked) {

                    for (SMParameterDialogSection section : parameterSections) {
                       if ((( SMParameters )section.getData()).getSmParameter() != null) {
                        if (section.isChecked()) {
                          section.setEnabled(false);
                        }
                       }
                    }
                }
            }

            @Override
            public void runCategory(Collection <SMParameterE> values) {

            }
           };
        }
        /**
         * Must run after setContentView on the new selfParameterDialog, because it reads that
         * dialog's views.
         */
        private static void initParameterComponents () {
            selfList = (LinearLayout) selfParameterDialog.findViewById(R.id.self_list);
            cancel = (Button) selfParameterDialog.findViewById(R.id.button_cancel);
            ok = (Button) selfParameterDialog.findViewById(R.id.button_ok);
        }
        /**
         * Both containers are built with the application context. Replacing selfList's content is
         * posted to the application handler, so it runs after this method returns; removeAllViews
         * first drops the content of an earlier build, and only sc1's layout is added.
         */
        private static void initParameterSections ( final BaseActivity activity) {
            sc1 = new SectionContainer(SContainerView.NONE, SContainerType.List, activity.getApplicationContext());
            sc2 = new SectionContainer(SContainerView.NONE, SContainerType.List, activity.getApplicationContext());
            addAllSection(sc1, sc2, activity);
            HPApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    selfList.removeAllViews();
                    selfList.addView(sc1.getFullLayout(true));
                }
            });

        }

    /**
     * The parameters share names with the static fields and take their place inside the method.
     * Ids come from i before any increment: for [A with parameter, B without, C with], A gets 0, B
     * gets 1 and C gets 1, and i ends at 2, the number of parameter sections.
     */
    private static void addAllSection(SectionContainer sc1 ,SectionContainer sc2 , BaseActivity activity){
        int i = 0;
        if(selfParameterList!=null) {
            for (SMParameters item : selfParameterList) {
                SMParameterDialogSection section = new SMParameterDialogSection(i, activity, item, checkedItem);
                parameterSections.add(section);
                if (item.getSmParameter() != null){
                    sc1.addSection(section);
                    i++;
                }
                else {
                    sc2.addSection(section);
                }
            }

            // With exactly one parameter section there is nothing else to choose, so that
            // section is locked.
            if (i==1){
                for (SMParameterDialogSection section : parameterSections) {
                    if ((( SMParameters )section.getData()).getSmParameter() != null) {
                        section.setEnabled(false);
                    }
                }
            }
        }
    }


    /**
     * Needs createGraphParameterDialog first, and again after each dismissParameterDialog, which
     * clears the field.
     */
    public static void ShowGraphParameterDialog() {
        selfParameterDialog.show();
    }
    /**
     * Cancels and then drops the static reference, so the next ShowGraphParameterDialog needs a
     * fresh createGraphParameterDialog.
     */
    public static void dismissParameterDialog(){
        selfParameterDialog.cancel();
        selfParameterDialog = null;
    }


    /**
     * Untitled, cancelable notice that closes itself 3000 ms after showing, through a task posted
     * to the application handler; the user can also close it earlier.
     */
    public static void createRestorePasswordDialog(Context context, String messageText) {
        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(true);
        // Android requires window features to be requested before the content view is set, so this
        // call must stay ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_restore_password);

        TextView message = (TextView) dialog.findViewById(R.id.message);
        message.setText(messageText);
        dialog.show();

        HPApplication.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.cancel();
            }
        }, 3000);
    }

    /**
     * The close button runs close and then cancels. Tapping the checkbox runs checkBox on every
     * tap, in both directions, without passing the checked state and without closing the dialog.
     */
    public static void createCheckBoxDialog(Context context, String message, final Runnable close, final Runnable
            checkBox) {
        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_check_box);

        TextView messageView = (TextView) dialog.findViewById(R.id.message);
        messageView.setText(message);

        Button btn = (Button) dialog.findViewById(R.id.close);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (close != null) {
                    close.run();
                }
                dialog.cancel();
            }
        });

        CheckBox checkBoxView = (CheckBox) dialog.findViewById(R.id.check_box);
        checkBoxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox != null) {
                    checkBox.run();
                }
            }
        });
        dialog.show();
    }

    /**
     * The album and camera rows run their action when it isn't null and then close, while the
     * cancel row only closes; back or an outside tap also closes without running anything.
     */
    public static void createAddImagePicker(Context context, String title, final Runnable album, final Runnable
            camera) {
        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_add_image_picker);
        dialog.setTitle(title);

        LinearLayout albumBtn = (LinearLayout) dialog.findViewById(R.id.album_btn);
        albumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (album != null) {
                    album.run();
                }
                dialog.cancel();
            }
        });

        LinearLayout cameraBtn = (LinearLayout) dialog.findViewById(R.id.camera_btn);
        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (camera != null) {
                    camera.run();
                }
                dialog.cancel();
            }
        });

        LinearLayout cancelBtn = (LinearLayout) dialog.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Display error dialog
     *
     * @param context    - context
     * @param contentTextId - message
     */
    public static void createErrorDialog(final Context context, final int contentTextId) {
        // Posted to the application handler, so the dialog is built later on that handler's thread
        // rather than during this call; -1 means no image.
        HPApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                createErrorDialog(context,
                        context.getResources().getString(R.string.dialog_title_error),
                        context.getResources().getString(contentTextId), -1);
            }
        });
    }

    /**
     * Display error dialog
     *
     * @param context     - context
     * @param title       - title
     * @param contentText - message
     */
    public static void createErrorDialog(final Context context, final String title, final String contentText) {
        // Same deferral through the application handler, with no image (-1).
        HPApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                createErrorDialog(context, title, contentText, -1);
            }
        });
    }

    /**
     * Display error dialog
     *
     * @param context     - context
     * @param title       - title
     * @param contentText - message
     * @param imageId     - image
     */
    public static void createErrorDialog(final Context context, final String title, final String contentText, final
    int imageId) {
        // Reuses the dialog_lab_test_description layout; the image is made visible only when
        // imageId isn't -1, so otherwise it keeps the layout's own visibility.
        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_lab_test_description);
        dialog.setTitle(title);

        ImageView image = (ImageView) dialog.findViewById(R.id.image);
        TextView text = (TextView) dialog.findViewById(R.id.text);
        if (imageId != -1) {
            image.setVisibility(View.VISIBLE);
            image.setImageResource(imageId);
        }
        text.setText(contentText);

        LinearLayout cancelBtn = (LinearLayout) dialog.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Row source for createListDialog, which shows only the string each item returns.
     */
    public interface ListDialogItem {
        String getName();
    }

    /**
     * Full-screen help overlay in a light no-title theme over a black_alpha window background.
     * HelpViewEx receives point, type and helpImageId, the optional image is shown unless imageId
     * is -1, and a tap anywhere on the root layout closes it.
     */
    public static void createHelpDialog(Context context, int textId, int imageId, Point point, int type, int
            helpImageId) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.black_alpha)));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_la_history_help);

        TextView text = (TextView) dialog.findViewById(R.id.text);
        ImageView image = (ImageView) dialog.findViewById(R.id.image);
        text.setText(textId);

        HelpViewEx helpView = (HelpViewEx) dialog.findViewById(R.id.helpView);
        helpView.setData(point, type, helpImageId);

        if (imageId != -1) {
            image.setImageResource(imageId);
            image.setVisibility(View.VISIBLE);
        }
        FrameLayout layout = (FrameLayout) dialog.findViewById(R.id.layout);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

}
