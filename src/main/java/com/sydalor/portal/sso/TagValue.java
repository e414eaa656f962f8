/*
 * Holds one value of an SSOAttribute, either as a string or as a list of nested SSOAttribute
 * children, so attributes can form a tree. SSOPortalUserFactory builds one of these, with a single
 * sub-attribute, for each XML child node that has children of its own. The list is created only
 * when something is first added.
 */
package com.sydalor.portal.sso;

import java.util.ArrayList;

public class TagValue
{
    /**
     * Stays null until the first add, and the methods below treat null the same as empty.
     */
    private ArrayList subSSOAttributeList;
	private String value;
	
	//CVS identifiers
	private final static String source = "$Source: /opt/svn/cvs-import/src/master/portalSSO/src/com/sydalor/portal/sso/TagValue.java,v $"; 
	private final static String version = "$Revision: 1.2 $"; 
	private final static String state = "$State: Exp $"; 
	private final static String author = "$Author: user01 $"; 
	private final static String theDate = "$Date: 2009-05-15 20:07:51 $"; 	
	
	public TagValue()
	{
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
    public SSOAttribute[] getSubSSOAttributes()
    {
    	if(subSSOAttributeList == null) 
    	{
    		// Returns an empty array rather than null, unlike SSOAttribute.getAllTagValues, so
    		// callers can loop without a null check.
    		return new SSOAttribute[0];
    	}
    	
		int count = subSSOAttributeList.size();
		// Copies the references into a fresh array, so changing the array leaves the list alone,
		// though the attributes themselves are shared.
		SSOAttribute[] subAttributes = new SSOAttribute[count];    
		for(int i=0; i < count; i++)
		{
	    	subAttributes[i] = (SSOAttribute)subSSOAttributeList.get(i);
		}
    	
		return subAttributes;
    }
    
    public boolean hasSubSSOAttributes()
    {
    	if(subSSOAttributeList == null || subSSOAttributeList.size() <= 0)
    	{
    		return false;
    	}
    	
    	return true;
    }
	
    /**
     * Adds a sub SSO attribute; <code>null</code> is ignored
     * @param subAttribute
     */
    public void addSubSSOAttribute(SSOAttribute subAttribute)
    {
    	if(subAttribute != null)
    	{
	    	if(subSSOAttributeList == null)
	    	{
	    		subSSOAttributeList = new ArrayList();
	    	}
	   
	    	subSSOAttributeList.add(subAttribute);
    	}
    }
    
    /**
     * Adds sub SSO attributes; a <code>null</code> array is ignored
     * @param subAttributes
     */
    public void addSubSSOAttributes(SSOAttribute[] subAttributes)
    {
    	if(subAttributes != null)
    	{
	    	if(subSSOAttributeList == null)
	    	{
	    		subSSOAttributeList = new ArrayList();
	    	}
	    	
	    	// Array entries are added as they are, including null ones, unlike addSubSSOAttribute,
	    	// which drops null.
	    	for(int i=0; i < subAttributes.length; i++)
	    	{
	    		subSSOAttributeList.add(subAttributes[i]);
	    	}
    	}
    }	


    /**
     * Clears the sub SSO attributes
     */
    public void clearSubSSOAttributes()
    {
    	if(subSSOAttributeList != null)
    	{	
    		// Keeps the list object, so afterwards hasSubSSOAttributes returns false and
    		// getSubSSOAttributes returns a zero-length array.
    		this.subSSOAttributeList.clear();
    	}    	
    }
    
}
