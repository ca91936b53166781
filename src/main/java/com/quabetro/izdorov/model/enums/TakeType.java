package com.quabetro.izdorov.model.enums;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;

public enum TakeType {
	B( R.string.before ),
	D( R.string.during ),
	A( R.string.after ),
	N( R.string.any );
	
	private int value = 0;
	
	private TakeType( int value )
	{
		this.value = value;
	}
	
	public String getValue()
	{
		return HPApplication.getInstance().getString( value );
	}
	
	/**
	 * Matching is exact and case-sensitive. Null or any other string returns null.
	 */
	public static TakeType getTakeType( String letter ){
		
		if ( "B".equals( letter ) ) {
			return TakeType.B;
		} else if ( "D".equals( letter ) ){
			return TakeType.D;
		} else if ( "A".equals( letter ) ){
			return TakeType.A;
		} else if ( "N".equals( letter ) ){
			return TakeType.N;
		}else  {
			return null;
		}
	}
	
	/** Returns the name of type of take corresponding to the position.
	 * @param index - position of the type element from 0 to 3*/
	public static TakeType getTakeTypeByIndex( int index ){
		
		TakeType takeType;
		
		switch ( index ) {
		case 0:
			takeType = TakeType.B;
			break;
		case 1:
			takeType = TakeType.D;
			break;
		case 2:
			takeType = TakeType.A;
			break;
		default:
			takeType = TakeType.N;
			break;
		}
		
		return takeType;
	}
	
	/** Returns the position corresponding to the take time type */
	public static int  getIndexByTakeType( TakeType take ){
		
		int 	index;
		
		switch ( take ) {
		case B:
			index = 0;
			break;
		case D:
			index = 1;
			break;
		case A:
			index = 2;
			break;
		default:
			index = 3;
			break;
		}
		
		return index;
	}
}
