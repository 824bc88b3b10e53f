package com.quatetro.openhr.topology.impl;

import com.quatetro.openhr.topology.IEnvironment;
import com.quatetro.openhr.topology.IFunction;
import com.quatetro.openhr.topology.IHRaSpaceFunction;

import org.w3c.dom.Element;

/**
 * HRa space function, built from its function element as the online query server function is; a missing HTTP
 * connector child element makes construction fail.
 */
public class HRaSpaceFunction extends OnlineQueryServerFunction implements IHRaSpaceFunction
{

    /**
     * Inherits the HTTP connector check; since getFunctionElementName is overridden, both the tag
     * check and the error message use the HRa space element name.
     */
    HRaSpaceFunction(IEnvironment environment, Element functionElement)
        throws Exception
    {
        super(environment,functionElement);
    }

    protected final String getFunctionElementName()
    {
        return Tags.TAG_FUNCTION_HRA_SPACE;
    }

    protected String getNodeElementName()
    {
        return Tags.TAG_NODE_HRA_SPACE;
    }

    public final IFunction.Type getType()
    {
        return IFunction.Type.HRA_SPACE;
    }

}
