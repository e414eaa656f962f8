/*
 * Logs every problem the SAX parser reports while the portal SSO XML configuration is parsed and
 * validated against its schema; SSOPortalUserFactory installs it on its DocumentBuilder. It does
 * nothing but log: errors and fatal errors are logged as errors, and warnings are logged as
 * warnings.
 */
package com.sydalor.portal.sso;

import com.sydalor.portal.sso.utils.LogUtil;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

public class SimpleErrorHandler implements ErrorHandler  {
	
	//CVS identifiers
	private final static String source = "$Source: /opt/svn/cvs-import/src/master/portalSSO/src/com/sydalor/portal/sso/SimpleErrorHandler.java,v $";
	private final static String version = "$Revision: 1.2 $";
	private final static String state = "$State: Exp $";
	private final static String author = "$Author: user01 $";
	private final static String theDate = "$Date: 2009-05-15 20:07:51 $";
		
	/**
	 * Nothing is rethrown here, so schema validation errors are logged and do not by themselves
	 * abort the parse.
	 */
	public void error(SAXParseException exception) {
		LogUtil.logError("SimpleErrorHandler error: "+ exception, exception);
	}
	
	public void fatalError(SAXParseException exception) {
		LogUtil.logError("SimpleErrorHandler fatalError: "+ exception, exception);
	}
	
	public void warning(SAXParseException exception) {
		LogUtil.logWarning("SimpleErrorHandler warning: "+ exception, exception);
	}
}
