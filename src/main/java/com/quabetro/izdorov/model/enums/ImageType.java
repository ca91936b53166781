package com.quabetro.izdorov.model.enums;

/**
 * Kind of stored image. The name is the images sub-folder that holds its files.
 */
public enum ImageType {
	IMAGE_OTHER_TESTS( "other_tests" );

	private String name;

	private ImageType( String name )
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
