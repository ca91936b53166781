/*
 * Converts health-program unit transfer objects into MedicamentUnitE entities, each with its ID,
 * type and one localized unit for the given locale. Input order is kept, and a null input list
 * gives an empty list.
 */
package com.quabetro.izdorov.model.converters.medicaments;

import com.quabetro.izdorov.model.dto.health_program.HealthProgramUnitTO;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentUnitE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentUnitLocE;
import com.quabetro.izdorov.model.enums.LocaleType;

import java.util.ArrayList;
import java.util.List;

public class MedicamentUnitConverter {
    public static List<MedicamentUnitE> getMedicamentUnitList(List<HealthProgramUnitTO> fromList, LocaleType locale) {
        List<MedicamentUnitE> result = new ArrayList<>();
        MedicamentUnitE item = null;
        if (fromList != null) {
            for (HealthProgramUnitTO from : fromList) {
                item = getMedicamentUnit(from, locale);
                result.add(item);
            }
        }

        return result;
    }

    /**
     * The localized unit is linked back to its parent and added to a fresh list, so both sides of
     * the relation are set on the returned entity.
     */
    private static MedicamentUnitE getMedicamentUnit(HealthProgramUnitTO from, LocaleType locale) {
        MedicamentUnitE unit = new MedicamentUnitE();

        unit.setUnitID(from.getId());
        unit.setType(from.getType());
        MedicamentUnitLocE locUnit = new MedicamentUnitLocE(from.getId(), from.getName(), from.getActive(), locale);

        unit.setLocalizedUnits(new ArrayList<>());

        locUnit.setUnit(unit);
        unit.getLocalizedUnits().add(locUnit);
        return unit;
    }
}
