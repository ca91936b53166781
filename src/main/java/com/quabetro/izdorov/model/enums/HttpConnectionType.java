package com.quabetro.izdorov.model.enums;

/**
 * HTTP method of a server request.
 */
public enum HttpConnectionType {
	POST,
	GET,
	DELETE,
	PUT
}
