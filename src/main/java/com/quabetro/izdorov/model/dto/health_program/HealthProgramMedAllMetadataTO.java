/*
 * Bundles all health-program metadata as three independent lists: top-level categories, units and
 * meta items.
 */
package com.quabetro.izdorov.model.dto.health_program;

import java.util.List;

public class HealthProgramMedAllMetadataTO {
    private List<HealthProgramCategoryTO> categories;

    private List<HealthProgramUnitTO> units;

    /**
     * Meta items appear here at top level and also under each category through
     * HealthProgramCategoryTO.getItemList. This class neither links nor deduplicates the two.
     */
    private List<HealthProgramMetaItemTO> items;

    public HealthProgramMedAllMetadataTO() {
    }

    public List<HealthProgramCategoryTO> getCategories() {
        return categories;
    }

    public void setCategories(List<HealthProgramCategoryTO> categories) {
        this.categories = categories;
    }

    public List<HealthProgramUnitTO> getUnits() {
        return units;
    }

    public void setUnits(List<HealthProgramUnitTO> units) {
        this.units = units;
    }

    public List<HealthProgramMetaItemTO> getItems() {
        return items;
    }

    public void setItems(List<HealthProgramMetaItemTO> items) {
        this.items = items;
    }
}
