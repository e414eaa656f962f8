/*
 * Checked exception that the SSO processors throw when encoding the session id, reaching the
 * portal, parsing the assertion or checking credentials fails. Each constructor hands its
 * arguments straight to Exception.
 */
package com.sydalor.portal.sso.exceptions;

public class SSOPortalException extends Exception 
{
	private static final String source = "$Source: /opt/svn/cvs-import/src/master/portalSSO/src/com/sydalor/portal/sso/exceptions/SSOPortalException.java,v $";
	private static final String version = "$Revision: 1.2 $";
	private static final String state = "$State: Exp $";
	private static final String author = "$Author: dev01 $";
	private static final String theDate = "$Date: 2009-05-15 20:07:51 $";

    public SSOPortalException()
    {
        super();
    }

    public SSOPortalException(String message)
    {
        super(message);
    }

    public SSOPortalException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * The processors use this form to wrap parser and encoding failures, so the original exception
     * stays reachable through getCause.
     */
    public SSOPortalException(Throwable cause)
    {
        super(cause);
    }

}
