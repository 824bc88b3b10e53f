package com.quatetro.openhr.query;

import com.quatetro.openhr.exception.HRException;

/**
 * Exception indiquant un problme de format de valeur sur un paramtre.
 */
public class HRQParameterFormatException extends HRException
{
	/**
	 * Fixed serial number so serialized instances stay compatible while the class is unchanged.
	 */
	private static final long serialVersionUID = 8750444753269654734L;

	/**
	 * Package-private: only classes in this package can raise this exception.
	 */
	HRQParameterFormatException()
    {
        super();
    }
    
    HRQParameterFormatException( String _sMessage )
    {
        super( _sMessage );
    }

}
