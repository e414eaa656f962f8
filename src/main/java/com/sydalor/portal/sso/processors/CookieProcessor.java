/*
 * Handles cookie-based single sign-on: the portal session id is taken from a request cookie and
 * sent, with the factory's session key and application name, to the portal URL for the factory's
 * environment. The portal's reply is parsed into key/value pairs. A nonzero ERROR_CODE in the
 * reply aborts with SSOPortalException; otherwise each requested attribute whose tag name appears
 * with a non-blank value gets that value. The class holds no state, and every setting is read from
 * SSOPortalProperties on each call.
 */
package com.sydalor.portal.sso.processors;

import com.sydalor.portal.sso.SSOAttribute;
import com.sydalor.portal.sso.SSOPortalUserFactory;
import com.sydalor.portal.sso.TagValue;
import com.sydalor.portal.sso.exceptions.SSOPortalException;
import com.sydalor.portal.sso.utils.LogUtil;
import com.sydalor.portal.sso.utils.SSOPortalProperties;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * This class is designed to read the session id cookie from a request,
 * connect to the portal server and get the validation information corresponding 
 * to the authenticated user. 
 */
 
public class CookieProcessor 
{	
	private static final String source = "$Source: /opt/svn/cvs-import/src/master/portalSSO/src/com/sydalor/portal/sso/processors/CookieProcessor.java,v $";
	private static final String version = "$Revision: 1.7 $";
	private static final String state = "$State: Exp $";
	private static final String author = "$Author: dev01 $";
	private static final String theDate = "$Date: 2009-05-15 20:07:51 $";
	
	private CookieProcessor() {}
	
	/**
	 * Fills the caller's array in place and returns that same array; entries with no match in the
	 * portal reply keep whatever value they already had.
	 */
	protected static SSOAttribute[] getSSOInformation(HttpServletRequest request, SSOAttribute[] attributes, SSOPortalUserFactory factory) throws SSOPortalException
	{
		Cookie[] cookies = request.getCookies();
		// Stays empty when no cookie matches, and the portal is still called with an empty
		// session_id.
		String sessionid = "";
		
		//Get the cookie with the session id
		if (cookies != null)
		{
			for(int i = 0; i < cookies.length; i++)
			{
				String name = cookies[i].getName();
				String value = cookies[i].getValue();
								
			    LogUtil.logDebug("CookieProcessor.getSSOInformation:: cookie name: " + name);

				// Names are compared trimmed and ignoring case; if several cookies match, the last
				// one wins.
				if (name.trim().equalsIgnoreCase(SSOPortalProperties.getSSOPortalProperty("COOKIE_SESSION_ID_PARAMETER").trim()))
				{
					sessionid = value;
				}	
			}//end for
		}
		else
		{
		    LogUtil.logDebug("CookieProcessor.getSSOInformation:: cookies are null");
		}
		
		StringBuffer returnContent = new StringBuffer();
		
		//Format the session id
		try
		{
		    // Encoding the id keeps characters such as & or = from breaking the query string built
		    // below.
		    sessionid = URLEncoder.encode(sessionid, 
		    		SSOPortalProperties.getSSOPortalProperty("COOKIE_ENCODING_TYPE"));
		}
		catch(UnsupportedEncodingException uee)
		{
		    throw new SSOPortalException(uee);
		}
		
		StringBuffer connectionURL = new StringBuffer();
		// The environment picks the property, e.g. environment "test" reads PORTAL_URL_TEST.
		connectionURL.append(SSOPortalProperties.getSSOPortalProperty(
				"PORTAL_URL_" + factory.getEnvironment().toUpperCase()));
		connectionURL.append("?session_id=" + sessionid);
		connectionURL.append("&session_key=" + factory.getSessionKey());
		connectionURL.append("&session_appname=" + factory.getApplicationName());
		//Log only the portal address, the query holds the session id and key
	    LogUtil.logDebug("CookieProcessor.getSSOInformation():: ConnectionURL: "
	    		+ connectionURL.substring(0, connectionURL.indexOf("?")));
			
        //Make the connection to the portal
		try
		{						
			URL url = new URL(connectionURL.toString());
			HttpURLConnection con = (HttpURLConnection)url.openConnection();
			
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);		
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			con.setRequestProperty("ACCEPT", "text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2");		
			con.setRequestProperty("CONNECTION","keep-alive");
			con.connect();			  			

			InputStreamReader isr = new InputStreamReader(con.getInputStream());
			BufferedReader br = new BufferedReader(isr);
			
			//Get the data from the response
			String line = null;
			// Each line is appended with a newline, so the whole reply becomes one string before
			// parsing.
			while ((line = br.readLine()) != null)
			{
				returnContent.append(line + "\n");
			}//end while	    
		}
		catch(IOException e)
		{				
		    LogUtil.logError("Error getting session information from Portal:" + e, e);
		    // The IOException is logged here only; the thrown exception carries a message but no
		    // cause.
		    throw new SSOPortalException("Error trying to connect to portal for authentification.");
		}
		
	    LogUtil.logDebug("CookieProcessor.getSSOInformation():: returnContent: " 
				+ returnContent.toString());
	    
		//Read the data to see the user settings
		StringTokenizer st = new StringTokenizer(returnContent.toString(), ":");
		Hashtable lhtParams = new Hashtable();
		
		while (st.hasMoreTokens()) 
		{
			String lsTemp = st.nextToken();
			// The reply is split on ':' and each token on its first '='. For example,
			// "ERROR_CODE=0:ROLE=admin" gives ERROR_CODE as 0 and ROLE as admin. A repeated key
			// keeps its last value, and values cannot contain ':'.
			lhtParams.put(lsTemp.substring(0, lsTemp.indexOf("=")), lsTemp.substring(lsTemp.indexOf("=") + 1));								
        }//end while
		
		//Check for error codes
		String errorCode = (String)lhtParams.get("ERROR_CODE");
		// A missing, blank or "0" error code counts as success; any other value fails the whole
		// lookup before attributes are touched.
		if (errorCode != null && !errorCode.trim().equalsIgnoreCase("")
		        && !errorCode.trim().equalsIgnoreCase("0"))
		{
		    LogUtil.logError("Error Returned from portal during authentication: " + errorCode
		            + "  params: " + returnContent.toString());
		    
		    throw new SSOPortalException(
	                "Error Returned from portal during authentication: " + errorCode);
		}
		
		for (int i = 0; i < attributes.length; i++)
		{
			String tagValueString = (String)lhtParams.get(attributes[i].getTagName());

			// Blank values are skipped, so this loop never overwrites an attribute with an empty
			// string.
			if (tagValueString != null && !tagValueString.trim().equalsIgnoreCase(""))
			{
				TagValue tagValue = new TagValue();
				tagValue.setValue(tagValueString);
				attributes[i].setTagValue(tagValue);
			}
		}		
		
		return attributes;		
	}
}
