/*
 * Builds HRDataSource objects from HRDataSourceParameters and then attaches an HRSelection that
 * picks the dossiers to load. getHRDataSource creates the source, copies the structure, mode,
 * packet size and process settings, and adds one data node for each data section that is not a
 * parameter section, with its filters, columns and externals. The load overloads either take SQL
 * directly or turn rule system and directory names into SQL through HRDossierCodeSelector. They
 * then build a selection from the source's conversation, role, structure, process and optional
 * codes, so the source should be initialised before it is loaded. A single lazily created instance
 * is shared.
 */
package com.quatetro.openhr.rulesystem;

import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRDataSection;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.beans.HRDataNode;
import com.quatetro.openhr.beans.HRDataSource;
import com.quatetro.openhr.beans.HRDataSourceParameters;
import com.quatetro.openhr.beans.HRSelection;
import com.quatetro.openhr.desc.ExternalDesc;
import com.quatetro.openhr.exception.HRException;
import com.quatetro.util.TString;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Singleton repository building and loading HRDataSource objects
 * from rule system and directory selections.
 */

public class HRDSRuleSystemRepository extends HRBaseRuleSystemRepository {

	/**
	 * Created on the first getInstance call and reused afterwards; getInstance is synchronized so
	 * that concurrent first calls still create only one instance.
	 */
	private static HRDSRuleSystemRepository hrRuleSystemRepository = null; 

	private HRDSRuleSystemRepository() {
	}

	public static synchronized HRDSRuleSystemRepository getInstance() {
		if (hrRuleSystemRepository == null) {
			hrRuleSystemRepository = new HRDSRuleSystemRepository();
		}
		return hrRuleSystemRepository;
	}	

	/**
	 * The role is not set here, so it keeps whatever HRDataSource gives by default, and
	 * forceHrSelectionParameters later copies that value into the selection.
	 */
	public HRDataSource getHRDataSource(IHRConversation conversation, HRDataSourceParameters parameters) throws HRException {
		
		HRDataSource hrDataSource = new HRDataSource();
		hrDataSource.setConversation(conversation);
		initDataSource(parameters, hrDataSource);
		return hrDataSource;
	}
	
	public HRDataSource getHRDataSource(IHRConversation conversation,  IHRRole role, HRDataSourceParameters parameters) throws HRException {
		
		HRDataSource hrDataSource = new HRDataSource(conversation, role);
		initDataSource(parameters, hrDataSource);
		return hrDataSource;
	}
	
	/**
	 * The name, mode and process values are copied before the sections are walked, because the
	 * dictionary lookup below uses the data structure name.
	 */
	private void initDataSource(HRDataSourceParameters parameters, HRDataSource hrDataSource) {
		hrDataSource.setDataStructureName(parameters.getDataStructureName());
		hrDataSource.setUpdateMode(parameters.getUpdateMode());
		hrDataSource.setAccessMode(parameters.getAccessMode());
		hrDataSource.setPacketSize(parameters.getPacketSize());
		hrDataSource.setProcessName(parameters.getProcessName());
		
		OPHRCLogger.rulesystem.info("1403",new Object[] {"Dossier"});
		List<HRDataSourceParameters.DataSection> dataSections = parameters.getDataSections();
		for (int i = 0; i < dataSections.size(); i++) {
			HRDataSourceParameters.DataSection description = dataSections.get(i);
			String dataSectionName = description.getDataSectionName();
			IHRDataSection ihrDc = null;
			ihrDc = getDictionary().getDataSectionByName(parameters.getDataStructureName(), dataSectionName);
			// Parameter sections get no node, so their filter, procedure, item and external
			// settings are ignored.
			if (!ihrDc.isParameter()) {
				HRDataNode newNode = hrDataSource.addDataSectionNode(dataSectionName);
	
				newNode.setForceModification(description.isForceModification());
				
				//SQL Filter
				if (description.getSqlFilter() != null) {
					newNode.setSQLFilter(description.getSqlFilter());
					OPHRCLogger.rulesystem.debug(TString.format("SQL filter: %1 %2", dataSectionName, description.getSqlFilter()));
				}
	
				newNode.setReverseOrder(description.isReverseOrder());
				if (description.isReverseOrder() && OPHRCLogger.rulesystem.isDebugEnabled()) {
					OPHRCLogger.rulesystem.debug("Reverse order ? "+description.isReverseOrder());
				}
	
				//Filtre des procedures
				if (!StringUtils.isBlank(description.getProcedureGroup())) {
					newNode.setProcedureGroup(description.getProcedureGroup());
					if (OPHRCLogger.rulesystem.isDebugEnabled()) {
						OPHRCLogger.rulesystem.debug(TString.format("Procedure group: %1", description.getProcedureGroup()));
					}
				}
	
				if (!StringUtils.isBlank(description.getProcedureCode())) {
					newNode.setProcedureCode(description.getProcedureCode());
					if (OPHRCLogger.rulesystem.isDebugEnabled()) {
						OPHRCLogger.rulesystem.debug(TString.format("Procedure code: %1", description.getProcedureCode()));
					}
				}
	
				
				//Les champs
				if (!description.getItemNames().isEmpty()) {
					for (int j=0; j < description.getItemNames().size(); j++) {
						String itName = (String) description.getItemNames().get(j);
						OPHRCLogger.rulesystem.debug(TString.format("Item %1 %2", dataSectionName, itName));
						// Automatic columns are switched off only when at least one item is named;
						// with an empty item list the node keeps its default column mode.
						newNode.setAutomaticColumns(false);
						// Each named item is resolved through the section's dictionary entry, and
						// its column is added in list order.
						HRDataNode.ItemColumn it = new HRDataNode.ItemColumn(ihrDc.getItemByName(itName));
						newNode.addColumn(it);
					}
				}
	
				//Les récuperations automatique
				List<ExternalDesc> exts = description.getExternals();
				// Each external link is copied onto the node field by field: source item, target
				// section, target item, link name and target structure.
				for (int j=0; j < exts.size(); j++) {
					ExternalDesc d = exts.get(j);
					newNode.addExternal(d.fieldName, d.sourceItem, d.targetDataSection, d.targetItem, d.linkName,d.targetDataStructure);
				}
				
				// The CO, ST and CA attributes are set on the whole data source, not on the node,
				// and they give the same result on every loop pass. If every section is a
				// parameter section, none of them is applied.
				String activity = parameters.getAttribute("CO");
				if ( activity != null ) {
					hrDataSource.setActivity(activity);
				}
				
				String st = parameters.getAttribute("ST");
				if ( st != null ) {
					hrDataSource.setDossierType(st);
				}
				
				String ca = parameters.getAttribute("CA");
				if ( ca != null ) {
					hrDataSource.setContextualActionCode(ca);
				}
				
			}
		}		
	}

	/**
	 * The single rule system name is wrapped in a one-element array before it reaches the
	 * selector.
	 */
	public HRDataSource load(String rSystemName, String[] directories, HRDataSource hrDataSource) throws HRException {
		HRDossierCodeSelector hrDossierCodeSelector = new HRDossierCodeSelector(new String[]{rSystemName}, directories, this, getDatabase());
		return load(hrDossierCodeSelector, hrDataSource);		
	}
	
	/**
	 * Same as above, but here the single directory is wrapped in a one-element array.
	 */
	public HRDataSource load(String[] rSystemNames, String directory, HRDataSource hrDataSource) throws HRException {
		HRDossierCodeSelector hrDossierCodeSelector = new HRDossierCodeSelector(rSystemNames, new String[]{directory}, this, getDatabase());
		return load(hrDossierCodeSelector, hrDataSource);
	}
	
	public HRDataSource load(String rSystemName, String directory, HRDataSource hrDataSource) throws HRException {
		HRDossierCodeSelector hrDossierCodeSelector = new HRDossierCodeSelector(new String[]{rSystemName}, new String[]{directory}, this, getDatabase());
		return load(hrDossierCodeSelector, hrDataSource);
	}
	
	/**
	 * The source is switched off while its selection is replaced and switched back on at the end,
	 * so a successful call always leaves it active with the new selection.
	 */
	public HRDataSource load(String sql, HRDataSource hrDataSource) throws HRException {
		OPHRCLogger.rulesystem.info("1410",new Object[] {});
		
		//D'abord, on désactive la source courante
		hrDataSource.setActive(false);
		
		HRSelection hrSel = buildHrSelection(sql, hrDataSource);
		
		//ensuite on active la selection
		hrSel.setActive(true);
		hrDataSource.setSelection(hrSel);
		//et la source
		hrDataSource.setActive(true);
		
		return hrDataSource;
	}
	
	/**
	 * Same as the plain SQL load, but the selection also gets a starting dossier and a maximum
	 * count, so a caller can page through large result sets.
	 */
	public HRDataSource load(String sql, int firstDossier, int maxDossier, HRDataSource hrDataSource) throws HRException {
		OPHRCLogger.rulesystem.info("1410",new Object[] {});
		
		//D'abord, on désactive la source courante
		hrDataSource.setActive(false);
		
		HRSelection hrSel = buildHrSelection(sql, hrDataSource);
		
		//limitation du select
		hrSel.setFirstDossier(firstDossier);
		hrSel.setMaxDossiers(maxDossier);
		
		//ensuite on active la selection
		hrSel.setActive(true);
		hrDataSource.setSelection(hrSel);
		//et la source
		hrDataSource.setActive(true);
		
		return hrDataSource;
	}
		
	/**
	 * getSQL can throw HRException when a name array that is needed is empty or the statement is
	 * too long, and in that case the source is left untouched.
	 */
	public HRDataSource load(HRDossierCodeSelector hrDossierCodeSelector, HRDataSource hrDataSource) throws HRException {
		return load(hrDossierCodeSelector.getSQL(), hrDataSource);
	}
	
	/**
	 * Cette méthode constrit un objet HRSelection en fonction de paramètres de la source de données
	 */
	private HRSelection buildHrSelection(String sql, HRDataSource hrDataSource) {
		//Initilisation de la selection
		HRSelection hrSel = new HRSelection();
	
		// The selection's context is copied from the data source before the SQL condition is set.
		forceHrSelectionParameters(hrSel, hrDataSource);
		
		//la condition SQL
		hrSel.setSQLCondition(sql);
		return hrSel;
	}

	/**
	 * Returns the selection it was given. The process name is copied even when null, but a null
	 * activity, dossier type or action code leaves the selection's own value unchanged.
	 */
	private HRSelection forceHrSelectionParameters(HRSelection hrSel, HRDataSource hrDataSource) {
		hrSel.setConversation(hrDataSource.getConversation());
		hrSel.setRole(hrDataSource.getRole());
		
		//La strcuture de données
		hrSel.setDataStructureName(hrDataSource.getDataStructureName());
		
		//Le nom du process (s'il est positoné)
		hrSel.setProcessName(hrDataSource.getProcessName());

		//l'activite (si positionnée)
		String activity = hrDataSource.getActivity();
		if ( activity != null ) {
			hrSel.setActivity(activity);
		}
		
		//le type de dossier (si positonné)
		String st = hrDataSource.getDossierType();
		if ( st != null ) {
			hrSel.setDossierType(st);
		}

		//le code d'action contextuelle
		String ca = hrDataSource.getContextualActionCode();
		if ( ca != null ) {
			hrSel.setContextualActionCode(ca);
		}
		
		return hrSel;
	}	
	
}
