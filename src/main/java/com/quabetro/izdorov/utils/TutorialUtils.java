/*
 * Builds the tutorial page list from a map of page number to slide data, one slot per page up to
 * the configured page count.
 */
package com.quabetro.izdorov.utils;

import android.annotation.SuppressLint;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.other.TutorialData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Suppresses the lint warning that suggests SparseArray in place of a HashMap with Integer keys.
 */
@SuppressLint("UseSparseArrays")
public class TutorialUtils {
    private static Map<Integer, TutorialData> TUTORIAL_RESOURCES = new HashMap<Integer, TutorialData>();

    static {
        TUTORIAL_RESOURCES.put(Constants.TUTORIAL_ITEM_FIRST_PAGE,
                new TutorialData("", "", R.drawable.bg_slide1, R.string.tutorial_url_first_slide));
    }

    public static ArrayList<TutorialData> getTutorialListData() {
        ArrayList<TutorialData> result = new ArrayList<TutorialData>();
        for (int i = 1; i <= Constants.TUTORIAL_MAX_PAGES; i++) {
            // Page numbers with no map entry add null, so the list keeps one slot per page number
            // and callers must handle null slots.
            result.add(TUTORIAL_RESOURCES.get(i));
        }

        return result;
    }
}
