/*
 * Handles SAML-based single sign-on: the XML assertion in the SAMLAssert request parameter is
 * parsed. For each model attribute, every element with that tag name anywhere in the document is
 * read into a fresh SSOAttribute. getTagValues walks an element's children recursively, turning
 * text into TagValues and nesting sub-attributes where the model's TagValues declare them, so the
 * model tree decides which nested elements are kept. Model attributes are only read. A missing or
 * empty parameter, or any parse failure, ends in SSOPortalException.
 */
package com.sydalor.portal.sso.processors;

import com.sydalor.portal.sso.SSOAttribute;
import com.sydalor.portal.sso.SSOPortalUserFactory;
import com.sydalor.portal.sso.TagValue;
import com.sydalor.portal.sso.exceptions.SSOPortalException;
import com.sydalor.portal.sso.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 
 * The class is used to read the SAML assertion. These credentials 
 * will be passed in the request as an HTTP parameter and can be read using the
 * request parameter "SAMLAssert".
 */

public class SAMLProcessor
{
	private static final String source = "$Source: /opt/svn/cvs-import/src/master/portalSSO/src/com/sydalor/portal/sso/processors/SAMLProcessor.java,v $";
	private static final String version = "$Revision: 1.3 $";
	private static final String state = "$State: Exp $";
	private static final String author = "$Author: dev01 $";
	private static final String theDate = "$Date: 2009-05-15 20:07:50 $";
		
	private SAMLProcessor() {}
            

	protected static SSOAttribute[] getSSOInformation(HttpServletRequest request, 
			SSOAttribute[] modelAttributes, SSOPortalUserFactory factory) throws SSOPortalException
	{
		String JOE_Credentials = request.getParameter("SAMLAssert");
		// Same length and order as the model array, so index i of the result answers model
		// attribute i.
		SSOAttribute[] returnAttributes = new SSOAttribute[modelAttributes.length];
		LogUtil.logDebug("JOE_Credentials present: " + (JOE_Credentials != null));
		if(JOE_Credentials != null && JOE_Credentials.length() > 0)
		{
			try
			{
			    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			    //The assertion comes from the request, so DTDs and external entities are refused
			    docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			    docBuilderFactory.setExpandEntityReferences(false);
                DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                // getBytes uses the platform default charset to turn the parameter back into bytes
                // for the parser.
                Document document = docBuilder.parse(
                        new ByteArrayInputStream(JOE_Credentials.getBytes()));

                // Normalizing merges adjacent text nodes, so getTagValues sees a value as one text
                // node rather than fragments.
                document.getDocumentElement().normalize();
                //Loop through and get all the tags we need from the model
                for (int attIndex = 0;attIndex < modelAttributes.length; attIndex++)
                {  
                	SSOAttribute att = modelAttributes[attIndex];
                	SSOAttribute returnAttribute = new SSOAttribute();
                	returnAttribute.setTagName(att.getTagName());
                	// Matching is by exact element name across the whole document, at any depth;
                	// zero matches leave the new attribute with only its tag name.
                	NodeList tagnameElements = document.getElementsByTagName(att.getTagName());
                	LogUtil.logDebug("SAMLProcessor.getSSOInformation():: tags found for " + 
                			att.getTagName() + " : " + tagnameElements.getLength());
                	// Every matching element is read into the same returnAttribute.
                	for (int i = 0; i < tagnameElements.getLength(); i++)
                	{        
                		Node tagnameElement = tagnameElements.item(i);
                		getTagValues(tagnameElement, att, returnAttribute);
                	}
                	returnAttributes[attIndex] = returnAttribute;                   	
                }//end for
            }
			catch (ParserConfigurationException pce)
			{
				LogUtil.logError("SAMLProcessor.getSSOInformation:: " + pce, pce);
			    // Each checked parser failure is logged and rethrown wrapped, with the original as
			    // cause.
			    throw new SSOPortalException(pce);
			}
			catch (SAXException se)
			{
				LogUtil.logError("SAMLProcessor.getSSOInformation:: " + se, se);
				throw new SSOPortalException(se);
			}
			catch (IOException ie)
            {
			    LogUtil.logError("SAMLProcessor.getSSOInformation:: " + ie, ie);
                throw new SSOPortalException(ie);
            }
			
		}
		else
		{
		    LogUtil.logError("SAMLProcessor.getSSOInformation():: JOE_Credentials was null or blank");
		    // Reached when the parameter is absent or empty; no parsing is attempted.
		    throw new SSOPortalException("Invalid credentials returned from portal");
		}//end if
		
        
		return returnAttributes;
	}//end SAMLProcessor.getSSOInformation()

	/**
	 * This method recurses through the xml response
	 * and puts all data into the SSOAttribute objects
	 * 
	 *  @param thisNode
	 *  @param modelAttribute
	 *  @param returnAttribute
	 */
	private static void getTagValues(Node thisNode, SSOAttribute modelAttribute,
            SSOAttribute returnAttribute)
    {
	    // Walks the direct children of thisNode. Leaf children supply text values for
	    // returnAttribute, while children with children of their own are matched by name against
	    // the model's sub-attributes and recursed into. For example, take a model Role whose
	    // TagValue lists sub-attribute Group, and the element <Role>admin<Group>g1</Group></Role>.
	    // Role gets the value "admin", and Group, hung under that value, gets "g1".
	    LogUtil.logDebug("in getTagValue tagName= " + modelAttribute.getTagName());
        NodeList children = thisNode.getChildNodes();
        //Loop through all child nodes of this node
        for (int childIndex=0;childIndex<children.getLength();childIndex++)
        {
            Node child = children.item(childIndex);
            NodeList grandChildren = child.getChildNodes();
            // A leaf here is usually a text node; an empty element also has no children, but its
            // node value is null, so it adds nothing.
            if (grandChildren == null || grandChildren.getLength() == 0)
            {
            	LogUtil.logDebug("getTagValues "+child.getNodeValue()+" has no grandChildren");
            	//there are no children so add the node value as a tagvalue
            	if(null != child.getNodeValue() && 
            	        !child.getNodeValue().trim().equalsIgnoreCase(""))
                {
                    TagValue tagValue = new TagValue();
            	    tagValue.setValue(child.getNodeValue().trim());
             	    returnAttribute.setTagValue(tagValue );
        	    	LogUtil.logDebug("assigned TagValue: " + child.getNodeValue().trim() 
        	            + " tagname " + modelAttribute.getTagName());
                }//end if
            }
            else
            {
            	LogUtil.logDebug("getTagValues "+child.getNodeName()+" has  grandChildren");
            	LogUtil.logDebug("modelAttribute: " + modelAttribute.getTagName());
            	//there is at least one child so recurse on this node looking for further children
            	if (null != modelAttribute.getAllTagValues() 
            			&& modelAttribute.getAllTagValues().length > 0)
            	{
            		for( int tvIndex = 0; tvIndex < modelAttribute.getAllTagValues().length; tvIndex++ )
            		{
            			TagValue modelTagValue = modelAttribute.getAllTagValues()[tvIndex];
            			LogUtil.logDebug("modelTagValue " + modelTagValue.getValue() );
                    	if (null != modelTagValue.getSubSSOAttributes() 
                    			&& modelTagValue.getSubSSOAttributes().length > 0)
                    	{
                    		LogUtil.logDebug("modelAttribute has attributes");
                    		for(int i = 0; i < modelTagValue.getSubSSOAttributes().length; i++)
                    		{
                        		SSOAttribute modelChildAttribute = modelTagValue.getSubSSOAttributes()[i];
                        		LogUtil.logDebug( "modelChildAttribute: " 
                        				+ modelChildAttribute.getTagName());
                        		// Element names match the model tag name trimmed and ignoring
                        		// case, unlike the exact-name lookup in getSSOInformation.
                        		if (child.getNodeName().trim().equalsIgnoreCase(modelChildAttribute.getTagName()))
                        		{	
                        			if (null == returnAttribute.getAllTagValues())
                        			{
                        				//no text came before the sub-field, so it goes under an empty value
                        				returnAttribute.setTagValue(new TagValue());
                        			}
                        			// The new sub-attribute is attached to the last TagValue the
                        			// return attribute holds at this point.
                        			TagValue lastTag = 
                        				returnAttribute.getAllTagValues()[returnAttribute.getAllTagValues().length-1];
                        			SSOAttribute returnChildAttribute = new SSOAttribute();
                        			returnChildAttribute.setTagName( modelChildAttribute.getTagName());
                        			lastTag.addSubSSOAttribute(returnChildAttribute);
                            	    // Recursion uses the model child as the new model, so each
                            	    // level of nesting must be described in the model tree to be
                            	    // read.
                            	    getTagValues(child, modelChildAttribute, returnChildAttribute);
                        		}
                    		}
                    	}
                	}
            	}
            }
        }//end for        
        LogUtil.logDebug("ending getTagValues " +
        		" attribute: " + returnAttribute.getTagName());

    }
}//end SAMLProcessor
