package com.quabetro.izdorov.model.enums;

/**
 * Account kind sent by the server in the auth token. Names match the server's JSON values.
 */
public enum UserType {
	CLIENT,
	EXPERT
}
