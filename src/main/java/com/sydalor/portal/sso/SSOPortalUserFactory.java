package com.sydalor.portal.sso;

import com.sydalor.portal.sso.exceptions.SSOPortalException;
import com.sydalor.portal.sso.processors.SSOProcessor;
import com.sydalor.portal.sso.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads one application element from the portal SSO XML, records its type, name, environment and
 * session key, and builds the SSOAttributes to look up in the request. Instances are only created
 * inside getSSOAttributes.
 */
public class SSOPortalUserFactory 
{
	//type information
	private boolean cookieSSO = false;
	private boolean samlSSO = false;
	//application type information
	private String environment;
	private String applicationName;
	//get the user id from the following key/value pair (cookie or SAML)
	private String sessionKey;
	//CVS identifiers
	private final static String source = "$Source: /opt/svn/cvs-import/src/master/portalSSO/src/com/sydalor/portal/sso/SSOPortalUserFactory.java,v $"; 
	private final static String version = "$Revision: 1.4 $"; 
	private final static String state = "$State: Exp $"; 
	private final static String author = "$Author: user01 $"; 
	private final static String theDate = "$Date: 2009-05-15 20:07:51 $"; 

	private SSOPortalUserFactory()
	{	
		
	}
	
    /**
     * Parses the designated Portal SSO XML File and
     * returns the SSOAttributes that correspond to that file.
     * 
     * @param request
     * @param ssoPortalXMLFile
     * @return SSOAttributes The SSOAttributes that correspond to the Portal SSO XML File
     */
    public static SSOAttribute[] getSSOAttributes(HttpServletRequest request, File ssoPortalXMLFile)
			throws SSOPortalException 
	{
    	InputStream inputStream;
    	
    	try
		{
			inputStream = new FileInputStream(ssoPortalXMLFile);
		}
		catch(IOException ie)
		{
			LogUtil.logError(SSOPortalUserFactory.class.getName() + "::" + ie, ie);
			throw new SSOPortalException(ie);
		}
		
		return getSSOAttributes(request, inputStream);
	}
    
    /**
     * Parses the designated Portal SSO XML InputStream, using the first
     * application element, and returns the SSOAttributes that correspond to it.
     * 
     * @param request
     * @param inputStream
     * @return SSOAttributes The SSOAttributes that correspond to the Portal SSO XML Stream
     */
	private static SSOAttribute[] getSSOAttributes(HttpServletRequest request, InputStream inputStream)
	   throws SSOPortalException
	{
		return getSSOAttributes(request, inputStream, 0);
	}	    	
    
    /**
     * Parses the designated Portal SSO XML InputStream and
     * returns the SSOAttributes that correspond to the application element
     * at the given index.
     * 
     * @param request
     * @param ssoPortalXMLInputStream
     * @param applicationIndex index of the application element to use
     * @return SSOAttributes The SSOAttributes that correspond to the Portal SSO XML Stream
     */
	public static SSOAttribute[] getSSOAttributes(HttpServletRequest request, 
		InputStream ssoPortalXMLInputStream, int applicationIndex)
		throws SSOPortalException 
	{
		//hold result in this
		SSOAttribute[] attributes = null;
		
		//get ready to parse
		SSOPortalUserFactory factory = new SSOPortalUserFactory();
		
		//parse the stream
		Document document = factory.parseXMLStream(ssoPortalXMLInputStream);
		
		//set the globals for the ssoportal application
		factory.setGlobals(document, applicationIndex);
		
		// setGlobals must run before this point: the log line and the type branch below read the
		// flags and names it sets.
		LogUtil.logDebug(
				"SSOPortalUserFactory.getSSOAttributes() :: Application " + factory.applicationName +
				" is in " + factory.environment + 
				" and is a " + (factory.cookieSSO ? "cookie" : "SAML") 
				+ " type with key " + factory.getSessionKey());
		
		// At most one flag is true, because setGlobals sets exactly one or throws. Cookie
		// attributes come from the fixed field names, not from the XML.
		if(factory.cookieSSO)
		{
			attributes = factory.setCookieTypeAttributes();
		}
		else if (factory.samlSSO)
		{
			attributes = factory.setSAMLTypeAttributes(document);
		}
		else
		{
			throw new SSOPortalException( "A valid processing type has not been selected.");
		}

		//use SSOProcessor to find the values from the request based on config
		attributes = SSOProcessor.findAttributes(request, attributes, factory);
		
		return attributes;
	}
    
	private Document parseXMLStream(InputStream ssoPortalXMLInputStream) 
		throws SSOPortalException
	{
		LogUtil.logDebug(getClass().getName() + ":: parsing configuration");
		
	    DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
	    
		//these constants get the XML to be validated from an XML Schema
		String JAXP_SCHEMA_SOURCE =
		     "http://java.sun.com/xml/jaxp/properties/schemaSource";
		String JAXP_SCHEMA_LANGUAGE =
		    "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
		String W3C_XML_SCHEMA =
		    "http://www.w3.org/2001/XMLSchema";
		// The schema is resolved on the classpath relative to this class's package.
		InputStream xmlSchemaStream = SSOPortalUserFactory.class.getResourceAsStream("portalSSOXMLSchema.xsd");

		//configure validation and parsing
	    domFactory.setAttribute(JAXP_SCHEMA_SOURCE, xmlSchemaStream);
	    domFactory.setAttribute(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
	    // The JAXP schema properties set above only take effect when the factory is both namespace
	    // aware and validating.
	    domFactory.setNamespaceAware(true); 
	    // Whitespace-only text between elements is dropped only in validating mode. This keeps
	    // such nodes out of the tree walked by createMultiLevelAttributes.
	    domFactory.setIgnoringElementContentWhitespace(true);
	    // CDATA sections are merged into neighbouring text, so each tag name reaches
	    // createMultiLevelAttributes as one text node.
	    domFactory.setCoalescing(true);	    
	    domFactory.setValidating(true);
	    
	    DocumentBuilder docBuilder;
		try
		{
			//do not resolve external entities
			domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilder = domFactory.newDocumentBuilder();
		    // The handler only logs, so a document that breaks the schema can still be returned
		    // and used.
		    docBuilder.setErrorHandler(new SimpleErrorHandler());
		    Document document = docBuilder.parse(ssoPortalXMLInputStream);
		    
		    LogUtil.logDebug(getClass().getName() + ":: configuration parsed " +
				"without errors");
		    
		    return document;
		}
		catch(ParserConfigurationException pce)
		{
			LogUtil.logError(getClass().getName() + "::" + pce, pce);
			throw new SSOPortalException(pce);
		}
		catch(SAXException se)
		{
			LogUtil.logError(getClass().getName() + "::" + se, se);
			throw new SSOPortalException(se);			
		}
		catch(IOException ie)
		{
			LogUtil.logError(getClass().getName() + "::" + ie, ie);
			throw new SSOPortalException(ie);			
		}			    
	}
	
	/**
	 * Reads the attributes of the <code>application</code> element at the
	 * given index into this factory.
	 * 
	 * @param document
	 * @param applicationIndex index of the application element
	 */
	private void setGlobals(Document document, int applicationIndex)
		throws SSOPortalException
    {
		// Elements come back in document order, so applicationIndex 0 means the first application
		// element anywhere in the file.
		NodeList applicationElementList = document.getElementsByTagName("application");
		
		if(applicationElementList == null || applicationElementList.getLength() == 0)
		{	
			throw new SSOPortalException("XML Document is missing application element");
		}
		
		//now get the application element that we want
		Node applicationElement = applicationElementList.item(applicationIndex);
		
		NamedNodeMap attMap = applicationElement.getAttributes();
		
		if(attMap == null || attMap.getLength() == 0)
		{
			throw new SSOPortalException(
				"Application element in XML document is missing attributes");			
		}
		
		//what type of SSO configuration is this?
		String ssoType = getElementAttribute(attMap, "ssoType");

		// Matched ignoring case. Any value other than cookie or SAML is rejected, and a missing
		// attribute has already thrown in getElementAttribute.
		if(ssoType.equalsIgnoreCase("cookie"))
		{
		    this.cookieSSO = true;
	    }
		else if (ssoType.equalsIgnoreCase("SAML"))
		{
		    this.samlSSO = true;
		}
	    else
	    {
	    	throw new SSOPortalException(
				"ssoType attribute in Application element is invalid: " + ssoType);
	    }

	    //what application is this processing for?
		this.applicationName = getElementAttribute(attMap, "applicationName");

		//what environment are we in?
		this.environment = getElementAttribute(attMap, "environment");
		
		//what session key are we using?
		this.sessionKey = getElementAttribute(attMap, "sessionKey");
    }
	
	/**
	 * Helper method to get an element attribute value or throw SSO exception
	 * if it doesn't exist
	 * 
	 * @param attMap
	 * @param attributeName
	 * @return the attribute value
	 */
	private String getElementAttribute(NamedNodeMap attMap, String attributeName)
		throws SSOPortalException
	{
	    Node attributeNode = attMap.getNamedItem(attributeName);
	  
	    if(attributeNode == null)
	    {
	    	throw new SSOPortalException(
	    		"Application element in XML document is missing " + attributeName);
	    }
	    else
	    {
	    	return attributeNode.getNodeValue();
	    }
	}
	
	/**
	 * Gets the cookie ssoPortal type attributes
	 */
	private SSOAttribute[] setCookieTypeAttributes()
	{
		String[] tagnames = SSOAttribute.getAllCookieSSOFieldNames();
				
		//create variables
		int size = tagnames.length;
		SSOAttribute[] attributes = new SSOAttribute[size];
				
		for(int i=0; i < size; i++)
		{
			attributes[i] = new SSOAttribute(tagnames[i]);
		}
				
		return attributes;
	}	
	
    private SSOAttribute[] setSAMLTypeAttributes(Document document)
    {
		ArrayList tags = new ArrayList();
		
		// get a nodelist of all tagnames
		NodeList ssoFieldsElementList = document.getElementsByTagName("tagName");	
		LogUtil.logDebug( getClass().getName() + "::" + "total tags found: " + ssoFieldsElementList.getLength() );
		// loop through the tagnames
		for(int i=0; i < ssoFieldsElementList.getLength(); i++)
		{
		  // grab the tagname element
		  Node tagnameElement= ssoFieldsElementList.item(i);
		  // get the parent node of the tagnameElement
		  Node parentNode = tagnameElement.getParentNode();
		  LogUtil.logDebug( "Parent getNodeValue(): " + parentNode.getNodeValue() +
		  			" getNodeName(): " + parentNode.getNodeName() + 
					" .getNodeType(): " + parentNode.getNodeType() );
		  // compare to "ssoFields" text if equal create add to tags - else ignore
		  if(parentNode.getNodeName().trim().equalsIgnoreCase("ssoFields")){
			 // The index argument is only written to the log.
			 SSOAttribute attribute = createMultiLevelAttributes(tagnameElement, 9999);
			tags.add(attribute);
		  }
		  
		}
		
		//copy the collected attributes into an array
		int size = tags.size();
		LogUtil.logDebug(getClass().getName() + "::" + "total tagNames found: " + size );
		SSOAttribute[] attributes = new SSOAttribute[size];
		
		for(int i=0; i < size; i++)
		{
			attributes[i] = (SSOAttribute)tags.get(i);
		}	
		
		return attributes;	
	}
    		
		/**
		 * Walks the children of one element. A child that has children of its own becomes a
		 * TagValue holding one nested attribute, built the same way. A child without children sets
		 * the tag name if its text is not blank. With several such children the last non-blank one
		 * wins, and if there are none the tag name stays null.
		 */
		private SSOAttribute createMultiLevelAttributes(Node topElement, int index){
		  // should contain a single tagName, containing a single tagValue, etc and so on
		  // check to see if there are any children nodes. 
		  	
		  	LogUtil.logDebug("in createMultiLevelAttributes index= " + index);
			SSOAttribute attribute = new SSOAttribute();
			NodeList children = topElement.getChildNodes();
		  for(int v=0; v < children.getLength(); v++){
			LogUtil.logDebug("in loop, v = " + v);
			Node child = children.item(v);
			
			// check to see if this node has any children nodes of its own. if yes,
			// create a TagValue with a series of children SSOAttributes. if no children
			// then it becomes the string value of theSSOAttribute
			NodeList grandChildren = child.getChildNodes();
			// Whitespace text nodes have no children and fall to the else branch, where the blank
			// check discards them.
			if(grandChildren != null && grandChildren.getLength() != 0)
		      {
					LogUtil.logDebug("createMultiLevelAttributes " + child.getNodeValue() + " has  grandChildren");
		   	   TagValue tagValue = new TagValue();
		   	   tagValue.addSubSSOAttribute( createMultiLevelAttributes(child, v));
		   	   attribute.setTagValue(tagValue);
		      } else {
			    LogUtil.logDebug("createMultiLevelAttributes " + child.getNodeValue() + " has no grandChildren");
				if(child.getNodeValue() != null && ! child.getNodeValue().trim().equalsIgnoreCase("")) {
					 attribute.setTagName(child.getNodeValue().trim());
					 LogUtil.logDebug("assigned attribute: " + attribute + " tagname " + attribute.getTagName());
				}
			  }
			 
		  }
		LogUtil.logDebug("ending createMultiLevelAttributes index = " + index + " attribute: " + attribute.getTagName());
		return attribute;
	  
		} // end createMultilevelAttributes
  
	public String getApplicationName() {
		return applicationName;
	}

	public boolean isCookieSSO() {
		return cookieSSO;
	}

	public String getEnvironment() {
		return environment;
	}

	public boolean isSamlSSO() {
		return samlSSO;
	}

	public String getSessionKey() {
		return sessionKey;
	}
	
	
}
