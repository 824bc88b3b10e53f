/*
 * Keeps a cached model of an OpenHR server's dictionary: data structures with their data sections,
 * links and dossier types, plus process descriptions, all rebuilt from server messages sent
 * through the session. The setters for processes, languages and the compilation timestamp only
 * clear the initialized flag. The next query that calls initialize then runs a refresh under the
 * write lock. The refresh asks the server for last-update timestamps of the entities the processes
 * use, compares them with the read timestamps of the cached raw descriptions, downloads only new
 * or stale ones on four worker threads, fetches labels in non-default languages, and rebuilds the
 * object graph. Read-side lookups take the read lock around the built map once initialize returns.
 */
package com.quatetro.openhr.impl;

import com.quatetro.logging.Log;
import com.quatetro.openhr.HRCurrency;
import com.quatetro.openhr.IHRDataSection;
import com.quatetro.openhr.IHRDataStructure;
import com.quatetro.openhr.IHRDictionary;
import com.quatetro.openhr.IHRDossierType;
import com.quatetro.openhr.IHRItem;
import com.quatetro.openhr.IHRLink;
import com.quatetro.openhr.IHRProcess;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.desc.ExternalDesc;
import com.quatetro.openhr.desc.ExternalDescriptorResult;
import com.quatetro.openhr.desc.ItemDescriptorResult;
import com.quatetro.openhr.desc.NodeDescriptor;
import com.quatetro.openhr.desc.NodeDescriptorResult;
import com.quatetro.openhr.desc.NodesDescriptor;
import com.quatetro.openhr.desc.NodesDescriptorResult;
import com.quatetro.openhr.exception.HRRuntimeException;
import com.quatetro.openhr.msg.HRMsgGetDataSections;
import com.quatetro.openhr.msg.HRMsgGetDataStructures;
import com.quatetro.openhr.msg.HRMsgGetDictionaryTimestamps;
import com.quatetro.openhr.msg.HRMsgGetDossierTypes;
import com.quatetro.openhr.msg.HRMsgGetEntityLabels;
import com.quatetro.openhr.msg.HRMsgGetLinks;
import com.quatetro.openhr.msg.HRMsgGetProcesses;
import com.quatetro.openhr.msg.HRResultGetDataSections;
import com.quatetro.openhr.msg.HRResultGetDataStructures;
import com.quatetro.openhr.msg.HRResultGetDictionaryTimestamps;
import com.quatetro.openhr.msg.HRResultGetDossierTypes;
import com.quatetro.openhr.msg.HRResultGetEntityLabels;
import com.quatetro.openhr.msg.HRResultGetLinks;
import com.quatetro.openhr.msg.HRResultGetProcesses;
import com.quatetro.util.CollectionUtils;
import com.quatetro.util.HRSystemProperty;
import com.quatetro.util.TFormatter;
import com.quatetro.util.TString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.time.StopWatch;

/**
 * {@code Dictionary} stores descriptions of data structures of an OpenHR instance.
 */
public class Dictionary implements IHRDictionary, Serializable
{
    private static final Log logger = OPHRCLogger.dictionary;

    /**
     * Computed once when the class loads. The per-entity "up-to-date" and "missing" messages need
     * both debug logging and this system property. The "out-of-date" messages need only debug
     * logging.
     */
    private static final boolean TRACE = logger.isDebugEnabled()
            && HRSystemProperty.OPENHR_TRACE_ON_DICTIONARY_REFRESH.isTrue();

    private static final long serialVersionUID = -5412451236852142224L;

    /**
     * The session used to send dictionary requests
     */
    private transient IHRSession session;

    /**
     * A sorted set of distinct process names. These names decide which entities the server reports
     * timestamps for. The name "*SBOR" is treated specially by getDictionaryTimestamps and by the
     * process-description request.
     */
    private Set<String> processes = new TreeSet<String>();

    /**
     * Filled by initialize from a single process request and keyed by the process name the server
     * returns. It is cleared when the process set changes or the dictionary is refreshed.
     */
    private Map<String, IHRProcess> processDescriptions = new HashMap<String, IHRProcess>();

    /**
     * False means the next initialize call reloads. Every setter that changes the inputs clears
     * it. Only a refresh that runs without an exception sets it back to true, because the finally
     * block only releases the lock; a failed refresh is therefore retried on the next query.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * The dictionary's system data section
     */
    private IHRDataSection systemDataSection = null;

    /**
     * The dictionary's refresh packet size
     */
    private int refreshPacketSize = 250;

    /**
     * The dictionary's compilation timestamp
     */
    private long compilationTimestamp;

    /**
     * The timestamp of last dictionary update.
     * <p>
     * This value is actualized only after the dictionary has been initialized.
     */
    private Date lastUpdateTimestamp;

    /**
     * The dictionary's language
     */
    private char language;

    /**
     * The dictionary's languages: labels are loaded in each of them
     * (the default language first)
     */
    private Set<Character> languages = new LinkedHashSet<Character>();

    /**
     * Raw descriptions, which initialize looks up by data structure name. They survive refreshes
     * so their read timestamps can be compared with the server's timestamps. Links, dossier types
     * and data sections are looked up by "structure.name" keys instead.
     */
    private Map<String, HRResultGetDataStructures.DataStructure> rawDataStructures = new HashMap<String, HRResultGetDataStructures.DataStructure>();

    /** The data sections in the order in which the server sends them (data sources need 00 first) */
    private Map<String, HRResultGetDataSections.DataSection> rawDataSections = new LinkedHashMap<String, HRResultGetDataSections.DataSection>();

    private Map<String, HRResultGetLinks.Link> rawLinks = new HashMap<String, HRResultGetLinks.Link>();

    private Map<String, HRResultGetDossierTypes.DossierType> rawDossierTypes = new HashMap<String, HRResultGetDossierTypes.DossierType>();

    /**
     * Built data structure objects keyed by their name. They are recreated from the raw maps on
     * each refresh, and sections, links and dossier types hang off them. Reads happen under
     * readLock and the rebuild happens under writeLock.
     */
    private Map<String, IHRDataStructure> dataStructures = new HashMap<String, IHRDataStructure>();

    /**
     * initialize holds the write lock for the whole refresh, including all network calls. Readers
     * that take readLock therefore wait until the rebuild is complete instead of seeing a
     * half-filled map.
     */
    private final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();

    private final Lock readLock = readWriteLock.readLock();

    private final Lock writeLock = readWriteLock.writeLock();

    /**
     * When true, raw descriptions the server no longer reports are not dropped; they are still
     * turned into objects on each rebuild. An empty process set then also leaves the model as it
     * was.
     */
    private boolean keepUnusedEntities = false;

    /**
     * The session is checked by setSession, which rejects null. The default language and the label
     * languages are copied from the session. The process set starts empty, so a first initialize
     * without processes clears the model and reports a modification.
     */
    Dictionary(IHRSession session)
    {
        this.setSession(session);
        this.language = session.getLanguage();
        this.languages.addAll(session.getLanguages());
    }

    /**
     * Builds the debug summary of one entity kind. For example, format("link(s)", 10, 7, 2, 1, 1)
     * with keepUnusedEntities false gives "Built 10 link(s) (7 recycled, 2 new, 1 removed, 1
     * refreshed)". When all four counts are zero, only "Built 10 link(s)" is produced.
     */
    private String format(String type, int finalCount, int recycledCount,
            int addedCount, int removedCount, int refreshedCount)
    {
        StringBuilder builder = new StringBuilder(256);
        builder.append("Built ").append(finalCount).append(" ").append(type);
        // While first is true no parenthesis has been opened yet. Each non-zero part therefore
        // either opens " (" or appends ", ", and the closing ")" is added only if some part was
        // written.
        boolean first = true;
        if (recycledCount > 0)
        {
            builder.append(" (");
            builder.append(recycledCount).append(" recycled");
            first = false;
        }
        if (addedCount > 0)
        {
            if (!first)
            {
                builder.append(", ");
            }
            else
            {
                builder.append(" (");
                first = false;
            }
            builder.append(addedCount).append(" new");
        }
        if (removedCount > 0)
        {
            if (!first)
            {
                builder.append(", ");
            }
            else
            {
                builder.append(" (");
                first = false;
            }
            builder.append(removedCount);
            // The wording follows the current keepUnusedEntities flag, because in keep mode the
            // entities counted as removed stay in the raw maps.
            if (keepUnusedEntities)
            {
                builder.append(" kept (for future use)");
            }
            else
            {
                builder.append(" removed");
            }
        }
        if (refreshedCount > 0)
        {
            if (!first)
            {
                builder.append(", ");
            }
            else
            {
                builder.append(" (");
                first = false;
            }
            builder.append(refreshedCount).append(" refreshed");
        }
        if (!first)
        {
            builder.append(")");
        }
        return builder.toString();
    }

    /**
     * Initialize dictionary only if not already initialized.
     * 
     * @return the indicator telling if the dictionary has been modified
     *         (refreshed) during initialization. Note that <code>false</code>
     *         will be returned when dictionary was already initialized, while
     *         a dictionary without any process is always reported as modified.
     */
    private boolean initialize()
    {
        boolean modified = false;

        // Fast path without locking: when the dictionary is already initialized, the method
        // returns false at once.
        if (!initialized.get())
        {
            writeLock.lock();
            try
            {
                // Checked again after the lock is taken, because another thread may have completed
                // the refresh while this one waited for the write lock.
                if (initialized.get())
                {
                    // Initialized while waiting for write lock !
                    return false;
                }
    
                if (!processes.isEmpty())
                {
                    StopWatch stopWatch = new StopWatch();
                    stopWatch.start();
    
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("Initializing dictionary ...");
                    }
    
                    // A single message names all processes. With "*SBOR" as the only process, an
                    // empty result is used instead, so every cached entity counts as removed.
                    HRResultGetDictionaryTimestamps result = getDictionaryTimestamps();
    
                    // The up-to-date maps collect cached raw descriptions whose read timestamp is
                    // not older than the server's timestamp. The refresh lists collect keys that
                    // are stale or not yet cached. Sections use a LinkedHashMap so their order is
                    // kept.
                    final Map<String, HRResultGetDataStructures.DataStructure> dataStructuresUpToDate = new HashMap<String, HRResultGetDataStructures.DataStructure>();
                    final Map<String, HRResultGetDataSections.DataSection> dataSectionsUpToDate = new LinkedHashMap<String, HRResultGetDataSections.DataSection>();
                    final Map<String, HRResultGetLinks.Link> linksUpToDate = new HashMap<String, HRResultGetLinks.Link>();
                    final Map<String, HRResultGetDossierTypes.DossierType> dossierTypesUpToDate = new HashMap<String, HRResultGetDossierTypes.DossierType>();
    
                    final List<String> dataStructuresToRefresh = new ArrayList<String>();
                    final List<String> dataSectionsToRefresh = new ArrayList<String>();
                    final List<String> dossierTypesToRefresh = new ArrayList<String>();
                    final List<String> linksToRefresh = new ArrayList<String>();
    
                    // Check for up-to-date and out-of-date entities
                    // (using their respective timestamp)
                    computeDataStructureStatus(result, dataStructuresUpToDate,
                                dataStructuresToRefresh);
                    // These status methods only read the raw maps. Keys the server did not report
                    // appear in neither collection, and the next step relies on that.
                    computeDataSectionStatus(result, dataSectionsUpToDate,
                                dataSectionsToRefresh);
                    computeLinkStatus(result, linksUpToDate, linksToRefresh);
                    computeDossierTypeStatus(result, dossierTypesUpToDate, dossierTypesToRefresh);
    
                    // Removed keys are the cached keys that are neither up to date nor due for
                    // refresh, meaning the server no longer reports them. For example, cached
                    // {A,B,C}, up to date {A} and refresh [B,D] give removed {C}.
                    Collection<String> removedDataStructures = CollectionUtils.substract(
                            rawDataStructures.keySet(),
                            CollectionUtils.union(dataStructuresUpToDate.keySet(), dataStructuresToRefresh));
                    Collection<String> removedDataSections = CollectionUtils.substract(
                            rawDataSections.keySet(),
                            CollectionUtils.union(dataSectionsUpToDate.keySet(), dataSectionsToRefresh));
                    Collection<String> removedDossierTypes = CollectionUtils.substract(
                            rawDossierTypes.keySet(),
                            CollectionUtils.union(dossierTypesUpToDate.keySet(), dossierTypesToRefresh));
                    Collection<String> removedLinks = CollectionUtils.substract(
                            rawLinks.keySet(),
                            CollectionUtils.union(linksUpToDate.keySet(), linksToRefresh));
    
                    // These counts are used only for the debug summaries. Continuing the example:
                    // recycled 1 (A), added 1 (D is not cached), removed 1 (C), refreshed 1 (B is
                    // cached and stale).
                    int upToDateDataStructureCount = dataStructuresUpToDate.size();
                    int addedDataStructureCount = CollectionUtils.substract(dataStructuresToRefresh, rawDataStructures.keySet()).size();
                    int removedDataStructureCount = removedDataStructures.size();
                    int refreshedDataStructureCount = CollectionUtils.intersect(rawDataStructures.keySet(), dataStructuresToRefresh).size();
    
                    int upToDateDataSectionCount = dataSectionsUpToDate.size();
                    int addedDataSectionCount = CollectionUtils.substract(dataSectionsToRefresh, rawDataSections.keySet()).size();
                    int removedDataSectionCount = removedDataSections.size();
                    int refreshedDataSectionCount = CollectionUtils.intersect(rawDataSections.keySet(), dataSectionsToRefresh).size();
    
                    int upToDateDossierTypeCount = dossierTypesUpToDate.size();
                    int addedDossierTypeCount = CollectionUtils.substract(dossierTypesToRefresh, rawDossierTypes.keySet()).size();
                    int removedDossierTypeCount = removedDossierTypes.size();
                    int refreshedDossierTypeCount = CollectionUtils.intersect(rawDossierTypes.keySet(), dossierTypesToRefresh).size();
    
                    int upToDateLinkCount = linksUpToDate.size();
                    int addedLinkCount = CollectionUtils.substract(linksToRefresh, rawLinks.keySet()).size();
                    int removedLinkCount = removedLinks.size();
                    int refreshedLinkCount = CollectionUtils.intersect(rawLinks.keySet(), linksToRefresh).size();
    
    
                    // Without keep mode, the raw maps shrink to the up-to-date entries, so stale
                    // and removed descriptions drop out before the downloads are merged. In keep
                    // mode, stale entries stay until the merge overwrites them and removed ones
                    // stay for good.
                    if (!keepUnusedEntities)
                    {
                        rawDataStructures.clear();
                        rawDataStructures.putAll(dataStructuresUpToDate);
                        rawDataSections.clear();
                        rawDataSections.putAll(dataSectionsUpToDate);
                        rawLinks.clear();
                        rawLinks.putAll(linksUpToDate);
                        rawDossierTypes.clear();
                        rawDossierTypes.putAll(dossierTypesUpToDate);
                    }
    
                    // Four threads, one per entity kind. Each thread is named "EntityRetriever-"
                    // plus the part of its default name after the last dash; for example,
                    // "Thread-3" becomes "EntityRetriever-3". A new pool is created on every
                    // refresh that has processes.
                    ExecutorService executorService = Executors.newFixedThreadPool(4, new ThreadFactory() {
    
                        public Thread newThread(Runnable runnable)
                        {
                            Thread thread = new Thread(runnable);
                            thread.setName("EntityRetriever-"
                                    + StringUtils.substringAfterLast(thread.getName(), "-"));
                            return thread;
                        }
                    });
    
                    // The four downloads run at the same time and send their packets through the
                    // shared session. Workers only read the refresh lists, the session and
                    // refreshPacketSize; the merge into the raw maps stays on this thread.
                    Future<Map<String, HRResultGetDataStructures.DataStructure>> dataStructureFuture = executorService.submit(
                        new Callable<Map<String, HRResultGetDataStructures.DataStructure>>() {
                            public Map<String, HRResultGetDataStructures.DataStructure> call() throws Exception
                            {
                                return downloadDataStructures(dataStructuresToRefresh);
                            }
                        });
                    Future<Map<String, HRResultGetDataSections.DataSection>> dataSectionFuture = executorService.submit(
                        new Callable<Map<String, HRResultGetDataSections.DataSection>>() {
                            public Map<String, HRResultGetDataSections.DataSection> call() throws Exception
                            {
                                return downloadDataSections(dataSectionsToRefresh);
                            }
                        });
                    Future<Map<String, HRResultGetLinks.Link>> linkFuture = executorService.submit(
                        new Callable<Map<String, HRResultGetLinks.Link>>() {
                            public Map<String, HRResultGetLinks.Link> call() throws Exception
                            {
                                return downloadLinks(linksToRefresh);
                            }
                        });
                    Future<Map<String, HRResultGetDossierTypes.DossierType>> dossierTypeFuture = executorService.submit(
                        new Callable<Map<String, HRResultGetDossierTypes.DossierType>>() {
                            public Map<String, HRResultGetDossierTypes.DossierType> call() throws Exception
                            {
                                return downloadDossierTypes(dossierTypesToRefresh);
                            }
                        });
    
                    // shutdown accepts no new tasks but lets the four submitted ones finish, so
                    // the pool's threads end after the downloads.
                    executorService.shutdown();
                    try
                    {
                        // Each get blocks until its download is done. A failed download surfaces
                        // as an ExecutionException and is wrapped below. The flag then stays
                        // false, but the raw maps may already have been trimmed. In data sections,
                        // downloaded keys not already present are appended after the retained
                        // entries.
                        rawDataStructures.putAll(dataStructureFuture.get());
                        rawDataSections.putAll(dataSectionFuture.get());
                        rawLinks.putAll(linkFuture.get());
                        rawDossierTypes.putAll(dossierTypeFuture.get());
                    }
                    catch (InterruptedException e)
                    {
                        throw new RuntimeException("Unexpected exception", e);
                    }
                    catch (ExecutionException e)
                    {
                        throw new RuntimeException("An error occurred when asynchronously loading entity descriptions", e);
                    }
    
                    // Every refresh creates new objects for all raw entries, including unchanged
                    // ones. References obtained from an earlier refresh are therefore no longer
                    // part of this dictionary.
                    dataStructures.clear();
    
                    //
                    // Create data structure objects ...
                    //
    
                    if (logger.isDebugEnabled()) logger.debug("Building data structures ...");

                    // Labels in non-default languages, keyed by data structure name. A structure
                    // with no such labels uses the constructor without labels.
                    Map<String, Map<Character, String>> dataStructureLabels = downloadLabels(
                            HRMsgGetEntityLabels.Type.DATA_STRUCTURE, rawDataStructures.keySet());
    
                    Iterator<HRResultGetDataStructures.DataStructure> dataStructureIterator = rawDataStructures.values().iterator();
                    while (dataStructureIterator.hasNext())
                    {
                        HRResultGetDataStructures.DataStructure curDataStructure = dataStructureIterator.next();
                        Map<Character, String> labels = dataStructureLabels.get(curDataStructure.getDataStructureName());
                        HRDataStructureImpl dataStructureImpl = labels != null
                                ? new HRDataStructureImpl(this, curDataStructure, labels)
                                : new HRDataStructureImpl(this, curDataStructure);
                        dataStructures.put(dataStructureImpl.getName(), dataStructureImpl);
                    }
    
                    if (logger.isDebugEnabled())
                        logger.debug(
                                this.format(
                                        "data structure(s)",                                     // type
                                        rawDataStructures.size(),                                // finalCount
                                        upToDateDataStructureCount,  // recycledCount
                                        addedDataStructureCount,     // addedCount
                                        removedDataStructureCount,   // removedCount
                                        refreshedDataStructureCount));   // refreshedCount
    
                    //
                    // Create data section s...
                    //
    
                    if (logger.isDebugEnabled()) logger.debug("Building data sections ...");

                    // Entity ids of the sections are "structure" + "section", e.g. "ZY10"; the item
                    // labels come keyed by section id + item name, e.g. "ZY10MATCLE".
                    List<String> dataSectionIds = new ArrayList<String>();
                    // These label ids join structure and section with no separator. The raw map
                    // keys use "structure.section" instead.
                    for (HRResultGetDataSections.DataSection curDataSection : rawDataSections.values())
                    {
                        dataSectionIds.add(curDataSection.getDataStructureName() + curDataSection.getDataSectionName());
                    }
                    Map<String, Map<Character, String>> dataSectionLabels = downloadLabels(
                            HRMsgGetEntityLabels.Type.DATA_SECTION, dataSectionIds);
                    // Item labels are requested by section id. The whole result map is passed to
                    // each section, which is expected to take its own entries.
                    Map<String, Map<Character, String>> itemLabels = downloadLabels(
                            HRMsgGetEntityLabels.Type.ITEM, dataSectionIds);
                    Iterator<HRResultGetDataSections.DataSection> dataSectionIterator = rawDataSections.values().iterator();
                    while (dataSectionIterator.hasNext())
                    {
                        HRResultGetDataSections.DataSection curDataSection = dataSectionIterator.next();
                        // A section whose data structure was not built is logged with warning code
                        // "2001" and skipped. It stays in rawDataSections and is still counted in
                        // the summary's final count.
                        HRDataStructureImpl dataStructureImpl = (HRDataStructureImpl) dataStructures.get(
                                curDataSection.getDataStructureName());
                        if (dataStructureImpl == null)
                        {
                            logger.warn(
                                "2001",
                                new Object[]
                                { curDataSection.getDataStructureName(),
                                        curDataSection.getDataStructureName()
                                                + curDataSection.getDataSectionName() });
                            continue;
                        }
                        Map<Character, String> labels = dataSectionLabels.get(
                                curDataSection.getDataStructureName() + curDataSection.getDataSectionName());
                        // Sections always receive a map, so an empty map stands in when the server
                        // returned no labels for them.
                        HRDataSectionImpl dataSectionImpl = new HRDataSectionImpl(
                                dataStructureImpl, curDataSection,
                                labels != null ? labels : Collections.<Character, String>emptyMap(), itemLabels);
                        dataStructureImpl.addDataSection(dataSectionImpl);
                    }
    
                    if (logger.isDebugEnabled())
                        logger.debug(
                                this.format(
                                        "data section(s)",                                   // type
                                        rawDataSections.size(),                              // finalCount
                                        upToDateDataSectionCount,          // recycledCount
                                        addedDataSectionCount,             // addedCount
                                        removedDataSectionCount,           // removedCount
                                        refreshedDataSectionCount));   // refreshedCount
    
                    //
                    // Create link objects ...
                    //
    
                    if (logger.isDebugEnabled()) logger.debug("Building links ...");

                    // Link ids are the source structure name followed by the link name, with no
                    // separator.
                    List<String> linkIds = new ArrayList<String>();
                    for (HRResultGetLinks.Link curLink : rawLinks.values())
                    {
                        linkIds.add(curLink.getSourceDataStructure() + curLink.getName());
                    }
                    Map<String, Map<Character, String>> linkLabels = downloadLabels(HRMsgGetEntityLabels.Type.LINK, linkIds);
    
                    Iterator<HRResultGetLinks.Link> linkIterator = rawLinks.values()
                            .iterator();
                    while (linkIterator.hasNext())
                    {
                        HRResultGetLinks.Link curLink = linkIterator.next();
                        // A link whose source data structure was not built is logged with code
                        // "2002" and skipped.
                        HRDataStructureImpl dataStructureImpl = (HRDataStructureImpl) dataStructures.get(
                                curLink.getSourceDataStructure());
                        if (dataStructureImpl == null)
                        {
                            logger.warn(
                                "2002",
                                new Object[]
                                { curLink.getSourceDataStructure(),
                                        curLink.getSourceDataStructure() + curLink.getName() });
                            continue;
                        }
                        Map<Character, String> labels = linkLabels.get(curLink.getSourceDataStructure() + curLink.getName());
                        HRLinkImpl linkImpl = labels != null
                                ? new HRLinkImpl(dataStructureImpl, curLink, labels)
                                : new HRLinkImpl(dataStructureImpl, curLink);
                        // The same link object is attached to its source data structure and then
                        // to each named source section found in that structure.
                        dataStructureImpl.addLink(linkImpl);
    
                        //
                        // The same link object is linked to one (or more)
                        // source data section(s)
                        //
                        Iterator<String> iterator = curLink.getSourceDataSections().iterator();
                        while (iterator.hasNext())
                        {
                            String curSourceDataSectionName = iterator.next();
                            HRDataSectionImpl dataSectionImpl = (HRDataSectionImpl) dataStructureImpl.getDataSectionByName(
                                    curSourceDataSectionName);
                            if (dataSectionImpl == null)
                            {
                                // Value not checked: simply ignore it
                                continue;
                            }
                            dataSectionImpl.addLink(linkImpl);
                        }
                    }
    
                    if (logger.isDebugEnabled())
                        logger.debug(
                                this.format(
                                        "link(s)",                                   // type
                                        rawLinks.size(),                             // finalCount
                                        upToDateLinkCount,             // recycledCount
                                        addedLinkCount,                // addedCount
                                        removedLinkCount,              // removedCount
                                        refreshedLinkCount));      // refreshedCount
    
                    //
                    // Create dossier type objects ...
                    //
    
                    if (logger.isDebugEnabled()) logger.debug("Building dossier types ...");

                    // Dossier type ids are the structure name followed by the dossier type name,
                    // with no separator.
                    List<String> dossierTypeIds = new ArrayList<String>();
                    for (HRResultGetDossierTypes.DossierType curDossierType : rawDossierTypes.values())
                    {
                        dossierTypeIds.add(curDossierType.getDataStructureName() + curDossierType.getDossierTypeName());
                    }
                    Map<String, Map<Character, String>> dossierTypeLabels = downloadLabels(
                            HRMsgGetEntityLabels.Type.DOSSIER_TYPE, dossierTypeIds);
    
                    Iterator<HRResultGetDossierTypes.DossierType> dossierTypeIterator = rawDossierTypes.values().iterator();
                    while (dossierTypeIterator.hasNext())
                    {
                        HRResultGetDossierTypes.DossierType curDossierType = dossierTypeIterator.next();
                        // A dossier type whose data structure was not built is logged with code
                        // "2004" and skipped.
                        HRDataStructureImpl dataStructureImpl = (HRDataStructureImpl) dataStructures.get(
                                curDossierType.getDataStructureName());
                        if (dataStructureImpl == null)
                        {
                            logger.warn(
                                "2004",
                                new Object[]
                                { curDossierType.getDataStructureName(),
                                        curDossierType.getDataStructureName() + curDossierType.getDossierTypeName() });
                            continue;
                        }
                        Map<Character, String> labels = dossierTypeLabels.get(
                                curDossierType.getDataStructureName() + curDossierType.getDossierTypeName());
                        HRDossierTypeImpl dossierTypeImpl = labels != null
                                ? new HRDossierTypeImpl(dataStructureImpl, curDossierType, labels)
                                : new HRDossierTypeImpl(dataStructureImpl, curDossierType);
                        dataStructureImpl.addDossierType(dossierTypeImpl);
                    }
    
                    if (logger.isDebugEnabled())
                        logger.debug(
                                this.format(
                                        "dossier type(s)",          // type
                                        rawDossierTypes.size(),     // finalCount
                                        upToDateDossierTypeCount,   // recycledCount
                                        addedDossierTypeCount,      // addedCount
                                        removedDossierTypeCount,    // removedCount
                                        refreshedDossierTypeCount));// refreshedCount
    
                    // Only downloads count as a modification. A refresh where entities only
                    // disappeared returns false even though the model shrank.
                    modified =
                            !dataStructuresToRefresh.isEmpty() ||
                            !dataSectionsToRefresh.isEmpty() ||
                            !linksToRefresh.isEmpty() ||
                            !dossierTypesToRefresh.isEmpty();
    
                    //
                    // Load process descriptions ...
                    //
                    processDescriptions.clear();
                    // "*SBOR" is never requested. If it is the only process, no message is sent
                    // and processDescriptions stays empty.
                    int processCount = 0;
                    HRMsgGetProcesses request = new HRMsgGetProcesses();
                    for (Iterator<String> processNameIterator = processes.iterator(); processNameIterator.hasNext();)
                    {
                        String curProcess = processNameIterator.next();
                        if (!"*SBOR".equals(curProcess))
                        {
                            request.addProcess(curProcess);
                            ++processCount;
                        }
                    }
                    if (processCount > 0)
                    {
                        HRResultGetProcesses response = (HRResultGetProcesses) session.sendMessage(request);
                        for (Iterator<HRResultGetProcesses.Process> processIterator = response.getProcesses().iterator();
                                processIterator.hasNext();)
                        {
                            HRResultGetProcesses.Process curProcess = processIterator.next();
                            processDescriptions.put(curProcess.getName(), new HRProcessImpl(curProcess));
                        }
                    }
    
                    stopWatch.stop();
    
                    if (logger.isDebugEnabled())
                        logger.debug("Dictionary refreshed in " + stopWatch.toString());
    
                }
                else
                {
                    // The empty-process branch. Unless keep mode is on, everything is cleared, and
                    // it always reports a modification.
                    if (! keepUnusedEntities)
                    {
                        //
                        // Adhere to the principle that no process means no data
                        // structure.
                        //
                        // "Kept unused" means NOT removed because the
                        // dictionary is/was loaded with at least one process ...
                        //
                        this.dataStructures.clear();
                        this.processDescriptions.clear();
                        rawDataStructures.clear();
                        rawDataSections.clear();
                        rawLinks.clear();
                        rawDossierTypes.clear();
                    }
                    modified = true;
                }
    
                // Reached only when nothing above threw an exception.
                initialized.set(true);
            }
            finally
            {
                writeLock.unlock();
            }
        }
        // Runs after the lock is released and only for a modifying refresh. An already-initialized
        // dictionary returns false and keeps its earlier timestamp.
        if (modified)
        {
            lastUpdateTimestamp = new Date();
        }
        return modified;
    }

    /**
     * Labels of the given entities in the dictionary's languages other than the default one (the
     * default language labels come with the entity descriptions), by entity id then by language.
     * Same packet rules as downloadDossierTypes; nothing is sent with a single language.
     */
    private Map<String, Map<Character, String>> downloadLabels(HRMsgGetEntityLabels.Type type, Collection<String> ids)
    {
        // One message is sent per non-default language and per packet. For example, 600 ids, a
        // packet size of 250 and languages {F,E,D} with default F give three packets (250, 250,
        // 100) for E and three for D, so six messages in all.
        final Map<String, Map<Character, String>> result = new HashMap<String, Map<Character, String>>();
        List<String> idList = new ArrayList<String>(ids);
        // A packet size of zero or less puts all ids in one packet. With an empty id list the loop
        // below does not run at all.
        int packetSize = refreshPacketSize > 0 ? refreshPacketSize : idList.size();
        for (Iterator<Character> languageIterator = languages.iterator(); languageIterator.hasNext();)
        {
            char curLanguage = languageIterator.next().charValue();
            // The default language is skipped because its labels arrive with the entity
            // descriptions.
            if (curLanguage == language)
            {
                continue;
            }
            for (int i = 0; i < idList.size(); i += packetSize)
            {
                HRMsgGetEntityLabels refreshMessage = new HRMsgGetEntityLabels();
                refreshMessage.setType(type);
                refreshMessage.setLanguage(curLanguage);
                refreshMessage.setIds(idList.subList(i, Math.min(i + packetSize, idList.size())));
                HRResultGetEntityLabels refreshResult = (HRResultGetEntityLabels) session.sendMessage(refreshMessage);
                for (Map.Entry<String, String> curLabel : refreshResult.getLabels().entrySet())
                {
                    // Results from each language are merged into one map per entity id, so an id
                    // returned for E and D ends up with two entries.
                    Map<Character, String> labels = result.get(curLabel.getKey());
                    if (labels == null)
                    {
                        labels = new HashMap<Character, String>();
                        result.put(curLabel.getKey(), labels);
                    }
                    labels.put(Character.valueOf(curLanguage), curLabel.getValue());
                }
            }
        }
        return result;
    }

    /**
     * Splits each "structure.dossierType" key at the first dot. Entries are grouped into one
     * message per packet: a message is sent when refreshPacketSize entries are collected or the
     * last key is reached. For example, 600 keys with size 250 give messages of 250, 250 and 100.
     * Because entityCount is at least 1 when compared, a packet size of zero or less sends
     * everything in one message.
     */
    private Map<String, HRResultGetDossierTypes.DossierType> downloadDossierTypes(List<String> dossierTypesToRefresh)
    {
        // Returns the shared immutable empty map. The caller only passes it to putAll, so it is
        // never modified.
        if (dossierTypesToRefresh.isEmpty())
        {
            return Collections.emptyMap();
        }

        StopWatch stopWatch = new StopWatch();
        stopWatch.start();

        if (logger.isDebugEnabled())
        {
            logger.debug("Downloading " + Integer.toString(dossierTypesToRefresh.size()) + " dossier type(s) ...");
        }
        final Map<String, HRResultGetDossierTypes.DossierType> result = new HashMap<String, HRResultGetDossierTypes.DossierType>();
        HRMsgGetDossierTypes refreshMessage = null;
        int entityCount = 0;
        for (int i = 0; i < dossierTypesToRefresh.size(); i++)
        {
            if (refreshMessage == null)
            {
                refreshMessage = new HRMsgGetDossierTypes();
            }
            final String curDossierTypeKey = dossierTypesToRefresh.get(i);
            // substringBefore splits at the first dot, so everything after it, including any
            // further dots, becomes the dossier type name.
            final String curDataStructure = StringUtils.substringBefore(curDossierTypeKey, ".");
            final String curDossierType = StringUtils.substringAfter(curDossierTypeKey, ".");
            refreshMessage.addDossierType(curDataStructure, curDossierType);
            entityCount++;
            if (entityCount == refreshPacketSize || i == dossierTypesToRefresh.size() - 1)
            {
                HRResultGetDossierTypes refreshResult = (HRResultGetDossierTypes) session.sendMessage(refreshMessage);
                // The message is cleared after sending so the next iteration starts a new packet.
                result.putAll(refreshResult.getDossierTypeMap());
                refreshMessage = null;
                entityCount = 0;
            }
        }

        stopWatch.stop();
        if (logger.isDebugEnabled())
        {
            logger.debug("Downloaded " + Integer.toString(dossierTypesToRefresh.size()) + " dossier type(s) in " + stopWatch.toString());
        }
        return result;
    }

    /**
     * Same packet rules as downloadDossierTypes, applied to "structure.link" keys.
     */
    private Map<String, HRResultGetLinks.Link> downloadLinks(List<String> linksToRefresh)
    {
        if (linksToRefresh.isEmpty())
        {
            return Collections.emptyMap();
        }

        StopWatch stopWatch = new StopWatch();
        stopWatch.start();

        if (logger.isDebugEnabled())
        {
            logger.debug("Downloading " + Integer.toString(linksToRefresh.size()) + " link(s) ...");
        }
        final Map<String, HRResultGetLinks.Link> result = new HashMap<String, HRResultGetLinks.Link>();
        HRMsgGetLinks refreshMessage = null;
        int entityCount = 0;
        for (int i = 0; i < linksToRefresh.size(); i++)
        {
            if (refreshMessage == null)
            {
                refreshMessage = new HRMsgGetLinks();
            }
            final String curLinkKey = linksToRefresh.get(i);
            final String curDataStructure = StringUtils.substringBefore(curLinkKey, ".");
            final String curLinkName = StringUtils.substringAfter(curLinkKey, ".");
            refreshMessage.addLink(curDataStructure, curLinkName);
            entityCount++;
            // This is the point where a full packet, or the final partial one, is sent.
            if (entityCount == refreshPacketSize || i == linksToRefresh.size() - 1)
            {
                HRResultGetLinks refreshResult = (HRResultGetLinks) session.sendMessage(refreshMessage);
                result.putAll(refreshResult.getLinkMap());
                refreshMessage = null;
                entityCount = 0;
            }
        }

        stopWatch.stop();
        if (logger.isDebugEnabled())
        {
            logger.debug("Downloaded " + Integer.toString(linksToRefresh.size()) + " link(s) in " + stopWatch.toString());
        }
        return result;
    }

    /**
     * Same packet rules as downloadDossierTypes, applied to "structure.section" keys.
     */
    private Map<String, HRResultGetDataSections.DataSection> downloadDataSections(List<String> dataSectionsToRefresh)
    {
        if (dataSectionsToRefresh.isEmpty())
        {
            return Collections.emptyMap();
        }

        StopWatch stopWatch = new StopWatch();
        stopWatch.start();

        if (logger.isDebugEnabled())
        {
            logger.debug("Downloading " + Integer.toString(dataSectionsToRefresh.size()) + " data section(s) ...");
        }
        // A LinkedHashMap keeps the order in which the server's result maps list the sections.
        final Map<String, HRResultGetDataSections.DataSection> result = new LinkedHashMap<String, HRResultGetDataSections.DataSection>();
        HRMsgGetDataSections refreshMessage = null;
        int entityCount = 0;
        for (int i = 0; i < dataSectionsToRefresh.size(); i++)
        {
            if (refreshMessage == null)
            {
                refreshMessage = new HRMsgGetDataSections();
            }
            final String curDataSectionKey = dataSectionsToRefresh.get(i);
            final String curDataStructure = StringUtils.substringBefore(curDataSectionKey, ".");
            final String curDataSection = StringUtils.substringAfter(curDataSectionKey, ".");
            refreshMessage.addDataSection(curDataStructure, curDataSection);
            entityCount++;
            if (entityCount == refreshPacketSize || i == dataSectionsToRefresh.size() - 1)
            {
                HRResultGetDataSections refreshResult = (HRResultGetDataSections) session.sendMessage(refreshMessage);
                result.putAll(refreshResult.getDataSectionMap());
                refreshMessage = null;
                entityCount = 0;
            }
        }

        stopWatch.stop();
        if (logger.isDebugEnabled())
        {
            logger.debug("Downloaded " + Integer.toString(dataSectionsToRefresh.size()) + " data section(s) in " + stopWatch.toString());
        }
        return result;
    }

    /**
     * Same packet rules as downloadDossierTypes, except that the keys are plain data structure
     * names with no split.
     */
    private Map<String, HRResultGetDataStructures.DataStructure> downloadDataStructures(List<String> dataStructuresToRefresh)
    {
        if (dataStructuresToRefresh.isEmpty())
        {
            return Collections.emptyMap();
        }

        StopWatch stopWatch = new StopWatch();
        stopWatch.start();

        if (logger.isDebugEnabled())
        {
            logger.debug("Downloading " + Integer.toString(dataStructuresToRefresh.size()) + " data structure(s) ...");
        }
        final Map<String, HRResultGetDataStructures.DataStructure> result =  new HashMap<String, HRResultGetDataStructures.DataStructure>();
        HRMsgGetDataStructures refreshMessage = null;
        int entityCount = 0;
        for (int i = 0; i < dataStructuresToRefresh.size(); i++)
        {
            if (refreshMessage == null)
            {
                refreshMessage = new HRMsgGetDataStructures();
            }
            final String curDataStructure = dataStructuresToRefresh.get(i);
            refreshMessage.addDataStructure(curDataStructure);
            entityCount++;
            if (entityCount == refreshPacketSize || i == dataStructuresToRefresh.size() - 1)
            {
                HRResultGetDataStructures refreshResult = (HRResultGetDataStructures) session.sendMessage(refreshMessage);
                result.putAll(refreshResult.getDataStructureMap());
                refreshMessage = null;
                entityCount = 0;
            }
        }

        stopWatch.stop();
        if (logger.isDebugEnabled())
        {
            logger.debug("Downloaded " + Integer.toString(dataStructuresToRefresh.size()) + " data structure(s) in " + stopWatch.toString());
        }
        return result;
    }

    /**
     * Sorts each reported dossier type into up-to-date or to-refresh. Only a read timestamp
     * strictly older than the server's last update marks an entry stale. For example, read 1000
     * against last update 1000 stays up to date, while 1001 triggers a refresh. Cached entries the
     * server did not report are left for the caller to count as removed.
     */
    private void computeDossierTypeStatus(HRResultGetDictionaryTimestamps result, final Map<String, HRResultGetDossierTypes.DossierType> dossierTypesUpToDate,
            final List<String> dossierTypesToRefresh)
    {
        if (TRACE) logger.debug("Computing dossier types' up-to-date status ...");

        HRResultGetDictionaryTimestamps.DossierType curDossierType;
        HRResultGetDossierTypes.DossierType dossierType;
        String key;
        for (int i = 0; i < result.getDossierTypeCount(); i++)
        {
            curDossierType = result.getDossierTypes()[i];
            key = curDossierType.dataStructureName
                    + "."
                    + curDossierType.dossierTypeName;
            // Keys use "structure.name" with a dot so downloadDossierTypes can split them again.
            if (rawDossierTypes.containsKey(key))
            {
                dossierType = rawDossierTypes.get(key);
                if (dossierType.getReadTimestamp() < curDossierType.lastUpdateTimestamp)
                {
                    dossierTypesToRefresh.add(key);
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("Dossier type <" + curDossierType.dataStructureName + curDossierType.dossierTypeName
                                +"> is out-of-date (last update timestamp = "
                                + TFormatter.getIsoTimestampFormat().format(new Date(curDossierType.lastUpdateTimestamp))
                                + ")");
                    }
                }
                else
                {
                    dossierTypesUpToDate.put(key, dossierType);
                    if (TRACE)
                    {
                        logger.debug("Dossier type <" + curDossierType.dataStructureName + curDossierType.dossierTypeName
                                +"> is up-to-date (last update timestamp = "
                                + TFormatter.getIsoTimestampFormat().format(new Date(curDossierType.lastUpdateTimestamp))
                                + ")");
                    }
                }
            }
            else
            {
                // A key not yet cached is always downloaded.
                dossierTypesToRefresh.add(key);
                if (TRACE)
                {
                    logger.debug("Dossier type <" + curDossierType.dataStructureName + curDossierType.dossierTypeName
                            +"> is missing in dictionary");
                }
            }
        }
    }

    /**
     * Same rules as computeDossierTypeStatus, applied to links keyed "structure.link".
     */
    private void computeLinkStatus(HRResultGetDictionaryTimestamps result, final Map<String, HRResultGetLinks.Link> linksUpToDate,
            final List<String> linksToRefresh)
    {
        if (TRACE) logger.debug("Computing links' up-to-date status ...");

        HRResultGetDictionaryTimestamps.Link curLink;
        HRResultGetLinks.Link link;
        String key;
        for (int i = 0; i < result.getLinkCount(); i++)
        {
            curLink = result.getLinks()[i];
            key = curLink.dataStructureName + "."
                    + curLink.linkName;
            if (rawLinks.containsKey(key))
            {
                link = rawLinks.get(key);
                if (link.getReadTimestamp() < curLink.lastUpdateTimestamp)
                {
                    linksToRefresh.add(key);
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("Link <" + curLink.dataStructureName + curLink.linkName
                                +"> is out-of-date (last update timestamp = "
                                + TFormatter.getIsoTimestampFormat().format(new Date(curLink.lastUpdateTimestamp))
                                + ")");
                    }
                }
                else
                {
                    linksUpToDate.put(key, link);
                    if (TRACE)
                    {
                        logger.debug("Link <" + curLink.dataStructureName + curLink.linkName
                                +"> is up-to-date (last update timestamp = "
                                + TFormatter.getIsoTimestampFormat().format(new Date(curLink.lastUpdateTimestamp))
                                + ")");
                    }
                }
            }
            else
            {
                linksToRefresh.add(key);
                if (TRACE)
                {
                    logger.debug("Link <" + curLink.dataStructureName + curLink.linkName
                            +"> is missing in dictionary");
                }
            }
        }
    }

    /**
     * Same rules as computeDossierTypeStatus, applied to sections keyed "structure.section".
     */
    private void computeDataSectionStatus(
            HRResultGetDictionaryTimestamps result,
            final Map<String, HRResultGetDataSections.DataSection> dataSectionsUpToDate,
        final List<String> dataSectionsToRefresh)
    {
        if (TRACE) logger.debug("Computing data sections' up-to-date status ...");

        HRResultGetDictionaryTimestamps.DataSection curDataSection;
        HRResultGetDataSections.DataSection dataSection;
        String key;
        for (int i = 0; i < result.getDataSectionCount(); i++)
        {
            curDataSection = result.getDataSections()[i];
            key = curDataSection.dataStructureName + "."
                    + curDataSection.dataSectionName;

            if (rawDataSections.containsKey(key))
            {
                dataSection = rawDataSections.get(key);
                if (dataSection.getReadTimestamp() < curDataSection.lastUpdateTimestamp)
                {
                    dataSectionsToRefresh.add(key);
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("Data section <" + curDataSection.dataStructureName + curDataSection.dataSectionName
                                +"> is out-of-date (last update timestamp = "
                                + TFormatter.getIsoTimestampFormat().format(new Date(curDataSection.lastUpdateTimestamp))
                                + ")");
                    }
                }
                else
                {
                    dataSectionsUpToDate.put(key, dataSection);
                    if (TRACE)
                    {
                        logger.debug("Data section <" + curDataSection.dataStructureName + curDataSection.dataSectionName
                                +"> is up-to-date (last update timestamp = "
                                + TFormatter.getIsoTimestampFormat().format(new Date(curDataSection.lastUpdateTimestamp))
                                + ")");

                    }
                }
            }
            else
            {
                dataSectionsToRefresh.add(key);
                if (TRACE)
                {
                    logger.debug("Data section <" + curDataSection.dataStructureName + curDataSection.dataSectionName
                            +"> is missing in dictionary");
                }
            }
        }
    }

    /**
     * Same timestamp rule as the other status methods, but keyed by the data structure name alone.
     */
    private void computeDataStructureStatus(
            HRResultGetDictionaryTimestamps result,
            final Map<String, HRResultGetDataStructures.DataStructure> dataStructuresUpToDate,
        final List<String> dataStructuresToRefresh)
    {
        if (TRACE) logger.debug("Computing data structures' up-to-date status ...");

        HRResultGetDictionaryTimestamps.DataStructure curDataStructure;
        HRResultGetDataStructures.DataStructure dataStructure;
        for (int i = 0; i < result.getDataStructureCount(); i++)
        {
            curDataStructure = result.getDataStructures()[i];

            if (rawDataStructures.containsKey(curDataStructure.dataStructureName))
            {
                dataStructure = rawDataStructures.get(curDataStructure.dataStructureName);
                if (dataStructure.getReadTimestamp() < curDataStructure.lastUpdateTimestamp)
                {
                    dataStructuresToRefresh.add(curDataStructure.dataStructureName);
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("Data structure <" + curDataStructure.dataStructureName
                                +"> is out-of-date (last update timestamp = "
                                + TFormatter.getIsoTimestampFormat().format(new Date(curDataStructure.lastUpdateTimestamp))
                                + ")");
                    }
                }
                else
                {
                    // Stored under the cached description's own name rather than the reported
                    // name. This keeps it aligned with the later structure lookups, which also use
                    // getDataStructureName.
                    dataStructuresUpToDate.put(dataStructure.getDataStructureName(), dataStructure);
                    if (TRACE)
                    {
                        logger.debug("Data structure <" + curDataStructure.dataStructureName
                                +"> is up-to-date (last update timestamp = "
                                + TFormatter.getIsoTimestampFormat().format(new Date(curDataStructure.lastUpdateTimestamp))
                                + ")");
                    }
                }
            }
            else
            {
                dataStructuresToRefresh.add(curDataStructure.dataStructureName);
                if (TRACE)
                {
                    logger.debug("Data structure <" + curDataStructure.dataStructureName + "> is missing in dictionary");
                }
            }
        }
    }

    private HRResultGetDictionaryTimestamps getDictionaryTimestamps()
    {
        // When "*SBOR" comes with other processes, it is sent along with them in the normal
        // request.
        if (processes.size() == 1 && processes.contains("*SBOR"))
        {
            //
            // Special case of dictionary with process "*SBOR" only: it has no
            // data structure at all. In this case the dictionary is totally
            // up-to-date.
            //
            return new HRResultGetDictionaryTimestamps();
        }
        else
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("Loading dictionary with process(es): " + StringUtils.join(processes.iterator(), ",") + " ...");
            }

            HRMsgGetDictionaryTimestamps message = new HRMsgGetDictionaryTimestamps();
            message.addProcessNames(processes);

            return (HRResultGetDictionaryTimestamps) session.sendMessage(message);
        }
    }

    /**
     * Initialize this <code>DataDictionary</code> object.
     * <p>
     * If the object is already initialized this method will do nothing and
     * return <code>false</code>.
     *
     * @return the indicator telling if the dictionary has been modified
     *         (refreshed) during initialization.
     */
    public boolean refresh()
    {
        return refresh(false);
    }

    /**
     * Initialize this <code>DataDictionary</code> object.
     * <p>
     * If the object is already initialized and <code>force</code> is
     * <code>true</code> this method force its initialization, else does nothing
     * (returning <code>false</code>).
     *
     * @param force forces the dictionary to be reloaded.
     * @return the indicator telling if the dictionary has been modified
     */
    public boolean refresh(boolean force)
    {
        // A forced refresh clears the flag, so initialize reruns the timestamp comparison even
        // when no setter changed anything. It still downloads only stale or new entities.
        if (force)
        {
            if (logger.isDebugEnabled())
                logger.debug("Forcing dictionary's refresh ...");

            initialized.set(false);
        }

        return initialize();
    }

    /**
     * Read from the session on each call and wrapped as an unmodifiable view. session is
     * transient, so after deserialization it is null until setSession is called, and this returns
     * an empty map.
     */
    public Map<String, HRCurrency> getCurrencies()
    {
        if (session != null)
        {
            return Collections.unmodifiableMap(session.getCurrencies());
        }
        else
        {
            return Collections.emptyMap();
        }
    }

    public HRCurrency getCurrency(String name)
    {
        return name != null ? getCurrencies().get(name) : null;
    }

    /**
     * Names come from each currency's getName, not from the map keys, and appear in the map's
     * iteration order.
     */
    public String[] getCurrencyNames()
    {
        Map<String, HRCurrency> currencies = session.getCurrencies();
        String[] array = new String[currencies.size()];
        int index = 0;
        for (Iterator<HRCurrency> curCurrencyIter = currencies.values().iterator(); curCurrencyIter.hasNext();)
        {
            HRCurrency curCurrency = curCurrencyIter.next();
            array[index++] = curCurrency.getName();
        }
        return array;
    }

    public IHRDataSection getDataSectionByName(
            String dataStructureName,
            String dataSectionName)
    {
        // Runs initialize first. The initialize inside getDataStructureByName then normally
        // returns through its fast path.
        initialize();

        IHRDataStructure dataStructure = getDataStructureByName(dataStructureName);
        if (dataStructure != null)
        {
            return dataStructure.getDataSectionByName(dataSectionName);
        }
        else
        {
            return null;
        }
    }

    public IHRDataStructure getDataStructureByName(String dataStructureName)
    {
        initialize();

        // The read lock makes the lookup wait for a rebuild that holds the write lock.
        readLock.lock();
        try
        {
            return dataStructures != null ? dataStructures.get(dataStructureName)
                    : null;
        } finally {
            readLock.unlock();
        }
    }

    public int getDataStructureCount()
    {
        initialize();

        readLock.lock();
        try
        {
            return dataStructures != null ? dataStructures.size() : 0;
        } finally {
            readLock.unlock();
        }
    }

    public Map<String, IHRDataStructure> getDataStructureMap()
    {
        initialize();

        readLock.lock();
        try
        {
            if (dataStructures != null)
            {
                // This is a view of the live map, not a copy, so it reflects later rebuilds.
                return Collections.unmodifiableMap(dataStructures);
            }
            else
            {
                return Collections.emptyMap();
            }
        } finally {
            readLock.unlock();
        }
    }

    public List<IHRDataStructure> getDataStructures()
    {
        initialize();

        readLock.lock();
        try
        {
            if (dataStructures != null)
            {
                // Returns a new list sorted by name, so callers may modify it freely.
                List<IHRDataStructure> list = new ArrayList<IHRDataStructure>(dataStructures.values());
                Collections.sort(list, IHRDataStructure.COMPARATOR_BY_NAME);
                return list;
            }
            else
            {
                return Collections.emptyList();
            }
        } finally {
            readLock.unlock();
        }
    }

    public String getDescription()
    {
        return "OpenHR dictionary";
    }

    /**
     * 
     * @return the &lt;LANG&gt; of the dictionary. See OpenHR network protocol.
     */
    public char getLanguage()
    {
        return language;
    }

    /**
     * @return the dictionary default language, the one of the labels that come
     *         with the entity descriptions.
     */
    public char getDefaultLanguage()
    {
        // Returns the same field as getLanguage.
        return language;
    }

    /**
     * @return the languages in which the labels are loaded, the default
     *         language first.
     */
    public Set<Character> getLanguages()
    {
        // The default language comes first and duplicates collapse. For example, language 'F' with
        // languages {E,F} gives [F,E].
        Set<Character> result = new LinkedHashSet<Character>();
        result.add(Character.valueOf(language));
        result.addAll(languages);
        return result;
    }

    /**
     * Add languages in which the labels are loaded. A new language flags the
     * dictionary as out-of-date.
     */
    public void addLanguages(Set<Character> languages)
    {
        // addAll returns true only when at least one language is new, and only then is a reload
        // triggered. The default language is not changed here.
        if (languages != null && this.languages.addAll(languages))
        {
            initialized.set(false);
        }
    }

    /**
     * Set the languages in which the labels are loaded; the first one is the
     * default language (see {@link #setLanguage(char)}). Other languages flag
     * the dictionary as out-of-date.
     */
    public void setLanguages(Set<Character> languages)
    {
        // The first element becomes the default through setLanguage, and an empty set leaves the
        // default as it is. Set.equals ignores order, so going from {F,E} to {E,F} keeps the old
        // set object but still changes the default to E.
        Iterator<Character> iterator = languages.iterator();
        if (iterator.hasNext())
        {
            setLanguage(iterator.next().charValue());
        }
        if (!this.languages.equals(languages))
        {
            initialized.set(false);
            this.languages = new LinkedHashSet<Character>(languages);
        }
    }

    /**
     * Set the dictionary default language.
     * <p>
     * If the given language is different from the current one the dictionary
     * will be flagged as out-of-date.
     *
     * @param language the dictionary language (&lt;LANG&gt;).
     * @see IHRDictionary#getLanguage()
     */
    public void setLanguage(char language)
    {
        // Only marks the dictionary out of date. The entity requests take the session's default
        // language; only the label requests name the other languages.
        if (language != this.language)
        {
            // Only a language different from the current one clears the flag.
            initialized.set(false);
        }
        this.language = language;
    }

    /**
     * Return the <i>system data section</i> for the current dictionary
     * instance.
     */
    public synchronized IHRDataSection getSystemDataSection()
    {
        // Created once and kept across refreshes, because initialize never resets it. The method
        // is synchronized so concurrent first calls cannot create two instances.
        initialize();

        if (systemDataSection == null)
        {
            systemDataSection = new HRSystemDataSectionImpl();
        }
        return systemDataSection;
    }

    /**
     *
     * @return true if this dictionary contains a data structure with the
     *         given name.
     */
    public boolean hasDataStructure(String dataStructureName)
    {
        initialize();

        readLock.lock();
        try
        {
            return dataStructures != null && dataStructures.containsKey(dataStructureName);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Resolves a client's node descriptors against the built model. Each node's section must
     * exist, and its items, external fields and redefined items are copied into arrays indexed
     * like the descriptor. The first reference that cannot be found ends the call with an
     * HRRuntimeException naming it.
     */
    public NodesDescriptorResult initNodes(NodesDescriptor nodesDescriptor)
    {
        initialize();

        NodesDescriptorResult result = new NodesDescriptorResult(nodesDescriptor);
        IHRDataStructure dataStructure = getDataStructureByName(nodesDescriptor.dataStructureName);
        if (dataStructure == null)
        {
            throw new HRRuntimeException("Unable to find data structure <"
                    + nodesDescriptor.dataStructureName + ">");
        }
        for (int i = 0; i < nodesDescriptor.nodes.size(); i++)
        {
            NodeDescriptor node = nodesDescriptor.nodes.elementAt(i);
            IHRDataSection dataSection = dataStructure.getDataSectionByName(node.dataSectionName);
            if (dataSection == null)
            {
                throw new HRRuntimeException("Unable to find data section <"
                        + nodesDescriptor.dataStructureName
                        + node.dataSectionName + ">");
            }

            // The arrays are sized from the section's item count, the node's external count and
            // the redefined item count. They are then filled by position in the loops below.
            NodeDescriptorResult nodeResult = new NodeDescriptorResult(
                    dataSection.getItemCount(),
                    node.externalDescs.size(),
                    dataSection.getRedefinedItemCount());
            nodeResult.dataSectionName = dataSection.getName();
            nodeResult.dataSectionLabel = dataSection.getLabel();
            nodeResult.dataSectionSegment = dataSection.getSegmentName();
            nodeResult.dataSectionMultiple = dataSection.isMultiple();
            nodeResult.dataSectionVirtual = dataSection.isVirtual();
            nodeResult.dataSectionReadOnly = dataSection.isReadOnly();
            nodeResult.dataSectionHasVirtuals = dataSection.getVirtualItemCount() > 0;
            int itemIndex = 0;
            for (Iterator<IHRItem> itemIterator = dataSection.getItemIterator(); itemIterator.hasNext();)
            {
                IHRItem item = itemIterator.next();
                // Item labels are taken in the language the descriptor asks for.
                nodeResult.items[itemIndex] = new ItemDescriptorResult(item, nodesDescriptor.getLabelLanguage());
                itemIndex = itemIndex + 1;
            }

            for (int j = 0; j < node.externalDescs.size(); j++)
            {
                ExternalDescriptorResult externalResult = new ExternalDescriptorResult();
                
                ExternalDesc desc = node.externalDescs.elementAt(j);

                //
                // Process system values (**SOCIETE, ...)
                //
                if ("**".equals(desc.targetDataSection))
                {
                    externalResult.type = getSystemDataSection().getItemByName(desc.targetItem).getJavaType();
                    externalResult.size = getSystemDataSection().getItemByName(desc.targetItem).getSize();
                    nodeResult.externals[j] = externalResult;
                }
                else
                {
                    // In the non-system case the source item must exist, even when a link gives
                    // the target.
                    IHRItem iSourceItem = dataSection.getItemByName(desc.sourceItem);
                    if (iSourceItem == null)
                    {
                        throw new HRRuntimeException("Unable to find item <"
                                + desc.sourceItem + "> referenced by item <"
                                + nodesDescriptor.dataStructureName
                                + node.dataSectionName
                                + desc.fieldName + ">");
                    }

                    IHRDataStructure iTargetDataStructure = null;
                    // The target structure is resolved in this order: the named link on this
                    // section, then the dossier type bound to the source item, then an explicitly
                    // named target structure. If none applies, an error is thrown.
                    if (desc.linkName != null)
                    {
                        IHRLink iLink = dataSection.getLinkByName(desc.linkName);
                        if (iLink == null)
                        {
                            throw new HRRuntimeException("Unable to find link <"
                                    + desc.linkName + "> referenced by item <"
                                    + nodesDescriptor.dataStructureName
                                    + node.dataSectionName
                                    + desc.fieldName + ">");
                        }
                        iTargetDataStructure = iLink.getTargetDataStructure();
                    }
                    else
                    {
                        // Search the dossier type associated to the item
                        IHRDossierType iDirectory = iSourceItem.getDirectory();
                        if (iDirectory != null)
                        {
                            // Dossier type directory found ...
                            iTargetDataStructure = iDirectory.getDataStructure();
                        }
                        else
                        {
                            if (!TString.isEmpty(desc.targetDataStructure))
                            {
                                // Special case 2: the item holds a data structure
                                // name as value ...
                                iTargetDataStructure = getDataStructureByName(desc.targetDataStructure);
                            }
                            else
                            {
                                throw new HRRuntimeException(
                                        "Unable to find directory bound to item <"
                                        + nodesDescriptor.dataStructureName
                                        + node.dataSectionName
                                        + desc.fieldName + ">");
                            }
                        }
                    }
                    if (iTargetDataStructure == null)
                    {
                        throw new HRRuntimeException(
                                "Unable to find target data structure <"
                                + desc.targetDataStructure + "> bound to item <"
                                + nodesDescriptor.dataStructureName
                                + node.dataSectionName
                                + desc.fieldName + ">");
                    }

                    // Once the target structure is known, targetDataSection and targetItem must
                    // both exist in it. Only the target item's Java type and size are kept.
                    IHRDataSection iTargetDataSection = iTargetDataStructure.getDataSectionByName(desc.targetDataSection);
                    if (iTargetDataSection == null)
                    {
                        throw new HRRuntimeException(
                                "Unable to find target data section <"
                                + desc.targetDataSection + "> bound to item <"
                                + nodesDescriptor.dataStructureName
                                + node.dataSectionName
                                + desc.fieldName + ">");
                    }

                    IHRItem iTargetItem = iTargetDataSection.getItemByName(desc.targetItem);
                    if (iTargetItem == null)
                    {
                        throw new HRRuntimeException(
                                "Unable to find target item <"
                                + desc.targetItem + "> bound to item <"
                                + nodesDescriptor.dataStructureName
                                + node.dataSectionName + desc.fieldName + ">");
                    }
                    externalResult.type = iTargetItem.getJavaType();
                    externalResult.size = iTargetItem.getSize();
                    nodeResult.externals[j] = externalResult;
                }
            }

            int redefinedItemIndex = 0;
            for (Iterator<IHRItem> redefinedItemIterator = dataSection.getRedefinedItems().iterator(); redefinedItemIterator.hasNext();)
            {
                IHRItem redefinedItem = redefinedItemIterator.next();
                nodeResult.redefinedItems[redefinedItemIndex] = new ItemDescriptorResult(redefinedItem, nodesDescriptor.getLabelLanguage());
                redefinedItemIndex = redefinedItemIndex + 1;
            }

            // Node results keep the same index as their descriptors.
            result.nodes[i] = nodeResult;
        }

        return result;
    }

    public IHRSession getSession()
    {
        return session;
    }

    /**
     * Validate.isTrue throws IllegalArgumentException for null. Replacing the session does not
     * clear the initialized flag.
     */
    public void setSession(IHRSession session) {
        Validate.isTrue(session != null, "The given session is null");

        this.session = session;
    }

    public void addProcess(String processName)
    {
        // A null name is ignored, and a duplicate leaves the set unchanged, so only a new name
        // triggers a reload.
        if (processName != null)
        {
            boolean added = processes.add(processName);
            if (added)
            {
                initialized.set(false);
            }
        }
    }

    public void addProcesses(Collection<String> processes)
    {
        if (processes != null)
        {
            for (Iterator<String> iter = processes.iterator(); iter.hasNext();)
            {
                String curProcessName = iter.next();
                addProcess(curProcessName);
            }
        }
    }

    /**
     * The set is compared in both directions. For example, current {A,B} and given {B,C} give new
     * {C} and removed {A}, so the set is rebuilt as {B,C}. An identical set changes nothing and
     * keeps the dictionary initialized.
     */
    public void setProcesses(Collection<String> processes)
    {
        // Check for new or missing processes
        Collection<String> newProcesses = CollectionUtils.substract(processes, this.processes);
        Collection<String> removedProcesses = CollectionUtils.substract(this.processes, processes);

        if (!newProcesses.isEmpty() || !removedProcesses.isEmpty())
        {
            this.processes.clear();
            processDescriptions.clear();
            initialized.set(false);

            addProcesses(processes);
        }
    }

    public Set<String> getProcesses()
    {
        // Returns a sorted copy, so changes to it do not reach this dictionary.
        return new TreeSet<String>(processes);
    }

    /**
     * @return the refreshPacketSize
     */
    public int getRefreshPacketSize()
    {
        return refreshPacketSize;
    }

    /**
     * @param size the new packet size for entities refresh
     */
    public void setRefreshPacketSize(int size)
    {
        // This does not trigger a reload. It affects only later downloads, where zero or less
        // means one message per entity kind and one label packet per language.
        this.refreshPacketSize = size;
    }

    /**
     * @return the compilationTimestamp
     */
    public long getCompilationTimestamp()
    {
        return compilationTimestamp;
    }

    /**
     * @param timestamp set the compilation timestamp
     */
    public void setCompilationTimestamp(long timestamp)
    {
        // Only a changed value clears the flag. Setting the same timestamp again has no effect.
        if (this.compilationTimestamp != timestamp)
        {
            initialized.set(false);
        }
        this.compilationTimestamp = timestamp;
    }

    /**
     * @return the indicator telling if this data dictionary has been
     *         initialized.
     * @see #refresh()
     * @see #refresh(boolean)
     */
    public boolean isUpToDate()
    {
        // Reports only the local flag. It does not ask the server whether anything changed.
        return initialized.get();
    }

    public IHRProcess getProcessDescription(String name)
    {
        // A blank name throws IllegalArgumentException. "*SBOR" and unknown names return null,
        // because they are never loaded.
        Validate.isTrue(!StringUtils.isBlank(name), "The given process name <" + name + "> is blank");

        initialize();

        return processDescriptions.get(name);
    }

    /**
     * @return the list of process descriptions embedded in this dictionary
     *         instance.
     */
    public List<IHRProcess> getProcessDescriptions()
    {
        // Does not call initialize. It returns a copy of what the last refresh loaded, which may
        // be empty after the process set changed.
        if (processDescriptions != null)
        {
            return new ArrayList<IHRProcess>(processDescriptions.values());
        }
        else
        {
            return Collections.emptyList();
        }
    }

    /**
     * @return true when unused elements in the dictionary descriptions are
     *         kept.
     */
    public boolean isKeepUnusedEntities()
    {
        return keepUnusedEntities ;
    }

    public void setKeepUnusedEntities(boolean keep)
    {
        // This does not trigger a reload, so the new mode applies from the next refresh.
        this.keepUnusedEntities = keep;
    }

    public final Date getLastUpdateTimestamp()
    {
        // Returns a copy so callers cannot change the stored Date. It is null until a refresh
        // reports a modification.
        return lastUpdateTimestamp != null ? new Date(lastUpdateTimestamp.getTime()) : null;
    }
}
