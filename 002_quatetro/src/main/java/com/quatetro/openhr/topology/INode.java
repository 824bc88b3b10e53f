package com.quatetro.openhr.topology;

import java.util.Map;

/**
 * Node of a clusterable function.
 */
public interface INode
{

    /**
     * FunctionNode returns a fresh copy on each call.
     */
    public abstract Map<String, String> getParameters();

}
