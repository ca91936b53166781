/*
 * Checks the user's measurement programme: adding from the catalogue, creating a parameter with
 * its own group, reordering and deleting rows, and syncing both ways with the server. Each test
 * builds on SelfMTestBase. It opens the day view, changes the programme through the add button or
 * the action-bar spinner's modes, then runs the sync jobs. Rows are then compared by their titles
 * in order, and the server programme as JSON text. Child screens return results by explicit
 * returnResult calls, innermost screen first.
 */
package com.quabetro.izdorov.selfm;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.other.MetadataListActivity;
import com.quabetro.izdorov.activity.self.SelfAddNewGroupActivity;
import com.quabetro.izdorov.activity.self.SelfAddNewParamActivity;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.controller.adapter.MetadataAdapter;
import com.quabetro.izdorov.model.dto.measurement.MeasurementParamTO;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMUserParameterEDao;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding parameters from the catalogue or as the user's own, reordering and removing them, syncing them. */
public class ParametersTest extends SelfMTestBase {

    private MetadataListActivity openCatalogue() {
        bar(R.id.add_button).performClick();
        settle(400);
        // next() yields the activity the add button started, and the extra settle lets its
        // catalogue list fill.
        MetadataListActivity list = next(MetadataListActivity.class);
        settle(500);
        return list;
    }

    private void pick(String name) {
        MetadataListActivity list = openCatalogue();
        ListView view = (ListView) list.findViewById(R.id.list);
        MetadataAdapter adapter = (MetadataAdapter) view.getAdapter();
        // Clicks every item whose name equals the given one, not only the first.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(adapter.getItemName(i))) {
                shadowOf(view).performItemClick(i);
            }
        }
        settle(300);
        // Hands the catalogue's result to `main`, which adds the picked parameter.
        returnResult(main, list);
    }

    /** The user's programme as the server holds it. */
    private String serverProgramme() throws Exception {
        // The programme is fetched for language "en" and turned into JSON, so tests match field
        // pairs as text.
        return new Gson().toJson(ServerServiceManager.getInstance().getMeasurementsService().getMeasurementProgram("en"));
    }

    @Test
    public void addParameterFromTheCatalogueAndSyncTheProgramme() throws Exception {
        openDayView();
        pick("Height");
        // The picked parameter is appended after the four rows a new user starts with.
        assertEquals("[Systolic (mmHg), Diastolic (mmHg), Pulse (bpm), Weight (kg), Height (cm)]", rowNames().toString());
        runJobs();
        assertTrue(serverProgramme().contains("\"paramDefId\":47"));

        // Another device adds Temperature to the programme; the menu's sync brings it here.
        List<MeasurementParamTO> programme = new ArrayList<MeasurementParamTO>();
        // Rebuilds the programme from the user's local, not deleted parameters and keeps their
        // sort indexes, so the server update keeps those rows and adds one more.
        for (SMUserParameterE p : SMUserParameterEDao.getAllNotDeletedSMUserParamsByUser()) {
            programme.add(param(p.getParameter().getParameterID(), p.getSortIndex()));
        }
        programme.add(param(66L, 10L));
        ServerServiceManager.getInstance().getMeasurementsService().updateMeasurementProgram(programme);
        ((Spinner) bar(R.id.spinner)).setSelection(1);
        settle(500);
        runJobs();
        // Stepping to the previous day and back rebuilds the day view from the updated programme.
        main.findViewById(R.id.arrow_left).performClick();
        settle(500);
        main.findViewById(R.id.arrow_right).performClick();
        settle(800);
        assertTrue(rowNames().toString(), rowNames().contains("Temperature (°C)"));
    }

    /**
     * Built through Gson from JSON so all four fields are set without setters; a null id writes
     * "null" into the JSON.
     */
    private static MeasurementParamTO param(Long defId, Long sortIndex) {
        return new Gson().fromJson("{\"paramDefId\":" + defId + ",\"sortIndex\":" + sortIndex
                + ",\"isTarget\":false,\"deleteFlag\":false}", MeasurementParamTO.class);
    }

    @Test
    public void customParameterInACustomGroupKeepsItsPlace() throws Exception {
        openDayView();
        MetadataListActivity list = openCatalogue();
        ((EditText) list.findViewById(R.id.list_filter)).setText("Glucose");
        settle(500);
        list.findViewById(R.id.add_button_layout).performClick();
        SelfAddNewParamActivity param = next(SelfAddNewParamActivity.class);
        assertEquals("Glucose", ((EditText) param.findViewById(R.id.name)).getText().toString());
        ((EditText) param.findViewById(R.id.unit)).setText("mmol/L");
        param.findViewById(R.id.add_group).performClick();
        SelfAddNewGroupActivity group = next(SelfAddNewGroupActivity.class);
        // A group needs a name.
        group.findViewById(R.id.button_ok).performClick();
        // Pressing OK with an empty name must leave the group screen open.
        assertFalse(group.isFinishing());
        ((EditText) group.findViewById(R.id.category_name)).setText("Sugar");
        group.findViewById(R.id.button_ok).performClick();
        // Results go back innermost first: group to parameter, parameter to catalogue, catalogue
        // to `main`.
        returnResult(param, group);
        assertTrue(texts(param).contains("Sugar"));
        param.getActionBar().getCustomView().findViewById(R.id.green_button).performClick();
        settle(500);
        returnResult(list, param);
        returnResult(main, list);
        List<String> shown = texts(main);
        // The Glucose row must come right after the Sugar heading in the day view's texts.
        assertEquals(shown.indexOf("Sugar") + 1, shown.indexOf("Glucose (mmol/L)"));

        // The group moves above Weight and stays there once the day is shown again.
        ((Spinner) bar(R.id.spinner)).setSelection(2);
        settle(500);
        row("Glucose").findViewById(R.id.arrow_up).performClick();
        settle(800);
        main.onBackPressed();
        settle(500);
        runJobs();
        main.findViewById(R.id.arrow_left).performClick();
        settle(500);
        main.findViewById(R.id.arrow_right).performClick();
        settle(800);
        assertEquals("[Systolic (mmHg), Diastolic (mmHg), Pulse (bpm), Glucose (mmol/L), Weight (kg)]", rowNames().toString());
        // The server now holds the group and the parameter under its own ids, fourth in the programme.
        Long serverId = row("Glucose").getData().getParameter().getParameterID();
        // After sync the parameter carries the server's id, and the programme lists it with
        // sortIndex 4.
        assertTrue(serverProgramme().contains("\"paramDefId\":" + serverId + ",\"sortIndex\":4,"));
        assertNotNull(row("Glucose").getData().getParameter().getCategory().getCategoryId());
    }

    @Test
    public void reorderAndRemove() throws Exception {
        openDayView();
        Spinner spinner = (Spinner) bar(R.id.spinner);
        // Item 2 enters reordering and shows a hint that the back press later removes.
        spinner.setSelection(2);
        settle(800);
        assertTrue(texts(main).contains("Tap a parameter to change it"));
        row("Weight").findViewById(R.id.arrow_up).performClick();
        settle(800);
        row("Diastolic").findViewById(R.id.arrow_down).performClick();
        settle(800);
        // From [Systolic, Diastolic, Pulse, Weight], the assertion expects Weight ahead of all
        // three after its up arrow, and Diastolic after Pulse after its down arrow.
        assertEquals("[Weight (kg), Systolic (mmHg), Pulse (bpm), Diastolic (mmHg)]", rowNames().toString());
        main.onBackPressed();
        settle(500);
        assertFalse(texts(main).contains("Tap a parameter to change it"));

        // Item 3 is the delete mode: tapping a row's background selects it, and the delete button
        // removes it.
        spinner.setSelection(3);
        settle(800);
        assertTrue(texts(main).contains("Tap a parameter to delete it"));
        row("Pulse").findViewById(R.id.background).performClick();
        main.findViewById(R.id.delete_button).performClick();
        settle(800);
        assertEquals("[Weight (kg), Systolic (mmHg), Diastolic (mmHg)]", rowNames().toString());
        // After sync, the server programme must have dropped one definition and must list another
        // with sortIndex 1.
        runJobs();
        String onServer = serverProgramme();
        assertFalse(onServer, onServer.contains("\"paramDefId\":23,"));
        assertTrue(onServer, onServer.contains("\"paramDefId\":17,\"sortIndex\":1,"));
    }
}
