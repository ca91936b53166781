/*
 * Converts health-program meta items into MedicamentE entities that each carry a single localized
 * record, and groups them by category. It also maps a localized medicament back to a small
 * MetaItemTO. Names are normalized before they are stored, so quotes and first letters come out
 * the same way each time.
 */
package com.quabetro.izdorov.model.converters.medicaments;

import com.quabetro.izdorov.model.dto.MetaItemTO;
import com.quabetro.izdorov.model.dto.health_program.HealthProgramMetaItemTO;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.model.enums.SyncStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MedicamentConverter {

    /**
     * Groups medicaments by category ID in a TreeMap, so keys iterate in ascending order while
     * each list keeps the input order. Items with the same category share one list.
     */
    public static Map<Long, List<MedicamentE>> getMedicamentMap(List<HealthProgramMetaItemTO> fromList, LocaleType locale) {
        Map<Long, List<MedicamentE>> result = new TreeMap<>();
        MedicamentE medicamentE = null;
        for (HealthProgramMetaItemTO from : fromList) {
            medicamentE = getMedicament(from, locale);
            if (result.containsKey(from.getCategoryId())){
                result.get(from.getCategoryId()).add(medicamentE);
            } else {
                List<MedicamentE> list = new ArrayList<>();
                list.add(medicamentE);
                result.put(from.getCategoryId(), list);
            }

        }

        return result;
    }

    public static MedicamentE getMedicament(HealthProgramMetaItemTO from, LocaleType locale) {
        MedicamentE medicament = new MedicamentE();
        String name = from.getName();
        String firstNameSimbol ="";
        // Guillemets become straight double quotes, backticks become apostrophes, surrounding
        // whitespace is trimmed, and the first character is upper-cased. For example, " aspirin "
        // gives the name "Aspirin" and the first symbol "A".
        if (name != null){
            name = name.replace("«", "\"");
            name = name.replace("»", "\"");
            name = name.replaceAll("'", "'");
            name = name.replaceAll("`", "'").trim();
            // A name that is null, or empty after trimming, leaves the first symbol as the empty
            // string, and that is what the localized record receives.
            if (name.length()> 0){
                firstNameSimbol = name.substring(0, 1).toUpperCase();
                name = firstNameSimbol + name.substring(1);
            }
        }
        medicament.setMedicamentID(from.getId());
        medicament.setOwnerID(from.getOwnerId());
        medicament.setShowForAll(from.getShowForAll());
        medicament.setShopId(from.getShopId());
        medicament.setSyncStatus(SyncStatus.SYNC);
        // The manufacturer name gets the same apostrophe replacement as the name but no other
        // normalization; a null manufacturer stays null.
        MedicamentLocE locMedicament = new MedicamentLocE(from.getId(), name, firstNameSimbol,
                from.getManufactureName() != null ? from.getManufactureName().replaceAll("'", "'") : null, from.getActive(), locale);

        medicament.setLocalizedMedicaments(new ArrayList<MedicamentLocE>());

        locMedicament.setMedicament(medicament);
        medicament.getLocalizedMedicaments().add(locMedicament);
        return medicament;
    }

    /**
     * Copies only the name, plus the category ID when both the parent medicament and its category
     * are present; every other field of the TO keeps its default.
     */
    public static MetaItemTO getTO(MedicamentLocE from) {
        MetaItemTO result = new MetaItemTO();

        result.setName(from.getName());
        if (from.getMedicament() != null && from.getMedicament().getCategory() != null) {
            result.setCategoryId(from.getMedicament().getCategory().getCategoryID());
        }
        return result;
    }
}
