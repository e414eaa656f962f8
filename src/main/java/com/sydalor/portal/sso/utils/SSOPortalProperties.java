/*
 * Reads named settings from portalSSO.properties, loading the file once on the first lookup and
 * caching the bundle in a static field that later calls reuse. A read failure during loading is
 * logged and rethrown as SSOPortalException.
 */
package com.sydalor.portal.sso.utils;

import com.sydalor.portal.sso.SSOPortalUserFactory;
import com.sydalor.portal.sso.exceptions.SSOPortalException;

import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;

public class SSOPortalProperties {

	/**
	 * Stays null until the first lookup loads the file, and is never reloaded afterwards.
	 */
	private static PropertyResourceBundle config = null;

	private static final String source = "$Source: /opt/svn/cvs-import/src/master/portalSSO/src/com/sydalor/portal/sso/utils/SSOPortalProperties.java,v $";
	private static final String version = "$Revision: 1.4 $";
	private static final String state = "$State: Exp $";
	private static final String author = "$Author: user01 $";
	private static final String theDate = "$Date: 2009-05-15 20:07:51 $";

	/**
	 * Constructor is private . Nobody is allowed to instantiate.
	 */
	private SSOPortalProperties() {
	}

	/**
	 * Method gets the value of specified property from
	 * properties file called portalSSO.properties.
	 * 
	 * @throws SSOPortalException
	 */
	public static String getSSOPortalProperty(String propertyName) throws SSOPortalException {
		try {
			if (config == null) {
				LogUtil.logDebug("SSOPortalProperties.getSSOPortalProperty:: config is null, going to initialize");
				// The relative name is resolved against the package of SSOPortalUserFactory, not
				// this class.
				InputStream is = SSOPortalUserFactory.class.getResourceAsStream("portalSSO.properties");
				config = new PropertyResourceBundle(is);
			} else {
				LogUtil.logDebug("SSOPortalProperties.getSSOPortalProperty:: config is not null");
			}
			// An unknown key makes getString throw MissingResourceException, which is unchecked
			// and reaches the caller unwrapped.
			String propertyValue = config.getString(propertyName);
			LogUtil.logDebug("propertyName: " + propertyName + "   value: "
					+ propertyValue);
			return propertyValue;
		} catch (IOException ioe) {
			LogUtil.logError("SSOPortalProperties.getSSOPortalProperty():: " + ioe, ioe);
			// Only I/O failures during loading are wrapped here.
			throw new SSOPortalException(ioe);
		}
	}
}
