/*
 * Builds HRDataSource objects from HRDataSourceParameters and loads dossier selections into them
 * through one shared repository instance. getHRDataSource creates the source, and initDataSource
 * adds a node for each non-parameter data section, with its filter, ordering, procedure, item
 * columns and externals resolved through the dictionary. The load overloads turn package and
 * directory names into SQL through HRDossierCodeSelector. They then wrap that SQL in an
 * HRSelection whose context (conversation, role, structure, process, activity, dossier type,
 * contextual action) is copied from the source. A source should therefore be initialised before it
 * is loaded, since the selection reads its structure name and attributes.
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

public class HRDSRuleSystemRepository extends HRBaseRuleSystemRepository
{
	/**
	 * Lazily created single instance, created and read only through the synchronized getInstance.
	 */
	private static HRDSRuleSystemRepository hrRuleSystemRepository;

	private HRDSRuleSystemRepository()
	{

	}

	/**
	 * Synchronized so that two threads calling this for the first time at once cannot each create
	 * an instance.
	 */
	public static synchronized HRDSRuleSystemRepository getInstance()
	{
		if (hrRuleSystemRepository == null)
			hrRuleSystemRepository = new HRDSRuleSystemRepository();

		return hrRuleSystemRepository;
	}

	/**
	 * Variant without a role: the source is created empty and only the conversation is set before
	 * the parameters are applied.
	 */
	public HRDataSource getHRDataSource(IHRConversation conversation, HRDataSourceParameters parameters) throws HRException
	{
		HRDataSource hrDataSource = new HRDataSource();
		hrDataSource.setConversation(conversation);

		initDataSource(parameters, hrDataSource);

		return hrDataSource;
	}

	/**
	 * Same as the overload above, but the role is passed to the HRDataSource constructor together
	 * with the conversation.
	 */
	public HRDataSource getHRDataSource(IHRConversation conversation, IHRRole role, HRDataSourceParameters parameters) throws HRException
	{
		HRDataSource hrDataSource = new HRDataSource(conversation, role);

		initDataSource(parameters, hrDataSource);

		return hrDataSource;
	}

	private void initDataSource(HRDataSourceParameters parameters, HRDataSource hrDataSource)
	{
		hrDataSource.setDataStructureName(parameters.getDataStructureName());
		hrDataSource.setUpdateMode(parameters.getUpdateMode());
		hrDataSource.setAccessMode(parameters.getAccessMode());
		hrDataSource.setPacketSize(parameters.getPacketSize());
		hrDataSource.setProcessName(parameters.getProcessName());

		List<HRDataSourceParameters.DataSection> dataSections = parameters.getDataSections();

		for (int i = 0; i < dataSections.size(); i++)
		{
			HRDataSourceParameters.DataSection description = dataSections.get(i);

			String dataSectionName = description.getDataSectionName();
			IHRDataSection ihrDc = null;

			// The section description comes from the dictionary of the data structure named in the
			// parameters, and is used below to resolve item names into columns.
			ihrDc = getDictionary().getDataSectionByName(parameters.getDataStructureName(), dataSectionName);

			// Sections the dictionary marks as parameters get no node, and none of the settings
			// below, including the source attributes, are applied for them.
			if (!ihrDc.isParameter())
			{
				HRDataNode newNode = hrDataSource.addDataSectionNode(dataSectionName);
				newNode.setForceModification(description.isForceModification());

				if (description.getSqlFilter() != null)
				{
					newNode.setSQLFilter(description.getSqlFilter());
					OPHRCLogger.rulesystem.debug(TString.format("SQL filter: %1 %2", dataSectionName, description.getSqlFilter()));
				}

				newNode.setReverseOrder(description.isReverseOrder());
				if (description.isReverseOrder() && OPHRCLogger.rulesystem.isDebugEnabled())
				{
					OPHRCLogger.rulesystem.debug("Reverse order ? " + description.isReverseOrder());
				}

				if (!StringUtils.isBlank(description.getProcedureGroup()))
				{
					newNode.setProcedureGroup(description.getProcedureGroup());
					if (OPHRCLogger.rulesystem.isDebugEnabled())
					{
						OPHRCLogger.rulesystem.debug(TString.format("Procedure group: %1", description.getProcedureGroup()));
					}
				}
				if (!StringUtils.isBlank(description.getProcedureCode()))
				{
					newNode.setProcedureCode(description.getProcedureCode());
					if (OPHRCLogger.rulesystem.isDebugEnabled())
					{
						OPHRCLogger.rulesystem.debug(TString.format("Procedure code: %1", description.getProcedureCode()));
					}

				}

				// When at least one item is named, automatic columns are switched off and only the
				// listed items become columns; with an empty list the node keeps its default
				// column behaviour.
				if (!description.getItemNames().isEmpty())
				{
					for (int j = 0; j < description.getItemNames().size(); j++)
					{
						String itName = description.getItemNames().get(j);
						OPHRCLogger.rulesystem.debug(TString.format("Item %1 %2", dataSectionName, itName));
						newNode.setAutomaticColumns(false);
						// Each column wraps the dictionary item of the same name, in the order
						// given, so items [A, B] give column A then column B.
						HRDataNode.ItemColumn it = new HRDataNode.ItemColumn(ihrDc.getItemByName(itName));
						newNode.addColumn(it);
					}
				}

				List<ExternalDesc> exts = description.getExternals();
				for (int j = 0; j < exts.size(); j++)
				{
					ExternalDesc d = exts.get(j);
					newNode.addExternal(d.fieldName, d.sourceItem, d.targetDataSection, d.targetItem, d.linkName, d.targetDataStructure);
				}

				// These attributes belong to the whole source, so they are set again with the same
				// values for every non-parameter section; if every section is a parameter, they
				// are never copied to the source.
				String activity = parameters.getAttribute("CO");
				if (activity != null)
				{
					hrDataSource.setActivity(activity);
				}

				String st = parameters.getAttribute("ST");
				if (st != null)
				{
					hrDataSource.setDossierType(st);
				}

				String ca = parameters.getAttribute("CA");
				if (ca != null)
				{
					hrDataSource.setContextualActionCode(ca);
				}

			}
		}

	}

	// Methode qui a partir du nom d'un paquet et d'un groupe d'utilisateur fourni les
	// dossiers accessibles dans le paramètre de sortie
	public HRDataSource load(String rSystemName, String[] directories, HRDataSource hrDataSource) throws HRException
	{
		// The single package name is wrapped in a one-element array so all overloads share the
		// same selector constructor.
		HRDossierCodeSelector hrDossierCodeSelector = new HRDossierCodeSelector(new String[]
		{ rSystemName }, directories, this, getDatabase());

		return load(hrDossierCodeSelector, hrDataSource);
	}

	// Méthode qui a partir d'une liste de paquets et d'un groupe d'utilisateur fourni les
	// dossiers accessibles dans le paramètre de sortie
	public HRDataSource load(String[] rSystemNames, String directory, HRDataSource hrDataSource) throws HRException
	{
		HRDossierCodeSelector hrDossierCodeSelector = new HRDossierCodeSelector(rSystemNames, new String[]
		{ directory }, this, getDatabase());

		return load(hrDossierCodeSelector, hrDataSource);
	}

	// Méthode qui a partir d'un nom de paquet et d'un nom de groupe utilisateur fourni les
	// dossiers accessibles dans le paramètre de sortie
	public HRDataSource load(String rSystemName, String directory, HRDataSource hrDataSource) throws HRException
	{
		HRDossierCodeSelector hrDossierCodeSelector = new HRDossierCodeSelector(new String[]
		{ rSystemName }, new String[]
		{ directory }, this, getDatabase());

		return load(hrDossierCodeSelector, hrDataSource);
	}

	/**
	 * Applies a SQL condition as the source's selection; the source is deactivated while its
	 * selection is replaced and reactivated afterwards, and the same object is returned.
	 */
	public HRDataSource load(String sql, HRDataSource hrDataSource) throws HRException
	{
		OPHRCLogger.rulesystem.info("1410", new Object[0]);

		hrDataSource.setActive(false);
		HRSelection hrSel = buildHrSelection(sql, hrDataSource);
		hrSel.setActive(true);

		hrDataSource.setSelection(hrSel);
		hrDataSource.setActive(true);

		return hrDataSource;
	}

	/**
	 * Same as the plain SQL load, but firstDossier and maxDossier are passed unchanged to the
	 * selection's first-dossier and max-dossiers settings before it is activated.
	 */
	public HRDataSource load(String sql, int firstDossier, int maxDossier, HRDataSource hrDataSource) throws HRException
	{
		OPHRCLogger.rulesystem.info("1410", new Object[0]);

		hrDataSource.setActive(false);
		HRSelection hrSel = buildHrSelection(sql, hrDataSource);
		hrSel.setFirstDossier(firstDossier);
		hrSel.setMaxDossiers(maxDossier);
		hrSel.setActive(true);
		hrDataSource.setSelection(hrSel);
		hrDataSource.setActive(true);

		return hrDataSource;
	}

	/**
	 * The selector only contributes its generated SQL; the loading itself is done by the SQL
	 * overload.
	 */
	public HRDataSource load(HRDossierCodeSelector hrDossierCodeSelector, HRDataSource hrDataSource) throws HRException
	{
		return load(hrDossierCodeSelector.getSQL(), hrDataSource);
	}

	// Creation d'une instance de HRSelection à partir des attributs de la source
	// de donnée et du WHERE. Attention: On n'initialise pas les variables links
	// et Externals
	private HRSelection buildHrSelection(String sql, HRDataSource hrDataSource)
	{
		HRSelection hrSel = new HRSelection();
		forceHrSelectionParameters(hrSel, hrDataSource);
		hrSel.setSQLCondition(sql);

		return hrSel;
	}

	/**
	 * Attributes that are null on the source are skipped, so the selection keeps whatever a new
	 * HRSelection holds for them.
	 */
	private HRSelection forceHrSelectionParameters(HRSelection hrSel, HRDataSource hrDataSource)
	{
		hrSel.setConversation(hrDataSource.getConversation());
		hrSel.setRole(hrDataSource.getRole());
		hrSel.setDataStructureName(hrDataSource.getDataStructureName());
		hrSel.setProcessName(hrDataSource.getProcessName());

		String activity = hrDataSource.getActivity();
		if (activity != null)
		{
			hrSel.setActivity(activity);
		}

		String st = hrDataSource.getDossierType();
		if (st != null)
		{
			hrSel.setDossierType(st);
		}

		String ca = hrDataSource.getContextualActionCode();
		if (ca != null)
		{
			hrSel.setContextualActionCode(ca);
		}

		return hrSel;
	}
}
