package com.quabetro.izdorov.medications;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quabetro.izdorov.AppTestBase;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.medicament.MedicamentParamActivity;
import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.activity.other.MetadataListActivity;
import com.quabetro.izdorov.androidservice.JobSyncService;
import com.quabetro.izdorov.controller.adapter.MetadataAdapter;
import com.quabetro.izdorov.fragment.tab.MMedicationFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the medication tests: the action bar, screen results and the sync queue. */
public abstract class MedTestBase extends AppTestBase {

    /** A view of the custom action bar that BaseMenuActivity puts up. */
    protected static View bar(Activity activity, int id) {
        return activity.getActionBar().getCustomView().findViewById(id);
    }

    /** Clicks an action-bar button; the activity handles it 150 ms later. */
    protected void clickBar(Activity activity, int id) {
        bar(activity, id).performClick();
        settle(400);
    }

    /** The fragment shown in the main screen's module container. */
    protected static Fragment current(MainActivity main) {
        return main.getTabFragment().getCurrentFragment();
    }

    /** Switches the main screen to the day view through the action bar's day button. */
    protected MMedicationFragment dayView(MainActivity main) {
        clickBar(main, R.id.day_button);
        settle(300);
        return (MMedicationFragment) current(main);
    }

    /** The day view's row (its R.id.layout) that shows the medicament name, or null. */
    protected static View row(Activity activity, String name) {
        TextView title = find(activity.getWindow().getDecorView(), R.id.medicament_name, name);
        if (title == null) {
            return null;
        }
        View view = title;
        while (view.getId() != R.id.layout) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static TextView find(View view, int id, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks the catalogue row with the name in the metadata list. */
    protected MetadataListActivity lastList;

    protected void pick(MetadataListActivity list, String name) {
        lastList = list;
        ListView view = (ListView) list.findViewById(R.id.list);
        MetadataAdapter adapter = (MetadataAdapter) view.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(adapter.getItemName(i))) {
                clickRow(view, i);
                return;
            }
        }
        throw new AssertionError("no catalogue row " + name);
    }

    /** Builds the list's row for the catalogue name. */
    protected View catalogueRow(ListView list, String name) {
        MetadataAdapter adapter = (MetadataAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(adapter.getItemName(i))) {
                return adapter.getView(i, null, list);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Works through the sync queue the way JobSyncService's loop does, until it runs dry. */
    protected void runJobs() {
        JobSyncService service = Robolectric.buildService(JobSyncService.class).create().get();
        for (int i = 0; i < 200 && service.processJob(); i++) {
            settle(20);
        }
        settle(300);
    }

    /** Hands a finished screen's result back to the screen that started it. */
    protected void returnResult(Activity caller, Activity finished) {
        assertEquals(true, finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        settle(300);
    }

    /** Clicks the list row at the position. */
    protected void clickRow(ListView list, int position) {
        shadowOf(list).populateItems();
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        settle(300);
    }

    /** Registers a new user, loads the catalogue from the stand-in and opens the day view. */
    protected MainActivity signedInDayView() {
        MainActivity main = register("med" + System.nanoTime(), "secret1");
        runJobs();
        dayView(main);
        return main;
    }

    /** Opens the catalogue from the day view's add button and picks the medicament. */
    protected MedicamentParamActivity openAdd(MainActivity main, String name) {
        clickBar(main, R.id.add_button);
        MetadataListActivity list = next(MetadataListActivity.class);
        pick(list, name);
        return next(MedicamentParamActivity.class);
    }

    /** Fills the morning and evening doses, adds, and passes the results back to the day view. */
    protected void add(MainActivity main, MedicamentParamActivity param, String morning, String evening) {
        type(param, R.id.morning, morning);
        type(param, R.id.evening, evening);
        clickBar(param, R.id.green_button);
        returnResult(lastList, param);
        returnResult(main, lastList);
        settle(500);
    }

    /** Clicks the nearest clickable view around the shown text. */
    protected void clickText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("no text " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle(300);
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the latest error dialog. */
    protected static String errorText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(R.id.text)).getText().toString();
    }

    /** Clicks "all" or "current" in the latest course dialog. */
    protected void courseDialog(boolean all) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(all ? R.id.all : R.id.cur).performClick();
        settle(500);
    }
}
