package com.sydalor.portal.sso;

import java.util.ArrayList;

/**
 * Holds one configured SSO field: a tag name plus zero or more TagValues, kept in the order they
 * were added. The value list is created on the first setTagValue call.
 */
public class SSOAttribute 
{
	private String tagName;
	private ArrayList tagValues;
	//these EXACT constants must be used to specify cookie SSO fields
	public static final String PORTAL_COOKIE_USER_ID_TEXT = "USER_ID";
	public static final String PORTAL_COOKIE_USER_FIRSTNAME_TEXT = "USER_FIRSTNAME";
	public static final String PORTAL_COOKIE_USER_LASTNAME_TEXT = "USER_LASTNAME";
	public static final String PORTAL_COOKIE_USER_EMAIL_TEXT = "USER_EMAIL";
	public static final String PORTAL_COOKIE_USER_TYPE_TEXT = "USER_TYPE";
	public static final String PORTAL_COOKIE_USER_DOMAIN_TEXT = "USER_DOMAIN";
	
	//CVS identifiers
	private final static String source = "$Source: /opt/svn/cvs-import/src/master/portalSSO/src/com/sydalor/portal/sso/SSOAttribute.java,v $"; 
	private final static String version = "$Revision: 1.4 $"; 
	private final static String state = "$State: Exp $"; 
	private final static String author = "$Author: user01 $"; 
	private final static String theDate = "$Date: 2009-05-15 20:07:51 $"; 	
	
	/**
	 *	Empty Constructor
	 */
	public SSOAttribute() 
    {
	}
	
    /**
     * Constructor
     *
     * @param tagName the tagname of the attribute to create
     */
    public SSOAttribute(String tagName) 
    {
    	this.tagName = tagName;
    }	
	
	/**
	 * Gets the TagName that is associated with this SSOAttribute
	 * 
	 * @return the tag name
	 */
	public String getTagName() 
	{
		return tagName;
	}
	
	/**
	 * Sets the Tagname that is associated with this SSOAttribute
	 * 
	 * @param tagName
	 */
	public void setTagName(String tagName) 
	{
		this.tagName = tagName;
	}
	
    /**
     * Gets the first TagValue that was configured for the SSO attribute. SSO attributes  
     * typically have only one TagValue, but multiple values are supported.
     *
     * @return the first TagValue added to the SSOAttribute, or <code>null</code>
     * 	if no TagValues have been added
     */
    public TagValue getTagValue() 
    {
		if(tagValues != null && tagValues.size() > 0)
		{
			return (TagValue)tagValues.get(0);
		}
		else
		{
			return null; //no tag values
		}
    }	
	
    /**
     * Gets all TagValues that were configured for the SSO attribute. SSO attributes  
     * can have multiple TagValues.
     *
     * @return a TagValue[] array of all TagValues or <code>null</code> if none
     * 	were configured
     */    
	public TagValue[] getAllTagValues()
	{   
		// Returns null rather than an empty array when no value was ever set, unlike
		// TagValue.getSubSSOAttributes, so callers must check for null.
		if(tagValues != null)
		{     
			int listSize = tagValues.size();
			TagValue[] values = new TagValue[listSize];
           for(int i=0; i < listSize; i++)
           {
                    values[i] = (TagValue)tagValues.get(i);
           }
           return values;
		}
        return null;
	}
	
    /**
     * Sets a TagValue that was configured for the SSO attribute. Typically an
     * SSO attribute has a single tag value configured - but multiple TagValues
     * may be configured and added using this method. 
     * 
     * @param tagValue a TagValue to add
     */
    public void setTagValue(TagValue tagValue) 
    {
		// Appends, never replaces, so each call adds one more value and hasMultipleValues can
		// become true. A null argument is added as it is.
		if(tagValues == null) 
		{
			tagValues = new ArrayList();	
		}
		
		tagValues.add(tagValue);
    }
	
	/**
	 * Does this SSOAttribute have multiple TagValues specified?
	 * 
	 * @return <code>true</code> if the SSOAttribute has more than one TagValue 
	 * 	configured. 
	 */
	public boolean hasMultipleValues() 
	{
		if(tagValues != null && tagValues.size() > 1) 
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * A new array is built on each call, so callers may change it. This order sets the order of
	 * the cookie attributes the factory creates.
	 */
	public static String[] getAllCookieSSOFieldNames() 
	{
		String[] tags = new String[6];
		
		tags[0] = PORTAL_COOKIE_USER_ID_TEXT;
		tags[1] = PORTAL_COOKIE_USER_FIRSTNAME_TEXT;
		tags[2] = PORTAL_COOKIE_USER_LASTNAME_TEXT;
		tags[3] = PORTAL_COOKIE_USER_EMAIL_TEXT;
		tags[4] = PORTAL_COOKIE_USER_TYPE_TEXT;
		tags[5] = PORTAL_COOKIE_USER_DOMAIN_TEXT;
		
		return tags;
	}
}
