/*
 * Builds toggle buttons and clears graph state. createToggleButton gives each toggle an id, a
 * full-width layout with a bottom margin, a shared background, and a label that stays the same
 * when toggled. findToogleByID finds a toggle in a list by that id. onBackPressed sets twelve
 * graph fields of the shared HPRuntimeModel instance to null, so later graph use starts without
 * leftover values.
 */
package com.quabetro.izdorov.utils;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPRuntimeModel;

import java.util.List;

public class GraphActivityUtils {

      public static ToggleButton createToggleButton(final Context context, final int id, final int strId) {
            final String text = context.getResources().getString(strId);
            return GraphActivityUtils.createToggleButton(context, id, text);

      }

      public static ToggleButton createToggleButton(final Context context, final int id, final String text) {
            final ToggleButton toggle = new ToggleButton(context);
            toggle.setId(id);
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels, so this leaves 15 px below the toggle regardless of screen
            // density.
            lp.setMargins(0, 0, 0, (int) 15f);
            toggle.setLayoutParams(lp);

            toggle.setBackgroundResource(R.drawable.selector_toggle_middle);
            toggle.setText(text);
            // Copying the label into both the on and off text keeps it unchanged when the toggle
            // flips.
            toggle.setTextOff(toggle.getText());
            toggle.setTextOn(toggle.getText());
            // getDimension already returns pixels, so COMPLEX_UNIT_PX applies the size without
            // scaling it again.
            toggle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.custom_dialog_text_size));
            return toggle;
      }

      public static ToggleButton findToogleByID(final int id, final List<ToggleButton> toogles) {
            ToggleButton result = null;
            // The first toggle with a matching id wins; the result is null when none matches.
            for (int i = 0; i < toogles.size(); i++) {
                  final ToggleButton toogle = toogles.get(i);
                  if (toogle.getId() == id) {
                        result = toogle;
                        break;
                  }

            }
            return result;
      }

      public static void onBackPressed() {
            final HPRuntimeModel model = HPRuntimeModel.getInstance();
            model.setGraphAction(null);
            model.setGraphEndDate(null);
            model.setGraphMarkerLine(null);
            model.setGraphModuleType(null);
            model.setGraphParam(null);
            model.setGraphPeriod(null);
            model.setGraphPreviousPeriod(null);
            model.setGraphSMParameters(null);
            model.setGraphStartDate(null);
            model.setGraphUnit(null);
            model.setGraphTitle(null);
            model.setGraphSMMinMaxValue(null);

      }

}
