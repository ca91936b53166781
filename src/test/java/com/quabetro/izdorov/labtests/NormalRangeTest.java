/*
 * Checks LabTestsSection.getStateResource against fixed limits without any UI. Each case builds an
 * unsaved result whose group has limits of 3.0 to 5.2 and 10 % bands on both sides, and then
 * compares the drawable returned for a value, or for a marker, together with a yellow-zone
 * setting.
 */
package com.quabetro.izdorov.labtests;

import com.quabetro.izdorov.AppTestBase;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.section.LabTestsSection;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupE;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.enums.LabAnalysisType;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The state a result is shown in: outside its limits red, in a band near a limit yellow, else green. */
public class NormalRangeTest extends AppTestBase {

    /**
     * Only the analysis type, the numeric value and the marker vary between cases. The group's
     * limits and band percents are the same in every case.
     */
    private static UserLabAnalysisE result(LabAnalysisType type, Double value, Boolean marker) {
        LabAnalysisE analysis = new LabAnalysisE();
        analysis.setAnalysisType(type);
        LabAnalysisGroupE group = new LabAnalysisGroupE();
        group.setLowLimit(3.0);
        group.setHighLimit(5.2);
        group.setLowPercent(10.0);
        group.setHighPercent(10.0);
        UserLabAnalysisE item = new UserLabAnalysisE();
        item.setAnalysis(analysis);
        item.setGroup(group);
        item.setNumValue(value);
        item.setMarker(marker);
        return item;
    }

    /**
     * Wraps the quantitative type with a null marker, so only the value and the yellow zone decide
     * the state.
     */
    private static int state(Double value, float yellowZone) {
        return LabTestsSection.getStateResource(result(LabAnalysisType.QN, value, null), yellowZone);
    }

    @Test
    public void numericValueAgainstLimitsAndBands() {
        // The group's own 10 % bands (preference -2), limits 3.0 to 5.2.
        assertEquals(R.drawable.selector_red_circle, state(7.5, -2));
        // 2.9 is just below the low limit and shows red, while 3.0 exactly on the limit shows
        // yellow.
        assertEquals(R.drawable.selector_red_circle, state(2.9, -2));
        assertEquals(R.drawable.selector_yellow_circle, state(3.0, -2));
        assertEquals(R.drawable.selector_yellow_circle, state(3.1, -2));
        assertEquals(R.drawable.selector_yellow_circle, state(5.1, -2));
        assertEquals(R.drawable.selector_green_circle, state(4.0, -2));
        assertEquals(R.drawable.selector_grey_circle, state(null, -2));
        // A band of 20 % set in the preferences; expert bands (-1) that the group lacks give none.
        assertEquals(R.drawable.selector_yellow_circle, state(3.3, 20));
        // 3.3 is yellow with a 20 % zone but green with the group's own bands, so the preference
        // value changes the band width.
        assertEquals(R.drawable.selector_green_circle, state(3.3, -2));
        // 3.1 is yellow under -2 but green under -1, so -1 does not fall back to the group's
        // bands.
        assertEquals(R.drawable.selector_green_circle, state(3.1, -1));
    }

    @Test
    public void qualitativeAndBinaryFollowTheirMarker() {
        // The value is null in all three cases, so for QL and BN only the marker sets the colour,
        // and a null marker gives grey.
        assertEquals(R.drawable.selector_green_circle, LabTestsSection.getStateResource(result(LabAnalysisType.QL, null, true), -2));
        assertEquals(R.drawable.selector_red_circle, LabTestsSection.getStateResource(result(LabAnalysisType.BN, null, false), -2));
        assertEquals(R.drawable.selector_grey_circle, LabTestsSection.getStateResource(result(LabAnalysisType.QL, null, null), -2));
    }
}
