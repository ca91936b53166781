package com.quabetro.izdorov.model.enums;

/**
 * Who created a medication entry: the client, the expert or someone else.
 */
public enum ReflectionType {
	Client,
	Expert,
	Other
}
