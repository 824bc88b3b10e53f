/*
 * One HR environment as callers see it: identity and platform settings, input format rules, its
 * functions reached by name or by IFunction.Type, its query exploitations and the global
 * parameters of each function type.
 */
package com.quatetro.openhr.topology;

import java.util.List;
import java.util.Map;

/**
 * HR environment with its functions, query exploitations and global parameters.
 */
public interface IEnvironment
{

    /**
     * Limits on accepted input: the year range and whether extended upper-case characters are
     * allowed.
     */
    public interface InputFormat
    {

        public abstract int getAcceptedMinYear();

        public abstract int getAcceptedMaxYear();

        public abstract boolean isExtendedUppercaseCharsAllowed();
    }

    public abstract String getName();

    public abstract String getLabel();

    public abstract String getDatabaseTablePrefix();

    public abstract String getLogicalPlatform();

    public abstract InputFormat getInputFormat();

    public abstract IFunction getDefaultFunction(IFunction.Type type);

    public abstract IHRDesignServerFunction getDesignServerFunction();

    public abstract boolean hasFunction(String functionName);

    public abstract IFunction getFunction(String functionName);

    public abstract int getFunctionCount();

    public abstract Map<String, IFunction> getFunctionMap();

    public abstract List<IFunction> getFunctions();

    public abstract List<IFunction> getFunctions(IFunction.Type type);

    public abstract IQueryExploitation getQueryExploitation(String queryExploitationName);

    public abstract int getQueryExploitationCount();

    public abstract Map<String, IQueryExploitation> getQueryExploitationMap();

    public abstract List<IQueryExploitation> getQueryExploitations();

    /**
     * Takes a function type rather than a function, so every function of one type gets the same
     * parameters.
     */
    public abstract Map<String, String> getGlobalParameters(IFunction.Type type);

}
