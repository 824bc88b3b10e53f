/*
 * Reads a node's PARAMETER elements into a name-to-value map once, at construction; getParameters
 * returns a fresh copy on each call, so callers cannot change the node.
 */
package com.quatetro.openhr.topology.impl;

import com.quatetro.openhr.topology.IFunction;
import com.quatetro.openhr.topology.INode;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.Validate;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Node of a function, with the parameters of its PARAMETER child elements (name, value).
 */
public class FunctionNode implements INode
{

    /**
     * The function is only checked for null, never stored.
     */
    FunctionNode(IFunction function, Element nodeElement)
    {
        Validate.isTrue(function != null, "The given function is null");
        Validate.isTrue(nodeElement != null, "The given node element is null");
        NodeList paramList = nodeElement.getElementsByTagName("PARAMETER");
        for (int i = 0; i < paramList.getLength(); i++)
        {
            Element elmParam = (Element) paramList.item(i);
            // A repeated name keeps the last value; a missing attribute reads as an empty string.
            this.parameters.put(elmParam.getAttribute("name"), elmParam.getAttribute("value"));
        }
    }

    public Map<String, String> getParameters()
    {
        return new HashMap<String, String>(parameters);
    }

    private Map<String, String> parameters = new HashMap<String, String>();

}
