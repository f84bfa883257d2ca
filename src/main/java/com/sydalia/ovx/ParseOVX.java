/*
 * Holds one XML response in static state and parses it into a DOM document lazily, on the first
 * lookup. setXMLData replaces the text and drops the cached document, so the next getValue or
 * getRootAttribute parses the new text. DOCTYPE declarations are refused and entity references are
 * not expanded.
 */
package com.sydalia.ovx;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ParseOVX
{
    static protected void setXMLData (String response)
    {
        xmlData = response;
        document = null;
    }
    
   /**
    * Returns the first child node's value of the first element named tag anywhere below the root,
    * so <a>5</a> gives "5". Returns null if parsing failed, no element matches or the element is
    * empty.
    */
   protected static String getValue (String tag)
    {
        String valueAsString = null;
        
        if (document == null)
        {
            parseXmlData ();
        }
        // Checked again because a failed parse leaves document null.
        if (document == null)
        {
            return null;
        }
        Element root_element = document.getDocumentElement ();
	NodeList nodes = root_element.getElementsByTagName (tag);

	if ((nodes != null) && (nodes.getLength () > 0))
	{
            NodeList child_nodes = nodes.item (0).getChildNodes ();
            
            if ((child_nodes != null) && (child_nodes.getLength () > 0))
            {
            	valueAsString = child_nodes.item (0).getNodeValue ();
            	
            }
        }
        
        return valueAsString;
    }
    
    private static void parseXmlData ()
    {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance ();
        DocumentBuilder documentBuilder = null;
        
        // keep external entities out of the parsed response
        documentBuilderFactory.setExpandEntityReferences (false);
        try
        {
            documentBuilderFactory.setFeature ("http://apache.org/xml/features/disallow-doctype-decl", true);
        }
        catch (ParserConfigurationException parserConfigurationException)
        {
            // If the parser does not support the feature, parsing continues without it.
            parserConfigurationException.printStackTrace ();
        }
        
        try
        {
            documentBuilder = documentBuilderFactory.newDocumentBuilder ();
        }
        catch (ParserConfigurationException parserConfigurationException)
        {
            parserConfigurationException.printStackTrace ();
        }
        // Cleared first, so a parse error leaves null rather than an older document.
        document = null;
        try
        {
            // getBytes() uses the platform default charset.
            document = documentBuilder.parse (new ByteArrayInputStream (ParseOVX.xmlData.getBytes ()));
        }
        catch (SAXException sAXException)
        {
            sAXException.printStackTrace ();
        }
        catch (IOException iOException)
        {
            iOException.printStackTrace ();
        }
    }
    
    
    protected static int getRootAttribute(String attributeName)
    {
    
    	if (document == null)
    	{
            parseXmlData ();
       	 }
    
    // The root attribute must hold a decimal integer, e.g. count="3" gives 3; otherwise
    // Integer.parseInt throws NumberFormatException.
    return Integer.parseInt(document.getDocumentElement().getAttribute(attributeName));
    }

    /**
     * Like getValue, but searches only below fromElem and does no parsing.
     */
    private static String findChildValue (String tag, Element fromElem)
    {
        String valueAsString = null;
        NodeList nodes = fromElem.getElementsByTagName (tag);
        
        if ((nodes != null) && (nodes.getLength () > 0))
        {
            NodeList child_nodes = nodes.item (0).getChildNodes ();
            
            if ((child_nodes != null) && (child_nodes.getLength () > 0))
            {
        	valueAsString = child_nodes.item (0).getNodeValue ();
            }
        }
        
        return valueAsString;
    }

    private static Document document;
    public static String xmlData;
}
