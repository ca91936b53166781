package com.quabetro.izdorov.model.enums;

/**
 * MIME type of a file attached to an other examination, chosen by the file name's extension.
 */
public enum OTContentType {
	JPEG( "image/jpeg" ),
	PNG( "image/png" ),
	PDF( "application/pdf" ),
	OTHER( "application/octet-stream" );

	private String value;

	private OTContentType( String value )
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}

	public static OTContentType getContentType( String fileName ){
		String name = fileName != null ? fileName.toLowerCase() : "";
		if ( name.endsWith( ".jpg" ) || name.endsWith( ".jpeg" ) ) {
			return JPEG;
		} else if ( name.endsWith( ".png" ) ) {
			return PNG;
		} else if ( name.endsWith( ".pdf" ) ) {
			return PDF;
		}
		return OTHER;
	}
}
