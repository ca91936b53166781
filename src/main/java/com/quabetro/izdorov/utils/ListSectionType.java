/*
 * Enumerates two list section kinds, Separator and Item.
 */
package com.quabetro.izdorov.utils;

public enum ListSectionType {
      Separator, Item;
}
