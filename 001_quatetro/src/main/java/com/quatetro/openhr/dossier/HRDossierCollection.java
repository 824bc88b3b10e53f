/*
 * Keeps an in-memory cache of HRDossier objects on top of a dossier HRDataSource and an optional
 * HRParameterDataSource. It reads and writes occurrence values by moving the cursors of those data
 * sources' nodes. doInit must run first: it builds the data sources from the connector settings.
 * The load methods then install an HRSelection and walk node 00 and its child nodes to build
 * dossiers and occurrences. The commit methods push parameter changes before dossier changes, and
 * inner listeners copy server events (resolved nudosses, changed nuligns, refreshed keys) back
 * into the cached objects and into a CommitResult. The dossiers and dossiersToDelete vectors are
 * shared state that reloads and disconnection clear.
 */
package com.quatetro.openhr.dossier;

import com.quatetro.datasource.DataNodeAdapter;
import com.quatetro.logging.Log;
import com.quatetro.openhr.CompositePrimaryKey;
import com.quatetro.openhr.HRPopulation;
import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRDossierSelector;
import com.quatetro.openhr.IHRItem;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IntegerPrimaryKey;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.UpdateMode;
import com.quatetro.openhr.beans.HRDataNode;
import com.quatetro.openhr.beans.HRDataSource;
import com.quatetro.openhr.beans.HRDataSourceParameters;
import com.quatetro.openhr.beans.HRGroupEntryDataSource;
import com.quatetro.openhr.beans.HRParameterDataSource;
import com.quatetro.openhr.beans.HRSelection;
import com.quatetro.openhr.blob.IHRBlob;
import com.quatetro.openhr.desc.ExternalDesc;
import com.quatetro.openhr.event.DataNodeEvent;
import com.quatetro.openhr.event.HRDataSourceChangeEvent;
import com.quatetro.openhr.event.HRDataSourceChangeListener;
import com.quatetro.openhr.event.HRDataSourceCommitEvent;
import com.quatetro.openhr.event.HRDataSourceCommitListener;
import com.quatetro.openhr.exception.GroupEntryException;
import com.quatetro.openhr.exception.HRException;
import com.quatetro.openhr.exception.HRResultSYSTEMERRORException;
import com.quatetro.openhr.impl.AutoCommitBlob;
import com.quatetro.openhr.msg.HRMsgDuplicateDossier;
import com.quatetro.openhr.msg.HRResultDuplicateDossier;
import com.quatetro.openhr.msg.HRResultSystemError;
import com.quatetro.openhr.msg.HRResultUserError;
import com.quatetro.util.TException;
import com.quatetro.util.TString;
import com.quatetro.util.TVariant;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * HRDossierCollection is the default implementation of a dossier collection.
 * The constructor takes the following parameters :
 * 1) the connector ({@link HRDossierCollectionParameters})
 * 2) the OpenHR conversation ({@link IHRConversation})
 * 3) the intervening role ({@link IHRRole})
 * 4) the dossier factory {@link IHRDossierFactory} that will be used to create
 * HRDossiers
 * <p>
 * An IHRDossierChecker can be associated with the dossier collection instance.
 * Loading a dossier that disobeys the constraints given by the checker fails.
 * <p>
 * Dossiers are retrieved through an HRDataSource ({@link HRDataSource}), parameters
 * through an optional HRParameterDataSource.
 * <p>
 * A given dossier occurrence is determined by its data section name and
 * its ID (nulign and key made with the data section's keys).
 */
public class HRDossierCollection extends AbstractDossierCollection implements HRDataSourceChangeListener {
	private static final Log logger = OPHRCLogger.dossier;

    /**
     * Built by doInit according to the collection type. Its node 00 carries one child node per
     * configured data section, and loads, edits and commits of ordinary dossiers all go through
     * it.
     */
    private HRDataSource dossierDataSource;
    /**
     * Created only when the connector lists at least one parameter data section. Each use is
     * guarded by a null check or by hasParameterDataSource, and getDataSource routes
     * HRDossierParameter instances here.
     */
    private HRParameterDataSource parameterDataSource;
    /**
     * Cache of the dossiers currently loaded or created. Lookups by nudoss or key scan it
     * linearly, so the first match wins. Loads, resets and disconnection clear it.
     */
    private Vector<HRDossier> dossiers = new Vector<HRDossier>();
    /**
     * Dossiers whose row deletion was posted but whose deletion the server has not yet confirmed.
     * They stay reachable by nudoss so error mapping and onDeleteDossier can still find them after
     * they left the main cache.
     */
    private Vector<HRDossier> dossiersToDelete = new Vector<HRDossier>();

    public HRDossierCollection(HRDossierCollectionParameters parameters, IHRConversation conversation, IHRRole role,
			IHRDossierFactory dossierFactory) {
        super(parameters, conversation, role, dossierFactory);
    }

    /**
     * Same as the other constructor but also passes a checker; doLoadDossiers throws as soon as a
     * loaded dossier fails the checker.
     */
    public HRDossierCollection(HRDossierCollectionParameters parameters, IHRConversation conversation, IHRRole role,
			IHRDossierFactory dossierFactory, IHRDossierChecker dossierChecker) {
        super(parameters, conversation, role, dossierFactory, dossierChecker);
    }

    /**
     * This call must be done before any loading process can occur.
     */
    @Override
    void doInit() throws HRDossierCollectionException {
    	// Detach from any data source left by an earlier initialisation, so that its state changes
    	// can no longer clear this collection's caches.
    	if (dossierDataSource != null) {
    		dossierDataSource.removeDataSourceChangeListener(this);
    	}

    	// A blank type is refused before anything is built, so a failed call leaves the old data
    	// source references in place but unlistened.
    	if(StringUtils.isBlank(getType())) {
    		throw new RuntimeException("The dossier collection type is blank. Can't initialize dossier collection");
    	}

    	// Type "normal" gets a plain HRDataSource configured with access mode, packet size,
    	// activity and update mode. Type "group_entry" gets an HRGroupEntryDataSource with only
    	// the structure name and update mode. Any other value throws.
    	if("normal".equals(getType())) {
    		dossierDataSource = new HRDataSource();
			// Set from Connector parameters
        	dossierDataSource.setDataStructureName(getDataStructureName());
        	dossierDataSource.setAccessMode(getAccessMode());
        	dossierDataSource.setPacketSize(getPacketSize());
        	dossierDataSource.setActivity(getActivity());
        	dossierDataSource.setUpdateMode(getUpdateMode());
    	} else if("group_entry".equals(getType())) {
    		dossierDataSource = new HRGroupEntryDataSource(getDataStructureName());
    		// Set from Connector parameters
        	dossierDataSource.setDataStructureName(getDataStructureName());
        	dossierDataSource.setUpdateMode(getUpdateMode());
    	} else {
    		throw new RuntimeException("The dossier collection type has an invalid value <"+getType()+">. Can't initialize dossier collection");
    	}

    	// Fetched once here because the same list both decides whether a parameter data source
    	// exists and drives the node setup further down.
    	final List<HRDataSourceParameters.DataSection> parameterDataSections = getParameterDataSections();

    	// An empty list creates no parameter data source, so hasParameterDataSource stays false
    	// and the commit methods skip the parameter step.
    	if(!parameterDataSections.isEmpty()) {
        	parameterDataSource = new HRParameterDataSource();
    	}

    	// Set from Connector parameters
    	dossierDataSource.setProcessName(getProcessName());

    	if(parameterDataSource != null) {
    		// Set from Connector parameters
    		parameterDataSource.setProcessName(getProcessName());
    		parameterDataSource.setDataStructureName(getDataStructureName());
    	}

    	HRDataNode newNode;

    	// Each configured data section becomes one child node of the dossier data source, set up
    	// in the order the connector lists them.
    	final List<HRDataSourceParameters.DataSection> list = getDataSections();

    	//Set description for fetching
    	for (int i = 0; i < list.size(); i++) {
    		HRDataSourceParameters.DataSection description = list.get(i);

    		final String dataSectionName = description.getDataSectionName();

    		if (logger.isDebugEnabled()) {
    			logger.debug(TString.format("Added data section %1 ",dataSectionName));
    		}

    		newNode = dossierDataSource.addDataSectionNode(dataSectionName);
    		// Copied from the connector description for every node, whether or not the other
    		// optional settings are present.
    		newNode.setForceModification(description.isForceModification());

    		// Set SQL filter
    		if (description.getSqlFilter()!=null) {
    			newNode.setSQLFilter(description.getSqlFilter());

    			if (logger.isDebugEnabled()) {
    				logger.debug(TString.format("Set SQL filter: %1 %2",dataSectionName,description.getSqlFilter()));
    			}
    		}

    		// Fetch the data section in reverse order if requested
    		newNode.setReverseOrder(description.isReverseOrder());

    		if(description.isReverseOrder()) {
    			if (logger.isDebugEnabled()) {
    				logger.debug("Reverse order ? "+description.isReverseOrder());
    			}
    		}

    		// Blank procedure groups and codes are not set on the node at all; only non-blank
    		// values are passed on.
    		if(!StringUtils.isBlank(description.getProcedureGroup())) {
    			newNode.setProcedureGroup(description.getProcedureGroup());

    			if (logger.isDebugEnabled()) {
    				logger.debug(TString.format("Set procedure group %1",description.getProcedureGroup()));
    			}
    		}

    		if(!StringUtils.isBlank(description.getProcedureCode())) {
    			newNode.setProcedureCode(description.getProcedureCode());

    			if (logger.isDebugEnabled()) {
    				logger.debug(TString.format("Set procedure code %1",description.getProcedureCode()));
    			}
    		}

    		// The per-section packet size is applied unconditionally, separately from the packet
    		// size the "normal" type sets on the whole data source.
    		newNode.setPacketSize(description.getPacketSize());

    		if (logger.isDebugEnabled()) {
    			logger.debug(TString.format("Set packet size %1",Integer.toString(description.getPacketSize())));
    		}

    		// Naming any item switches the node from automatic columns to exactly the named
    		// columns. An empty item list leaves the automatic column setting untouched.
    		if (!description.getItemNames().isEmpty()) {

    			for (int j = 0; j < description.getItemNames().size(); j++) {
    				String itemName = description.getItemNames().get(j);

    				if (logger.isDebugEnabled()) {
    					logger.debug(TString.format("Set item %1 %2",dataSectionName,itemName));
    				}
    				newNode.setAutomaticColumns(false);
    				// Each item is resolved through the dictionary data section of the same name,
    				// so the name must exist in that section.
    				newNode.addColumn(new HRDataNode.ItemColumn(getDataSection(dataSectionName).getItemByName(itemName)));
    			}
    		}

    		// External links are added field by field from each ExternalDesc, in list order.
    		final List<ExternalDesc> externals = description.getExternals();

    		// Add technical externals
    		for (int j = 0; j < externals.size(); j++) {
    			final ExternalDesc external = externals.get(j);
    			newNode.addExternal(external.fieldName,external.sourceItem,external.targetDataSection,external.targetItem,external.linkName,external.targetDataStructure);

    		}

    		// Each BLOB item is registered with its own eager flag taken from the description, so
    		// some BLOBs of a section can be eager and others not.
    		final Iterator<String> iter = description.getBlobItems().iterator();

    		while (iter.hasNext()) {
    			final String itemName = iter.next();
    			newNode.addBlob(itemName,description.isEagerBlob(itemName));
    		}
    	}

    	// The parameter data source always gets node 00 first. After that comes one node per
    	// parameter data section, which receives only force modification and explicit columns: no
    	// filter, ordering, procedures, externals or BLOBs.
    	if (parameterDataSource != null) {

    		if (logger.isInfoEnabled()) {
    			logger.info("1403",
    					new Object[] { "Parameter" });
    		}
    		parameterDataSource.addDataSectionNode("00");

    		for (int i = 0; i < parameterDataSections.size(); i++) {
    			HRDataSourceParameters.DataSection dataSection = parameterDataSections.get(i);

        		final String dataSectionName = dataSection.getDataSectionName();

    			if (logger.isDebugEnabled()) {
    				logger.debug(TString.format("Added parameter data section %1 ",dataSectionName));
    			}
        		newNode = parameterDataSource.addDataSectionNode(dataSectionName);
        		newNode.setForceModification(dataSection.isForceModification());
        		if (!dataSection.getItemNames().isEmpty()) {
        			for (int j = 0; j < dataSection.getItemNames().size(); j++) {
        				String itemName = dataSection.getItemNames().get(j);
        				if (logger.isDebugEnabled()) {
        					logger.debug(TString.format("Set item %1 %2",dataSectionName,itemName));
        				}
        				newNode.setAutomaticColumns(false);
        				newNode.addColumn(new HRDataNode.ItemColumn(getDataSection(dataSectionName).getItemByName(itemName)));
        			}
        		}
    		}
    	}

        // Conversation and role are set before either data source is activated further down.
        dossierDataSource.setConversation(getConversation());
    	dossierDataSource.setRole(getRole());

    	// Registered only after the dossier data source is fully configured, so
    	// dataSourceStateChanged can clear the caches when this source disconnects.
    	dossierDataSource.addDataSourceChangeListener(this);

        if(parameterDataSource!=null) {
	        parameterDataSource.setConversation(getConversation());
    		parameterDataSource.setRole(getRole());
        }

    	// Set attributes from the connector
        Map<String,String> attributes = getAttributes();
    	Iterator<Map.Entry<String,String>> it = attributes.entrySet().iterator();

		while(it.hasNext()) {
			final Map.Entry<String,String> entry = it.next();

    		if(entry != null && entry.getKey() != null && entry.getValue() != null) {
    			String key = entry.getKey();
    			String value = entry.getValue();
    			dossierDataSource.setAttribute(key,value);
    			if(parameterDataSource != null) {
    				parameterDataSource.setAttribute(key,value);
    			}
    		}
    	}

		// Activating the data sources loads parameters and dossiers
    	activateParameterDataSource(true);

    	if(dossiers != null) {
        	dossiers.clear();
    	}

    	if(dossiersToDelete != null) {
        	dossiersToDelete.clear();
    	}

    	activateDossierDataSource(true);
    }

    private boolean hasParameterDataSource() {
    	return parameterDataSource != null;
    }
    private boolean hasDossierDataSource() {
    	return dossierDataSource != null;
    }

    /**
     * Parameter dossiers are recognised by their HRDossierParameter type; every other dossier uses
     * the dossier data source.
     */
    private HRDataSource getDataSource(HRDossier dossier) {
    	if(dossier instanceof HRDossierParameter) {
    		return parameterDataSource;
    	}

    	return dossierDataSource;
    }

    /**
     * Derived from the update mode. Calling setSimulationMode(false) always stores NORMAL,
     * whatever mode was set before.
     */
    public boolean isSimulationMode() {
    	return UpdateMode.SIMULATION.equals(getUpdateMode());
    }

    public void setSimulationMode(boolean simulationMode) {
    	setUpdateMode(simulationMode ? UpdateMode.SIMULATION : UpdateMode.NORMAL);
    }


    /**
     * A no-op before doInit has built a dossier data source, which lets close and reset run safely
     * on an uninitialised collection.
     */
    private void activateDossierDataSource(boolean activate) {
    	if(dossierDataSource != null) {
    		dossierDataSource.setActive(activate);
    	}
    }

    private void activateParameterDataSource(boolean activate) {
    	if(parameterDataSource != null) {
        	parameterDataSource.setActive(activate);
    	}
    }

    /**
     * Forces the collection to fetch all parameters and dossiers again.
     */
	public void reset() throws HRDossierCollectionException {
        // Parameters are reset before dossiers, the same order doInit activates them in.
        resetParameters();
    	resetDossiers();
    }

    /**
     * Forces the collection to fetch all dossiers again.
     */
	public void resetDossiers() throws HRDossierCollectionException {
    	if (logger.isDebugEnabled()) {
    		logger.debug("Resetting dossiers ...");
    	}
    	// Deactivate, clear, reactivate: the data source restarts under its current selection,
    	// then doLoadDossiers rebuilds the cache from node 00. Dossier objects held by callers
    	// before the call are no longer in the cache afterwards.
    	activateDossierDataSource(false);
    	// delete cached dossiers and deleted dossiers vectors
    	dossiers.clear();
    	dossiersToDelete.clear();
    	activateDossierDataSource(true);
    	doLoadDossiers();
    	if (logger.isDebugEnabled()) {
    		logger.debug("Dossiers successfully reset");
    	}
    }

    /**
     * Forces the collection to fetch all parameters again.
     */
	public void resetParameters() {
        if (logger.isDebugEnabled()) {
        	logger.debug("Resetting parameters ...");
        }
    	// Only toggles the parameter data source off and on, and does nothing when there is none;
    	// neither dossier vector is touched.
    	activateParameterDataSource(false);
    	activateParameterDataSource(true);
       	if (logger.isDebugEnabled()) {
    		logger.debug("Parameters successfully reset");
    	}
    }

    /**
     * Deactivates the dossier data source and disconnects its selection.
     */
	public void closeSession() throws HRDossierCollectionException {
    	if (logger.isDebugEnabled()) {
    		logger.debug("Disconnecting Dossiers collection ...");
    	}
        // Deactivation is null-safe, but the listener removal and the selection disconnect run
        // only when a dossier data source exists.
        activateDossierDataSource(false);
    	if(dossierDataSource!=null) {
    		dossierDataSource.removeDataSourceChangeListener(this);
       		dossierDataSource.getSelection().disconnectSelection();
    	}
    	if (logger.isDebugEnabled()) {
    		logger.debug("Dossier collection disconnected");
    	}
    }

    /**
     * Searches the collection for a dossier with a given number
     */
	public HRDossier getDossier(int nudoss) {
    	// Linear scan of the cache. Dossiers waiting in dossiersToDelete are not found, and null
    	// means no cached dossier has that nudoss.
    	for (int i = 0; i < dossiers.size(); i++) {
    		final HRDossier dossier = dossiers.get(i);
    		if (dossier.getNudoss()==nudoss) {
    			return dossier;
    		}
    	}
        return null;
    }

    /**
     * Searches the collection for dossiers with given numbers
     */
	public HRDossierListIterator getDossiers(int[] nudosses) {
		// Unknown nudosses are skipped silently, so the result can be shorter than the input.
		// Order follows the input array, and a repeated nudoss yields the same dossier twice.
		Vector<HRDossier> result = new Vector<HRDossier>();
		for (int i = 0; i < nudosses.length; i++) {
			final HRDossier dossier = getDossier(nudosses[i]);
			if(dossier != null) {
				result.add(dossier);
			}
		}
		return new HRDossierListIterator(result);
    }

    /**
     * Gets the number of dossiers in the collection.
     */
	public int getDossierCount() {
    	// Counts the cache through the copy getDossiers makes, so the result is the cache size at
    	// the time of the call.
    	return getDossiers().size();
    }

    /**
     * Searches the collection for a dossier with a given composite key
     */
	public HRDossier getDossier(IHRKey key) {
    	// Compares with the equals of each cached dossier's key, so a key of another IHRKey type
    	// only matches if that equals accepts it.
    	for (int i = 0; i < dossiers.size(); i++) {
    		final HRDossier dossier = dossiers.get(i);
    		if (dossier.getDossierKey().equals(key)) {
    			return dossier;
    		}
    	}
        return null;
    }

    /**
     * Searches the collection for a dossier with a given composite key
     */
	public HRDossier getDossier(HRStringValuesMap dossierKey) {
    	// Compares every dossier key item, as a string, with the value in the dossier's data
    	// section 00 occurrence. Two nulls count as equal; exactly one null is a mismatch.
    	// Example: the map {A:"1", B:null} matches a dossier with A "1" and B null, but not one
    	// with B "2". Map values must be strings, since each one is cast.
    	final IHRItem[] keys = getDossierKeyItems();
    	for (int i = 0; i < dossiers.size(); i++) {
    		final HRDossier dossier = dossiers.get(i);
    		boolean same = true;
    		for (int j = 0; j < keys.length; j++) {
    			final String itemName = keys[j].getName();
    			final String key = (String) dossierKey.get(itemName);
    			final String inDossKey = (String) dossier.getDataSectionByName("00").getOccur().getValue(itemName);
    			if(key!=null && inDossKey != null) {
	    			if (!key.equals(inDossKey)) {
	    				same = false;
	    				break;
	    			}
    			} else if(key!=null || inDossKey != null) {
    				same = false;
    				break;
    			}
    		}
        	if(same) {
        		return dossier;
        	}
    	}
        return null;
    }

    /**
     * Searches the collection for dossiers with given composite keys
     */
	public HRDossierListIterator getDossiers(IHRKey[] dossierKeys) {
		Vector<HRDossier> result = new Vector<HRDossier>();
		for (int i = 0; i < dossierKeys.length; i++) {
			final HRDossier dossier = getDossier(dossierKeys[i]);
			if(dossier != null) {
				result.add(dossier);
			}
		}
		return new HRDossierListIterator(result);
    }

    /**
     * Gets an iterator of cached dossiers.
     * Deleted dossiers, if any, will not occur in the iteration.
     */
	public HRDossierListIterator getDossiers() {
    	// Returns an iterator over a copy, so later additions to or removals from the cache don't
    	// disturb a caller who is still iterating.
    	return new HRDossierListIterator(new Vector<HRDossier>(dossiers));
    }

    /**
     * Searches for a dossier in the collection of dossiers to delete.
     */
    private HRDossier getToDeleteDossier(int nudoss) {
    	// Used by the error mapping and by onDeleteDossier to reach dossiers that have already
    	// left the main cache.
    	for (int i = 0; i < dossiersToDelete.size(); i++) {
    		final HRDossier dossier = dossiersToDelete.get(i);
    		if(dossier.getNudoss()==nudoss) {
    			return dossier;
    		}
    	}
    	return null;
    }

    /**
     * Verifies whether a dossier is included in the dossier collection.
     */
	public boolean contains(HRDossier dossier) {
    	// Uses the dossier's equals over the cache only; a dossier pending deletion is not
    	// contained.
    	return dossiers.contains(dossier);
    }

    @Override
	public ICommitResult commitAllDossiers() throws HRDossierCollectionCommitException {
    	if (logger.isDebugEnabled()) {
    		logger.debug("Committing changes ...");
    	}

    	// A slot is filled only when its data source exists; a missing source leaves its slot
    	// null, which SimpleCommitResult.hasError tolerates.
    	final SimpleCommitResult commitResult = new SimpleCommitResult();

    	if(this.hasParameterDataSource()) {
        	commitResult.parameterCommitResult = new CommitResult("PARAMETERS");
    	}

    	if(this.hasDossierDataSource()) {
        	commitResult.dossierCommitResult = new CommitResult("DOSSIERS");
    	}

    	if (this.hasParameterDataSource()) {
    		if (logger.isDebugEnabled()) {
    			logger.debug("Attempting to update parameters ...");
    		}

    		// This listener is attached only for the duration of this commit and is removed in
    		// finally, so no later commit reaches it.
    		ParameterDataSourceCommitListener listener = new ParameterDataSourceCommitListener();
    		parameterDataSource.addCommitListener(listener);
    		try {
    			// The ignore-serious-warnings flag of the collection is handed to the data source;
    			// the same flag later filters getErrors and getConfirmations.
    			commitResult.parameterCommitResult.commitResult = parameterDataSource.commitChangesWithResult(this.isIgnoreSeriousWarnings());

    			// These branches only log. The outcome stays in the CommitResult. hasError is true
    			// for any returned entry, and errors are then told apart from warnings.
    			if (commitResult.parameterCommitResult.isUpdateDone()) {
    				if (!commitResult.parameterCommitResult.hasError()) {
    					if (logger.isDebugEnabled()) {
    						logger.debug("Parameters successfully updated");
    					}
    				} else if (commitResult.parameterCommitResult.getErrors().length > 0) {
    					if (logger.isDebugEnabled()) {
    						logger.debug("Error when updating parameters");
    					}
    				} else if (commitResult.parameterCommitResult.getWarnings().length > 0) {
    					if (logger.isDebugEnabled()) {
    						logger.debug("Parameters successfully updated (with warnings)");
    					}
    				}
    			} else {
    				if (logger.isDebugEnabled()) {
    					logger.debug("Parameters were not updated");
    				}
    			}
    		} catch (Exception e) {
    			// Catch system error
    			if (e instanceof HRResultSYSTEMERRORException) {
    				commitResult.parameterCommitResult.systemError = ((HRResultSYSTEMERRORException) e).getResult();

    				if (logger.isDebugEnabled()) {
    					logger.debug("System error: ", e);
    				}
    			} else {
    				commitResult.parameterCommitResult.systemError = new HRResultSystemError();
    				commitResult.parameterCommitResult.systemError.msg = e.getMessage();
    				commitResult.parameterCommitResult.systemError.isLocal = true;

    				if (logger.isDebugEnabled()) {
    					logger.debug("Internal System error: ", e);
    				}
    			}
    			logger.error("9999", e);

    			// even for an exception, map the result of commit and nudoss correspondence
    			throw new HRDossierCollectionCommitException(commitResult, e.getMessage());
    		} finally {
    			// resolveErrors runs even when an exception was thrown, so the result carried by
    			// the exception already has its error, confirmation and warning dossier lists.
    			parameterDataSource.removeCommitListener(listener);
    			commitResult.parameterCommitResult.resolveErrors();

				// The parameter update failed. We aren't allowed to update the dossiers
				if (commitResult.parameterCommitResult.getErrors().length > 0 && !commitResult.parameterCommitResult.isSystemError()) {
					logger.error("3401");

					if (logger.isDebugEnabled()) {
						logger.debug("Parameters were not updated");
					}

					return commitResult;
				}
    		}
    	}

    	if (this.hasDossierDataSource()) {
    		if (logger.isDebugEnabled()) {
    			logger.debug("Attempting to update dossiers ...");
    		}

    		// This listener writes created, modified and deleted dossier ids and nudoss changes
    		// into the dossier result, and it updates the cache while the commit runs.
    		DossierDataSourceCommitListener listener = new DossierDataSourceCommitListener(commitResult.dossierCommitResult,this);
    		dossierDataSource.addCommitListener(listener);
    		try {
    			// Update mode
    			dossierDataSource.setUpdateMode(getUpdateMode());
    			if (logger.isDebugEnabled()) {
    				logger.debug("Update mode is "+getUpdateMode().getName());
    			}

				// For group entry, prepareCommit runs with a data-node listener attached that
				// records each resolved nudoss. A GroupEntryException is stored in the result
				// instead of being thrown, and the commit itself is then skipped, so isUpdateDone
				// is false.
				if(getType().equals("group_entry")) {
					try {
		    			GroupEntryDossierDataNodeListener dataNodeListener = new GroupEntryDossierDataNodeListener(commitResult.dossierCommitResult);
		    			dossierDataSource.addDataNodeListener(dataNodeListener);
		    			((HRGroupEntryDataSource)dossierDataSource).prepareCommit();
		    			dossierDataSource.removeDataNodeListener(dataNodeListener);
		    			// Commits every pending change of the dossier data source, unlike
		    			// commitDossiers, which limits the commit to chosen nudosses.
		    			commitResult.dossierCommitResult.commitResult = dossierDataSource.commitChangesWithResult(this.isIgnoreSeriousWarnings());
					} catch(GroupEntryException exc) {
						commitResult.dossierCommitResult.groupEntryException = exc;

						if (logger.isDebugEnabled()) {
	    					logger.debug("Error when preparing (group entry) commit",exc);
	    				}
					}
				} else {
					commitResult.dossierCommitResult.commitResult = dossierDataSource.commitChangesWithResult(this.isIgnoreSeriousWarnings());
				}

				// Logging only, mirroring the parameter branch; callers read the outcome from the
				// returned result.
				if (commitResult.dossierCommitResult.isUpdateDone()) {
    				if (!commitResult.dossierCommitResult.hasError()) {
    					if (logger.isDebugEnabled()) {
    						logger.debug("Dossiers successfully updated");
    					}
    				} else if (commitResult.dossierCommitResult.getErrors().length > 0) {
    					if (logger.isDebugEnabled()) {
    						logger.debug("Error when updating dossiers");
    					}
    				} else if (commitResult.dossierCommitResult.getWarnings().length > 0) {
    					if (logger.isDebugEnabled()) {
    						logger.debug("Dossiers successfully updated (with warnings)");
    					}
    				}
    			} else {
    				if (logger.isDebugEnabled()) {
    					logger.debug("Dossiers were not updated");
    				}
    			}
    		} catch (Exception e) {
    			// Catch system error
    			if (e instanceof HRResultSYSTEMERRORException) {
    				// As in the parameter step: the server's result is kept, or a local system
    				// error is built from the exception message, and then the commit exception is
    				// thrown.
    				commitResult.dossierCommitResult.systemError = ((HRResultSYSTEMERRORException) e).getResult();
    				if (logger.isDebugEnabled()) {
    					logger.debug("System error: ", e);
    				}
    			} else {
    				commitResult.dossierCommitResult.systemError = new HRResultSystemError();
    				commitResult.dossierCommitResult.systemError.msg = e.getMessage();
    				commitResult.dossierCommitResult.systemError.isLocal = true;

    				if (logger.isDebugEnabled()) {
    					logger.debug("Internal System error: ", e);
    				}
    			}
    			logger.error("9999", e);

    			// even for an exception, map the result of commit and nudoss correspondence
    			throw new HRDossierCollectionCommitException(commitResult, e.getMessage());
    		} finally {
    			// Remove listeners
    			dossierDataSource.removeCommitListener(listener);
    			// Resolving in finally lets the thrown exception's result carry the dossier id
    			// lists, as in the parameter step.
    			commitResult.dossierCommitResult.resolveErrors();
    		}
    	}

    	return commitResult;
    }

	@Override
	public ICommitResult commitDossier(HRDossier dossier) throws HRDossierCollectionCommitException {
		// Wraps the single dossier in a one-element list, so it follows exactly the same path as a
		// multi-dossier commit.
		Validate.isTrue(dossier != null,"The given dossier is null");

		Vector<HRDossier> v = new Vector<HRDossier>();
		v.add(dossier);
		return this.commitDossiers(new HRDossierListIterator(v));
	}

	@Override
	public ICommitResult commitDossiers(HRDossierListIterator iterator) throws HRDossierCollectionCommitException {
		// The cast picks the Iterator overload, so both public variants share one implementation.
		return this.commitDossiers((Iterator<HRDossier>)iterator);
	}

	@Override
	public ICommitResult commitDossiers(Iterator<HRDossier> iterator) throws HRDossierCollectionCommitException {
		// Same two-step flow as commitAllDossiers. The parameter data source is still committed in
		// full, but the dossier commit is limited to the nudosses of the given dossiers.
		Validate.isTrue(iterator != null,"The given iterator is null");

		// Nudosses are captured once, before any commit. Temporary nudosses solved by a group
		// entry prepareCommit are replaced in this array before the dossier commit.
		final int[] nudosses = getNudosses(iterator);
		if (logger.isDebugEnabled()) {
			logger.debug(TString.format("Committing changes for %1 dossier(s) ...", String.valueOf(nudosses.length)));
		}

    	// Built the same way as in commitAllDossiers: a slot only for each data source that
    	// exists.
    	final SimpleCommitResult commitResult = new SimpleCommitResult();

    	if(this.hasParameterDataSource()) {
        	commitResult.parameterCommitResult = new CommitResult("PARAMETERS");
    	}

    	if(this.hasDossierDataSource()) {
        	commitResult.dossierCommitResult = new CommitResult("DOSSIERS");
    	}

    	if (this.hasParameterDataSource()) {

    		if (logger.isDebugEnabled()) {
    			logger.debug("Attempting to update parameters ...");
    		}

    		ParameterDataSourceCommitListener listener = new ParameterDataSourceCommitListener();
    		parameterDataSource.addCommitListener(listener);
    		try {
    			// Parameters are committed whole even though only some dossiers were asked for.
    			commitResult.parameterCommitResult.commitResult = parameterDataSource.commitChangesWithResult(this.isIgnoreSeriousWarnings());
    			if (commitResult.parameterCommitResult.isUpdateDone()) {
    				if (!commitResult.parameterCommitResult.hasError()) {
    					if (logger.isDebugEnabled()) {
    						logger.debug("Parameters successfully updated");
    					}
    				} else if (commitResult.parameterCommitResult.getErrors().length > 0) {
    					if (logger.isDebugEnabled()) {
    						logger.debug("Error when updating parameters");
    					}
    				} else if (commitResult.parameterCommitResult.getWarnings().length > 0) {
    					if (logger.isDebugEnabled()) {
    						logger.debug("Parameters successfully updated (with warnings)");
    					}
    				}
    			} else {
    				if (logger.isDebugEnabled()) {
    					logger.debug("Parameters were not updated");
    				}
    			}
    		} catch (Exception e) {
    			// Catch system error
    			if (e instanceof HRResultSYSTEMERRORException) {
    				commitResult.parameterCommitResult.systemError = ((HRResultSYSTEMERRORException) e).getResult();

    				if (logger.isDebugEnabled()) {
    					logger.debug("System error: ", e);
    				}
    			} else {
    				commitResult.parameterCommitResult.systemError = new HRResultSystemError();
    				commitResult.parameterCommitResult.systemError.msg = e.getMessage();
    				commitResult.parameterCommitResult.systemError.isLocal = true;

    				if (logger.isDebugEnabled()) {
    					logger.debug("Internal System error: ", e);
    				}
    			}
    			logger.error("9999", e);

    			// even for an exception, map the result of commit and nudoss correspondence
    			throw new HRDossierCollectionCommitException(commitResult, e.getMessage());
    		} finally {
    			parameterDataSource.removeCommitListener(listener);
    			commitResult.parameterCommitResult.resolveErrors();

				// The parameter update failed. We aren't allowed to update the dossiers
				if (commitResult.parameterCommitResult.getErrors().length > 0 &&
						!commitResult.parameterCommitResult.isSystemError()) {

					logger.error("3401");

					if (logger.isDebugEnabled()) {
						logger.debug("Parameters were not updated");
					}

					return commitResult;
				}
    		}
    	}

    	if (hasDossierDataSource()) {
    		if (logger.isDebugEnabled()) {
    			logger.debug("Attempting to update dossiers ...");
    		}

    		DossierDataSourceCommitListener listener = new DossierDataSourceCommitListener(commitResult.dossierCommitResult,this);
    		dossierDataSource.addCommitListener(listener);
    		try {
    			// Update mode
    			dossierDataSource.setUpdateMode(getUpdateMode());
    			if (logger.isDebugEnabled()) {
    				logger.debug("Update mode is "+getUpdateMode().getName());
    			}

				if(getType().equals("group_entry")) {
					try {
		    			// The listener is attached only while prepareCommit resolves nudosses.
		    			// This has to happen before nudosses are sent to the commit, so the
		    			// collected nudosses are mapped to their solved values afterwards.
		    			GroupEntryDossierDataNodeListener dataNodeListener = new GroupEntryDossierDataNodeListener(commitResult.dossierCommitResult);
		    			dossierDataSource.addDataNodeListener(dataNodeListener);
		    			((HRGroupEntryDataSource)dossierDataSource).prepareCommit();
		    			dossierDataSource.removeDataNodeListener(dataNodeListener);
		    			// Rewrites the captured numbers with the correspondences recorded during
		    			// prepareCommit. Example: captured [5, 17], with 5 resolved to 1042,
		    			// becomes [1042, 17]; 17 has no entry, so getNewNudoss returns null and it
		    			// stays.
		    			for (int i = 0; i < nudosses.length; i++) {
		    				final Integer solvedNudoss = commitResult.dossierCommitResult.getNewNudoss(Integer.valueOf(nudosses[i]));
		    				if (solvedNudoss != null) {
		    					nudosses[i] = solvedNudoss.intValue();
		    				}
		    			}
		    			// Only rows of the listed nudosses are committed; pending changes of other
		    			// cached dossiers stay pending.
		    			commitResult.dossierCommitResult.commitResult = dossierDataSource.commitDossiersChangesWithResult(this.isIgnoreSeriousWarnings(),nudosses);
					} catch(GroupEntryException exc) {
						commitResult.dossierCommitResult.groupEntryException = exc;

						if (logger.isDebugEnabled()) {
	    					logger.debug("Error when preparing (group entry) commit",exc);
	    				}
					}
				} else {
	    			// The non-group-entry path needs no remapping, because the numbers captured at
	    			// the start are already the ones the data source holds.
	    			commitResult.dossierCommitResult.commitResult = dossierDataSource.commitDossiersChangesWithResult(this.isIgnoreSeriousWarnings(),nudosses);
				}

				if (commitResult.dossierCommitResult.isUpdateDone()) {
    				if (!commitResult.dossierCommitResult.hasError()) {
    					if (logger.isDebugEnabled()) {
    						logger.debug("Dossiers successfully updated");
    					}
    				} else if (commitResult.dossierCommitResult.getErrors().length > 0) {
    					if (logger.isDebugEnabled()) {
    						logger.debug("Error when updating dossiers");
    					}
    				} else if (commitResult.dossierCommitResult.getWarnings().length > 0) {
    					if (logger.isDebugEnabled()) {
    						logger.debug("Dossiers successfully updated (with warnings)");
    					}
    				}
    			} else {
    				if (logger.isDebugEnabled()) {
    					logger.debug("Dossiers were not updated");
    				}
    			}
    		} catch (Exception e) {
    			// Catch system error
    			if (e instanceof HRResultSYSTEMERRORException) {
    				// Unlike commitAllDossiers, this branch logs without the exception and passes
    				// the exception itself, not only its message, to the commit exception.
    				commitResult.dossierCommitResult.systemError = ((HRResultSYSTEMERRORException) e).getResult();
    				if (logger.isDebugEnabled()) {
    					logger.debug("System error");
    				}
    			}
    			else
    			{
    				commitResult.dossierCommitResult.systemError = new HRResultSystemError();
    				commitResult.dossierCommitResult.systemError.msg = e.getMessage();
    				commitResult.dossierCommitResult.systemError.isLocal = true;
    				if (logger.isDebugEnabled()) {
    					logger.debug("Internal System error");
    				}
    			}
    			logger.error("9999", e);

    			// even for an exception, map the result of commit and nudoss correspondence
    			throw new HRDossierCollectionCommitException(commitResult, e);
    		} finally {
    			dossierDataSource.removeCommitListener(listener);
    			commitResult.dossierCommitResult.resolveErrors();
    		}
    	}

    	return commitResult;
    }

    @Override
	HRDossier duplicateDossier(HRDossier dossier, HRKey key) throws HRDossierCollectionException {
    	HRMsgDuplicateDossier msg = new HRMsgDuplicateDossier();
    	msg.setProcessName(dossierDataSource.getProcessName());
    	msg.setDataStructureName(dossierDataSource.getDataStructureName());
    	msg.setAttributes(dossierDataSource.getAttributes());
    	msg.setIgnoreSeriousWarnings(isIgnoreSeriousWarnings());
    	msg.setTargetKey(new CompositePrimaryKey(key.getKeys()));
    	msg.setSourceKey(new CompositePrimaryKey(dossier.getDossierKey().getKeys()));

    	// Properties come from the dossier data source, so doInit must have run before this call.
    	HRResultDuplicateDossier result = (HRResultDuplicateDossier)getConversation().send(msg,getRole());

    	int nudoss = result.getNudoss();
    	// Keeps the highest weight among returned errors. Example: weights [1, 2] give 2, which is
    	// below 3 and counts as success; weights [1, 4] give 4 and count as failure.
    	int maxWeight = 0;

		if (result.errors != null) {
			for (int i = 0; i < result.errors.length; i++) {
				if (result.errors[i].weight > maxWeight) {
					maxWeight = result.errors[i].weight;
				}
			}
		}

		boolean hasError = (maxWeight >= 3);

		if(nudoss > 0 && !hasError) {
			// The new array holds the current dossier numbers plus one slot. Example: loaded [10,
			// 11, 12] and new nudoss 40 give [10, 11, 12, 40].
			int[] nudosses = new int[dossierDataSource.getDossierCount()+1];
			System.arraycopy(dossierDataSource.getDossiers(),0,nudosses,0,dossierDataSource.getDossierCount());
			nudosses[dossierDataSource.getDossierCount()] = nudoss;
			// We need to load the duplicated dossier
	    	dossierDataSource.setActive(false);
			dossierDataSource.getSelection().setFixedPopulation(getDataStructureName(),nudosses);
			resetDossiers();
		} else if(nudoss > 0 && hasError) {
			// With errors, or with no nudoss, nothing is reloaded; getDossier(key) below then
			// searches the unchanged cache.
			logger.error("Duplication with errors");
		} else {
			logger.error("Unable to duplicate the dossier");
		}

		return this.getDossier(key);
    }

    /**
     * Drains the given iterator, so a caller cannot reuse it afterwards. Order is preserved, and
     * an empty iterator gives an empty array.
     */
    private int[] getNudosses(Iterator<HRDossier> iterator) {
    	Validate.isTrue(iterator != null,"The given iterator is null");

    	final List<Integer> list = new ArrayList<Integer>();
    	while(iterator.hasNext()) {
    		HRDossier dossier = iterator.next();
    		list.add(Integer.valueOf(dossier.getNudoss()));
    	}
    	int index = 0;
    	final int[] nudosses = new int[list.size()];
    	Iterator<Integer> iter2 = list.iterator();
    	while(iter2.hasNext()) {
    		nudosses[index] = ((iter2.next()).intValue());
    		index++;
    	}
    	return nudosses;
    }

    @Override
	public HRDossier createDossier() throws HRDossierCollectionException {
    	// The dossier is cached only after doCreateDossier has inserted and posted its row; on
    	// failure the factory's object is dropped and an exception thrown.
    	final HRDossier dossier = getDossierFactory().createDossier(this);
    	if (!doCreateDossier(dossier)) {
    		throw new HRDossierCollectionException("Unable to create new dossier");
    	}
    	dossiers.add(dossier);
    	return dossier;
    }

    @Override
	public HRDossier createDossier(HRKey dossierKey) throws HRDossierCollectionException {
    	// The key given here is written into the data section 00 row by doCreateDossier, in
    	// key-item order.
    	final HRDossier dossier = getDossierFactory().createDossier(this, new HRDossierId(dossierKey));
    	if (!doCreateDossier(dossier)) {
    		throw new HRDossierCollectionException(TString.format("Unable to create new dossier with key <%1>",dossierKey));
    	}
    	dossiers.add(dossier);
    	return dossier;
    }

    /**
     * Inserts a data section 00 row for the new dossier and posts it. On success it stores the
     * nudoss the data source assigned and adds a matching data section 00 occurrence. It returns
     * false if the add or the post fails, cancelling the row in the second case.
     */
    private boolean doCreateDossier(HRDossier dossier) {
    	if (logger.isDebugEnabled()) {
    		logger.debug(TString.format("Creating a new dossier with ID <%1> ...",dossier.getDossierId().toString()));
    	}
        final HRDataNode node = (HRDataNode)dossierDataSource.getDataNode();
        final HRDossierId dossierId = dossier.getDossierId();
        // Create a new occurrence
    	if (node.add()) {
	    	node.setNull(0); // set nulign to null
	    	final IHRKey dossierKey = dossierId.getDossierKey();
	    	if (!dossierKey.isEmpty()) {

	    		// Values are matched by position: the i-th key value goes to the i-th key item of
	    		// the data structure, so the key must hold at least as many values as there are
	    		// key items.
	    		final IHRItem[] keyItems = getDataStructure().getKeyItems().toArray(new IHRItem[0]);

	    		// One key value per key item
	    		for (int i = 0; i < keyItems.length; i++) {
	    			node.setValueAsObjectByName(keyItems[i].getName(),dossierKey.getKeys()[i]);
	    		}
	    	}
	    	// Post the new occurrence
	    	if (node.post()) {
	        	// After a successful post, the node's user data is the nudoss of the new row.
	        	dossierId.setNudoss(node.getUserData());
	        	final HRDataSect dataSection00 = dossier.getDataSectionByName("00");
	        	// The data section 00 occurrence id takes the nudoss itself, which is the same
	        	// rule the commit listeners keep when a nudoss changes.
	        	dataSection00.addOccur(dataSection00.createOccurrence(new HROccurId(dossierId.getNudoss())));
	    		return true;
	    	}
    		node.cancel(); // cancel the insertion if the post fails
    	}
        return false;
    }

	/**
	 * A plain alias of cloneDossier.
	 */
	public HRDossier createFromDossier(HRDossier dossier) throws HRDossierCollectionException {
    	return cloneDossier(dossier);
    }

	/**
	 * The clone gets no key of its own here; its data section 00 values, key items included, are
	 * copied from the source by doCreateFromDossier.
	 */
	public HRDossier cloneDossier(HRDossier dossier) throws HRDossierCollectionException {
    	Validate.isTrue(dossier != null,"The given dossier is null");

    	final HRDossier clone = getDossierFactory().createDossier(this);
    	if (!doCreateFromDossier(dossier,clone)) {
    		throw new HRDossierCollectionException("Unable to clone dossier");
    	}
    	dossiers.add(clone);
    	return clone;
    }

    /**
     * Creates the target dossier and copies the occurrence values of the source dossier into it.
     * @param sourceDossier dossier to copy
     * @param targetDossier dossier to create
     * @return true=creation successful
     */
    private boolean doCreateFromDossier(HRDossier sourceDossier, HRDossier targetDossier) {
    	if (logger.isDebugEnabled()) {
    		logger.debug(TString.format("Cloning dossier with ID <%1> ...",sourceDossier.getDossierId()));
    	}
    	// Copies the data section 00 values first, returning false if that fails. Then every
    	// occurrence of every other section is copied through createOccur. A failing occurrence is
    	// only logged, so true can come back with a partial copy.
    	if (doCreateDossier(targetDossier)) {

    		// Set values of the occurrence
    		final HRDataSect targetDataSection00 = targetDossier.getDataSectionByName("00");

    		try {

    			final HROccur occurrence00 = targetDataSection00.getOccur();

    			if(occurrence00 == null) {
    				if (logger.isDebugEnabled()) {
    					logger.debug(TString.format("Unable to find occurrence of data section 00 for dossier with ID <%1>",sourceDossier.getDossierId()));
    				}
    		    	return false;
    			}

    			occurrence00.setValues(sourceDossier.getDataSectionByName("00").getOccur().getValues());
			} catch (Exception e) {
		    	if (logger.isDebugEnabled()) {
		    		logger.debug(TString.format("Error when cloning dossier with ID <%1>",sourceDossier.getDossierId()),e);
		    	}
				return false;
			}

			final List<HRDataSect> list = sourceDossier.getDataSections();

        	for (int i = 0; i < list.size(); i++) {
        		final HRDataSect sourceDataSection = list.get(i);
        		// Dealt with data section 00
        		if (!"00".equals(sourceDataSection.getDataSectionName())) {
        			final HROccurListIterator iterator = sourceDataSection.getOccurs();
    				while(iterator.hasNext()) {
    	        		final HROccur occurrence = iterator.nextOccur();
    	        		try {
	    	        		targetDossier.getDataSectionByName(sourceDataSection.getDataSectionName()).createOccur().setValues(occurrence.getValues());
    	        		} catch (Exception e) {
    	        			if (logger.isDebugEnabled()) {
    	        				logger.debug(TString.format("Error when cloning occurrence %1 of data section %2 from dossier with ID <%3> ",occurrence.getOccurId(),sourceDataSection.getDataSectionName(),sourceDossier.getDossierId()),e);
    	        			}
    	        			// Go on with the next occurrences
    	        		}
    				}
        		}
        	}
        	return true;
    	}
    	return false;
    }

    void doDeleteDossier(HRDossier dossier) throws HRDossierCollectionException {
        // The dossier moves from the cache to dossiersToDelete only after its row deletion was
        // posted. onDeleteDossier removes it from there once a commit confirms the deletion.
        if (!innerDeleteDossier(dossier)) {
    		throw new HRDossierCollectionException(TString.format("Unable to delete dossier with ID <%1>",dossier.getDossierId()));
    	}
    	dossiers.remove(dossier);
    	dossiersToDelete.add(dossier);
    }

    @Override
	public HRDossier deleteDossier(HRDossier dossier) throws HRDossierCollectionException {
    	Validate.isTrue(dossier != null,"The given dossier is null");

    	// Delegates to the dossier itself, so callers and dossier objects take the same deletion
    	// path.
    	dossier.delete();
    	return dossier;
    }

    /**
     * Deletes the data section 00 row of a given dossier in the dossier data source.
     * @param dossier dossier to delete
     * @return true=deletion successful
     */
    private boolean innerDeleteDossier(HRDossier dossier) {
    	if (logger.isDebugEnabled()) {
    		logger.debug(TString.format("Deleting dossier with ID <%1> ...",dossier.getDossierId().toString()));
    	}

        final HRDataNode node00 = (HRDataNode)dossierDataSource.getDataNode();
        final int nudoss = dossier.getDossierId().getNudoss();
        // Goto the occurrence
        if (!node00.gotoNudoss(nudoss)) {
        	if (logger.isDebugEnabled()) {
        		logger.debug("Unable to find dossier with nudoss <" + Integer.toString(nudoss) + ">");
        	}
    		return false;
    	}
    	if (node00.delete()) {
			// Post the deleted occurrence
    		if (node00.post()) {
    			return true;
    		}
    		node00.cancel(); // cancel the deletion if the post fails
    	}
    	return false;
    }

    /**
     * Adds a row for a new occurrence under its dossier and stores the nulign the data source
     * assigns after the post. It returns false for data section 00, for a single-occurrence
     * section that already has one, when the dossier row can't be found, or when the add or post
     * fails.
     */
    boolean createOccurrence(HROccur occur) {
    	final String dataSectionName = occur.getDataSection().getDataSectionName();
    	if ("00".equals(dataSectionName)) {
    		if (logger.isDebugEnabled()) {
    			logger.debug("Occurrence creation isn't supported for data section 00 (Create a dossier instead)");
    		}
    		return false;
    	}

    	// Example: a section that is not multiple and already holds one occurrence returns false;
    	// a multiple section may add any number.
    	if (!occur.getDataSection().isMultiple() && occur.getDataSection().hasOccurs()) {
    		if (logger.isDebugEnabled()) {
    			logger.debug(TString.format("Occurrence creation is forbidden: the data section <%1> is unique fixed and already has an occurrence",dataSectionName));
    		}
    		return false;
    	}

    	final HRDossier dossier = occur.getDataSection().getDossier();
    	final HRDataSource dataSource = getDataSource(dossier);
    	final HRDataNode node00 = (HRDataNode)dataSource.getDataNode();
        // Goto the occurrence Dossier
        if (!node00.gotoNudoss(dossier.getNudoss())) {
        	if (logger.isDebugEnabled()) {
        		logger.debug("Unable to find dossier with nudoss <" + Integer.toString(dossier.getNudoss()) + ">");
        	}
    		return false;
    	}

        final HRDataNode node = dataSource.getDataNodeByDataSectionName(occur.getDataSection().getDataSectionName());
        final HROccurId occurId = occur.getOccurId();
    	if (node.add()) {
	    	node.setNull(0); // set nulign to null
	    	final IHRKey occurKey = occurId.getOccurKey();
	    	if (!occurKey.isEmpty()) {
	    		// Key values are matched by position against the dictionary keys of this data
	    		// section, so the occurrence key must hold at least that many values.
	    		IHRItem[] keyItems = getDataSection(occur.getDataSection().getDataSectionName()).getKeys();

	    		// One key value per key item
	    		for (int i = 0; i < keyItems.length; i++) {
	    			node.setValueAsObjectByName(keyItems[i].getName(),occurKey.getKeys()[i]);
	    		}
	    	}

	    	if (node.post()) {
	    		occurId.setNulign(node.getUserData());
	    		return true;
	    	}
    		node.cancel(); // cancel the insertion if the post fails
    	}
        return false;
    }


    @Override
	protected HROccur deleteOccur(HROccur occur) throws HRDossierCollectionException {
    	// Delegates to the occurrence, which routes back through this collection.
    	Validate.isTrue(occur != null,"The given occurrence is null");
		occur.delete();
		return occur;
    }

    /**
     * Refuses data section 00, because a dossier's data section 00 row goes away only with the
     * dossier. Otherwise it positions node 00 on the dossier, then the section node on the nulign,
     * and returns the node's delete result.
     */
    boolean doDeleteOccur(HROccur occur) {
    	if ("00".equals(occur.getDataSection().getDataSectionName())) {
    		if (logger.isDebugEnabled()) {
    			logger.debug("Occurrence deletion isn't supported for data section 00 (Delete the dossier instead)");
    		}
    		return false;
    	}

    	final HRDossier dossier = occur.getDataSection().getDossier();
    	final HRDataSource dataSource = getDataSource(dossier);
    	final HRDataNode node00 = (HRDataNode)dataSource.getDataNode();
    	final int nudoss = dossier.getNudoss();

        // Goto the parent dossier
        if (!node00.gotoNudoss(nudoss)) {
        	if (logger.isDebugEnabled()) {
        		logger.debug("Unable to find dossier with nudoss <" + Integer.toString(nudoss) + ">");
        	}
    		return false;
    	}

        final HRDataNode node = dataSource.getDataNodeByDataSectionName(occur.getDataSection().getDataSectionName());
        final int nulign = occur.getOccurId().getNulign();
        // Goto the occurrence
        if (!node.gotoUserData(nulign)) {
        	if (logger.isDebugEnabled()) {
        		logger.debug(TString.format("Unable to find occurrence with NULIGN <%1> for data section <%3> from dossier with NUDOSS <%2>",nulign,nudoss,occur.getDataSection().getDataSectionName()));
        	}
    		return false;
    	}
    	return node.delete();
    }

	/**
	 * Builds an HRKey with one value per key item of the data structure, in dictionary order. A
	 * name missing from the map gives null. Example: key items A and B with the map {A:1} give [1,
	 * null].
	 */
	public IHRKey buildDossierKey(Map<String,Object> keys) {
    	Validate.isTrue(keys != null,"The given map is null");

    	final List<IHRItem> items = getDictionary().getDataStructureByName(getDataStructureName()).getKeyItems();
    	final Object[] keyValues = new Object[items.size()];

    	int i = 0;
    	Iterator<IHRItem> iter = items.iterator();
    	while(iter.hasNext()) {
    		final IHRItem item = iter.next();
    		keyValues[i] = keys.get(item.getName());
    		i++;
    	}
    	return new HRKey(keyValues);
    }

	/**
	 * A section without key items gives an empty HRKey; otherwise values follow the section's key
	 * order, with null for absent names.
	 */
	public IHRKey buildOccurKey(Map<String,Object> keys, String dataSection) {
    	Validate.isTrue(keys != null,"The given map is null");
    	Validate.isTrue(!StringUtils.isBlank(dataSection),"The given data section <"+dataSection+"> is blank");

    	final IHRItem[] keyItems = getDictionary().getDataStructureByName(getDataStructureName()).getDataSectionByName(dataSection).getKeys();
    	if(keyItems == null) {
        	return new HRKey();
    	}

    	final Object[] keyValues = new Object[keyItems.length];
    	for (int i = 0; i < keyItems.length; i++) {
    		final IHRItem item = keyItems[i];
    		keyValues[i] = keys.get(item.getName());
    	}
    	return new HRKey(keyValues);
    }

	/**
	 * Both createSelection variants fill the selection through setSelectionProperties; this one
	 * first sets the SQL condition.
	 */
	private HRSelection createSelection(String statement) throws HRDossierCollectionException {
		HRSelection selection = new HRSelection();
		selection.setSQLCondition(statement);
		setSelectionProperties(selection);
		return selection;
	}

    private HRSelection createSelection() throws HRDossierCollectionException {
    	HRSelection selection = new HRSelection();
		setSelectionProperties(selection);
    	return selection;
    }

    /**
     * Copies conversation, role, data structure, process, activity and connector attributes, so
     * every selection this collection activates matches the data source setup.
     */
    private HRSelection setSelectionProperties(HRSelection selection) throws HRDossierCollectionException {
    	selection.setConversation(getConversation());
    	selection.setRole(getRole());
    	selection.setDataStructureName(getDataStructureName());
    	selection.setProcessName(getProcessName());
    	selection.setActivity(getActivity());
    	setSelectionAttributes(selection);
    	return selection;
    }

    /**
     * Entries with a null key or value are skipped, as in doInit. An attribute the selection
     * rejects aborts the whole selection build with a checked exception.
     */
    private void setSelectionAttributes(HRSelection selection) throws HRDossierCollectionException {
    	final Iterator<Map.Entry<String,String>> it = getAttributes().entrySet().iterator();

		while(it.hasNext()) {
    		Map.Entry<String,String> entry = it.next();
    		if(entry != null && entry.getKey() != null && entry.getValue() != null) {
    			try {
    				selection.setAttribute(entry.getKey(),entry.getValue());
    			} catch(IllegalArgumentException e) {
    				throw new HRDossierCollectionException("Error when setting selection's attribute",e);
    			}
    		}
    	}
    }

    /**
     * Loads a given dossier.
     */
    @Override
	public HRDossier loadDossier(int nudoss) throws HRDossierCollectionException {
   		HRSelection selection = createSelection();
   		selection.setFixedPopulation(new HRPopulation(getDataStructureName(),new IntegerPrimaryKey(nudoss)));
   		selection.setActive(true);
   		final HRDossierListIterator dossierIterator = internalLoadDossiers(selection);
	    if (dossierIterator!=null && dossierIterator.hasNext()) {
	        return dossierIterator.nextDossier();
	    }
        return null;
    }

    /**
     * Loads a given dossier.
     */
    @Override
	public HRDossier loadDossier(IHRKey key) throws HRDossierCollectionException {
    	Validate.isTrue(key != null,"The given key is null");

   		HRSelection selection = createSelection();
   		// The key's values become one composite primary key, in key order.
   		selection.setFixedPopulation(new HRPopulation(getDataStructureName(),new CompositePrimaryKey(Arrays.asList(key.getKeys()))));
   		selection.setActive(true);
   		final HRDossierListIterator dossierIterator = internalLoadDossiers(selection);
	    if (dossierIterator!=null && dossierIterator.hasNext()) {
	        return dossierIterator.nextDossier();
	    }
        return null;
    }

    /**
     * Loads a given set of dossiers.
     */
    @Override
	public HRDossierListIterator loadDossiers(IHRKey[] keys) throws HRDossierCollectionException {
    	Validate.isTrue(keys != null,"The given keys is null");

   		// One composite primary key per IHRKey; an empty array gives an empty population, and the
   		// cache is still cleared.
   		HRPopulation< CompositePrimaryKey > population = new HRPopulation< CompositePrimaryKey>(getDataStructureName());

   		for(int i = 0; i < keys.length; i++) {
   			population.addPrimaryKey(new CompositePrimaryKey(Arrays.asList(keys[i].getKeys())));
   		}

   		HRSelection selection = createSelection();
   		selection.setFixedPopulation(population);
   		selection.setActive(true);

    	return internalLoadDossiers(selection);
    }

    /**
     * Loads a given set of dossiers.
     */
    @Override
	public HRDossierListIterator loadDossiers(int[] nudosses) throws HRDossierCollectionException {
    	Validate.isTrue(nudosses != null,"The given array is null");

   		HRSelection selection = createSelection();
   		// The nudoss array goes straight into the fixed population; unknown numbers simply produce
   		// no row.
   		selection.setFixedPopulation(getDataStructureName(), nudosses);
   		selection.setActive(true);

    	return internalLoadDossiers(selection);
    }

    /**
     * Loads dossiers according to an SQL statement
     */
    @Override
	public HRDossierListIterator loadDossiers(String statement) throws HRDossierCollectionException {
    	// The statement becomes the selection's SQL condition, with no limit on the number of
    	// dossiers.
    	HRSelection selection = createSelection(statement);
    	selection.setActive(true);
        return internalLoadDossiers(selection);
    }

    /**
     * Loads a maximum number of dossiers according to an SQL statement
     */
    @Override
	public HRDossierListIterator loadDossiers(String statement, int maxDossierCount) throws HRDossierCollectionException {
    	HRSelection selection = createSelection(statement);
    	// Same as the unlimited load, with a cap on the number of dossiers fetched.
    	selection.setMaxDossiers(maxDossierCount);
    	selection.setActive(true);
        return internalLoadDossiers(selection);
    }

    /**
     * Loads a maximum number of dossiers according to an SQL statement
     */
    @Override
	public HRDossierListIterator loadDossiers(String statement,int firstDossierIndex,int maxDossierCount) throws HRDossierCollectionException {
    	HRSelection selection = createSelection(statement);
    	// Paging variant: the first dossier index and the maximum count both go to the selection.
    	selection.setFirstDossier(firstDossierIndex);
    	selection.setMaxDossiers(maxDossierCount);
    	selection.setActive(true);
        return internalLoadDossiers(selection);
    }

    /**
     * Loads dossiers according to an HRDossierSelector
     */
    @Override
	public HRDossierListIterator loadDossiers(IHRDossierSelector selector) throws HRDossierCollectionException {
    	// Obtaining the SQL and loading with it fail separately; the second wrapper includes the
    	// statement in its message.
    	String statement;
    	try {
    		statement = selector.getSQL();
    	} catch (HRException e1) {
    		throw new HRDossierCollectionException("Error when retrieving SQL statement",e1);
    	}
    	try {
    		return loadDossiers(statement);
    	} catch (HRException e) {
    		throw new HRDossierCollectionException("Error when loading dossiers with SQL statement <"+statement+">",e);
    	}
    }

    /**
     * Loads dossiers according to an HRSelection object
     */
    @Override
	public HRDossierListIterator loadDossiers(HRSelection selection) throws HRDossierCollectionException {
    	if (logger.isInfoEnabled()) {
    		logger.info("1409");
    	}

    	// The caller's selection is deactivated and then overwritten with this collection's
    	// conversation, role, structure, process, activity and attributes before it is
    	// reactivated. Values the caller set in those fields are replaced.
    	selection.setActive(false);
    	setSelectionProperties(selection);
    	selection.setActive(true);
        return internalLoadDossiers(selection);
    }

    @Override
    public boolean isHasMoreDossiers() {
    	// Reads the current selection of the dossier data source, so it reflects the last load;
    	// doInit must have built that data source first.
    	return dossierDataSource.getSelection().isMoreDossiersAvailable();
    }

    /**
     * Order matters: deactivate, clear both caches, install the selection, reactivate, then walk
     * node 00. Any dossier waiting for deletion is forgotten too.
     */
    private HRDossierListIterator internalLoadDossiers(HRSelection selection) throws HRDossierCollectionException {
    	activateDossierDataSource(false);

    	dossiers.clear();
    	dossiersToDelete.clear();
        dossierDataSource.setSelection(selection);
    	activateDossierDataSource(true);
        return doLoadDossiers();
    }

    /**
     * Walks every node 00 row and builds one dossier per row: nudoss from the row's user data, key
     * from the data section 00 key items, then one occurrence per row of every child node. A
     * checker refusal throws mid-walk; dossiers built before it stay in the cache.
     */
    private HRDossierListIterator doLoadDossiers() throws HRDossierCollectionException {
        final HRDataNode node00 = (HRDataNode) dossierDataSource.getDataNode();
        final Vector<HRDossier> vector = new Vector<HRDossier>();
        if (node00.first()) {
        	do {
        		// Create a new dossier using the factory
        		final HRDossier dossier = getDossierFactory().createDossier(this);

        		HRDossierId id = dossier.getDossierId();
        		id.setNudoss(node00.getUserData());
        		id.setDossierKey(getDossierKey(node00));

        		if (logger.isDebugEnabled()) {
            		logger.debug("Loading dossier with ID <"+id.toString()+"> ...");
            	}

        		doLoadOccur(dossier,node00);

        		// Child rows are read while node 00 sits on the current dossier row.
        		int childCount = node00.getChildCount();
        		for (int i = 0; i < childCount; i++) {
        			final HRDataNode node = (HRDataNode) node00.getChild(i);
        			if (node.first()) {
        				do {
        					doLoadOccur(dossier,node);
        				} while (node.next());
        			}
        		}

        		if(getDossierChecker() != null) {
        			if(!getDossierChecker().checkDossier(dossier)) {
    		    		throw new HRDossierCollectionException(TString.format("Dossier with ID <%1> doesn't obey to the dossier checker's constraints",id.toString()));
        			}
        		}

        		vector.add(dossier);
        		dossiers.add(dossier);
        	} while (node00.next());
        }
        // The returned iterator holds only the dossiers of this walk; the cache receives the same
        // objects.
        return new HRDossierListIterator(vector);
	}

	/**
	 * Builds an occurrence from the node's current row: data section by node name, key from the
	 * section's key items, nulign from the row's user data.
	 */
	private HROccur doLoadOccur(HRDossier dossier, HRDataNode node) {
    	HRDataSect dataSection = dossier.getDataSectionByName(node.getName());
        HROccurId id = new HROccurId();
        id.setOccurKey(getOccurKey(node));
        id.setNulign(node.getUserData());
		HROccur occur = dataSection.createOccurrence(id);
		dataSection.addOccur(occur);
		return occur;
    }

	/**
	 * Always reads from the data source's node 00, whatever node is passed in, so the key comes
	 * from node 00's current row. Example: key items A and B on a row holding 7 and "X" give
	 * HRKey([7, "X"]).
	 */
	private IHRKey getDossierKey(HRDataNode node) {
		final HRDataNode node00 = (HRDataNode) node.getDataSource().getDataNode();
    	final List<IHRItem> keyItems = getDictionary().getDataStructureByName(getDataStructureName()).getKeyItems();
    	final Object[] keyValues = new Object[keyItems.size()];

    	int i = 0;
    	Iterator<IHRItem> iter = keyItems.iterator();
    	while(iter.hasNext()) {
    		final IHRItem item = iter.next();
    		keyValues[i] = node00.getValueAsObjectByName(item.getName());
    		i++;
    	}
    	return new HRKey(keyValues);
    }

    /**
     * Reads the key items of the node's data section from its current row; a section without key
     * items gives an empty HRKey.
     */
    private IHRKey getOccurKey(HRDataNode node) {
    	final IHRItem[] keyItems = getDictionary().getDataStructureByName(getDataStructureName()).getDataSectionByName(node.getDataSectionName()).getKeys();
    	if(keyItems == null) {
        	return new HRKey();
    	}

    	final Object[] keyValues = new Object[keyItems.length];

    	for (int i = 0; i < keyItems.length; i++) {
    		final IHRItem item = keyItems[i];
    		keyValues[i] = node.getValueAsObjectByName(item.getName());
    	}
    	return new HRKey(keyValues);
    }

    /**
     * Gets the value of a given item from a given occurrence (null if the occurrence can't be found)
     */
	@Override
	synchronized Object getValue(HROccur occur, String colName) {
    	final HRDataNode node = gotoUserData(occur);
    	if(node == null) {
    		return null;
    	}
    	return node.getValueAsObjectByName(colName);
    }

    /**
     * Gets the String value of a given item from a given occurrence (null if the occurrence can't be found)
     */
	@Override
	synchronized String getStringValue(HROccur occur, String colName) {
    	final HRDataNode node = gotoUserData(occur);
    	if(node == null) {
    		return null;
    	}
    	return node.getValueAsStringByName(colName);
    }

    /**
     * Gets the TVariant value of a given item from a given occurrence (null if the occurrence can't be found)
     */
	@Override
	synchronized TVariant getVariantValue(HROccur occur, String colName) {
    	final HRDataNode node = gotoUserData(occur);
    	if(node == null) {
    		return null;
    	}
    	return node.getValueByName(colName);
    }

    @Override
    synchronized Timestamp getEffectiveDate(HROccur occur) {
    	final HRDataNode node = gotoUserData(occur);
    	if(node == null) {
    		return new Timestamp(0);
    	}
    	return node.getEffectiveDate();
    }

	/**
	 * Two-step cursor move: node 00 goes to the dossier's nudoss, then, for any section other than
	 * 00, the section node goes to the occurrence's nulign. Returns null at the first step that
	 * fails, and leaves the cursors on the returned node for the caller.
	 */
	private HRDataNode gotoUserData(HROccur occur) {
		final HRDossier dossier = occur.getDataSection().getDossier();
    	final HRDataSource dataSource = getDataSource(dossier);
    	final HRDataNode node00 = (HRDataNode)dataSource.getDataNode();
    	final int nudoss = dossier.getDossierId().getNudoss();
        // Goto the occurrence dossier
        if (!node00.gotoNudoss(nudoss)) {
        	if (logger.isDebugEnabled()) {
        		logger.debug("Unable to find dossier with nudoss <" + Integer.toString(nudoss) + ">");
        	}
    		return null;
    	}

        if("00".equals(occur.getDataSection().getDataSectionName())) {
        	return node00;
        }

        final HRDataNode node = (HRDataNode) dataSource.getDataNodeByName(occur.getDataSection().getDataSectionName());
		final int nulign = occur.getOccurId().getNulign();

		// Goto the occurrence
    	if (!node.gotoUserData(nulign)) {
    		if (logger.isDebugEnabled()) {
    			logger.debug(TString.format("Unable to find occurrence with nulign <%1> for data section <%3> from dossier with nudoss <%2>",nulign,nudoss,occur.getDataSection().getDataSectionName()));
    		}
    		return null;
    	}
    	return node;
	}

	@Override
	synchronized HROccur setValue(HROccur occur, String item, Object value) throws HRDossierCollectionException {
    	Validate.isTrue(occur != null,"The given occurrence is null");
		Validate.isTrue(!StringUtils.isBlank(item),"The given item name <"+item+"> is blank");

		HRDataNode node = gotoUserData(occur);
		if(node == null) {
			throw new HRDossierCollectionException("Unable to find occurrence with ID <"+occur.getOccurId()+"> for data section <"+occur.getDataSection().getDataSectionName()+"> from dossier with nudoss <"+occur.getDataSection().getDossier().getNudoss()+">");
		}

    	if(node.edit()) {
	    	node.setValueAsObjectByName(item,value);
	    	if(node.post()) {
	    		if ("00".equals(occur.getDataSection().getDataSectionName())) {
	    			occur.getDataSection().getDossier().getDossierId().setDossierKey(getDossierKey(node));
	    		}
	    		occur.getOccurId().setOccurKey(getOccurKey(node));
	    		return occur;
    		}
	    	node.cancel(); // cancel the edition if the post fails
    		throw new HRDossierCollectionException("Unable to update occurrence with ID <"+occur.getOccurId()+"> for data section <"+occur.getDataSection().getDataSectionName()+"> from dossier with nudoss <"+occur.getDataSection().getDossier().getNudoss()+"> (post failed)");
    	}
    	node.cancel();
		throw new HRDossierCollectionException("Unable to update occurrence with ID <"+occur.getOccurId()+"> for data section <"+occur.getDataSection().getDataSectionName()+"> from dossier with nudoss <"+occur.getDataSection().getDossier().getNudoss()+"> (edition failed)");
    }

    @Override
	synchronized HROccur setStringValue(HROccur occur, String colName, String value) throws HRDossierCollectionException {
        final HRDataNode node = gotoUserData(occur);
        if(node == null) {
        	throw new HRDossierCollectionException("Unable to find occurrence with ID <"+occur.getOccurId()+"> for data section <"+occur.getDataSection().getDataSectionName()+"> from dossier with nudoss <"+occur.getDataSection().getDossier().getNudoss()+">");
        }
    	if(node.edit()) {
	    	node.setValueAsStringByName(colName,value);
	    	if(node.post()) {
	    		if ("00".equals(occur.getDataSection().getDataSectionName())) {
	    			occur.getDataSection().getDossier().getDossierId().setDossierKey(getDossierKey(node));
	    		}
	    		occur.getOccurId().setOccurKey(getOccurKey(node));
	    		return occur;
	    	}
	    	node.cancel(); // cancel the edition if the post fails
    		throw new HRDossierCollectionException("Unable to update occurrence with ID <"+occur.getOccurId()+"> for data section <"+occur.getDataSection().getDataSectionName()+"> from dossier with nudoss <"+occur.getDataSection().getDossier().getNudoss()+"> (post failed)");
    	}
    	node.cancel();
		throw new HRDossierCollectionException("Unable to update occurrence with ID <"+occur.getOccurId()+"> for data section <"+occur.getDataSection().getDataSectionName()+"> from dossier with nudoss <"+occur.getDataSection().getDossier().getNudoss()+"> (edition failed)");
    }

    @Override
	synchronized HROccur setVariantValue(HROccur occur, String colName, TVariant value) throws HRDossierCollectionException {
        final HRDataNode node = gotoUserData(occur);
        if(node == null) {
	    	throw new HRDossierCollectionException("Unable to find occurrence with ID <"+occur.getOccurId()+"> for data section <"+occur.getDataSection().getDataSectionName()+"> from dossier with nudoss <"+occur.getDataSection().getDossier().getNudoss()+">");
        }
    	if(node.edit()) {
	    	node.setValueByName(colName,value);
	    	if(node.post()) {
	    		if (occur.getDataSection().getDataSectionName().equals("00")) {
	    			occur.getDataSection().getDossier().getDossierId().setDossierKey(getDossierKey(node));
	    		}
	    		occur.getOccurId().setOccurKey(getOccurKey(node));
	    		return occur;
	    	}
	    	node.cancel(); // cancel the edition if the post fails
    		throw new HRDossierCollectionException("Unable to update occurrence with ID <"+occur.getOccurId()+"> for data section <"+occur.getDataSection().getDataSectionName()+"> from dossier with nudoss <"+occur.getDataSection().getDossier().getNudoss()+"> (post failed)");
    	}
    	node.cancel();
		throw new HRDossierCollectionException("Unable to update occurrence with ID <"+occur.getOccurId()+"> for data section <"+occur.getDataSection().getDataSectionName()+"> from dossier with nudoss <"+occur.getDataSection().getDossier().getNudoss()+"> (edition failed)");
    }

    @Override
	HROccur setValues(HROccur occur, HRValuesMap map) throws HRDossierCollectionException {
    	return setValues(occur,map,false);
    }

    /**
     * Sets the values of a given occurrence according to the type of the given map
     * (0: objects, 1: strings, 2: variants)
     */
    @Override
	HROccur setValues(HROccur occur, HRValuesMap map, boolean full) throws HRDossierCollectionException {
		// The map type picks the setter: 0 objects, 1 strings, 2 TVariants, any other value
		// objects. Example: a type 1 map is cast entry by entry to String, so a non-String value
		// raises ClassCastException during the edit.
		switch(map.getType()) {
    		case 0:
    			return doSetValues(occur,map,full);
    		case 1:
    			return doSetStringValues(occur,map,full);
    		case 2:
    			return doSetVariantValues(occur,map,full);
    		default :
    			return doSetValues(occur,map,full);
		}
	}

    private synchronized HROccur doSetValues(HROccur occur, HRValuesMap map, boolean full) throws HRDossierCollectionException {
        final HRDataNode node = gotoUserData(occur);
        if(node == null) {
	    	throw new HRDossierCollectionException("Unable to find occurrence with ID <"+occur.getOccurId()+"> for data section <"+occur.getDataSection().getDataSectionName()+"> from dossier with nudoss <"+occur.getDataSection().getDossier().getNudoss()+">");
        }
    	if(node.edit()) {
    		// When full is set, occur.setNull() is called before the map's entries are written, so
    		// the map's values are applied last.
    		if (full) {
    			occur.setNull();
    		}
			// Set values to occur
	    	final Iterator<Map.Entry<String,Object>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                final Map.Entry<String,Object> entry = iterator.next();
                node.setValueAsObjectByName(entry.getKey(), entry.getValue());
            }
	    	if(node.post()) {
	    		if (occur.getDataSection().getDataSectionName().equals("00")) {
	    			occur.getDataSection().getDossier().getDossierId().setDossierKey(getDossierKey(node));
	    		}
	    		occur.getOccurId().setOccurKey(getOccurKey(node));
	    		return occur;
	    	}
	    	node.cancel(); // cancel the edition if the post fails
    		throw new HRDossierCollectionException("Unable to update occurrence with ID <"+occur.getOccurId()+"> for data section <"+occur.getDataSection().getDataSectionName()+"> from dossier with nudoss <"+occur.getDataSection().getDossier().getNudoss()+"> (post failed)");
    	}
		throw new HRDossierCollectionException("Unable to update occurrence with ID <"+occur.getOccurId()+"> for data section <"+occur.getDataSection().getDataSectionName()+"> from dossier with nudoss <"+occur.getDataSection().getDossier().getNudoss()+"> (edition failed)");
    }

    /**
     * Same as doSetValues, but every value is cast to String and written through the string
     * setter.
     */
    private synchronized HROccur doSetStringValues(HROccur occur, HRValuesMap map, boolean full) throws HRDossierCollectionException {
        final HRDataNode node = gotoUserData(occur);
        if(node == null) {
	    	throw new HRDossierCollectionException("Unable to find occurrence with ID <"+occur.getOccurId()+"> for data section <"+occur.getDataSection().getDataSectionName()+"> from dossier with nudoss <"+occur.getDataSection().getDossier().getNudoss()+">");
        }
    	if(node.edit()) {
    		if (full) {
    			occur.setNull();
    		}
			// Set values to occur
	    	final Iterator<Map.Entry<String,Object>> iter = map.entrySet().iterator();
	    	while (iter.hasNext()) {
               final Map.Entry<String,Object> entry = iter.next();
               node.setValueAsStringByName(entry.getKey(), (String) entry.getValue());
	    	}
	    	if(node.post()) {
	    		if (occur.getDataSection().getDataSectionName().equals("00")) {
	    			occur.getDataSection().getDossier().getDossierId().setDossierKey(getDossierKey(node));
	    		}
	    		occur.getOccurId().setOccurKey(getOccurKey(node));
	    		return occur;
	    	}
	    	node.cancel(); // cancel the edition if the post fails
    		throw new HRDossierCollectionException("Unable to update occurrence with ID <"+occur.getOccurId()+"> for data section <"+occur.getDataSection().getDataSectionName()+"> from dossier with nudoss <"+occur.getDataSection().getDossier().getNudoss()+"> (post failed)");
    	}
		throw new HRDossierCollectionException("Unable to update occurrence with ID <"+occur.getOccurId()+"> for data section <"+occur.getDataSection().getDataSectionName()+"> from dossier with nudoss <"+occur.getDataSection().getDossier().getNudoss()+"> (edition failed)");
    }

	/**
	 * Same as doSetValues, but every value is cast to TVariant.
	 */
	private synchronized HROccur doSetVariantValues(HROccur occur, HRValuesMap hrValuesMap, boolean full) throws HRDossierCollectionException {
        final HRDataNode node = gotoUserData(occur);
        if(node == null) {
	    	throw new HRDossierCollectionException("Unable to find occurrence with ID <"+occur.getOccurId()+"> for data section <"+occur.getDataSection().getDataSectionName()+"> from dossier with nudoss <"+occur.getDataSection().getDossier().getNudoss()+">");
        }
    	if(node.edit()) {
    		if (full) {
    			occur.setNull();
    		}
			// Set values to occur
	    	final Iterator<Map.Entry<String,Object>> iter = hrValuesMap.entrySet().iterator();
	    	while (iter.hasNext()) {
                final Map.Entry<String,Object> entry = iter.next();
                node.setValueByName(entry.getKey(), (TVariant) entry.getValue());
	    	}
	    	if(node.post()) {
	    		if (occur.getDataSection().getDataSectionName().equals("00")) {
	    			occur.getDataSection().getDossier().getDossierId().setDossierKey(getDossierKey(node));
	    		}
	    		occur.getOccurId().setOccurKey(getOccurKey(node));
	    		return occur;
	    	}
	    	node.cancel(); // cancel the edition if the post fails
    		throw new HRDossierCollectionException("Unable to update occurrence with ID <"+occur.getOccurId()+"> for data section <"+occur.getDataSection().getDataSectionName()+"> from dossier with nudoss <"+occur.getDataSection().getDossier().getNudoss()+"> (post failed)");
    	}
		throw new HRDossierCollectionException("Unable to update occurrence with ID <"+occur.getOccurId()+"> for data section <"+occur.getDataSection().getDataSectionName()+"> from dossier with nudoss <"+occur.getDataSection().getDossier().getNudoss()+"> (edition failed)");
	}

    /**
     * Sets the value of a given item for a given occurrence to NULL
     */
	@Override
	synchronized HROccur setNull(HROccur occur, String colName) throws HRDossierCollectionException {
        final HRDataNode node = gotoUserData(occur);
        if(node == null) {
	    	throw new HRDossierCollectionException("Unable to find occurrence with ID <"+occur.getOccurId()+"> for data section <"+occur.getDataSection().getDataSectionName()+"> from dossier with nudoss <"+occur.getDataSection().getDossier().getNudoss()+">");
        }
    	if(node.edit()) {
	    	node.setNullByName(colName);
	    	if(node.post()) {
	    		if (occur.getDataSection().getDataSectionName().equals("00")) {
	    			occur.getDataSection().getDossier().getDossierId().setDossierKey(getDossierKey(node));
	    		}
	    		occur.getOccurId().setOccurKey(getOccurKey(node));
	    		return occur;
	    	}
	    	node.cancel(); // cancel the edition if the post fails
    		throw new HRDossierCollectionException("Unable to update occurrence with ID <"+occur.getOccurId()+"> for data section <"+occur.getDataSection().getDataSectionName()+"> from dossier with nudoss <"+occur.getDataSection().getDossier().getNudoss()+"> (post failed)");
    	}
    	node.cancel();
		throw new HRDossierCollectionException("Unable to update occurrence with ID <"+occur.getOccurId()+"> for data section <"+occur.getDataSection().getDataSectionName()+"> from dossier with nudoss <"+occur.getDataSection().getDossier().getNudoss()+"> (edition failed)");
    }

    /**
     * Sets NULL to every item of a given occurrence
     */
	@Override
	synchronized HROccur setNull(HROccur occur) throws HRDossierCollectionException {
        final HRDataNode node = gotoUserData(occur);
        if(node == null) {
	    	throw new HRDossierCollectionException("Unable to find occurrence with ID <"+occur.getOccurId()+"> for data section <"+occur.getDataSection().getDataSectionName()+"> from dossier with nudoss <"+occur.getDataSection().getDossier().getNudoss()+">");
        }
    	if(node.edit()) {
			// Nulls every column by index, key columns included, and the keys are then re-read
			// from the nulled row.
			for (int i = 0; i < node.getColumnCount(); i++) {
				node.setNull(i);
			}
			if(node.post()) {
	    		if (occur.getDataSection().getDataSectionName().equals("00")) {
	    			occur.getDataSection().getDossier().getDossierId().setDossierKey(getDossierKey(node));
	    		}
	    		occur.getOccurId().setOccurKey(getOccurKey(node));
	    		return occur;
	    	}
	    	node.cancel(); // cancel the edition if the post fails
    		throw new HRDossierCollectionException("Unable to update occurrence with ID <"+occur.getOccurId()+"> for data section <"+occur.getDataSection().getDataSectionName()+"> from dossier with nudoss <"+occur.getDataSection().getDossier().getNudoss()+"> (post failed)");
    	}
    	node.cancel();
		throw new HRDossierCollectionException("Unable to update occurrence with ID <"+occur.getOccurId()+"> for data section <"+occur.getDataSection().getDataSectionName()+"> from dossier with nudoss <"+occur.getDataSection().getDossier().getNudoss()+"> (edition failed)");
    }

	@Override
	synchronized HRValuesMap getValues(HROccur occur) {
	    // An unreachable occurrence gives an empty map, never null. Entries follow the node's
	    // column order.
	    HRValuesMap map = new HRValuesMap();
        final HRDataNode node = gotoUserData(occur);
	    if(node == null) {
	    	return map;
	    }
	    for (int i = 0; i < node.getColumnCount(); i++) {
	    	map.put(node.getColumn(i).getName(),node.getValueAsObject(i));
	    }
	    return map;
		}

	@Override
	synchronized HRStringValuesMap getStringValues(HROccur occur) {
	    // Same as getValues, with each value read as a string.
	    HRStringValuesMap map = new HRStringValuesMap();
        final HRDataNode node = gotoUserData(occur);
	    if(node == null) {
	    	return map;
	    }
	    for (int i = 0; i < node.getColumnCount(); i++) {
	    	map.put(node.getColumn(i).getName(),node.getValueAsString(i));
	    }
	    return map;
		}

    /**
     * Gets a map of (itemName,value) from a given occurrence
     */
	@Override
	synchronized HRTVariantValuesMap getVariantValues(HROccur occur) {
	    // Same as getValues, with each value read as a TVariant.
	    final HRTVariantValuesMap map = new HRTVariantValuesMap();
        final HRDataNode node = gotoUserData(occur);
	    if(node == null) {
	    	return map;
	    }
	    for (int i = 0; i < node.getColumnCount(); i++) {
	    	map.put(node.getColumn(i).getName(),node.getValue(i));
	    }
	    return map;
	}

    /**
     * Gets the key values of a given occurrence as strings (empty for a non multiple data section)
	 */
    @Override
	public synchronized HRStringValuesMap getKeyAsStringHRVM(HROccur occur) {
	    // A non-multiple section gives an empty map without moving any cursor; otherwise it maps
	    // each section key item to its string value.
	    HRStringValuesMap map = new HRStringValuesMap();
	    if(!occur.getDataSection().isMultiple()) {
	    	return map;
	    }
        final HRDataNode node = gotoUserData(occur);
	    if(node == null) {
	    	return map;
	    }
	    IHRItem[] keys = getDataSection(occur.getDataSection().getDataSectionName()).getKeys();
	    for (int i = 0; i < keys.length; i++) {
	    	String itemName = keys[i].getName();
	    	map.put(itemName,node.getValueAsStringByName(itemName));
	    }
	    return map;
	}

    /**
     * Gets the key values of a given occurrence (empty for a non multiple data section)
	 */
    @Override
	protected synchronized Map<String,Object> getKeyValues(HROccur occur) {
	    // A LinkedHashMap keeps entries in the section's key order. A non-multiple section or an
	    // unreachable row gives an empty map.
	    Map<String,Object> map = new LinkedHashMap<String,Object>();
	    if(!occur.getDataSection().isMultiple()) {
	    	return map;
	    }
        final HRDataNode node = gotoUserData(occur);
	    if(node == null) {
	    	return map;
	    }
	    IHRItem[] keys = getDataSection(occur.getDataSection().getDataSectionName()).getKeys();
	    for (int i = 0; i < keys.length; i++) {
	    	String itemName = keys[i].getName();
	    	map.put(itemName,node.getValueAsObjectByName(itemName));
	    }
	    return map;
	}

	public HRDossierId[] getDossierIds() {
    	return null;
    }

	@Override
	public void dataSourceStateChanged(HRDataSourceChangeEvent event) {
		// HRDataSource object is now disconnected. Dossiers are now useless.
		if(!((HRDataSource)event.getSource()).isConnected()) {
			dossiers.clear();
			dossiersToDelete.clear();
		}
    }

    /**
     * Object shutdown
     */
    @Override
	protected void finalize() {
    	dossierDataSource.removeDataSourceChangeListener(this);
    }


    /**
     * Pairs the parameter and dossier results of one commit; either one is null when its data
     * source doesn't exist.
     */
    private static class SimpleCommitResult implements ICommitResult {
    	private CommitResult parameterCommitResult;
		private CommitResult dossierCommitResult;

		public SimpleCommitResult() {

		}

		/**
		 * @return the dossierCommitResult
		 */
		@Override
		public CommitResult getDossierCommitResult() {
			return dossierCommitResult;
		}

		/**
		 * @return the parameterCommitResult
		 */
		@Override
		public CommitResult getParameterCommitResult() {
			return parameterCommitResult;
		}

		@Override
		public boolean hasError() {
			// True when either present result holds any entry; a null slot never counts.
			return (
					(parameterCommitResult != null && parameterCommitResult.hasError()) ||
					(dossierCommitResult != null && dossierCommitResult.hasError())
					);
		}
    }

    /**
     * Describes the result of a commit command (commitAllDossiers(), commitDossiers(), etc.)
     */
    public class CommitResult {

		/**
		 * Set to "" when the constructor gets null, so getLabel never returns null.
		 */
		private String label;

    	/**
    	 * OpenHR result of the commit
    	 */
    	protected HRDataSource.CommitResult commitResult = null;
    	/**
    	 * System error due to a commit
    	 */
    	protected HRResultSystemError systemError = null;
    	/**
    	 * Exception thrown when doing the commit on a GroupEntryDataSource
    	 */
    	protected GroupEntryException groupEntryException = null;

    	/**
    	 * List of created dossiers
    	 */
    	protected Vector<HRDossierId> createdDossierIds = new Vector<HRDossierId>();
    	/**
    	 * List of modified dossiers
    	 */
    	protected Vector<HRDossierId> modifiedDossierIds = new Vector<HRDossierId>();
    	/**
    	 * List of deleted dossiers
    	 */
    	protected Vector<HRDossierId> deletedDossierIds = new Vector<HRDossierId>();

    	/**
    	 * List of error dossiers
    	 */
    	protected Vector<HRDossierId> errorDossierIds = null;
    	/**
    	 * List of confirmation dossiers
    	 */
    	protected Vector<HRDossierId> confirmationDossierIds = null;
    	/**
    	 * List of warning dossiers
    	 */
    	protected Vector<HRDossierId> warningDossierIds = null;

    	/**
    	 * Nudoss correspondence used for new dossiers
    	 */
    	protected Map<Integer,Integer> nudossCorresp = new HashMap<Integer,Integer>();

        public CommitResult() {
            this(null);
        }

        public CommitResult(String label) {
        	if (label!=null) {
        		this.label = label;
        	} else {
        		this.label="";
        	}
        }

		/**
    	 * Get the number of errors
    	 */
    	public int getErrorCount() {
    		// Counts every entry the server returned, with no flag filtering. hasError is true
    		// whenever this is positive, and the commit methods then tell errors from warnings
    		// with getErrors and getWarnings.
    		if (commitResult != null && commitResult.errors != null) {
    			return commitResult.errors.getCount();
    		}
    		else {
    			return 0;
    		}
    	}

    	public boolean hasError() {
    		return (getErrorCount()>0);
    	}

        /**
         * Gets the error at a given index
         */
        public HRResultUserError.Error getError(int i) {
            // Has no null guard, so it needs a commit result that holds errors.
            return commitResult.errors.getError(i);
        }

        /**
         * Gets all errors
         */
        public HRResultUserError.Error[] getErrors() {
        	// Filters with the owning collection's ignore-serious-warnings flag. It returns an
        	// empty array when there was no commit result or nothing matched.
        	Vector<HRResultUserError.Error> vector = new Vector<HRResultUserError.Error>();
        	if(commitResult != null && commitResult.errors != null) {
            	vector = commitResult.errors.getErrors(isIgnoreSeriousWarnings());
        	}
        	if(vector.isEmpty()) {
        		return new HRResultUserError.Error[0];
        	}
			final HRResultUserError.Error[] errors = new HRResultUserError.Error[vector.size()];
			vector.toArray(errors);
			return errors;
        }

        /**
         * Gets all confirmations
         */
        public HRResultUserError.Error[] getConfirmations() {
        	// Same guards and flag as getErrors, returning confirmations.
        	Vector<HRResultUserError.Error> vector = new Vector<HRResultUserError.Error>();
        	if(commitResult != null && commitResult.errors != null) {
            	vector = commitResult.errors.getConfirmations(isIgnoreSeriousWarnings());
        	}
        	if(vector.isEmpty()) {
        		return new HRResultUserError.Error[0];
        	}
			final HRResultUserError.Error[] errors = new HRResultUserError.Error[vector.size()];
			vector.toArray(errors);
			return errors;
        }

        /**
         * Gets all warnings
         */
        public HRResultUserError.Error[] getWarnings() {
        	// Unlike getErrors and getConfirmations, warnings are fetched without the
        	// ignore-serious-warnings flag.
        	Vector<HRResultUserError.Error> vector = new Vector<HRResultUserError.Error>();
        	if(commitResult != null && commitResult.errors != null) {
            	vector = commitResult.errors.getWarnings();
        	}
        	if(vector.isEmpty()) {
        		return new HRResultUserError.Error[0];
        	}
			final HRResultUserError.Error[] errors = new HRResultUserError.Error[vector.size()];
			vector.toArray(errors);
			return errors;
        }

        /**
         * Gets all errors with a given weight (from 1 to 5)
         */
        public HRResultUserError.Error[] getErrors(int weight) {
        	// Accepts weights from 1 to 5 and throws outside that range. Example: 6 throws; 3
        	// returns only the entries whose weight is exactly 3. It needs a non-null commit
        	// result.
        	if(weight < 1 || weight > 5) {
        		throw new IllegalArgumentException("Invalid error weight <"+weight+">. Value must be in range [1-5]");
        	}
        	List<HRResultUserError.Error> list = new ArrayList<HRResultUserError.Error>();
        	if (commitResult.errors != null) {
        		for (int i = 0; i < commitResult.errors.getCount(); i++) {
        			HRResultUserError.Error curError = commitResult.errors.getError(i);
					if(curError.weight == weight) {
						list.add(curError);
					}
            	}
        	}
        	if(list.isEmpty()) {
        		return new HRResultUserError.Error[0];
        	}
			final HRResultUserError.Error[] errors = new HRResultUserError.Error[list.size()];
			list.toArray(errors);
			return errors;
        }

        /**
         * Verifies whether there are errors with a given nudoss
         */
        public boolean isError(int nudoss) {
            // Needs a non-null commit result; checks the nudoss with the collection's flag.
            return (commitResult.errors != null && commitResult.errors.isError(nudoss,isIgnoreSeriousWarnings()));
        }

        /**
         * False when no commit ran, for example after parameter errors stopped the dossier step or
         * a group entry exception skipped the commit.
         */
        public boolean isUpdateDone() {
        	return commitResult != null && commitResult.updateDone;
        }

        public boolean isSystemError() {
        	return systemError != null;
        }

        public HRResultSystemError getSystemError() {
        	return systemError;
        }

        /**
         * Verifies whether a problem occurred when doing the commit on a GroupEntryDataSource
         */
        public boolean isGroupEntryException() {
        	return groupEntryException != null;
        }

        /**
         * Gets the exception thrown when doing the commit on a GroupEntryDataSource
         */
        public GroupEntryException getGroupEntryException() {
        	return groupEntryException;
        }

        /**
         * Verifies whether this group entry exception refers to a double nudoss problem
         */
        public boolean isGroupEntryDoubleNudoss() {
        	if(!isGroupEntryException()) {
        		return false;
        	}

        	return groupEntryException.isErrorOfType(0);
        }

        /**
         * Verifies whether this group entry exception refers to a not yet solved nudoss problem
         */
        public boolean isGroupEntryNotSolvedNudoss() {
        	if(!isGroupEntryException()) {
        		return false;
        	}

        	return groupEntryException.isErrorOfType(1);
        }

        /**
         * Gets a collection of created dossiers
         */
        public Vector<HRDossierId> getCreatedDossierIds() {
        	// Returns a copy, so callers can't alter the result's own list.
        	return new Vector<HRDossierId>(createdDossierIds);
        }
        /**
         * Tells if a dossier was created
         */
        public boolean isDossierCreated(HRDossierId dossierId) {
        	// Uses the equals of HRDossierId over the ids collected by the commit listener.
        	return createdDossierIds.contains(dossierId);
        }
        /**
         * Gets a created dossier's id given its nudoss
         */
        protected HRDossierId getCreatedDossierId(int nudoss) {
        	// First id in the list with that nudoss, or null.
        	for(int i = 0; i < createdDossierIds.size(); i++) {
        		final HRDossierId id = createdDossierIds.get(i);
        		if(id.getNudoss() == nudoss) {
        			return id;
        		}
        	}
        	return null;
        }

        /**
         * Gets a collection of modified dossiers
         */
        public Vector<HRDossierId> getModifiedDossierIds() {
        	// A copy, like getCreatedDossierIds.
        	return new Vector<HRDossierId>(modifiedDossierIds);
        }
        /**
         * Tells if a dossier was modified
         */
        public boolean isDossierModified(HRDossierId dossierId) {
        	return modifiedDossierIds.contains(dossierId);
        }
        /**
         * Gets a modified dossier's id given its nudoss
         */
        protected HRDossierId getModifiedDossierId(int nudoss) {
        	for(int i = 0; i < modifiedDossierIds.size(); i++) {
        		final HRDossierId id = modifiedDossierIds.get(i);
        		if(id.getNudoss() == nudoss) {
        			return id;
        		}
        	}
        	return null;
        }


        /**
         * Gets a collection of deleted dossiers
         */
        public Vector<HRDossierId> getDeletedDossierIds() {
        	// Filled by onDeleteDossier as each deletion is confirmed.
        	return new Vector<HRDossierId>(deletedDossierIds);
        }
        /**
         * Tells if a dossier was deleted
         */
        public boolean isDossierDeleted(HRDossierId dossierId) {
        	return deletedDossierIds.contains(dossierId);
        }
        /**
         * Gets a deleted dossier's id given its nudoss
         */
        protected HRDossierId getDeletedDossierId(int nudoss) {
        	for(int i = 0; i < deletedDossierIds.size(); i++) {
        		final HRDossierId id = deletedDossierIds.get(i);
        		if(id.getNudoss() == nudoss) {
        			return id;
        		}
        	}
        	return null;
        }

        /**
         * Initializes the errors collection
         */
        protected void resolveErrors() {
        	// Each compute step runs only once, because it exits while its list is non-null. Later
        	// calls keep the first lists. The commit methods call this in finally, after the
        	// commit listener is removed.
        	computeErrorDossierIds();
        	computeConfirmationDossierIds();
        	computeWarningDossierIds();
       }

        /**
         * Computes the collection of error dossiers
         */
        private void computeErrorDossierIds() {
        	// Keeps errors of this data structure raised by the dossier itself, where the
        	// originator nudoss equals the error nudoss. Each one is looked up first in the cache
        	// and then among dossiers pending deletion. Example: originator 12 with error 12 is
        	// kept; originator 12 with error 30 is skipped.
        	if(errorDossierIds!=null) {
        		return;
        	}
        	errorDossierIds = new Vector<HRDossierId>();
        	final HRResultUserError.Error[] errors = getErrors();
        	for(int i = 0; i < errors.length; i++) {
        		final HRResultUserError.Error error = errors[i];
        		if(!error.dataStructureName.equals(getDataStructureName())) {
        			continue;
        		}
        		if(error.originatorNudoss!=error.errorNudoss) {
        			continue;
        		}
        		HRDossier dossier = getDossier(error.errorNudoss);
               	if(dossier==null) {
               		// it could be a to delete dossier ...
               		dossier = getToDeleteDossier(error.errorNudoss);
               		if(dossier!=null) {
               			errorDossierIds.add(dossier.getDossierId());
               		}
               	} else {
               		errorDossierIds.add(dossier.getDossierId());
               	}
        	}
        }

        /**
         * errorDossierIds stays null until resolveErrors runs, so this must only be called after a
         * commit has resolved the result.
         */
        public HRDossierId getErrorDossierId(int nudoss) {
        	for(int i = 0; i < errorDossierIds.size(); i++) {
        		final HRDossierId id = errorDossierIds.get(i);
        		if(id.getNudoss() == nudoss) {
        			return id;
        		}
        	}
        	return null;
        }

        /**
         * Copies the resolved list, which therefore must already exist.
         */
        public Vector<HRDossierId> getErrorDossierIds() {
        	return new Vector<HRDossierId>(errorDossierIds);
        }

        /**
         * Computes the collection of confirmation dossiers
         */
        private void computeConfirmationDossierIds() {
        	// Same filtering as the error list, applied to confirmations.
        	if(confirmationDossierIds!=null) {
        		return;
        	}
        	confirmationDossierIds = new Vector<HRDossierId>();
        	final HRResultUserError.Error[] errors = getConfirmations();
        	for(int i = 0; i < errors.length; i++) {
        		final HRResultUserError.Error error = errors[i];
        		if(!error.dataStructureName.equals(getDataStructureName())) {
        			continue;
        		}
        		if(error.originatorNudoss!=error.errorNudoss) {
        			continue;
        		}
            	HRDossier dossier = getDossier(error.errorNudoss);
               	if(dossier==null) {
               		// it could be a to delete dossier ...
               		dossier = getToDeleteDossier(error.errorNudoss);
               		if(dossier!=null) {
               			confirmationDossierIds.add(dossier.getDossierId());
               		}
               	} else {
                	confirmationDossierIds.add(dossier.getDossierId());
               	}
        	}
        }

        /**
         * Needs resolveErrors to have run, like getErrorDossierId.
         */
        public HRDossierId getConfirmationDossierId(int nudoss) {
        	for(int i = 0; i < confirmationDossierIds.size(); i++) {
        		final HRDossierId id = confirmationDossierIds.get(i);
        		if(id.getNudoss() == nudoss) {
        			return id;
        		}
        	}
        	return null;
        }

        public Vector<HRDossierId> getConfirmationDossierIds() {
        	return new Vector<HRDossierId>(confirmationDossierIds);
        }

        /**
         * Computes the collection of warning dossiers
         */
        private void computeWarningDossierIds() {
        	// No originator filter here. A dossier missing from the cache is looked up among this
        	// result's deleted ids. onDeleteDossier has already removed confirmed deletions from
        	// dossiersToDelete and recorded their ids there.
        	if(warningDossierIds!=null) {
        		return;
        	}
        	warningDossierIds = new Vector<HRDossierId>();
        	final HRResultUserError.Error[] errors = getWarnings();
        	for(int i = 0; i < errors.length; i++) {
        		final HRResultUserError.Error error = errors[i];
        		if(!error.dataStructureName.equals(getDataStructureName())) {
        			continue;
        		}
            	HRDossier dossier = getDossier(error.errorNudoss);
               	if(dossier==null) {
            		HRDossierId id = getDeletedDossierId(error.errorNudoss);
            		if(id!=null) {
            			warningDossierIds.add(id);
            		}
               	} else {
                	warningDossierIds.add(dossier.getDossierId());
               	}
        	}
        }

        /**
         * Needs resolveErrors to have run, like the other per-nudoss lookups.
         */
        public HRDossierId getWarningDossierId(int nudoss) {
        	for(int i = 0; i < warningDossierIds.size(); i++) {
        		final HRDossierId id = warningDossierIds.get(i);
        		if(id.getNudoss() == nudoss) {
        			return id;
        		}
        	}
        	return null;
        }

        public Vector<HRDossierId> getWarningDossierIds() {
        	return new Vector<HRDossierId>(warningDossierIds);
        }


        /**
         * Gets the ID of the dossier concerned by a given error
         */
        public HRDossierId getErrorDossierId(HRResultUserError.Error error) {
        	// Returns null for another data structure, and for an error (by the collection's flag)
        	// raised from a different dossier. Otherwise it searches the error list, then
        	// confirmations, then warnings, by nudoss.
        	if(!error.dataStructureName.equals(getDataStructureName())) {
    			return null;
    		}
    		if(error.isError(isIgnoreSeriousWarnings()) && error.originatorNudoss!=error.errorNudoss) {
    			return null;
    		}
        	HRDossierId id = getErrorDossierId(error.errorNudoss);
        	if(id==null) {
	        	id = getConfirmationDossierId(error.errorNudoss);
	        	if(id==null) {
	            	id = getWarningDossierId(error.errorNudoss);
	        	}
        	}
        	return id;
    	}

        /**
         * Gets the error occurrence
         */
        public HROccur getErrorOccur(HRResultUserError.Error error,HRDossier dossier) {
        	// Chooses the occurrence an error points at. A multiple section with nulign 0 yields
        	// an occurrence only when the section holds exactly one. A non-zero nulign is looked
        	// up directly. A single-occurrence section yields its occurrence if present. An empty
        	// section name yields null. Example: nulign 0 on a section with three occurrences
        	// returns null.
        	if(!error.dataStructureName.equals(getDataStructureName())) {
    			return null;
    		}
    		if(error.isError(isIgnoreSeriousWarnings()) && error.originatorNudoss!=error.errorNudoss) {
    			return null;
    		}
    		String dataSectionName = error.dataSectionName;
    		if(!TString.isEmpty(dataSectionName)) {
    			HRDataSect dataSection = dossier.getDataSectionByName(dataSectionName);
    			if(dataSection.isMultiple()) {
    				if(error.errorNulign==0) {
    					if(dataSection.getOccurCount()==1) {
    						return dataSection.getOccur();
    					} else {
    						return null;
    					}
    				} else {
    					return dataSection.getOccurByNulign(error.errorNulign);
    				}
    			} else {
    				if(dataSection.hasOccurs()) {
    					return dataSection.getOccur();
    				} else {
    					return null;
    				}
    			}
    		}
    		return null;
        }

    	/**
    	 * Gets the new nudoss of the given old nudoss
    	 * @param oldNudoss nudoss
    	 * @return new nudoss (null if no correspondence is known)
    	 */
    	public Integer getNewNudoss(Integer oldNudoss) {
    		// Filled by the group entry data-node listener and by onChangeDossierNudoss;
    		// commitDossiers uses it to rewrite its captured numbers.
    		return nudossCorresp.get(oldNudoss);
    	}

		public String getLabel() {
			return label;
		}
    }

    /**
     * Inner class : a call back called when a new nudoss was solved
     */
    class GroupEntryDossierDataNodeListener extends DataNodeAdapter {

    	/**
    	 * The dossier result of the commit in progress; resolved numbers are recorded in its
    	 * correspondence map.
    	 */
    	private CommitResult commitResult;

    	public GroupEntryDossierDataNodeListener(CommitResult commitResult) {
			this.commitResult = commitResult;
		}

		@Override
    	public void onCursorChangeUserData(final DataNodeEvent event) {
	    	// The event's value is an int array holding the old nudoss and the resolved one. The
	    	// cached dossier takes the new number, and so does its data section 00 occurrence's
	    	// nulign, since that nulign mirrors the nudoss. The pair is then recorded. An unknown
	    	// old nudoss is only logged.
	    	int[] nudosses = (int[]) event.getVariant().getAsObject();
	    	final int oldNudoss = nudosses[0];
	    	final int solvedNudoss = nudosses[1];
			HRDossier dossier = getDossier(oldNudoss);
	    	if(dossier != null) {
		    	dossier.getDossierId().setNudoss(solvedNudoss);
				String dataSectionName = ((HRDataNode)event.getDataNode()).getDataSectionName();
				if("00".equals(dataSectionName)) {
					HRDataSect dataSection00 = dossier.getDataSectionByName(dataSectionName);
					if(dataSection00.hasOccurs()) {
						dataSection00.getOccur().getOccurId().setNulign(solvedNudoss);
					}
				}
				commitResult.nudossCorresp.put(Integer.valueOf(oldNudoss),Integer.valueOf(solvedNudoss));
	    	} else  {
				if (logger.isDebugEnabled()) {
					logger.debug(TString.format("Unable to find dossier with nudoss <%1> (resolved nudoss <%2>)",oldNudoss,solvedNudoss));
				}
	    	}
    	}
    }

    /**
     * Inner class : listens commits and refreshes nudosses
     */
    class DossierDataSourceCommitListener implements HRDataSourceCommitListener {

    	/**
    	 * The result receiving the created, modified and deleted dossier ids for this commit.
    	 */
    	private CommitResult commitResult;
		private AbstractDossierCollection dossierCollection;

    	public DossierDataSourceCommitListener(CommitResult commitResult,AbstractDossierCollection dossierCollection) {
			this.commitResult = commitResult;
			this.dossierCollection = dossierCollection;
    	}

    	/**
    	 * New dossier
    	 */
		@Override
		public void onCreateDossier(HRDataSourceCommitEvent event) {
			// Positions node 00 on the committed nudoss and builds a fresh dossier object holding
			// only its data section 00 occurrence. It is added to the cache and recorded as
			// created. When the row can't be reached, the event is only logged.
			int nudoss = event.getDossierNudoss();
			HRDataNode node00 = (HRDataNode) dossierDataSource.getDataNode();
			if(node00.gotoNudoss(nudoss)) {
				final HRDossier dossier = getDossierFactory().createDossier(dossierCollection);
				HRDossierId id = dossier.getDossierId();
				id.setNudoss(nudoss);
				id.setDossierKey(getDossierKey(node00));
				doLoadOccur(dossier,node00);
				dossiers.add(dossier);
				commitResult.createdDossierIds.add(dossier.getDossierId());
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("Unable to find dossier with nudoss <" + Integer.toString(nudoss) + ">");
				}
			}
    	}

    	/**
    	 * Deleted dossier
    	 */
		@Override
		public void onDeleteDossier(HRDataSourceCommitEvent event) {
			// A confirmed deletion takes the dossier out of dossiersToDelete and records its id,
			// which computeWarningDossierIds later falls back on.
			final HRDossier dossier = getToDeleteDossier(event.getOldDossierNudoss());
			if(dossier != null) {
				dossiersToDelete.remove(dossier);
				commitResult.deletedDossierIds.add(dossier.getDossierId());
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug(TString.format("Unable to find dossier with nudoss <%1>",event.getOldDossierNudoss()));
				}
			}
    	}

    	/**
    	 * New occurrence
    	 */
		@Override
		public void onCreateOccur(final HRDataSourceCommitEvent event) {
			// Loads the new occurrence from the event node's current row into the cached dossier.
			// The dossier is marked modified unless it is already recorded as created or modified,
			// so no id is listed twice.
			HRDossier dossier = getDossier(event.getDossierNudoss());
			if(dossier == null) {
				if (logger.isDebugEnabled()) {
					logger.debug(TString.format("Unable to find dossier with nudoss <%1>",event.getDossierNudoss()));
				}
			} else {
				doLoadOccur(dossier,event.getHRDataNode());
				if(!commitResult.isDossierCreated(dossier.getDossierId()) && !commitResult.isDossierModified(dossier.getDossierId())) {
					commitResult.modifiedDossierIds.add(dossier.getDossierId());
				}
			}
    	}

    	/**
    	 * Deleted occurrence
    	 */
		@Override
		public void onDeleteOccur(final HRDataSourceCommitEvent event) {
			// Marks the dossier modified once; the occurrence object itself stays in the cached
			// dossier.
			HRDossier dossier = getDossier(event.getOldDossierNudoss());
			if(dossier != null) {
				if(!commitResult.isDossierModified(dossier.getDossierId())) {
					commitResult.modifiedDossierIds.add(dossier.getDossierId());
				}
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug(TString.format("Unable to find dossier with nudoss <%1>",event.getOldDossierNudoss()));
				}
			}
    	}

    	/**
    	 * Nudoss change
    	 */
		@Override
		public void onChangeDossierNudoss(final HRDataSourceCommitEvent event) {
			// Moves the cached dossier to the new nudoss and keeps its data section 00 nulign
			// equal to it. The pair is recorded and the id is listed as created. Example: old 5
			// and new 1042 store {5:1042}, so getNewNudoss(5) returns 1042.
			final int oldNudoss = event.getOldDossierNudoss();
			final int newNudoss = event.getDossierNudoss();
			HRDossier dossier = getDossier(oldNudoss);
			if(dossier != null) {
		    	dossier.getDossierId().setNudoss(newNudoss);
				String dataSectionName = event.getHRDataNode().getDataSectionName();
				if("00".equals(dataSectionName)) {
					HRDataSect dataSection00 = dossier.getDataSectionByName(dataSectionName);
					if(dataSection00.hasOccurs()) {
						dataSection00.getOccur().getOccurId().setNulign(newNudoss);
					}
				}
				commitResult.nudossCorresp.put(Integer.valueOf(oldNudoss),Integer.valueOf(newNudoss));
				commitResult.createdDossierIds.add(dossier.getDossierId());
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug(TString.format("Unable to find dossier with nudoss <%1> (new nudoss %2)",oldNudoss,newNudoss));
				}
			}
		}

    	/**
    	 * Nulign change
    	 */
		@Override
		public void onChangeOccurNulign(final HRDataSourceCommitEvent event) {
			// Finds the occurrence by its old nulign and gives it the new one, then marks the
			// dossier modified unless it is already created or modified. A missing dossier or
			// occurrence is only logged.
			HRDossier dossier = getDossier(event.getDossierNudoss());
			if(dossier != null) {
				String dataSectionName = event.getHRDataNode().getDataSectionName();
				HROccur occur = dossier.getDataSectionByName(dataSectionName).getOccurByNulign(event.getOldOccurNulign());
				if(occur != null) {
					occur.getOccurId().setNulign(event.getOccurNulign());
					if(!commitResult.isDossierCreated(dossier.getDossierId()) && !commitResult.isDossierModified(dossier.getDossierId())) {
						commitResult.modifiedDossierIds.add(dossier.getDossierId());
					}
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug(TString.format("Unable to find occurrence with nulign <%1> (new nulign %2) for data section <%3> from dossier with ID <%4>",event.getOldOccurNulign(),event.getOccurNulign(),dataSectionName,dossier.getDossierId().toString()));
					}
				}
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug(TString.format("Unable to find dossier with nudoss <%1>",event.getDossierNudoss()));
				}
			}
		}

    	/**
    	 * Modified dossier: refreshes the dossier key
    	 */
		@Override
		public void onModifyDossier(final HRDataSourceCommitEvent event) {
			// Repositions the event's node on the old nudoss and reads the key from node 00's row.
			// The same key becomes both the dossier key and the key of the section's occurrence.
			final HRDossier dossier = getDossier(event.getOldDossierNudoss());
			if(dossier != null) {
				String dataSectionName = event.getHRDataNode().getDataSectionName();
				HRDataNode node = event.getHRDataNode();
				node.gotoNudoss(event.getOldDossierNudoss());
				final IHRKey key = getDossierKey(node);
				dossier.getDossierId().setDossierKey(key);
				HROccur occur = dossier.getDataSectionByName(dataSectionName).getOccur();
				if(occur != null) {
					occur.getOccurId().setOccurKey(key);
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug(TString.format("Unable to find the occurrence of data section <%1> for dossier with ID <%2>",dataSectionName,dossier.getDossierId().toString()));
					}
				}
				commitResult.modifiedDossierIds.add(dossier.getDossierId());
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug(TString.format("Unable to find dossier with nudoss <%1>",event.getOldDossierNudoss()));
				}
			}
		}

    	/**
    	 * Modified occurrence: refreshes the occurrence key
    	 */
		@Override
		public void onModifyOccur(final HRDataSourceCommitEvent event) {
			// Repositions the event node on the old nulign to re-read the occurrence key. The
			// dossier is still marked modified even when the occurrence wasn't found.
			HRDossier dossier = getDossier(event.getOldDossierNudoss());
			if(dossier != null) {
				String dataSectionName = event.getHRDataNode().getDataSectionName();
				HROccur occur = dossier.getDataSectionByName(dataSectionName).getOccurByNulign(event.getOldOccurNulign());
				if(occur != null) {
					HRDataNode node = event.getHRDataNode();
					node.gotoUserData(event.getOldOccurNulign());
					final IHRKey key = getOccurKey(node);
					occur.getOccurId().setOccurKey(key);
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug(TString.format("Unable to find occurrence with nulign <%1> for data section <%2> from dossier with ID <%3>",event.getOldOccurNulign(),dataSectionName,dossier.getDossierId().toString()));
					}
				}

				if(!commitResult.isDossierCreated(dossier.getDossierId()) && !commitResult.isDossierModified(dossier.getDossierId())) {
					commitResult.modifiedDossierIds.add(dossier.getDossierId());
				}
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug(TString.format("Unable to find dossier with nudoss <%1>",event.getOldDossierNudoss()));
				}
			}
		}
    }

    /**
     * Inner class : listens parameter commits and refreshes nuligns and occurrence keys
     */
    class ParameterDataSourceCommitListener implements HRDataSourceCommitListener {

    	/**
    	 * Dossier-level events need no handling for the parameter source; only nulign changes and
    	 * occurrence key refreshes are applied, both to the single parameter dossier.
    	 */
    	public ParameterDataSourceCommitListener() {
    	}

		@Override
		public void onCreateDossier(HRDataSourceCommitEvent event) {
    	}

		@Override
		public void onDeleteDossier(HRDataSourceCommitEvent event) {
    	}

		@Override
		public void onCreateOccur(final HRDataSourceCommitEvent event) {
    	}

		@Override
		public void onDeleteOccur(final HRDataSourceCommitEvent event) {
    	}

		@Override
		public void onChangeDossierNudoss(final HRDataSourceCommitEvent event) {
    	}

    	/**
    	 * Nulign change
    	 */
		@Override
		public void onChangeOccurNulign(final HRDataSourceCommitEvent event) {
			// Same nulign update as the dossier listener, but always applied to the dossier
			// returned by getParameterDossier and without recording anything in a result.
			HRDossier dossier = getParameterDossier();
			if(dossier != null) {
				String dataSectionName = event.getHRDataNode().getDataSectionName();
				HROccur occur = dossier.getDataSectionByName(dataSectionName).getOccurByNulign(event.getOldOccurNulign());
				if(occur != null) {
					occur.getOccurId().setNulign(event.getOccurNulign());
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug(TString.format("Unable to find occurrence with nulign <%1> (new nulign %2) for data section <%3> from (parameter) dossier with ID <%4>",event.getOldOccurNulign(),event.getOccurNulign(),dataSectionName,dossier.getDossierId().toString()));
					}
				}
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug(TString.format("Unable to find the parameter dossier"));
				}
			}
		}

		@Override
		public void onModifyDossier(final HRDataSourceCommitEvent event) {
    	}

    	/**
    	 * Modified occurrence: refreshes the occurrence key
    	 */
		@Override
		public void onModifyOccur(final HRDataSourceCommitEvent event) {
			// Re-reads the occurrence key after repositioning the event node on the old nulign, as
			// the dossier listener does.
			HRDossier dossier = getParameterDossier();
			if(dossier != null) {
				String dataSectionName = event.getHRDataNode().getDataSectionName();
				HROccur occur = dossier.getDataSectionByName(dataSectionName).getOccurByNulign(event.getOldOccurNulign());
				if(occur != null) {
					HRDataNode node = event.getHRDataNode();
					node.gotoUserData(event.getOldOccurNulign());
					final IHRKey key = getOccurKey(node);
					occur.getOccurId().setOccurKey(key);
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug(TString.format("Unable to find occurrence with nulign <%1> for data section <%2> from (parameter) dossier with ID <%3>",event.getOldOccurNulign(),dataSectionName,dossier.getDossierId().toString()));
					}
				}
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug(TString.format("Unable to find the parameter dossier "));
				}
			}
		}
    }

    /**
     * Edits the row, deletes the BLOB and posts. The returned value is the node's deleteBlob
     * result, which can be false even when the post succeeds. Edit or post failure throws.
     */
    @Override
	synchronized boolean deleteBlob(HROccur occur,String itemName) throws HRDossierCollectionException {
        HRDataNode node = gotoUserData(occur);
        if(node == null) {
        	throw new HRDossierCollectionException("Can't delete BLOB <"+itemName+">. Unable the find the occurrence with nulign <"+occur.getNulign()+"> for data section <"+occur.getDataSection().getDataSectionName()+"> from dossier with nudoss <"+occur.getDataSection().getDossier().getNudoss()+">");
        }
		if (!node.edit()) {
	    	throw new HRDossierCollectionException("Can't delete BLOB <"+itemName+">. Unable the update the occurrence with nulign <"+occur.getNulign()+"> for data section <"+occur.getDataSection().getDataSectionName()+"> from dossier with nudoss <"+occur.getDataSection().getDossier().getNudoss()+"> (edition failed)");
		}
		boolean deleted = node.deleteBlob(itemName);
		if(!node.post()) {
	    	throw new HRDossierCollectionException("Can't delete BLOB <"+itemName+">. Unable the update the occurrence with nulign <"+occur.getNulign()+"> for data section <"+occur.getDataSection().getDataSectionName()+"> from dossier with nudoss <"+occur.getDataSection().getDossier().getNudoss()+"> (post failed)");
		}
		return deleted;
    }

    @Override
	synchronized IHRBlob createBlob(HROccur occur,String itemName) throws HRDossierCollectionException {
        HRDataNode node = gotoUserData(occur);
        if(node == null) {
        	throw new HRDossierCollectionException("Can't create BLOB <"+itemName+">. Unable the find the occurrence with nulign <"+occur.getNulign()+"> for data section <"+occur.getDataSection().getDataSectionName()+"> from dossier with nudoss <"+occur.getDataSection().getDossier().getNudoss()+">");
        }
		if (!node.edit()) {
	    	throw new HRDossierCollectionException("Can't create BLOB <"+itemName+">. Unable the update the occurrence with nulign <"+occur.getNulign()+"> for data section <"+occur.getDataSection().getDataSectionName()+"> from dossier with nudoss <"+occur.getDataSection().getDossier().getNudoss()+"> (edition failed)");
		}
		final IHRBlob blob = node.createBlob(itemName);
		if(blob == null) {
	    	throw new HRDossierCollectionException("Can't create BLOB <"+itemName+">. Unable the update the occurrence with nulign <"+occur.getNulign()+"> for data section <"+occur.getDataSection().getDataSectionName()+"> from dossier with nudoss <"+occur.getDataSection().getDossier().getNudoss()+"> (BLOB creation failed)");
		}
		if(!node.post()) {
	    	throw new HRDossierCollectionException("Can't create BLOB <"+itemName+">. Unable the update the occurrence with nulign <"+occur.getNulign()+"> for data section <"+occur.getDataSection().getDataSectionName()+"> from dossier with nudoss <"+occur.getDataSection().getDossier().getNudoss()+"> (post failed)");
		}
		return blob;
    }

    @Override
	synchronized IHRBlob getBlob(HROccur occur,String itemName) throws HRDossierCollectionException {
        HRDataNode node = gotoUserData(occur);
        if(node == null) {
	    	throw new HRDossierCollectionException("Unable the find the occurrence with nulign <"+occur.getNulign()+"> for data section <"+occur.getDataSection().getDataSectionName()+"> from dossier with nudoss <"+occur.getDataSection().getDossier().getNudoss()+">");
        }
		IHRBlob blob = node.getBlob(itemName);
		if(blob != null) {
			return new AutoCommitBlob(node,itemName);
		}
		return null;
    }

	@Override
	synchronized boolean hasBlob(HROccur occur,String itemName) throws HRDossierCollectionException {
		HRDataNode node = gotoUserData(occur);
        if(node == null) {
	    	throw new HRDossierCollectionException("Unable the find the occurrence with nulign <"+occur.getNulign()+"> for data section <"+occur.getDataSection().getDataSectionName()+"> from dossier with nudoss <"+occur.getDataSection().getDossier().getNudoss()+">");
        }
        return node.hasBlob(itemName);
	}

	@Override
	synchronized boolean isDeletionAllowed(HROccur occur) throws HRDossierCollectionException {
		HRDataNode node = gotoUserData(occur);
        if(node == null) {
	    	throw new HRDossierCollectionException("Unable the find the occurrence with nulign <"+occur.getNulign()+"> for data section <"+occur.getDataSection().getDataSectionName()+"> from dossier with nudoss <"+occur.getDataSection().getDossier().getNudoss()+">");
        }
        return node.canDelete();
	}

	@Override
	synchronized boolean isEditionAllowed(HROccur occur) throws HRDossierCollectionException {
		HRDataNode node = gotoUserData(occur);
        if(node == null) {
	    	throw new HRDossierCollectionException("Unable the find the occurrence with nulign <"+occur.getNulign()+"> for data section <"+occur.getDataSection().getDataSectionName()+"> from dossier with nudoss <"+occur.getDataSection().getDossier().getNudoss()+">");
        }
        return node.canEdit();
	}

	@Override
	boolean isCreationAllowed(HRDataSect dataSect) throws HRDossierCollectionException {
		final HRDossier dossier = dataSect.getDossier();
    	final HRDataSource dataSource = getDataSource(dossier);
    	final HRDataNode node00 = (HRDataNode)dataSource.getDataNode();
    	final int nudoss = dossier.getDossierId().getNudoss();
        // Goto the occurrence
        if (!node00.gotoNudoss(nudoss)) {
        	if (logger.isDebugEnabled()) {
        		logger.debug("Unable to find dossier with nudoss <" + Integer.toString(nudoss) + ">");
        	}
    		return false;
    	}
        final HRDataNode node;

        if("00".equals(dataSect.getDataSectionName())) {
        	node = node00;
        } else {
        	node = (HRDataNode) dataSource.getDataNodeByName(dataSect.getDataSectionName());
        }

        return node.canInsert();
	}

	@Override
	synchronized boolean hasPendingChanges(HROccur occur) throws HRDossierCollectionException {
		HRDataNode node = gotoUserData(occur);
        if(node == null) {
	    	throw new HRDossierCollectionException("Unable the find the occurrence with nulign <"+occur.getNulign()+"> for data section <"+occur.getDataSection().getDataSectionName()+"> from dossier with nudoss <"+occur.getDataSection().getDossier().getNudoss()+">");
        }
        return node.hasPendingChanges();
	}

	@Override
	synchronized boolean hasPendingChanges(HRDataSect dataSect) throws HRDossierCollectionException {
		final HRDossier dossier = dataSect.getDossier();
    	final HRDataSource dataSource = getDataSource(dossier);
    	final HRDataNode node00 = (HRDataNode)dataSource.getDataNode();
    	final int nudoss = dossier.getDossierId().getNudoss();
        // Goto the parent occurrence
    	if (!node00.gotoNudoss(nudoss)) {
    		throw new HRDossierCollectionException("Unable the find the data section <"+dataSect.getDataSectionName()+"> from dossier with nudoss <"+dataSect.getDossier().getNudoss()+">");
    	}
    	if("00".equals(dataSect.getDataSectionName())) {
        	return node00.hasPendingChanges();
        } else {
        	final HRDataNode node = (HRDataNode) dataSource.getDataNodeByName(dataSect.getDataSectionName());
        	if (node==null) {
        		throw new HRDossierCollectionException("Unable the find the data section <"+dataSect.getDataSectionName()+"> from dossier with nudoss <"+dataSect.getDossier().getNudoss()+">");
        	}
        	// We must check whether occurrences were deleted, created or updated
        	// If occurrence count are different then the data section has pending changes
        	try {
				int[] nuligns = node.getNavCursor().getAllUserData();
				if(dataSect.getOccurCount() != nuligns.length) {
	    			return true;
				}
			} catch (TException e) {
				throw new HRDossierCollectionException(e);
			}
	    	HROccurListIterator it = dataSect.getOccurs();
	    	while(it.hasNext()) {
	    		HROccur occur = it.next();
	    		if(hasPendingChanges(occur)) {
	    			return true;
	    		}
	    	}
        }
        return false;
	}

	/**
	 * True as soon as any cached dossier reports pending changes; dossiers pending deletion are
	 * not checked.
	 */
	public boolean hasPendingChanges() throws HRDossierCollectionException {
		Iterator<HRDossier> iter = getDossiers();
		while(iter.hasNext()) {
			HRDossier dossier = iter.next();
    		if(dossier.hasPendingChanges()) {
    			return true;
    		}
		}
		return false;
	}

	/**
	 * Tells whether undo/redo feature is enabled
	 */
	@Override
	public boolean isUndoRedoEnabled() {
		// False when doInit hasn't built a dossier data source yet.
		return (dossierDataSource != null && dossierDataSource.isLogEnabled());
	}

	/**
	 * Enables / disables the undo redo operations inside the collection
	 *
	 */
	@Override
	public void setUndoRedoEnabled(boolean enabled) {
		// Has no null guard, so it needs doInit to have run.
		dossierDataSource.setLogEnabled(enabled);
	}

	/**
	 * Tells whether the undo operation is possible
	 * return true if there is something to undo
	 */
	@Override
	public boolean isUndoAvailable() {
		return (isUndoRedoEnabled() && dossierDataSource.isUndoAvailable());
	}

	@Override
	public boolean isRedoAvailable() {
		return (isUndoRedoEnabled() && dossierDataSource.isRedoAvailable());
	}

	/**
	 * Undoes the last "undoable" operation
	 * @throws UnsupportedOperationException if the undo is not possible
	 */
	@Override
	public void undo() {
		// Checks that the feature is enabled, then that an undo is available, and throws
		// UnsupportedOperationException for the first check that fails.
		if (!isUndoRedoEnabled()) {
			throw new UnsupportedOperationException("Can't undo changes since undo / redo feature isn't enabled");
		}
		if(!isUndoAvailable()) {
			throw new UnsupportedOperationException("Can't undo changes since undo feature isn't available");
		}
		// Avoid having a dataSource == null
		if(dossierDataSource!=null) {
			dossierDataSource.undo();
		}
	}

	/**
	 * Redoes the last "undone" operation
	 * @throws UnsupportedOperationException if the redo is not possible
	 */
	@Override
	public void redo() {
		// Same checks and exceptions as undo, for redo.
		if (!isUndoRedoEnabled()) {
			throw new UnsupportedOperationException("Can't redo changes since undo / redo feature isn't enabled");
		}
		if(!isRedoAvailable()) {
			throw new UnsupportedOperationException("Can't redo changes since redo feature isn't available");
		}
		// Avoid having a dataSource == null
		if(dossierDataSource!=null) {
			dossierDataSource.redo();
		}
	}

}
