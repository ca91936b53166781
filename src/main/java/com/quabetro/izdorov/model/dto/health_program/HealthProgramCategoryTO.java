/*
 * Holds one node of a health-program category tree. Each node has a name, child categories of the
 * same type, and the parameters and meta items attached at that level. Nesting through
 * categoryList gives the tree its depth. Every list starts null, so code reading a leaf or a newly
 * built node must handle null as well as empty lists.
 */
package com.quabetro.izdorov.model.dto.health_program;

import com.quabetro.izdorov.model.dto.BaseTO;

import java.util.List;

public class HealthProgramCategoryTO extends BaseTO {

    private String name;

    private List<HealthProgramCategoryTO> categoryList;

    private List<HealthProgramParameterTO> parameterList;

    private List<HealthProgramMetaItemTO> itemList;

    public HealthProgramCategoryTO() {
        super();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<HealthProgramCategoryTO> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<HealthProgramCategoryTO> subcategories) {
        this.categoryList = subcategories;
    }

    /**
     * The accessor names differ from the field names: getParameters and setParameters read and
     * write parameterList, and setItems writes itemList.
     */
    public List<HealthProgramParameterTO> getParameters() {
        return parameterList;
    }

    public void setParameters(List<HealthProgramParameterTO> parameterList) {
        this.parameterList = parameterList;
    }

    public List<HealthProgramMetaItemTO> getItemList() {
        return itemList;
    }

    public void setItems(List<HealthProgramMetaItemTO> itemList) {
        this.itemList = itemList;
    }

}
