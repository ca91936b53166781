/*
 * Five constants, NONE followed by RED, YELLOW, GREEN and GRAY, with ordinals in that order.
 */
package com.quabetro.izdorov.model.enums;

public enum CellActivityType {
	NONE,
	RED,
	YELLOW,
	GREEN, 
	GRAY;
}
