/*
 * Reads the connection URL of one HTTP connector element, rejecting a null element or one with
 * another tag name.
 */
package com.quatetro.openhr.topology.impl;

import com.quatetro.openhr.topology.IHttpConnector;

import org.apache.commons.lang.Validate;
import org.w3c.dom.Element;

/**
 * HTTP connector read from its element (attribute ConnectionURL).
 */
public class HttpConnector implements IHttpConnector
{

    HttpConnector(Element connectorElement)
    {
        Validate.isTrue(connectorElement != null, "The given connector element is null");
        Validate.isTrue(Tags.TAG_HTTP_CONNECTOR.equals(connectorElement.getTagName()),
            "The given element should be named <"+Tags.TAG_HTTP_CONNECTOR+">");
        // A missing ConnectionURL attribute gives an empty string, not null.
        this.connectionURL = connectorElement.getAttribute("ConnectionURL");
    }

    public String getConnectionURL()
    {
        return connectionURL;
    }

    /**
     * Set once, in the constructor.
     */
    private String connectionURL;

}
