/*
 * Represents the single HR Design server function of an environment, read from an FCTHRD element.
 * On top of the common function data, it parses the comma-separated AcceptedTrees attribute into
 * an unmodifiable set. It also wraps the required HRCONNECTIONJDBC child element in a
 * JdbcConnector. It is never clusterable and has no nodes.
 */
package com.quatetro.openhr.topology.impl;

import com.quatetro.openhr.topology.IEnvironment;
import com.quatetro.openhr.topology.IFunction;
import com.quatetro.openhr.topology.IHRDesignServerFunction;
import com.quatetro.openhr.topology.IJdbcConnector;
import com.quatetro.openhr.topology.INode;
import com.quatetro.wutil.xml.WXMLTools;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class HRDesignServerFunction extends Function implements IHRDesignServerFunction
{

    HRDesignServerFunction(IEnvironment environment, Element functionElement, 
        boolean jdbcProfilesEnabled)
        throws Exception
    {
        super(environment,functionElement);
        String trees = functionElement.getAttribute("AcceptedTrees");
        // StringTokenizer skips empty tokens between adjacent commas, so "A, B" yields {A, B}
        // after trimming.
        StringTokenizer tokenizer = new StringTokenizer(trees,",");
        while (tokenizer.hasMoreTokens())
        {
            String tree = tokenizer.nextToken().trim();
            this.acceptedTrees.add(tree);
        }
        // Wrapped only after filling, because adding through the unmodifiable view would throw.
        this.acceptedTrees = Collections.unmodifiableSet(this.acceptedTrees);
        Element connectorElement = 
            WXMLTools.getUniqueChildElement(functionElement,"HRCONNECTIONJDBC");
        if (connectorElement == null)
        {
            throw new RuntimeException("The given <"+getFunctionElementName()+
                "> element should have a <"+"HRCONNECTIONJDBC"+"> child element");
        }
        // The flag decides whether the connector reads HRJDBCPROFIL entries and requires a DEFAULT
        // profile.
        this.jdbcConnector = new JdbcConnector(connectorElement,jdbcProfilesEnabled);
    }

    protected final String getFunctionElementName()
    {
        return "FCTHRD";
    }

    /**
     * This function has no node elements, so both node hooks throw UnsupportedOperationException.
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
        return IFunction.Type.HR_DESIGN_SERVER;
    }

    public final boolean isClusterable()
    {
        return false;
    }

    public IJdbcConnector getJdbcConnector()
    {
        return this.jdbcConnector;
    }

    public Set<String> getAcceptedTrees()
    {
        return acceptedTrees;
    }

    private Set<String> acceptedTrees = new HashSet<String>();

    private IJdbcConnector jdbcConnector;

}
