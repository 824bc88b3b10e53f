/*
 * Decodes the reply listing the populations a user can access. doRead checks the reply code and
 * reads a population count. For each population it reads data structure, dossier type, label, id,
 * timestamp, dossier count, role template and role parameter in that order and builds a
 * Population. Population has no setters, and the getters hand out copies: the list is copied, and
 * getPopulation also copies the single entry through the copy constructor. getDescription prints
 * each population with its fields and formats its timestamp with the ISO timestamp format.
 */
package com.quatetro.openhr.msg;

import com.quatetro.util.TFormatter;
import com.quatetro.util.TString;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.Validate;

// -------------------------------------------------------------------------

public class HRResultListPopulations extends HRResult
{
	private static final long serialVersionUID = -915089009409652535L;

	/**
	 * Value holder without setters; its copy constructor lets getPopulation give callers their own
	 * instance.
	 */
	public static class Population implements Serializable
	{
		//---------------------------------------------------------------------------

		private static final long serialVersionUID = 944402508858314333L;

		private String dataStructureName;
		private String dossierType;
		private String label;
		/**
		 * Value from getTSAsLong, which getDescription treats as epoch milliseconds by passing it
		 * to new Date.
		 */
		private long timestamp;
		private int dossierCount;
		private String roleTemplate;
		private String roleParameter;
		private String id;
		
		//---------------------------------------------------------------------------

		public Population(String id, String dataStructureName, String dossierType, String label, long timestamp, int dossierCount, String roleTemplate, String roleParameter)
		{
			this.dataStructureName = dataStructureName;
			this.dossierType = dossierType;
			this.label = label;
			this.timestamp = timestamp;
			this.dossierCount = dossierCount;
			this.roleTemplate = roleTemplate;
			this.roleParameter = roleParameter;
			this.id = id;
		}

		//---------------------------------------------------------------------------

		public Population(Population population)
		{
			// A null argument makes Validate.isTrue throw IllegalArgumentException before any
			// field is copied.
			Validate.isTrue(population != null, "The given population is null");
			dataStructureName = population.dataStructureName;
			dossierType = population.dossierType;
			label = population.label;
			timestamp = population.timestamp;
			dossierCount = population.dossierCount;
			roleTemplate = population.roleTemplate;
			roleParameter = population.roleParameter;
			id = population.id;
		}
		
		//---------------------------------------------------------------------------

		public String getDataStructureName()
		{
			return dataStructureName;
		}

		//---------------------------------------------------------------------------

		public String getDossierType()
		{
			return dossierType;
		}

		//---------------------------------------------------------------------------

		public String getLabel()
		{
			return label;
		}

		//---------------------------------------------------------------------------

		public long getTimestamp()
		{
			return timestamp;
		}

		//---------------------------------------------------------------------------

		public int getDossierCount()
		{
			return dossierCount;
		}

		//---------------------------------------------------------------------------

		public String getRoleParameter()
		{
			return roleParameter;
		}

		//---------------------------------------------------------------------------

		public String getRoleTemplate()
		{
			return roleTemplate;
		}

		//---------------------------------------------------------------------------

		public String getId()
		{
			return id;
		}
	}

	// -------------------------------------------------------------------------
	
	private List<Population> populations = new ArrayList<Population>();

	// -------------------------------------------------------------------------
	@Override
	protected void doRead(HRMessage message) throws IOException
	{
		checkCode(MessageDescription.R_LIST_POPULATIONS.getCode());
		// The count is read with width 2 and drives the loop below; zero reads no populations.
		int populationCount = getUInt(2);
		for (int i = 0; i < populationCount; i++)
		{
			String dataStructureName = getString(2);
			String dossierType = getString(3);
			String label = getString(36);
			// The id follows the label in the reply, so this read must stay between the label and
			// the timestamp.
			String populationId = getString(19);
			long timestamp = getTSAsLong();
			int dossierCount = getUInt(5);
			String roleTemplate = getString(20);
			String roleParameter = getString(64);
			// Arguments are reordered to the constructor's order, which puts the id first.
			populations.add(new Population(populationId, dataStructureName, dossierType, label, timestamp, dossierCount, roleTemplate, roleParameter));
		}
	}

	//---------------------------------------------------------------------------

	@Override
	public String getDescription()
	{
		StringBuffer buffer = new StringBuffer(512)
				.append(TString.addIndentLine(resume(), 0))
		 		.append(TString.addIndentLine("Population count = " + TString.toString(getPopulationCount()), 1));
		if (populations != null && !populations.isEmpty())
		{
			int index = 0;
			for (Population population : populations)
			{
				buffer
						.append(TString.addIndentLine("Population #" + TString.toString(index++), 1))
						.append(TString.addIndentLine("ID = " + quoteValue(population.getId()), 2))
						.append(TString.addIndentLine("Data structure = " + quoteValue(population.getDataStructureName()), 2))
						.append(TString.addIndentLine("Dossier type = " + quoteValue(population.getDossierType()), 2))
						.append(TString.addIndentLine("Dossier count = " + population.getDossierCount(), 2))
						.append(TString.addIndentLine("Label = " + quoteValue(population.getLabel()), 2))
						.append(TString.addIndentLine("Timestamp = " + quoteValue(TFormatter.getIsoTimestampFormat().format(new Date(population.getTimestamp()))), 2))
						.append(TString.addIndentLine("Role template = " + quoteValue(population.getRoleTemplate()), 2))
						.append(TString.addIndentLine("Role parameter = " + quoteValue(population.getRoleParameter()), 2));
			}
		}
		
		return buffer.toString();
	}

	//---------------------------------------------------------------------------

	/**
	 * Retourne les populations accessibles
	 * 
	 * @return la liste des populations
	 */
	public List<Population> getPopulations()
	{
		// A shallow copy: the Population objects are shared but cannot be changed through their
		// API.
		return new ArrayList<Population>(populations);
	}

	//---------------------------------------------------------------------------

	public Population getPopulation(int index)
	{
		// An out-of-range index throws IndexOutOfBoundsException from List.get before any copy is
		// made.
		return new Population(populations.get(index));
	}

	//---------------------------------------------------------------------------

	/**
	 * Retourne le nombre de population accessibles
	 * 
	 * @return le nombre de populations
	 */
	public int getPopulationCount()
	{
		// Returns 0 when the list is null rather than failing.
		return (populations != null) ? populations.size() : 0;
	}

	// ---------------------------------------------------------------------------
	/*
	 * (non-Javadoc)
	 *
	 * @see com.quatetro.openhr.msg.HRResult#getMessageDescription()
	 */
	@Override
	public MessageDescription getMessageDescription()
	{
		return MessageDescription.R_LIST_POPULATIONS;
	}

	// ---------------------------------------------------------------------------
}
//-------------------------------------------------------------------------
