package com.quabetro.izdorov.model.other;

/**
 * Marks an item a graph can be drawn for (a lab analysis or a medicament).
 */
public interface IGraphParam {
}
