package com.quabetro.izdorov.component.container;

/**
 * How a SectionContainer lays out its sections.
 */
public enum SContainerType {
    /**
     * Rows of a list: every section fills the width and takes the height it needs.
     */
    List,
    /**
     * Every section keeps the layout parameters it has set for itself.
     */
    Normal
}
