/*
 * OpenHR server function: clusterable, so Function's constructor builds one FunctionNode per
 * element matching its node tag; the name and default flag come from the element as for every
 * Function.
 */
package com.quatetro.openhr.topology.impl;

import com.quatetro.openhr.topology.IEnvironment;
import com.quatetro.openhr.topology.IFunction;
import com.quatetro.openhr.topology.INode;

import org.w3c.dom.Element;

/**
 * OpenHR server function, with its nodes.
 */
public class OpenHRServerFunction extends Function
{

    OpenHRServerFunction(IEnvironment environment, Element functionElement)
        throws Exception
    {
        super(environment,functionElement);
    }

    protected final String getFunctionElementName()
    {
        return Tags.TAG_FUNCTION_OPENHR_SERVER;
    }

    protected String getNodeElementName()
    {
        return Tags.TAG_NODE_OPENHR_SERVER;
    }

    protected INode createNode(Element nodeElement)
    {
        return new FunctionNode(this,nodeElement);
    }

    public final IFunction.Type getType()
    {
        return IFunction.Type.OPENHR_SERVER;
    }

    /**
     * Returning true is what makes Function's constructor collect the nodes.
     */
    public final boolean isClusterable()
    {
        return true;
    }

}
