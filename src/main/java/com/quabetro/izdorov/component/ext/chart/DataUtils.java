/*
 * Sorts chart points by date in place with a comparator that ranks a null date after every real
 * date and treats two null dates as equal.
 */
package com.quabetro.izdorov.component.ext.chart;

import com.quabetro.izdorov.model.other.GraphData;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DataUtils {

    /**
     * Sorts the points by ascending date in place. Points without a date go last.
     */
    public static void sortByDate(List<GraphData> data) {
        Collections.sort(data, new Comparator<GraphData>() {
            @Override
            public int compare(GraphData lhs, GraphData rhs) {
                // A null left date compares as 1 so it moves back, and two nulls compare as 0 so
                // the ordering stays consistent.
                if (lhs.getDate() == null) {
                    return rhs.getDate() == null ? 0 : 1;
                }
                if (rhs.getDate() == null) {
                    return -1;
                }
                return lhs.getDate().compareTo(rhs.getDate());
            }
        });
    }
}
