/*
 * Decodes a reply that lists data structures into DataStructure objects, and renders them as an
 * indented text report. doRead checks the reply code and reads a reply timestamp and a count, then
 * calls readDataStructure once per structure. readDataStructure reads fixed-width fields in wire
 * order, and a runtime failure there becomes a DictionaryGenerationException naming the structure.
 * doRead adds to that exception the previous structure's name and a list of every structure read
 * before it, then rethrows it.
 */
package com.quatetro.openhr.msg;

import com.quatetro.io.BlockReader;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.exception.DictionaryGenerationException;
import com.quatetro.util.TFormatter;
import com.quatetro.util.TString;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HRResultGetDataStructures extends HRResult
{
  private static final long serialVersionUID = 6353936495943895640L;
  /**
   * Structures are appended in reply order, and both getDataStructures and getDataStructureMap
   * keep that order.
   */
  private LinkedList<DataStructure> dataStructures = new LinkedList<>();
  /**
   * Read first in doRead and copied into every DataStructure decoded afterwards.
   */
  private long readTimestamp;
	public static class DataStructure implements java.io.Serializable
	{
		private static final long serialVersionUID = 6186108630574044720L;
		private String dataStructureName;
		private String label;
		private long lastUpdateTimestamp;
		private long readTimestamp;
		private String type;
		private String ruleSystemItem;
		private String dossierTypeItem;
		private String ruleDataStructure;
		@Override
		public String toString()
		{
			return "HRResultGetDataStructures.DataStructure[name="+this.dataStructureName+"]";
		}
		public String getDataStructureName()
		{
			return dataStructureName;
		}
		public String getDossierTypeItem()
		{
			return dossierTypeItem;
		}
		public String getLabel()
		{
			return label;
		}
		public long getLastUpdateTimestamp()
		{
			return lastUpdateTimestamp;
		}
		public String getRuleDataStructure()
		{
			return ruleDataStructure;
		}
		public String getRuleSystemItem()
		{
			return ruleSystemItem;
		}
		public String getType()
		{
			return type;
		}
		public long getReadTimestamp()
		{
			return readTimestamp;
		}
	}
	public HRResultGetDataStructures()
	{
		bStoreMessageBlocks = true;
	}
	public MessageDescription getMessageDescription()
	{
		return MessageDescription.R_GET_DATASTRUCTURES;
	}
	public String getDescription()
	{
		StringBuffer buffer = new StringBuffer(4096);
		buffer.append(TString.addIndentLine("Read timestamp = "+quoteValue(TFormatter.getIsoTimestampFormat().format(new Timestamp(readTimestamp))),1));
		// Reply fields are indented at level 1, each structure at 2 and its fields at 3.
		buffer.append(TString.addIndentLine(resume(),0)).append(TString.addIndentLine("Data structure count = "+TString.toString(dataStructures.size()),1));
		int count = 0;
		for(Iterator<DataStructure> it=dataStructures.iterator();it.hasNext();)
		{
			DataStructure curDataStructure = it.next();
			buffer.append(
					TString.addIndentLine(
							"Data Structure #"+Integer.toString(++count)+": "
									+curDataStructure.dataStructureName
									+" ("+curDataStructure.label+")"
									,2));
			buffer.append(TString.addIndentLine("Last update timestamp = "+quoteValue(
					TFormatter.getIsoTimestampFormat().format(new Timestamp(curDataStructure.lastUpdateTimestamp))),3));
			buffer.append(TString.addIndentLine("Type = "+quoteValue(curDataStructure.type),3));
			buffer.append(TString.addIndentLine("Rule system item = "+quoteValue(curDataStructure.ruleSystemItem),3));
			buffer.append(TString.addIndentLine("Rule data structure = "+quoteValue(curDataStructure.ruleDataStructure),3));
			buffer.append(TString.addIndentLine("Dossier type item = "+quoteValue(curDataStructure.dossierTypeItem),3));
		}
		return buffer.toString();
	}
	protected void doRead(HRMessage message) throws IOException
	{
		checkCode(MessageDescription.R_GET_DATASTRUCTURES.getCode());
		this.readTimestamp = this.getTSAsLong(); 
		// This count sets how many times readDataStructure is called. A count of zero leaves the
		// list empty.
		int dataStructureCount = this.getUInt(4);
		try
		{
			for(int i=0;i<dataStructureCount;i++)
			{
				try
				{
					// A structure is appended only after all its fields are read, so getLast()
					// below is the last one that succeeded.
					dataStructures.add(this.readDataStructure());
				}
				catch(DictionaryGenerationException de)
				{
					if(!dataStructures.isEmpty())
					{
						DataStructure dataStructure = dataStructures.getLast();
						de.previousElementName = dataStructure.dataStructureName;
					}
					throw de;
				}
			}
		}
		catch(DictionaryGenerationException e)
		{
			// Lists every structure name decoded before the failure. The raw blocks are also
			// attached when the inherited reader is a BlockReader.
			StringBuffer buffer = new StringBuffer();
			TString.appendIndent(buffer, "Entities list : ", 0);
			TString.appendLine(buffer);
			for(Iterator<DataStructure> iter=dataStructures.iterator();iter.hasNext();)
			{
				DataStructure curDataStructure = iter.next();
				TString.appendIndent(buffer, "DataStructure Name = ", 1).append(curDataStructure.dataStructureName);
				TString.appendLine(buffer);
			}
			e.elementsReadList = buffer.toString();
			if(reader instanceof BlockReader)
				e.readBlocks = ((BlockReader)reader).getReadBlocks();							
			throw e;
		}		
	}
	/**
	 * Reads the fields strictly in wire order: name (2), label (36), timestamp, type (1), two
	 * 6-wide items and a 2-wide rule structure.
	 */
	private DataStructure readDataStructure() throws IOException
	{
		DataStructure dataStructure = new DataStructure();
		try
		{
			dataStructure.dataStructureName = this.getString(2);
			dataStructure.label = this.getString(36);
			dataStructure.lastUpdateTimestamp = this.getTSAsLong();
			dataStructure.readTimestamp = this.readTimestamp;
			dataStructure.type = this.getString(1);
			dataStructure.ruleSystemItem = this.getString(6);
			dataStructure.dossierTypeItem = this.getString(6);
			dataStructure.ruleDataStructure = this.getString(2);
		}
		catch (RuntimeException e)
		{
			// Logged once, then wrapped with type "Data Structure". The name is null if the
			// failure came before the name was read.
			OPHRCLogger.main.error("3089", e, new Object[]{"Data Structure"});
			DictionaryGenerationException exception = new DictionaryGenerationException("Error while reading datastructure",e);
			exception.elementName = dataStructure.dataStructureName;
			exception.elementType = "Data Structure";
			throw exception;
		}
		return dataStructure;
	}	
	public List<DataStructure> getDataStructures()
	{
		return new ArrayList<DataStructure>(dataStructures);
	}
	/**
	 * Keyed by structure name alone. A repeated name replaces the earlier value but keeps its
	 * first position.
	 */
	public Map<String, DataStructure> getDataStructureMap()
	{
		Map<String, DataStructure> result = new LinkedHashMap<String, DataStructure>();
		for(Iterator<DataStructure> iter=dataStructures.iterator();iter.hasNext();)
		{
			DataStructure curDataStructure = iter.next();
			result.put(curDataStructure.dataStructureName, curDataStructure);
		}
		return result;
	}
	public void setDataStructures(Collection<DataStructure> dataStructures)
	{
		// The list is cleared first, so passing null leaves it empty.
		this.dataStructures.clear();
		if(dataStructures!=null)
			this.dataStructures.addAll(dataStructures);
	}
	public long getReadTimestamp()
	{
		return readTimestamp;
	}
}
