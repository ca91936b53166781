package com.quabetro.izdorov.component.container;

/**
 * Frame drawn around the sections of a SectionContainer.
 */
public enum SContainerView {
    /**
     * No frame; the sections bring their own backgrounds.
     */
    NONE
}
