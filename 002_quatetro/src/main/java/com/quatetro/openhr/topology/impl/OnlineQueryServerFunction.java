/*
 * Online query server function: Function's constructor validates the element and builds one
 * FunctionNode per node element, then this constructor finds the HTTP connector child and wraps it
 * in an HttpConnector. HRaSpaceFunction reuses all of this with its own element names and type, so
 * those methods stay overridable.
 */
package com.quatetro.openhr.topology.impl;

import com.quatetro.openhr.topology.IEnvironment;
import com.quatetro.openhr.topology.IFunction;
import com.quatetro.openhr.topology.IHttpConnector;
import com.quatetro.openhr.topology.IOnlineQueryServerFunction;
import com.quatetro.openhr.topology.INode;
import com.quatetro.wutil.xml.WXMLTools;

import org.w3c.dom.Element;

/**
 * Online query server function, built from its function element; a missing HTTP connector child element makes
 * construction fail.
 */
public class OnlineQueryServerFunction extends Function implements IOnlineQueryServerFunction
{

    OnlineQueryServerFunction(IEnvironment environment, Element functionElement)
        throws Exception
    {
        super(environment,functionElement);
        // Runs after super, so Function's tag-name check has already passed.
        Element connectorElement =
            WXMLTools.getUniqueChildElement(functionElement,Tags.TAG_HTTP_CONNECTOR);
        if (connectorElement == null)
        {
            // Uses getFunctionElementName so the message names the subclass's tag when a subclass
            // is being built.
            throw new RuntimeException("The given <"+getFunctionElementName()+
                "> element should have a <"+Tags.TAG_HTTP_CONNECTOR+"> child element");
        }
        this.httpConnector = new HttpConnector(connectorElement);
    }

    protected String getFunctionElementName()
    {
        return Tags.TAG_FUNCTION_ONLINE_QUERY_SERVER;
    }

    protected String getNodeElementName()
    {
        return Tags.TAG_NODE_ONLINE_QUERY_SERVER;
    }

    protected INode createNode(Element nodeElement)
    {
        // FunctionNode only null-checks the function, so passing this while it is still under
        // construction reads none of its state.
        return new FunctionNode(this,nodeElement);
    }

    public IFunction.Type getType()
    {
        return IFunction.Type.ONLINE_QUERY_SERVER;
    }

    public final boolean isClusterable()
    {
        return true;
    }

    public IHttpConnector getHttpConnector()
    {
        return this.httpConnector;
    }

    private IHttpConnector httpConnector;

}
