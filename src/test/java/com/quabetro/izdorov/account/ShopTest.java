package com.quabetro.izdorov.account;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.medicament.MedicamentParamActivity;
import com.quabetro.izdorov.activity.medicament.MedicamentShopInfoActivity;
import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.activity.other.MetadataListActivity;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.DatabaseManager;
import com.quabetro.izdorov.controller.adapter.MetadataAdapter;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentE;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop: the medicament list checks which catalogue medicaments are in stock; a product's info. */
public class ShopTest extends AccountTestBase {

    private Locale phoneLocale;

    /**
     * The app asks the shop for product info in Russian only: the phone's language is Russian here,
     * and the app's process (its model) starts with it.
     */
    @Before
    public void russianPhone() {
        phoneLocale = Locale.getDefault();
        Locale.setDefault(new Locale("ru"));
        HPModel.restart();
    }

    @After
    public void restorePhoneLanguage() {
        Locale.setDefault(phoneLocale);
        // The app stored the phone's language as its own; a model built before the next test's
        // app exists reads it from there.
        HPController.savePreference(Context.MODE_PRIVATE, Constants.KEY_SETTINGS_LANGUAGE, 0);
        HPModel.restart();
    }

    @Test
    public void medicamentListChecksShopAndShowsProductInfo() throws Exception {
        MainActivity main = register("shop" + System.nanoTime(), "secret12");
        runJobs();
        main.getActionBar().getCustomView().findViewById(R.id.add_button).performClick();
        MetadataListActivity list = next(MetadataListActivity.class);
        // The rows on the screen are checked: Vitamin D3 is in stock, Ibuprofen is not.
        runJobs();
        assertNotNull(medicament(5003L).getDateOfLastShopCheck());
        assertTrue(medicament(5003L).getIsContainsInStore());
        assertFalse(medicament(5002L).getIsContainsInStore());

        ListView listView = (ListView) list.findViewById(R.id.list);
        ListAdapter adapter = listView.getAdapter();
        int position = 0;
        while (!"Витамин D3".equals(((MetadataAdapter) adapter).getItemName(position))) {
            position++;
        }
        shadowOf(listView).performItemClick(position);
        MedicamentParamActivity param = next(MedicamentParamActivity.class);
        runJobs();
        View about = param.findViewById(R.id.about);
        assertEquals(View.VISIBLE, about.getVisibility());
        // The info screen opens with the product's info (it relays itself on every layout pass, so
        // it is not laid out here).
        about.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MedicamentShopInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Нехватка витамина D", HPRuntimeModel.getInstance().getMedicamentShopInfo().getReason());
    }

    private static MedicamentE medicament(long shopId) throws Exception {
        List<MedicamentE> found = DatabaseManager.getInstance().getDbHelper().getDao(MedicamentE.class)
                .queryForEq("shopId", shopId);
        return found.get(0);
    }
}
