/*
 * Builds one environment of the system topology from a parsed DOM document. The constructor reads
 * naming and input-format attributes from the environment element. It then scans the whole
 * document for several kinds of function elements and for query exploitation elements, keeps only
 * those whose Environment attribute equals this environment's name, and stores them in maps keyed
 * by their names. It also copies the first global parameter block of each function kind into a map
 * keyed by a short code. After construction the maps are only read; getters return copies of maps
 * and lists, but the contained objects are shared.
 */
package com.quatetro.openhr.topology.impl;

import com.quatetro.openhr.topology.IEnvironment;
import com.quatetro.openhr.topology.IFunction;
import com.quatetro.openhr.topology.IHRDesignServerFunction;
import com.quatetro.openhr.topology.IQueryExploitation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Environment implements IEnvironment
{

    /**
     * Immutable holder for the year range and the uppercase flag read from the environment
     * element.
     */
    private static class Format implements InputFormat
    {

        public Format(int acceptedMinYear, int acceptedMaxYear, boolean extendedUppercaseCharsAllowed)
        {
            this.acceptedMinYear = acceptedMinYear;
            this.acceptedMaxYear = acceptedMaxYear;
            this.extendedUppercaseCharsAllowed = extendedUppercaseCharsAllowed;
        }

        public int getAcceptedMaxYear()
        {
            return acceptedMaxYear;
        }

        public int getAcceptedMinYear()
        {
            return acceptedMinYear;
        }

        public boolean isExtendedUppercaseCharsAllowed()
        {
            return extendedUppercaseCharsAllowed;
        }

        private int acceptedMinYear;

        private int acceptedMaxYear;

        private boolean extendedUppercaseCharsAllowed;
    }

    /**
     * Order matters: name is read before any environmentMatches call, because matching compares
     * against it. jdbcProfilesEnabled is only passed on to the design server function.
     */
    Environment(Document document, Element environmentElement, boolean jdbcProfilesEnabled)
        throws Exception
    {
        Validate.isTrue(document != null, "The given DOM document is null");
        Validate.isTrue(environmentElement != null, "The given environment element is null");
        Validate.isTrue("HRENVIRONMENT".equals(environmentElement.getTagName()), 
            "The given environment element is null");
        // DOM getAttribute returns an empty string for a missing attribute, not null.
        name = environmentElement.getAttribute("EnvironmentName");
        label = environmentElement.getAttribute("Label");
        databaseTablePrefix = environmentElement.getAttribute("RDDyna");
        logicalPlatform = environmentElement.getAttribute("LogicalPlatform");
        // The defaults 1000 and 3000 apply when the attribute is blank or absent; a non-numeric
        // value makes Integer.parseInt throw NumberFormatException.
        int minYear = 1000;
        if (!StringUtils.isBlank(environmentElement.getAttribute("AcceptedMinYear")))
        {
            minYear = Integer.parseInt(environmentElement.getAttribute("AcceptedMinYear"));
        }
        int maxYear = 3000;
        if (!StringUtils.isBlank(environmentElement.getAttribute("AcceptedMaxYear")))
        {
            maxYear = Integer.parseInt(environmentElement.getAttribute("AcceptedMaxYear"));
        }
        boolean extendedUppercaseCharsAllowed = false;
        // Only the exact value 1 enables the flag; 0, true or yes all leave it false.
        if (! StringUtils.isBlank(environmentElement.getAttribute("AllowExtendedUppercaseChars")))
        {
            extendedUppercaseCharsAllowed = 
                ("1".equals(environmentElement.getAttribute("AllowExtendedUppercaseChars")));
        }
        // The format is fixed once built, and getInputFormat hands out this same instance every
        // time.
        format = new Format(minYear,maxYear,extendedUppercaseCharsAllowed);
        // Functions
        Element rootElement = document.getDocumentElement();
        // HR Design Server function
        NodeList designServerNodeList = rootElement.getElementsByTagName("FCTHRD");
        // Two distinct failures: no FCTHRD element anywhere in the document, versus none that
        // belongs to this environment.
        if (designServerNodeList.getLength() == 0)
        {
            throw new RuntimeException("System topology doesn't define a HR Design server function");
        }
        int designServerFunctionCount = 0;
        Element designServerElement = null;
        // Counts every matching element instead of stopping at the first, so two FCTHRD entries
        // for the same environment are reported rather than one being silently picked.
        for (int i = 0; i < designServerNodeList.getLength(); i++)
        {
            Element curDesignServerElement = (Element) designServerNodeList.item(i);
            if (this.environmentMatches(curDesignServerElement))
            {
                designServerFunctionCount++;
                designServerElement = curDesignServerElement;
            }
        }
        if (designServerFunctionCount == 0)
        {
            throw new RuntimeException("Unable to find the design server function associated to "+
                "environment <"+this.getName()+">. Check the system topology");
        }
        if (designServerFunctionCount > 1)
        {
            throw new RuntimeException("System topology defines "+designServerFunctionCount+
                " HR Design server functions for environment <"+this.getName()+"> (only one "+
                "expected)" );
        }
        // Only one Design server function per environment is allowed
        HRDesignServerFunction function = new HRDesignServerFunction(this,designServerElement,
            jdbcProfilesEnabled);
        // The design server goes into the functions map first; because put overwrites, a later
        // function with the same name replaces it.
        this.functions.put(function.getName(),function);
        // HRA space API server functions
        NodeList hraSpaceNodeList = rootElement.getElementsByTagName("FCTHRASPACE");
        // getElementsByTagName searches all descendants of the root, not just its direct children,
        // so nesting depth does not matter.
        for (int i = 0; i < hraSpaceNodeList.getLength(); i++)
        {
            Element curFunctionElement = (Element) hraSpaceNodeList.item(i);
            if (this.environmentMatches(curFunctionElement))
            {
                HRaSpaceFunction function1 = new HRaSpaceFunction(this,curFunctionElement);
                // Names are map keys, so when two matching functions share a name, only the last
                // one read is kept.
                this.functions.put(function1.getName(),function1);
            }
        }
        // HR Query server functions
        NodeList queryNodeList = rootElement.getElementsByTagName("FCTQRY");
        for (int i = 0; i < queryNodeList.getLength(); i++)
        {
            Element curFunctionElement = (Element) queryNodeList.item(i);
            if (this.environmentMatches(curFunctionElement))
            {
                QueryServerFunction function1 = new QueryServerFunction(this,curFunctionElement);
                this.functions.put(function1.getName(),function1);
            }
        }
        // Archive server functions
        NodeList archiveVolumeNodeList = rootElement.getElementsByTagName("FCTSTO");
        for (int i = 0; i < archiveVolumeNodeList.getLength(); i++)
        {
            Element curFunctionElement = (Element) archiveVolumeNodeList.item(i);
            if (this.environmentMatches(curFunctionElement))
            {
                ArchiveVolumeFunction function1 = new ArchiveVolumeFunction(this,curFunctionElement);
                this.functions.put(function1.getName(),function1);
            }
        }
        // OpenHr server functions
        NodeList dispatcherNodeList =  rootElement.getElementsByTagName("FCTOPH");
        for (int i = 0; i < dispatcherNodeList.getLength(); i++)
        {
            Element curFunctionElement = (Element) dispatcherNodeList.item(i);
            if (this.environmentMatches(curFunctionElement))
            {
                OpenHRServerFunction function1 = new OpenHRServerFunction(this,curFunctionElement);
                this.functions.put(function1.getName(),function1);
            }
        }
        // Online Query Server functions
        NodeList onlineQueryNodeList =  rootElement.getElementsByTagName("FCTQTP");
        for (int i = 0; i < onlineQueryNodeList.getLength(); i++)
        {
            Element curFunctionElement = (Element) onlineQueryNodeList.item(i);
            if (this.environmentMatches(curFunctionElement))
            {
                OnlineQueryServerFunction function1 = 
                    new OnlineQueryServerFunction(this,curFunctionElement);
                this.functions.put(function1.getName(),function1);
            }
        }
        // Query exploitation
        NodeList queryExploitationNodeList = rootElement.getElementsByTagName("HRDEQ");
        for (int i = 0; i < queryExploitationNodeList.getLength(); i++)
        {
            Element curElement = (Element) queryExploitationNodeList.item(i);
            if (this.environmentMatches(curElement))
            {
                QueryExploitation queryExploitation = new QueryExploitation(this,curElement);
                // Query exploitations live in their own map, so their names may repeat function
                // names without clashing.
                this.queryExploitations.put(queryExploitation.getName(),queryExploitation);
            }
        }
        //GLOBAL parameters
        NodeList hrdsGlobalList = rootElement.getElementsByTagName("GLOBALHRD");
        // Only the first GLOBALHRD element is used and any others are ignored. These blocks are
        // not filtered by environment, so every environment built from the document gets the same
        // global parameters.
        if ( hrdsGlobalList != null && hrdsGlobalList.getLength() > 0 )
        { 
            // Each block is keyed by a short code, which getGlobalParameters later matches against
            // IFunction.Type.getValue().
            globalParameters.put("HRD", createGlobalParametersMap( (Element)hrdsGlobalList.item(0))); 
        }
        
        NodeList hraspaceGlobalList = rootElement.getElementsByTagName("GLOBALHRASPACE");
        if ( hraspaceGlobalList != null && hraspaceGlobalList.getLength() > 0 )
        { 
            globalParameters.put("HRA", createGlobalParametersMap( (Element)hraspaceGlobalList.item(0))); 
        }
        
        NodeList queryGlobalList = rootElement.getElementsByTagName("GLOBALQRY");
        if ( queryGlobalList != null && queryGlobalList.getLength() > 0 )
        { 
            globalParameters.put("QRY", createGlobalParametersMap( (Element)queryGlobalList.item(0))); 
        }
        
        NodeList archiveGlobalList = rootElement.getElementsByTagName("GLOBALSTO");
        if ( archiveGlobalList != null && archiveGlobalList.getLength() > 0 )
        { 
            globalParameters.put("STO", createGlobalParametersMap( (Element)archiveGlobalList.item(0))); 
        }
        
        NodeList ophrGlobalList = rootElement.getElementsByTagName("GLOBALOPH");
        if ( ophrGlobalList != null && ophrGlobalList.getLength() > 0 )
        { 
            globalParameters.put("OPS", createGlobalParametersMap( (Element)ophrGlobalList.item(0))); 
        }
        
        NodeList onlineQueryGlobalList = rootElement.getElementsByTagName("GLOBALQTP");
        if ( onlineQueryGlobalList != null && onlineQueryGlobalList.getLength() > 0 )
        { 
            globalParameters.put("QTP", createGlobalParametersMap( (Element)onlineQueryGlobalList.item(0))); 
        }
        
        
    }
    
    /**
     * Collects every PARAMETER descendant as a name-to-value pair; a repeated name keeps its last
     * value, and a missing attribute reads as an empty string, as DOM getAttribute returns.
     */
    private Map<String,String> createGlobalParametersMap(Element element) {
        Map<String,String> map = new HashMap<String,String>();
        
        NodeList paramList = element.getElementsByTagName("PARAMETER");
        for (int i = 0; paramList != null && i < paramList.getLength(); i++)
        { 
            Element elmParam = (Element)  paramList.item(i);
            map.put(elmParam.getAttribute("name") , elmParam.getAttribute("value"));
        }
        
        return map;
    }

    /**
     * An element belongs to this environment when its Environment attribute equals this
     * environment's name exactly, case included.
     */
    private boolean environmentMatches(Element element)
    {
        return StringUtils.equals(this.getName(),element.getAttribute("Environment"));
    }

    public String getDatabaseTablePrefix()
    {
        return databaseTablePrefix;
    }

    /**
     * Returns the first function of the given type that is flagged as default, or null if there is
     * none. HashMap order is unspecified, so when one type has several defaults, which one is
     * returned is not fixed.
     */
    public IFunction getDefaultFunction(IFunction.Type type)
    {
        Iterator<IFunction> iter = this.functions.values().iterator();
        while (iter.hasNext())
        {
            IFunction curFunction = iter.next();
            if (curFunction.getType().equals(type) && curFunction.isDefaultFunction())
            {
                return curFunction;
            }
        }
        return null;
    }

    /**
     * Scans all functions and returns the one whose type is HR_DESIGN_SERVER, or null if no
     * function has that type.
     */
    @SuppressWarnings("static-access")
    public IHRDesignServerFunction getDesignServerFunction()
    {
        Iterator<IFunction> iter = this.functions.values().iterator();
        while (iter.hasNext())
        {
            IFunction curFunction = iter.next();
            if (curFunction.getType().equals(curFunction.getType().HR_DESIGN_SERVER))
            {
                return (IHRDesignServerFunction) curFunction;
            }
        }
        return null;
    }

    public boolean hasFunction(String functionName)
    {
        return this.functions.containsKey(functionName);
    }

    public IFunction getFunction(String functionName)
    {
        return this.functions.get(functionName);
    }

    /**
     * Counted after duplicate names have collapsed, so it can be lower than the number of matching
     * elements.
     */
    public int getFunctionCount()
    {
        return this.functions.size();
    }

    /**
     * A fresh HashMap on each call, so callers may change it without affecting this environment;
     * the IFunction values themselves are shared.
     */
    public Map<String, IFunction> getFunctionMap()
    {
        return new HashMap<String, IFunction>(this.functions);
    }

    /**
     * A new list in HashMap iteration order, which is unspecified.
     */
    public List<IFunction> getFunctions()
    {
        return new ArrayList<IFunction>(this.functions.values());
    }

    /**
     * Linear scan over all functions; returns an empty list, never null, when no function has the
     * type.
     */
    public List<IFunction> getFunctions(IFunction.Type type)
    {
        List<IFunction> list = new ArrayList<IFunction>();
        Iterator<IFunction> iter = this.functions.values().iterator();
        while (iter.hasNext())
        {
            IFunction curFunction = iter.next();
            if (curFunction.getType().equals(type))
            {
                list.add(curFunction);
            }
        }
        return list;
    }

    public InputFormat getInputFormat()
    {
        return format;
    }

    public String getLabel()
    {
        return label;
    }

    public String getLogicalPlatform()
    {
        return logicalPlatform;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Returns null for an unknown name.
     */
    public IQueryExploitation getQueryExploitation(String queryExploitationName)
    {
        return this.queryExploitations.get(queryExploitationName);
    }

    /**
     * Counts only exploitations that match this environment, after duplicate names have collapsed.
     */
    public int getQueryExploitationCount()
    {
        return this.queryExploitations.size();
    }

    public Map<String, IQueryExploitation> getQueryExploitationMap()
    {
        return new HashMap<String, IQueryExploitation>(this.queryExploitations);
    }

    public List<IQueryExploitation> getQueryExploitations()
    {
        return new ArrayList<IQueryExploitation>(this.queryExploitations.values());
    }

    @Override    
    public Map<String, String> getGlobalParameters(IFunction.Type type) {
        // Looks up the block stored under type.getValue(). A type with no block in the document
        // yields a new empty map rather than null, and a block that is found is returned as a
        // copy.
        Map<String, String> parameters = globalParameters.get(type.getValue());
        if ( parameters == null ){ return new HashMap<String, String>(); }
        
        return new HashMap<String, String>(parameters); 
    }

    /**
     * Maps function name to function; only the constructor fills it.
     */
    private Map<String,IFunction> functions = new HashMap<String,IFunction>();

    private Map<String,IQueryExploitation> queryExploitations = new HashMap<String,IQueryExploitation>();

    private String name;

    private String label;

    private String databaseTablePrefix;

    /**
     * Built once in the constructor from AcceptedMinYear, AcceptedMaxYear and
     * AllowExtendedUppercaseChars.
     */
    private Format format;

    private String logicalPlatform;
    
    /**
     * Maps a short function-kind code to that kind's global name/value parameters.
     */
    private Map<String, Map<String,String>> globalParameters = new HashMap<String,Map<String, String>>();
    
}
