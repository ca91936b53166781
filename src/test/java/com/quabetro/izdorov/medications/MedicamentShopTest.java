package com.quabetro.izdorov.medications;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.medicament.MedicamentAboutTextActivity;
import com.quabetro.izdorov.activity.medicament.MedicamentParamActivity;
import com.quabetro.izdorov.activity.medicament.MedicamentShopInfoActivity;
import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.activity.other.MetadataListActivity;
import com.quabetro.izdorov.activity.other.YouTubePlayerActivity;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.enums.LocaleType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shop info is offered in Russian only: the device language is Russian here. */
@Config(qualifiers = "ru")
public class MedicamentShopTest extends MedTestBase {

    /**
     * The model singleton and the default locale outlive a test on this host, unlike the app's
     * process on a device, so the model reads the language afresh.
     */
    @Before
    public void freshModel() {
        HPModel.restart();
    }

    /** Timers of this test may still rebuild the model from its settings: they say English now. */
    @After
    public void englishAgain() {
        HPController.savePreference(Context.MODE_PRIVATE, Constants.KEY_SETTINGS_LANGUAGE, LocaleType.EN.getNum());
        Locale.setDefault(Locale.US);
        HPModel.restart();
    }

    /** Builds the list's row for the name and lets its shop icon check finish. */
    private int shopIcon(ListView list, String name) {
        View row = catalogueRow(list, name);
        settle(300);
        return row.findViewById(R.id.image).getVisibility();
    }

    @Test
    public void shopMarkAndInfo() {
        MainActivity main = signedInDayView();
        clickBar(main, R.id.add_button);
        MetadataListActivity list = next(MetadataListActivity.class);
        ListView view = (ListView) list.findViewById(R.id.list);
        runJobs();
        // The first rows are checked with the shop on load: in stock, out of stock, not sold there.
        assertEquals(View.VISIBLE, shopIcon(view, "Витамин D3"));
        assertEquals(View.GONE, shopIcon(view, "Ибупрофен"));
        assertEquals(View.GONE, shopIcon(view, "Витамин C"));

        pick(list, "Витамин D3");
        MedicamentParamActivity param = next(MedicamentParamActivity.class);
        runJobs();
        param.findViewById(R.id.about).performClick();
        settle(300);
        MedicamentShopInfoActivity info = next(MedicamentShopInfoActivity.class);
        assertTrue(texts(info).toString(), texts(info).contains("Витамин D3"));
        assertTrue(texts(info).toString(), texts(info).toString().contains("Нехватка витамина D"));
        info.findViewById(R.id.video).performClick();
        settle(300);
        YouTubePlayerActivity player = next(YouTubePlayerActivity.class);
        assertEquals("https://www.youtube.com/watch?v=vitd3-drops",
                shadowOf(player).getNextStartedActivity().getDataString());
        info.findViewById(R.id.how_to_use).performClick();
        settle(300);
        MedicamentAboutTextActivity about = next(MedicamentAboutTextActivity.class);
        assertTrue(texts(about).toString(), texts(about).contains("По 1 капле в день"));
    }
}
