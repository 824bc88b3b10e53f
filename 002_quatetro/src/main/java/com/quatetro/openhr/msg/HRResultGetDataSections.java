/*
 * Decodes a reply that lists data sections and their items into in-memory DataSection and Item
 * objects, and renders them as an indented text report. doRead checks the reply code and reads a
 * reply timestamp and a section count, then calls readDataSection once per section.
 * readDataSection reads fixed-width section fields and an item count, then calls readItem for each
 * item, so each getString, getUInt and skip width must follow the wire layout exactly. While
 * reading, CDLANG and currency items are added, TEXT items are dropped and virtual item positions
 * are rebased. Read failures become DictionaryGenerationException, annotated with the last element
 * read and the list of everything read before it.
 */
package com.quatetro.openhr.msg;

import com.quatetro.io.BlockReader;
import com.quatetro.openhr.IHRItem;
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

import org.apache.commons.lang.StringUtils;

public class HRResultGetDataSections extends HRResult
{
  private static final long serialVersionUID = 650133639086386446L;
  /**
   * Sections are appended in reply order, and both getDataSections and getDataSectionMap keep that
   * order.
   */
  private LinkedList<DataSection> dataSections = new LinkedList<>();
  /**
   * Read first in doRead and copied into every DataSection decoded afterwards.
   */
  private long readTimestamp;
	/**
	 * Fields have no setters; they are filled directly by the outer class while decoding.
	 */
	public static class DataSection implements java.io.Serializable
	{
		private static final long serialVersionUID = 4436032902269964657L;
		private String dataStructureName;
		private String dataSectionName;
		private String label;
		private long lastUpdateTimestamp;
		private long readTimestamp;
		private String segment;
		private char type;
		private boolean historized;
		/**
		 * When true, readDataSection puts a CDLANG item first and counts it in the item total.
		 */
		private boolean managedByLanguage;
		private boolean duplicateAllowed;
		private short procedureType;
		private short order;
		private short readBufferLength;
		private short updateBufferLength;
		private String textItem;
		/**
		 * Replaced at the end of readDataSection by a list that also holds the added currency
		 * items.
		 */
		private LinkedList<Item> items = new LinkedList<>();
		@Override
		public String toString()
		{
			// Structure and section names are joined with no separator, unlike the dotted key in
			// getDataSectionMap.
			return "HRResultGetDataSections.DataSection[fullName="+this.dataStructureName+this.dataSectionName+"]";
		}
		public String getDataSectionName()
		{
			return dataSectionName;
		}
		public String getDataStructureName()
		{
			return dataStructureName;
		}
		public boolean isDuplicateAllowed()
		{
			return duplicateAllowed;
		}
		public long getLastUpdateTimestamp()
		{
			return lastUpdateTimestamp;
		}
		public boolean isHistorized()
		{
			return historized;
		}
		public boolean isManagedByLanguage()
		{
			return managedByLanguage;
		}
		public String getSegment()
		{
			return segment;
		}
		public char getType()
		{
			return type;
		}
		public String getLabel()
		{
			return label;
		}
		public short getOrder()
		{
			return order;
		}
		public short getProcedureType()
		{
			return procedureType;
		}
		public short getReadBufferLength()
		{
			return readBufferLength;
		}
		public String getTextItem()
		{
			return textItem;
		}
		public short getUpdateBufferLength()
		{
			return updateBufferLength;
		}
		public List<Item> getItems()
		{
			// Returns a copy, so callers cannot change the section's own list.
			return new ArrayList<>(items);
		}
		public long getReadTimestamp()
		{
			return readTimestamp;
		}
	}
	/**
	 * Built either by readItem from the stream or by createCurrencyItem or createLanguageItem.
	 */
	public static class Item implements java.io.Serializable
	{
		public static final char TYPE_READ_ONLY = 'N';
		public static final char TYPE_VIRTUAL = 'V';
		public static final char TYPE_REAL = 'R';
		public static final char ROLE_START_DATE = 'D';
		public static final char ROLE_EFFECTIVE_DATE = 'E';
		public static final char ROLE_END_DATE = 'F';
		public static final char ROLE_CURRENCY = 'C';
		public static final char ROLE_F_CURRENCY = '$';
		public static final char ROLE_BLOB = 'Z';
		public static final char ROLE_TENANT = 'Q';
		public static final char ROLE_NONE = ' ';
		private static final long serialVersionUID = -8790673298105636477L;
		private String itemName;
		private String label;
		private IHRItem.Type format;
		private short size;
		/**
		 * Taken from the stream, but readDataSection rebases it for virtual items.
		 */
		private short physicalPosition;
		/**
		 * Parsed from a one-character field; an empty field gives 0.
		 */
		private short itemLevel;
		private short decimalCount;
		private char type;
		private char role;
		private boolean nullValueAllowed;
		private boolean key;
		private boolean required;
		private boolean redefined;
		private String directory;
		
		@Override
		public String toString()
		{
			return "HRResultGetDataSections.Item[name="+this.itemName+"]";
		}
		public short getDecimalCount()
		{
			return decimalCount;
		}
		public String getDirectory()
		{
			return directory;
		}

		public IHRItem.Type getFormat()
		{
			return format;
		}
		public short getItemLevel()
		{
			return itemLevel;
		}
		public String getItemName()
		{
			return itemName;
		}
		public boolean isKey()
		{
			return key;
		}
		public String getLabel()
		{
			return label;
		}
		public boolean isNullValueAllowed()
		{
			return nullValueAllowed;
		}
		public short getPhysicalPosition()
		{
			return physicalPosition;
		}
		public boolean isRedefined()
		{
			return redefined;
		}
		public boolean isRequired()
		{
			return required;
		}
		public char getRole()
		{
			return role;
		}
		public short getSize()
		{
			return size;
		}
		public char getType()
		{
			return type;
		}

		
	}
	public HRResultGetDataSections()
	{
		bStoreMessageBlocks = true;
	}
	public MessageDescription getMessageDescription()
	{
		return MessageDescription.R_GET_DATASECTIONS;
	}
	public String getDescription()
	{
		// Lines are indented by depth: reply fields at level 1, sections at 2 and their fields at
		// 3, items at 4 and their fields at 5.
		StringBuffer buffer = new StringBuffer(4096);
		buffer.append(TString.addIndentLine("Read timestamp = "+quoteValue(TFormatter.getIsoTimestampFormat().format(new Timestamp(readTimestamp))),1));
		buffer.append(TString.addIndentLine(resume(),0))
				.append(TString.addIndentLine("Data section count = "+TString.toString(dataSections.size()),1));
		int count = 0;
		for(Iterator<DataSection> it=dataSections.iterator();it.hasNext();)
		{
			DataSection curDataSection = it.next();
			buffer.append(
					TString.addIndentLine(
							"Data Section #"+Integer.toString(++count)+": "
									+curDataSection.dataStructureName
									+curDataSection.dataSectionName+" ("+curDataSection.label+")"
									,2));
			buffer.append(TString.addIndentLine("Last update timestamp = "+quoteValue(TFormatter.getIsoTimestampFormat().format(new Timestamp(curDataSection.lastUpdateTimestamp))),3));
			buffer.append(TString.addIndentLine("Segment = "+quoteValue(curDataSection.segment),3));
			buffer.append(TString.addIndentLine("Type = "+quoteValue(curDataSection.type),3));
			buffer.append(TString.addIndentLine("Historized ? "+curDataSection.historized,3));
			buffer.append(TString.addIndentLine("Managed by language ? "+curDataSection.managedByLanguage,3));
			buffer.append(TString.addIndentLine("Duplicate allowed ? "+curDataSection.duplicateAllowed,3));
			buffer.append(TString.addIndentLine("Procedure type = "+quoteValue(Short.toString(curDataSection.procedureType)),3));
			buffer.append(TString.addIndentLine("Order number = "+quoteValue(Short.toString(curDataSection.order)),3));
			buffer.append(TString.addIndentLine("Text item = "+quoteValue(curDataSection.textItem),3));
			buffer.append(TString.addIndentLine(Integer.toString(curDataSection.items.size())+" item(s)",3));
			int i = 0;
			for(Iterator<Item> iter=curDataSection.items.iterator();iter.hasNext();)
			{
				Item curItem = iter.next();
				buffer.append(
						TString.addIndentLine(
								"Item #"+Integer.toString(1+i)+": Name = "+quoteValue(curItem.itemName)+" ("+curItem.label+")",
								4));
				buffer.append(TString.addIndentLine("Level = "+quoteValue(Short.toString(curItem.itemLevel)),5));
				buffer.append(TString.addIndentLine("Format = "+quoteValue(curItem.format.getLabel()),5));
				buffer.append(TString.addIndentLine("Physical position = "+quoteValue(Short.toString(curItem.physicalPosition)),5));
				// The decimal note is added only when decimalCount is non-zero. For example, size
				// 9 with 2 decimals ends in " (including 2 decimal(s))".
				buffer.append(
						TString.addIndentLine(
								"Size = "+quoteValue(Short.toString(curItem.size))+
									(curItem.decimalCount!=0?" (including "+Short.toString(curItem.decimalCount)+" decimal(s))":""),
								5));
				// A type code with no case below prints as an empty string.
				String typeLabel = "";
				switch(curItem.type)
				{
			  case Item.TYPE_READ_ONLY:
					typeLabel = "READ-ONLY";
			  	break;
			  case Item.TYPE_REAL:
			  	typeLabel = "REAL";
			  	break;
			  case Item.TYPE_VIRTUAL:
			  	typeLabel = "VIRTUAL";
			  	break;
				}
				// A role with no case below, ROLE_TENANT included, prints as an empty string.
				String roleLabel = "";
				switch(curItem.role)
				{
				case Item.ROLE_NONE:
					roleLabel = "NONE";
					break;
				case Item.ROLE_F_CURRENCY:
					roleLabel = "F CURRENCY";
					break;
				case Item.ROLE_CURRENCY:
					roleLabel = "CURRENCY";
					break;
				case Item.ROLE_START_DATE:
					roleLabel = "START DATE";
					break;
				case Item.ROLE_EFFECTIVE_DATE:
					roleLabel = "EFFECTIVE DATE";
					break;
				case Item.ROLE_END_DATE:
					roleLabel = "END DATE";
					break;
				case Item.ROLE_BLOB:
					roleLabel = "BLOB";
					break;					
				}
				buffer.append(TString.addIndentLine("Type = "+quoteValue(typeLabel)+" / Role = "+quoteValue(roleLabel),5));
				buffer.append(TString.addIndentLine(
						"Null value allowed ? "+curItem.nullValueAllowed+" / Key item ? "+curItem.key+" / Required ? "+curItem.required,5));
				// A null or blank directory prints as <None> instead of a quoted value.
				buffer.append(TString.addIndentLine("Associated directory = "+(StringUtils.isBlank(curItem.directory)?"<None>":quoteValue(curItem.directory)),5));
				i++;
			}
		}
		return buffer.toString();
	}
	protected void doRead(HRMessage message) throws IOException
	{
		checkCode(MessageDescription.R_GET_DATASECTIONS.getCode());
		this.readTimestamp = this.getTSAsLong();
		// This count sets how many times readDataSection is called. A count of zero leaves
		// dataSections empty.
		int dataSectionCount = this.getUInt(4);
		try
		{
			for(int i=0;i<dataSectionCount;i++)
			{
				try
				{
					// A section is appended only after it is fully read, so getLast() below is
					// always the last section that succeeded.
					dataSections.add(this.readDataSection());
				}
				catch(DictionaryGenerationException de)
				{
					// For example, if the last good section is structure "AA" and section "01", an
					// item failure gets previousParentElementName "AA01". A section failure gets
					// previousElementName "AA01" and previousParentElementName "AA".
					if(de.elementType.equals("Item") && !dataSections.isEmpty())
					{
						DataSection dataSection = dataSections.getLast();
						de.previousParentElementName = dataSection.dataStructureName+dataSection.dataSectionName;
					}		
					if(de.elementType.equals("Data Section") && !dataSections.isEmpty())
					{
						DataSection dataSection = dataSections.getLast();
						de.previousElementName = dataSection.dataStructureName+dataSection.dataSectionName;
						de.previousParentElementName = dataSection.dataStructureName;
					}					
					throw de;
				}
			}
		}
		catch(DictionaryGenerationException e)
		{
			// Lists every section and item decoded before the failure, so the exception shows how
			// far the stream got.
			StringBuffer buffer = new StringBuffer();
			int i = 0;
			TString.appendIndent(buffer, "Entities list : ", 0);
			TString.appendLine(buffer);
			for(Iterator<DataSection> iter=dataSections.iterator();iter.hasNext();)
			{
				DataSection curDataSection = iter.next();
				TString.appendIndent(buffer, "DataSection = ", 1).append(curDataSection.dataStructureName+curDataSection.dataSectionName);
				TString.appendLine(buffer);
				for(Iterator<Item> iterator=curDataSection.items.iterator();iterator.hasNext();)
				{
					Item curItem = iterator.next();
					TString.appendIndent(buffer, "Item = ", 2).append(curItem.itemName);
					TString.appendLine(buffer);
			  i++;					
				}				
			}
			e.elementsReadList = buffer.toString();
			// The raw blocks are attached only when the inherited reader is a BlockReader. The
			// exception is then logged and rethrown.
			if(reader instanceof BlockReader)
				e.readBlocks = ((BlockReader)reader).getReadBlocks();							
			OPHRCLogger.main.error("3090", new Object[]{e.getShortDescription()});
			throw e;
		}
	}
	/**
	 * Reads the section fields in wire order, then its items. It then adds a currency item after
	 * each monetary-with-currency item.
	 */
	private DataSection readDataSection() throws IOException
	{
		DataSection dc = new DataSection();
    // The base offset for virtual items is set once, by the first virtual item that is kept.
    boolean firstVirtual = true;
    short firstVirtualPos = 0;
		try
		{
			dc.dataStructureName = this.getString(2);
			dc.dataSectionName = this.getString(2);
			dc.label = this.getString(36);
			dc.lastUpdateTimestamp = this.getTSAsLong();
			dc.readTimestamp = this.readTimestamp;
			// These bytes are consumed without being stored, so the next field stays aligned.
			this.skip(24);
			dc.segment = this.getString(2);
			dc.type = this.getChar();
			// Any character other than '0' means historized.
			dc.historized = this.getChar()!='0';
			dc.managedByLanguage = this.getBoolean();
			dc.duplicateAllowed = this.getBoolean();
			dc.procedureType = (short)this.getUInt(1);
			dc.order = (short)this.getUInt(2);
			dc.textItem = this.getString(6);
			dc.readBufferLength = (short)this.getUInt(4);
			dc.updateBufferLength = (short)this.getUInt(4);
			this.skip(3);
			// The count covers stream items only. It is incremented so the CDLANG slot is counted
			// too.
			int itemCount = this.getUInt(3);
      if(dc.managedByLanguage)
      	itemCount++;			
			if(dc.managedByLanguage)
				dc.items.add(this.createLanguageItem());
			int nbRubTexte = 0;
			// For example, a count of 5 with language gives itemCount 6. The loop then runs i=1..5
			// and reads 5 items from the stream after CDLANG.
			for(int i=(dc.managedByLanguage?1:0);i<itemCount;i++)
			{
				try
				{
					Item item = this.readItem(dc.dataStructureName,dc.dataSectionName);
					// A TEXT item is still read in full, so the stream stays aligned, but it is
					// logged and not kept.
					if(item.format!=IHRItem.Type.TEXT)
					{
						dc.items.add(item);
	          if(item.type==Item.TYPE_VIRTUAL)
	          {
	          	if(firstVirtual)
	          	{
	          		// The item has just been appended, so the item kept just before it is the
	          		// second to last in dc.items, whatever TEXT items were dropped.
	          		if(dc.items.size()==1)
	          		{
	          			//Si premier champ : position physique = 0
	          			firstVirtualPos = 0;
	          		}
	          		else
	          		{
	          			//Sinon, on calcule la position du champ à partir du champ précédent
	          			Item prevItem = dc.items.get(dc.items.size()-2);
	          			// For example, if the previous kept item is at position 10 with size 4,
	          			// the base is 14 and the first virtual item is placed at 14.
	          			firstVirtualPos = (short)(prevItem.physicalPosition+prevItem.size);
	          		}
	          		//On initialise la position physique du champ virtuel avec la position de départ calculée
	          		item.physicalPosition = firstVirtualPos;
	          		firstVirtual = false;
	          	}
	          	else
	          	{
	          		//Si les champs précédents sont virtuels, on ajoute la position de départ à la position physique lue
	          		item.physicalPosition += firstVirtualPos;
	          	}
	          }
					}
					else
					{
						nbRubTexte++;
						OPHRCLogger.main.error("3085", new String[]{item.itemName, dc.dataStructureName+dc.dataSectionName});
					}
				}
				catch(DictionaryGenerationException de)
				{
					// This names the last kept item, for example "AA01.NAME". A failure before any
					// item was kept leaves the field unset.
					if(!dc.items.isEmpty())
					{
						Item item = dc.items.getLast();
						de.previousElementName = dc.dataStructureName+dc.dataSectionName+"."+item.itemName;
					}
					throw de;
				}
			}
			// Runs after the loop, so the virtual position logic above sees only CDLANG and stream
			// items. Each added currency item directly follows its source item.
			List<Item> newItems = new ArrayList<Item>();
			for(Iterator<Item> iter=dc.items.iterator();iter.hasNext();)
			{
				Item curItem = iter.next();
				newItems.add(curItem);
				if(curItem.format==IHRItem.Type.MONETARY_AMOUNT_WITH_CURRENCY)
					newItems.add(this.createCurrencyItem(curItem));
			}
			dc.items = new LinkedList<Item>(newItems);
		}
		catch (DictionaryGenerationException e)
		{
			throw e;
		}
		catch(RuntimeException e)
		{
			// Logged once, then wrapped with type "Data Section", the joined full name and the
			// structure name as parent.
			OPHRCLogger.main.error("3089", e, new Object[]{"Data Section"});
			DictionaryGenerationException exception = new DictionaryGenerationException("Error while reading datasection",e);
			exception.elementType = "Data Section";
			exception.elementName = dc.dataStructureName+dc.dataSectionName;
			exception.parentElementName = dc.dataStructureName;
			throw exception;
		}
		return dc;
	}
	/**
	 * Reads one item with fixed-width fields and skips, then a trailing block whose length is read
	 * from the stream.
	 */
	private Item readItem(String dataStructure, String dataSection) throws IOException
	{
		Item item = new Item();
		try
		{
			item.itemName = this.getString(6);
			this.skip(18);
			item.label = this.getString(36);
			this.skip(56);
			item.format = IHRItem.Type.byDesignServerType(this.getChar());
			item.size = (short)this.getUInt(4);
			item.decimalCount = (short)this.getUInt(1);
			item.type = this.getChar();
			item.role = this.getChar();
			item.nullValueAllowed = this.getBoolean();
			item.key = this.getBoolean();
			item.physicalPosition = (short)this.getUInt(4);
			this.skip(5);
			item.redefined = this.getBoolean();
			// A non-numeric character makes parseShort throw NumberFormatException, which the
			// catch below wraps like any other runtime failure.
			String tmpLevel = this.getString(1);
			if (!com.quatetro.util.TString.isEmpty(tmpLevel))
				item.itemLevel = (Short.parseShort(tmpLevel));
			else 
				item.itemLevel = 0;
			this.skip(10);
			// Only the character 'O' marks the item as required.
			item.required = this.getChar()=='O';
			this.skip(7);
			this.skip(8);
			this.skip(8);
			this.skip(4);
			item.directory = this.getString(3);
			this.skip(7);
			this.skip(37);
			this.skip(26);
			this.skip(20);
			// The trailing block's length varies per item. For example, a value of 12 skips 12
			// more, which puts the stream at the next item.
			int varLength = this.getUInt(4);
			this.skip(varLength);
		}
		catch(RuntimeException e)
		{
			OPHRCLogger.main.error("3089", e, new Object[]{"Item"});
			DictionaryGenerationException exception = new DictionaryGenerationException("Error while reading Item",e);
			// The element name is joined as structure+section+"."+item, for example "AA01.NAME".
			// The parent is structure+section.
			exception.elementName = dataStructure+dataSection+"."+item.itemName;
			exception.parentElementName = dataStructure+dataSection;
			exception.elementType = "Item";
			throw exception;
		}
		return item;
		
	}
	/**
	 * For example, source "AMOUNT" at position 20 with size 8 gives "AMOUNTD" at 28 with size 3.
	 * The new item keeps the source's type, level and redefined flag.
	 */
	private Item createCurrencyItem(Item src)
	{
		Item item = new Item();
		item.itemName = src.itemName+"D";
		item.label = "Currency of "+src.label;
		item.format = IHRItem.Type.UPPER_CASE_CHAR;
		item.size = 3;
		item.decimalCount = 0;
		item.type = src.type;
		item.role = Item.ROLE_F_CURRENCY;
		item.nullValueAllowed = true;
		item.key = false;
		item.physicalPosition = (short)(src.physicalPosition+src.size);
		item.required = false;
		item.directory = "";
		item.itemLevel=  src.itemLevel;  
		item.redefined = src.redefined;
		return item;
	}
	/**
	 * CDLANG is always size 1 at position 0. itemLevel and redefined keep their defaults of 0 and
	 * false.
	 */
	private Item createLanguageItem()
	{
		Item item = new Item();
		item.itemName = "CDLANG";
		item.label = "Language";
		item.format = IHRItem.Type.UPPER_CASE_CHAR;
		item.size = 1;
		item.decimalCount = 0;
		item.type = Item.TYPE_REAL;
		item.role = Item.ROLE_NONE;
		item.nullValueAllowed = true;
		item.key = false;
		item.physicalPosition = (short)(0);
		item.required = false;
		item.directory = "";
		return item;
	}
	public List<DataSection> getDataSections()
	{
		return new ArrayList<DataSection>(dataSections);
	}
	/**
	 * For example, the key is "AA.01". A later section with the same key replaces the value but
	 * keeps the position of the first one.
	 */
	public Map<String, DataSection> getDataSectionMap()
	{
		Map<String, DataSection> result = new LinkedHashMap<String, DataSection>();
		for(Iterator<DataSection> iter=dataSections.iterator();iter.hasNext();)
		{
			DataSection curDataSection = iter.next();
			String key = curDataSection.dataStructureName+"."+curDataSection.dataSectionName;
			result.put(key, curDataSection);
		}
		return result;
	}
	/**
	 * The list is cleared first, so passing null leaves it empty.
	 */
	public void setDataSections(Collection<DataSection> dataSections)
	{
		this.dataSections.clear();
		if(dataSections!=null)
			this.dataSections.addAll(dataSections);
	}
	public long getReadTimestamp()
	{
		return readTimestamp;
	}
}
