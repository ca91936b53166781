package com.quabetro.izdorov.model.enums;

/**
 * Gender a lab analysis group applies to. Names match the server's JSON values.
 */
public enum Gender {
	M,
	F,
	BOTH
}
