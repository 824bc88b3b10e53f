/*
 * Design server function: adds its JDBC connector and the set of accepted trees.
 */
package com.quatetro.openhr.topology;

import java.util.Set;

public interface IHRDesignServerFunction extends IFunction
{

    public abstract IJdbcConnector getJdbcConnector();

    public abstract Set<String> getAcceptedTrees();

}
