package com.quatetro.openhr.query;

import com.quatetro.openhr.exception.HRException;

/**
 * Une erreur est survenue lors d'une tentative de requte.
 */
public class HRQueryException extends HRException
{
    private static final long serialVersionUID = 8240260307862999558L;

	/**
	 * Keeps the underlying failure as the cause.
	 */
	HRQueryException( String _sMessage, Throwable _thCause )
    {
        super( _sMessage, _thCause );
    }
    
    HRQueryException( String _sMessage )
    {
        super( _sMessage );
    }
}
