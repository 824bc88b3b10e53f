/*
 * Archive volume function built from its function element; because isClusterable returns false,
 * the Function constructor never asks it for node elements or nodes.
 */
package com.quatetro.openhr.topology.impl;

import com.quatetro.openhr.topology.IEnvironment;
import com.quatetro.openhr.topology.IFunction;
import com.quatetro.openhr.topology.INode;

import org.w3c.dom.Element;

/**
 * Archive volume function; it has no nodes.
 */
public class ArchiveVolumeFunction extends Function
{

    ArchiveVolumeFunction(IEnvironment environment, Element functionElement)
        throws Exception
    {
        super(environment,functionElement);
    }

    protected final String getFunctionElementName()
    {
        return Tags.TAG_FUNCTION_ARCHIVE_VOLUME;
    }

    /**
     * Reached only when isClusterable is true, which it never is here; if it were, construction
     * would fail with this exception, as it would in createNode.
     */
    protected String getNodeElementName()
    {
        throw new UnsupportedOperationException();
    }

    protected INode createNode(Element nodeElement)
    {
        throw new UnsupportedOperationException();
    }

    public final IFunction.Type getType()
    {
        return IFunction.Type.ARCHIVE_VOLUME;
    }

    public final boolean isClusterable()
    {
        return false;
    }

}
