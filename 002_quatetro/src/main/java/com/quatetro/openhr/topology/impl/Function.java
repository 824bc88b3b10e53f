/*
 * Base of the topology functions: the constructor checks the element's tag against the subclass's
 * element name, reads the name and default flag, and for clusterable subclasses builds one node
 * per matching element through createNode. These hooks run from this constructor, before subclass
 * fields are set, so they must not rely on subclass state.
 */
package com.quatetro.openhr.topology.impl;

import com.quatetro.openhr.topology.IEnvironment;
import com.quatetro.openhr.topology.IFunction;
import com.quatetro.openhr.topology.INode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.Validate;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Function of an environment, read from its function element: name (attribute FunctionName),
 * default flag (attribute IsDefault equal to "1") and, when the function is clusterable, its node
 * elements.
 */
public abstract class Function implements IFunction
{

    protected Function(IEnvironment environment, Element functionElement)
        throws Exception
    {
        Validate.isTrue(environment != null, "The given environment is null");
        Validate.isTrue(functionElement != null, "The given function element is null");
        Validate.isTrue(getFunctionElementName().equals(functionElement.getTagName()),
            "The given function element should be named <"+getFunctionElementName()+">");
        this.name = functionElement.getAttribute("FunctionName");
        // Only the exact string "1" marks the default; a missing attribute reads as "" and gives
        // false.
        this.defaultFunction = "1".equals(functionElement.getAttribute("IsDefault"));
        if (isClusterable())
        {
            // getElementsByTagName matches descendants at any depth, in document order, not only
            // direct children.
            NodeList nodeList = functionElement.getElementsByTagName(getNodeElementName());
            for (int i = 0; i < nodeList.getLength(); i++)
            {
                this.nodes.add(createNode((Element) nodeList.item(i)));
            }
        }
        // Wrapped after filling, so getNodes hands out a read-only list; a non-clusterable
        // function gets an empty one.
        this.nodes = Collections.unmodifiableList(this.nodes);
    }

    protected abstract String getFunctionElementName();

    protected abstract String getNodeElementName();

    protected abstract INode createNode(Element nodeElement);

    public String getName()
    {
        return name;
    }

    public boolean isDefaultFunction()
    {
        return defaultFunction;
    }

    public List<INode> getNodes()
    {
        return nodes;
    }

    private String name;

    private boolean defaultFunction;

    private List<INode> nodes = new ArrayList<INode>();

}
