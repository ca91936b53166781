/*
 * Turns downloaded health-program categories and their medicament items into MedicamentCategoryE
 * entities for one locale. Categories in the payload are built fresh, and medicaments are grouped
 * by category ID through MedicamentConverter. Each group is then attached either to a freshly
 * built category or to a stored one loaded through MedicamentCategoryEDao. The result is ordered
 * by category ID.
 */
package com.quabetro.izdorov.model.converters.medicaments;

import com.quabetro.izdorov.model.dto.health_program.HealthProgramCategoryTO;
import com.quabetro.izdorov.model.dto.health_program.HealthProgramMetaItemTO;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentCategoryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentCategoryLocE;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentCategoryEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MedicamentCategoryConverter {

    /**
     * A TreeMap keyed by category ID keeps the output sorted in ascending order, and a later
     * category with a repeated ID replaces the earlier one.
     */
    public static Collection<MedicamentCategoryE> getMedicamentCategoryList(List<HealthProgramCategoryTO> fromCategoryList, List<HealthProgramMetaItemTO> fromItemList, LocaleType locale) throws SQLException {
        Map<Long, MedicamentCategoryE> result = new TreeMap<>();
        MedicamentCategoryE item = null;
        MedicamentCategoryE medicamentCategoryE;
        if (fromCategoryList != null) {
            for (HealthProgramCategoryTO from : fromCategoryList) {
                item = getMedicamentCategory(from, locale);
                result.put(item.getCategoryID(), item);
            }
        }
        Map<Long, List<MedicamentE>> medicamentMap = MedicamentConverter.getMedicamentMap(fromItemList, locale);
        for (Long categoryId : medicamentMap.keySet()){
            // A category sent in this payload has its medicament list replaced by the grouped
            // list. A category that only items refer to is read from storage with its
            // subcollections loaded, and the new medicaments are appended, so the stored ones
            // stay.
            if (result.containsKey(categoryId)){
                medicamentCategoryE = result.get(categoryId);
                medicamentCategoryE.setMedicaments(medicamentMap.get(categoryId));
            } else {
                medicamentCategoryE = MedicamentCategoryEDao.getCategoryByUid(categoryId);
                medicamentCategoryE = MedicamentCategoryEDao.refreshWithSubcollections(medicamentCategoryE);
                medicamentCategoryE.getMedicaments().addAll(medicamentMap.get(categoryId));
                result.put(categoryId, medicamentCategoryE);
            }
        }

        // values() is a view backed by the TreeMap, so it iterates in ascending category ID order.
        Collection<MedicamentCategoryE> collection = result.values();
        return collection;
    }

    /**
     * Builds a category marked SYNC with one localized record for the given locale, and links the
     * record back to its parent so both sides of the relation are set.
     */
    private static MedicamentCategoryE getMedicamentCategory(HealthProgramCategoryTO from, LocaleType locale) {
        MedicamentCategoryE category = new MedicamentCategoryE();

        category.setCategoryID(from.getId());
        category.setSyncStatus(SyncStatus.SYNC);
        MedicamentCategoryLocE locCategory = new MedicamentCategoryLocE(from.getId(), from.getName(), from.getActive(), locale);

        category.setLocalizedCategories(new ArrayList<>());

        locCategory.setCategory(category);
        category.getLocalizedCategories().add(locCategory);
        return category;
    }
}
