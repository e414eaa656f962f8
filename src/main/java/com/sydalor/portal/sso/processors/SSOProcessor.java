package com.sydalor.portal.sso.processors;

import com.sydalor.portal.sso.SSOAttribute;
import com.sydalor.portal.sso.SSOPortalUserFactory;
import com.sydalor.portal.sso.exceptions.SSOPortalException;
import com.sydalor.portal.sso.utils.LogUtil;

import javax.servlet.http.HttpServletRequest;

/**
 *  This class will prepare the SSOAttributes for retrieving them 
 *  and return the attributes.
 */
public abstract class SSOProcessor
{
	private static final String source = "$Source: /opt/svn/cvs-import/src/master/portalSSO/src/com/sydalor/portal/sso/processors/SSOProcessor.java,v $";
	private static final String version = "$Revision: 1.3 $";
	private static final String state = "$State: Exp $";
	private static final String author = "$Author: dev01 $";
	private static final String theDate = "$Date: 2009-05-15 20:07:50 $";
	
	/**
	 * This method finds the SSO Attributes depending on the type of SSO the system is using.
	 * 
	 * @param 	request - The request holding the SSO data.
	 * @param 	attributes - The list of SSOAttributes that need to be looked up.
	 * @param 	factory - The SSOPortalUserFactory that might contain data needed.
	 * @return 	SSOAttributes - The attributes with the values filled in.
	 * @throws SSOPortalException
	 */
	public static SSOAttribute[] findAttributes(HttpServletRequest request, 
			SSOAttribute[] attributes, SSOPortalUserFactory factory) throws SSOPortalException
	{
		// The cookie type is checked first, so a factory reporting both types takes the cookie
		// path. A factory reporting neither type gets an exception.
		if(factory.isCookieSSO())
		{
			// The cookie processor fills and returns the array passed in. The SAML processor
			// returns a new array of the same length and leaves the input unchanged.
			attributes = CookieProcessor.getSSOInformation(request, attributes, factory);
		}//end Cookie SSO
		else if(factory.isSamlSSO())
		{
			attributes = SAMLProcessor.getSSOInformation(request, attributes, factory);
			
		}//end if
		else
		{
			throw new SSOPortalException("SSOPortalUserFactory does not have a valid SSO type!");
		}
        LogUtil.logDebug("SSOProcessor.findAttributes() :: After calling processor, attributes length is " 
                + attributes.length);
		return attributes;
	}//end findAttributes()

}//end SSOProcessor
