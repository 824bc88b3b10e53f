package com.quatetro.openhr.msg;

import com.quatetro.io.HRReaderHelper;
import com.quatetro.logging.Log;
import com.quatetro.openhr.CompositePrimaryKey;
import com.quatetro.openhr.HRFeature;
import com.quatetro.openhr.HRPopulation;
import com.quatetro.openhr.HRProcess;
import com.quatetro.openhr.IHRDataSection;
import com.quatetro.openhr.IHRDataStructure;
import com.quatetro.openhr.IHRDictionary;
import com.quatetro.openhr.IHRDossierType;
import com.quatetro.openhr.IHRItem;
import com.quatetro.openhr.IHRLink;
import com.quatetro.openhr.IntegerPrimaryKey;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.PrimaryKey;
import com.quatetro.openhr.exception.DataSectionException;
import com.quatetro.openhr.exception.DictionaryException;
import com.quatetro.openhr.exception.MessageException;
import com.quatetro.openhr.exception.UnknownDataSectionException;
import com.quatetro.openhr.exception.UnknownDataStructureException;
import com.quatetro.openhr.exception.UnknownDirectoryException;
import com.quatetro.openhr.exception.UnknownItemException;
import com.quatetro.util.TString;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 *
 * A Get dossier data message
 *
 */
public class HRMsgGetDossierData extends HRUserMessage
{

    private static final Log logger = OPHRCLogger.main;

    private static final char REQUEST_TYPE_NORMAL = 'N';
    private static final char REQUEST_TYPE_BLOB_ONLY = 'B';
    private static final char REQUEST_TYPE_EXTERNAL_ONLY = 'E';

    private static final long serialVersionUID = 830728371291429825L;

    /**
     * A Blob is a query clause on an item having role BLOB
     */

    public static class Blob implements Serializable, Comparable<Blob>
    {
		private static final long serialVersionUID = -1975610494314757402L;
		/**
         * The item name
         */

        private String itemName;

        /**
         * Constructor
         *
         * @param itemName The name of the BLOB item
         */

        public Blob(String itemName)
        {
            // Blank names are refused, so a Blob always has a non-blank name and compareTo never
            // sees a null name.
            Validate.isTrue(!StringUtils.isBlank(itemName), "The given item name <" + itemName + "> is blank");
            this.itemName = itemName;
        }

        /**
         * Get the item name
         *
         * @return The item name
         */

        public String getItemName()
        {
            return itemName;
        }

        /**
         * @see java.lang.Object#toString()
         */

        public String toString()
        {
            return "Blob[itemName=" + itemName + "]";
        }

        /**
         * @see java.lang.Object#equals(java.lang.Object)
         */

        public boolean equals(Object obj)
        {
            if (obj == null)
            {
                return false;
            }
            if (obj == this)
            {
                return true;
            }
            if (obj instanceof Blob)
            {
                Blob blob = (Blob) obj;
                return StringUtils.equals(itemName, blob.itemName);
            }
            return false;
        }

        /**
         * @see java.lang.Object#hashCode()
         */

        public int hashCode()
        {
            int hash = 13;
            if (itemName != null)
            {
                hash = hash * 31 + itemName.hashCode();
            }
            return hash;
        }

        /**
         * Implement Comparable
         */

        public int compareTo(Blob blob)
        {
            // Ordering is by item name, which makes a TreeSet of Blobs drop duplicate names and
            // keep them sorted.
            if (!StringUtils.equals(itemName, blob.itemName))
            {
                return itemName.compareTo(blob.itemName);
            }
            return 0;
        }

	}

    /**
	 * Information for external items of a data section
	 */

	public static class External implements Serializable
	{
	    private static final long serialVersionUID = 2643847706453580645L;

	    /** Source item name */
		private String sourceItemName;

		/** Target data section name */
		private String targetDataSectionName;

		/** Target data structure name */
		private String targetDataStructureName;

		/** Target item name */
		private String targetItemName;

		/** Link name */
		private String linkName;

		/** Source item */
		private transient IHRItem sourceItem;

		/** Target item */
		private transient IHRItem targetItem;

		/**
		 * Get the sourceItemName property
		 *
		 * @return the sourceItemName property
		 */

		public final String getSourceItemName()
		{
			return sourceItemName;
		}

		/**
		 * Get the targetDataSectionName property
		 *
		 * @return the targetDataSectionName property
		 */

		public final String getTargetDataSectionName()
		{
			return targetDataSectionName;
		}

		/**
		 * Get the targetDataStructureName property
		 *
		 * @return the targetDataStructureName property
		 */

		public final String getTargetDataStructureName()
		{
			return targetDataStructureName;
		}

		/**
		 * Get the targetItemName property
		 *
		 * @return the targetItemName property
		 */

		public final String getTargetItemName()
		{
			return targetItemName;
		}

		/**
		 * Get the linkName property
		 *
		 * @return the linkName property
		 */

		public final String getLinkName()
		{
			return linkName;
		}

		/**
		 * Get the sourceItem property
		 *
		 * @return the sourceItem property
		 */

		private final IHRItem getSourceItem()
		{
			return sourceItem;
		}

		/**
		 * Get the targetItem property
		 *
		 * @return the targetItem property
		 */

		private final IHRItem getTargetItem()
		{
			return targetItem;
		}

		/**
		 * Compute the External. Calculate dependencies and so on.
		 *
		 * @param _dictionary The database dictionary
		 * @param _dataSection The data section from which this external comes
		 * @exception MessageException if an error occurred
		 */

		private final void compute(IHRDictionary _dictionary, IHRDataSection _dataSection) throws MessageException
		{
			IHRItem aSourceItem = _dataSection.getItemByName(getSourceItemName());
			if (aSourceItem == null)
			{
		        throw new UnknownItemException(TString.format("Unknown item '%1' in data section '%2%3'",
		                                                      getSourceItemName(),
		                                                      _dataSection.getDataStructure().getName(),
		                                                      _dataSection.getName()));
			}

			IHRItem aTargetItem = null;

			// With a link name the target is resolved through the link's target data structure;
			// without one, through the source item's directory or the explicit target data
			// structure name.
			if (getLinkName() != null)
			{
				IHRLink link = _dataSection.getLinkByName(getLinkName());
				// When the named link is not found, an exception is raised.
				if (link == null)
				{
				    throw new MessageException(TString.format("Unknown link '%1' in data section '%2%3'",
				                                              getLinkName(),
				                                              _dataSection.getDataStructure().getName(),
				                                              _dataSection.getName()));
				}
				if (link != null)
				{
					IHRDataStructure dataStructure = link.getTargetDataStructure();
					IHRDataSection dataSection = dataStructure.getDataSectionByName(getTargetDataSectionName());
					if (dataSection == null)
					{
				        throw new UnknownDataSectionException(
                            TString.format(
                                "Unknown data section '%1' in data structure '%2' (link '%3')",
                                getTargetDataSectionName(), dataStructure.getName(), link.getName()));
					}

					aTargetItem = dataSection.getItemByName(getTargetItemName());
					if (aTargetItem == null)
					{
                        throw new UnknownItemException(
                            TString.format(
                                "Unknown item '%1' in data section '%2%3' (link '%4')", getTargetItemName(),
                                dataStructure.getName(), dataSection.getName(), link.getName()));
					}
				}
			}
			else
			{
				// The directory of the source item takes precedence, and its data structure name
				// overwrites any target data structure name set before.
				IHRDossierType dossierType = aSourceItem.getDirectory();
				IHRDataStructure dataStructure = null;
				if (dossierType != null)
				{
					dataStructure = dossierType.getDataStructure();
					targetDataStructureName = dataStructure.getName();
				}
				else
				{
					// Without a directory, an explicit target data structure name is required.
					if (TString.isEmpty(getTargetDataStructureName()))
					{
				        throw new UnknownDirectoryException(TString.format("Item '%1%2%3' has no associated directory",
				                                                           getSourceItemName(),
				                                                           _dataSection.getDataStructure().getName(),
				                                                           _dataSection.getName()));
					}

					dataStructure = _dictionary.getDataStructureByName(getTargetDataStructureName());
				}

				IHRDataSection dataSection = null;

				dataSection = dataStructure.getDataSectionByName(getTargetDataSectionName());
				if (dataSection == null)
				{
			        throw new UnknownDataSectionException(
                        TString.format(
                            "Unknown data section '%1' in data structure '%2' (directory '%3')",
                                       getTargetDataSectionName(), dataStructure.getName(),
                                       dossierType.getName()));
				}

				aTargetItem = dataSection.getItemByName(getTargetItemName());
				if (aTargetItem == null)
				{
			        throw new UnknownDataSectionException(TString.format("Unknown item '%1' in data section '%2%3' (directory '%4')",
			                                                             getTargetItemName(),
			                                                             dataStructure.getName(),
			                                                             dataSection.getName(),
			                                                             dossierType.getName()));
				}
			}

			// Both items are assigned only after every lookup succeeded, so a failed compute
			// leaves the earlier resolved items unchanged.
			sourceItem = aSourceItem;
			targetItem = aTargetItem;

            if (logger.isDebugEnabled())
            {
                logger.debug("External: " + aSourceItem + " -> " + aTargetItem);
            }

		}

		/**
		 * Set the linkName property
		 *
		 * @param linkName the new value of the linkName property
		 */

		public final void setLinkName(String linkName)
		{
			this.linkName = linkName;
		}

		/**
		 * Set the sourceItem property
		 *
		 * @param sourceItem the new value of the sourceItem property
		 */

		final void setSourceItem(IHRItem sourceItem)
		{
			this.sourceItem = sourceItem;
		}

		/**
		 * Set the sourceItemName property
		 *
		 * @param sourceItemName the new value of the sourceItemName property
		 */

		public final void setSourceItemName(String sourceItemName)
		{
			this.sourceItemName = sourceItemName;
		}

		/**
		 * Set the targetDataSectionName property
		 *
		 * @param targetDataSectionName the new value of the targetDataSectionName property
		 */

		public final void setTargetDataSectionName(String targetDataSectionName)
		{
			this.targetDataSectionName = targetDataSectionName;
		}

		/**
		 * Set the targetDataStructureName property
		 *
		 * @param targetDataStructureName the new value of the targetDataStructureName property
		 */

		public final void setTargetDataStructureName(String targetDataStructureName)
		{
			this.targetDataStructureName = targetDataStructureName;
		}

		/**
		 * Set the targetItem property
		 *
		 * @param targetItem the new value of the targetItem property
		 */

		final void setTargetItem(IHRItem targetItem)
		{
			this.targetItem = targetItem;
		}

		/**
		 * Set the targetItemName property
		 *
		 * @param targetItemName the new value of the targetItemName property
		 */

		public final void setTargetItemName(String targetItemName)
		{
			this.targetItemName = targetItemName;
		}
	}

    /**
	 * A data section query clause.<br>
	 * <br>
	 * It indicates how the query applies whithin this Data Section.<br>
	 * <br>
	 */

	public static class DataSection implements Serializable
	{
	    private static final long serialVersionUID = 3129638215187874480L;

	    /** Data section name */
		private String dataSectionName;

		/** Procedure group */
		private String procedureGroup;

		/** Procedure code */
		private String procedureCode;

		/** First record to fetch, starting from zero */
		private int from;

		/** Maximum record count to fetch */
		private int size;

		/** Type of data section */

		private Type type;

		/** Archive flag */
		private boolean archive;

		/** SQL filter applied to the data section */
		private String sqlFilter;

		/** Whether the data section has technical items */
		private boolean hasTechnicalItems = false;
		/** The list of blobs required */
		private Set<Blob> blobs = new TreeSet<Blob>();

		/** Only BLOBs flag */
		private boolean onlyBlob;
		/** The list of external items required */
		private List<External> externals = new ArrayList<External>();

		/**
		 * Only externals flag<br>
		 * <br>
		 * If true, the detail lines is not returned in the message <br>
		 * but only the external items<br>
		 */
		private boolean onlyExternal;

		/** Real data section */

		private transient IHRDataSection dataSection;

		/** Item array */

		private transient IHRItem[] items;

/*****************************************************
 *                                                   *
 *         Data Section Type enumeration             *
 *                                                   *
 *****************************************************/

		/**
		 * A data section type:<br>
		 * <br>
		 * .LAST<br>
		 * .FIRST<br>
		 * .NEXT The next data section link(s) to the current one<br>
		 * .REVERSE
		 */

		public static final class Type extends org.apache.commons.lang.enums.Enum
		{
            private static final long serialVersionUID = -6152114689791357670L;

            public static final char LAST_VALUE = 'D';

			public static final char FIRST_VALUE = 'P';

			public static final char NEXT_VALUE = 'N';

			/**
			 * Value of the REVERSE type
			 */

			private static final char REVERSE_VALUE = 'I';

			/**
			 * The last data section link(s) to the current one
			 */

			public static final Type LAST = new Type("LAST", Type.LAST_VALUE);

			/**
			 * The first data section link(s) to the current one
			 */

			public static final Type FIRST = new Type("FIRST", Type.FIRST_VALUE);

			/**
			 * The next data section link(s) to the current one
			 */

			public static final Type NEXT = new Type("NEXT", Type.NEXT_VALUE);

			/**
			 * @deprecated Invalid value
			 */

			@Deprecated
			public static final Type I = new Type("REVERSE", Type.REVERSE_VALUE);

			/** Value in the design */

			private char value;

			/** Constructor */

			private Type(String name, char value)
			{
			    super(name);

				this.value = value;
			}

			/**
			 * Get the value
			 *
			 * @return The value (&lt;D&gt;, &lt;P&gt;, &lt;N&gt;)
			 */

			public final char getValue()
			{
				return value;
			}

			/**
			 * Get the enum for the given name
			 *
			 * @param name The name
			 * @return The enum
			 */

			public static Type getEnum(String name)
			{
			    return (Type) getEnum(Type.class, name);
			}

			/**
			 * Get the map of enum objects
			 *
			 * @return The map
			 */

			@SuppressWarnings("unchecked")
			public static Map<String,Type> getEnumMap()
			{
				return getEnumMap(Type.class);
			}

			/**
			 * Get the list of enum objects
			 *
			 * @return The list
			 */

			@SuppressWarnings("unchecked")
			public static List<Type> getEnumList()
			{
				return getEnumList(Type.class);
			}

			/**
			 * Get the iterator of enum objects
			 *
			 * @return The iterator
			 */

			public static Iterator<Type> iterator()
			{
			    return iterator(Type.class);
			}

			/**
			 * Get the type matching the given value
			 *
			 * @param value The value
			 * @return The type
			 */

			public static Type byValue(char value)
			{
				// The REVERSE value is not accepted, so reading a message with it fails with
				// IllegalArgumentException.
				switch (value)
				{
				    case LAST_VALUE: return LAST;
				    case FIRST_VALUE: return FIRST;
				    case NEXT_VALUE: return NEXT;
				    default: throw new IllegalArgumentException("Unhandled value <" + value + ">");
				}
			}
		}

/*****************************************************
 *                                                   *
 *         Data Section Methods                      *
 *                                                   *
 *****************************************************/

		/**
		 * Constructor
		 * @param dataSectionName The data section name
		 * @param from The first rank to fetch (starting from zero)
		 * @param size The maximum number of records to fetch
		 * @param type The data section type.
		 */

		public DataSection(String dataSectionName, int from, int size, Type type)
		{
			this.dataSectionName = dataSectionName;
			this.procedureGroup = "";
			this.procedureCode = "";

			this.from = from;

			this.size = size;

			this.type = type;

			this.archive = false;
			this.sqlFilter = "";

			dataSection = null;
		}

		/**
		 * Constructor
		 * @param dataSectionName The data section name
		 */

		public DataSection(String dataSectionName)
		{
		    // Defaults to the first record, the largest size accepted by doWrite() and the NEXT
		    // type.
		    this(dataSectionName, 0, 99999, Type.NEXT);
		}

		/**
		 * Get the dataSectionName property
		 *
		 * @return the dataSectionName property
		 */

		public final String getDataSectionName()
		{
			return dataSectionName;
		}

		/**
		 * get the procedureGroup property
		 *
		 * @return the procedureGroup property
		 */

		public final String getProcedureGroup()
		{
			return procedureGroup;
		}

		/**
		 * Set the procedureGroup property
		 *
		 * @param procedureGroup the procedureGroup property
		 */

		public final void setProcedureGroup(String procedureGroup)
		{
			this.procedureGroup = procedureGroup;
		}

		/**
		 * get the procedureCode property, i.e. the procedure code in the procedure group
		 *
		 * @return the procedureCode property
		 */

		public final String getProcedureCode()
		{
			return procedureCode;
		}

		/**
		 * Set the procedureCode property
		 *
		 * @param procedureCode the procedureCode property
		 */

		public final void setProcedureCode(String procedureCode)
		{
			this.procedureCode = procedureCode;
		}

		/**
		 * Get the from property
		 *
		 * @return the from property
		 */

		public final int getFrom()
		{
			return from;
		}

		/**
		 * Set the from property
		 *
		 * @param from the from property
		 */

		public final void setFrom(int from)
		{
			this.from = from;
		}

		/**
		 * Get the size property
		 *
		 * @return the size property
		 */

		public final int getSize()
		{
			return size;
		}

		/**
		 * Set the size property
		 *
		 * @param size the size property
		 */

		public final void setSize(int size)
		{
			this.size = size;
		}

		/**
		 * Get the sqlFilter property
		 *
		 * @return the sqlFilter property
		 */

		public final String getSQLFilter()
		{
			return sqlFilter;
		}

		/**
		 * Set the sqlFilter property
		 *
		 * @param sqlFilter the sqlFilter property
		 */

		public final void setSQLFilter(String sqlFilter)
		{
			this.sqlFilter = sqlFilter;
		}

		/**
		 * Get the blobs property
		 *
		 * @return the blobs property
		 */

		public final List<Blob> getBlobs()
		{
			// Returns a copy, so changes to the returned list do not alter the blobs of this data
			// section.
			return new ArrayList<Blob>(blobs);
		}

		/**
		 * Get the externals property
		 *
		 * @return the externals property
		 */

		public final List<External> getExternals()
		{
			// Returns the live list, so callers can change the externals of this data section
			// through it.
			return externals;
		}

		/**
		 * Set the blobs property
		 *
		 * @param blobs the blobs property
		 */

		public final void setBlobs(Collection<Blob> blobs)
		{
			if (blobs != null)
			{
				// The given collection is copied, so later changes to it have no effect here; null
				// clears the current set.
				this.blobs = new TreeSet<Blob>(blobs);
			}
			else
			{
				this.blobs.clear();
			}
		}

		/**
		 * Add a blob to the list
		 *
		 * @param blob The blob to add to the list
		 */

		public final void addBlob(Blob blob)
		{
			Validate.isTrue(blob != null, "The given Blob is null");

			blobs.add(blob);
		}

		/**
		 * Add a set of blobs to the list
		 *
		 * @param blobs the collection to add to the list
		 */

		public final void addBlobs(Collection<Blob> blobs)
		{
			Validate.isTrue(blobs != null, "The given Collection is null");

			this.blobs.addAll(blobs);
		}

		/**
		 * Set the externals property
		 *
		 * @param externals the externals property
		 */

		public final void setExternals(Collection<External> externals)
		{
			if (externals != null)
			{
				this.externals = new ArrayList<External>(externals);
			}
			else
			{
				this.externals = new ArrayList<External>();
			}
		}

		/**
		 * Add an external to the list
		 *
		 * @param external The external item to add to the list
		 */

		public final void addExternal(External external)
		{
			if (external != null)
			{
				externals.add(external);
			}
		}

		/**
		 * Add a collection of externals to the list
		 *
		 * @param externals the collection to add to the list
		 */

		public final void addExternals(Collection<External> externals)
		{
			if (externals != null)
			{
				this.externals.addAll(externals);
			}
		}

		/**
		 * Get the type property
		 *
		 * @return the type property
		 */

		public final Type getType()
		{
			return type;
		}

		/**
		 * Set the type property
		 *
		 * @param type the type property
		 */

		public final void setType(Type type)
		{
			this.type = type;
		}

		/**
		 * Get the archive property
		 *
		 * @return the archive property
		 */

		public final boolean isArchive()
		{
			return archive;
		}

		/**
		 * Set the archive property
		 *
		 * @param archive the archive property
		 */

		public final void setArchive(boolean archive)
		{
			this.archive = archive;
		}

        /**
         * Return <code>true</code> if the data section related to this query has technical items
         * 
         * @return the hasTechnicalItems value.
         */
        
        protected boolean hasTechnicalItems()
        {
            return hasTechnicalItems;
        }

        /**
         * Set the hasTechnicalItems property.
         * 
         * @param hasTechnicalItems The hasTechnicalItems to set
         */
        
        private void setHasTechnicalItems(boolean hasTechnicalItems)
        {
            this.hasTechnicalItems = hasTechnicalItems;
        }

		/**
		 * @return The onlyBlob value
		 */

		public boolean isOnlyBlob()
		{
			return onlyBlob;
		}

		/**
		 * @param onlyBlob The onlyBlob state. If true, onlyExternal is set to false.
		 */

		public void setOnlyBlob(boolean onlyBlob)
		{
			// Setting onlyBlob to true clears onlyExternal, so the two flags are not both true
			// after a setter call.
			this.onlyBlob = onlyBlob;
			if (onlyBlob)
			{
				this.onlyExternal = false;
			}
		}

		/**
		 * Get the onlyExternal property
		 *
		 * @return the onlyExternal property
		 */

		public final boolean isOnlyExternal()
		{
			return onlyExternal;
		}

		/**
		 * Set the onlyExternal property<br>
		 * If true, then onlyBlob is set to false.
		 *
		 * @param onlyExternal the new value of the onlyExternal property
		 */

		public final void setOnlyExternal(boolean onlyExternal)
		{
			// Setting onlyExternal to true clears onlyBlob, so the two flags are not both true
			// after a setter call.
			this.onlyExternal = onlyExternal;
			if (onlyExternal)
			{
				this.onlyBlob = false;
			}
		}

		/**
		 * Returns the data section writable items count
		 *
		 * @return The data section writable items count
		 */

		final int getNormalItemCount()
		{
			// Relies on dataSection being resolved by compute(); it is transient, so a
			// deserialized instance must be computed again before use.
			return dataSection.getWritableItemCount();
		}

		/**
		 * Returns the data section virtual items count
		 *
		 * @return The data section virtual items count
		 */

		final int getVirtualItemCount()
		{
			return dataSection.getVirtualItemCount();
		}

		/**
		 * Returns the data section BLOB items count<br>
		 * <br>
		 *
		 * @return The data section BLOB items count
		 */

		public final int getBlobCount()
		{
			return (blobs != null) ? blobs.size() : 0;
		}

		/**
		 * Returns the data section external items count
		 * <br>
		 *
		 * @return The data section external items count
		 */

		public final int getExternalItemCount()
		{
    		return (externals != null) ? externals.size() : 0;
		}

		/**
		 * @param index
		 * @return The item
		 */

		final IHRItem getItem(int index)
		{
			// Only valid after compute() has filled the items array; before that the transient
			// array is null.
			return items[index];
		}

		/**
		 * @return The number of items in the array
		 */

		int getItemCount()
		{
			// Regular items are counted only for a normal request, virtual items for any request
			// other than externals only, and externals always; for example 10 writable, 2 virtual
			// and 3 externals gives 15 normally, 5 for BLOB only and 3 for externals only.
			int normalItemCount = (!isOnlyExternal() && !isOnlyBlob()) ? getNormalItemCount() : 0;
			int virtualItemCount = isOnlyExternal() ? 0 : getVirtualItemCount();
			int externalCount = getExternalItemCount();

			return normalItemCount + virtualItemCount + externalCount;
		}

	}

/*****************************************************
 *                                                   *
 *          Methods for HRMsgGetDossierData          *
 *                                                   *
 *****************************************************/

    /**
	 * Compute the query using the given dictionary
	 */

	public final void compute(IHRDictionary dictionary) throws MessageException
	{
		String dataStructureName = getDataStructureName();

		IHRDataStructure dataStructure = dictionary.getDataStructureByName(dataStructureName);
		if (dataStructure == null)
		{
	        throw new UnknownDataStructureException(TString.format("Unknown data structure '%1'", dataStructureName));
		}

		for (Iterator<DataSection> it = dataSections.iterator(); it.hasNext();)
		{
		    DataSection dataSection = it.next();

		    // The two flags are kept mutually exclusive by their setters, but fields set directly
		    // or restored by deserialization can still carry both, so the combination is checked
		    // again here.
		    if (dataSection.onlyExternal && dataSection.onlyBlob)
		    {
	            throw new DataSectionException(TString.format("onlyExternal and onlyBlob are both set to true"));
		    }

			String dataSectionName = dataSection.getDataSectionName();

			dataSection.dataSection = dataStructure.getDataSectionByName(dataSectionName);
			if (dataSection.dataSection == null)
			{
	            throw new UnknownDataSectionException(TString.format("Unknown data section '%1' in data structure '%2'",
	                                                                 dataSectionName,
	                                                                 dataStructureName));
			}

			// When only externals or only BLOBs are requested, no regular items are placed in the
			// array, so the external target items start at index 0.
			int itemCount = (!dataSection.onlyExternal && !dataSection.onlyBlob) ?
			                dataSection.dataSection.getItemCount() : 0;
			int externalCount = dataSection.getExternalItemCount();

			// The array holds the regular items first and the external target items after them, in
			// the order of the externals list.
			dataSection.items = new IHRItem[itemCount + externalCount];

			if (!dataSection.onlyExternal && !dataSection.isOnlyBlob())
			{
				int j = 0;
				for (Iterator<IHRItem> iter = dataSection.dataSection.getItemIterator(); iter.hasNext(); j++)
				{
					dataSection.items[j] = iter.next();
				}
			}

			// k keeps counting across both the externals loop and the BLOB loop, but only the
			// externals loop writes into items; the BLOB loop only checks the dictionary.
			int k = 0;
			for (Iterator<External> ite = dataSection.getExternals().iterator(); ite.hasNext(); k++)
			{
				External external = ite.next();
				external.compute(dictionary, dataSection.dataSection);
				// The target item is only known after compute() on the External, so that call must
				// come before this assignment.
				dataSection.items[itemCount + k] = external.getTargetItem();
			}

			for (Iterator<Blob> itb = dataSection.getBlobs().iterator(); itb.hasNext(); k++)
			{
				Blob curBlob = itb.next();

				IHRItem item = dataSection.dataSection.getItemByName(curBlob.getItemName());
				if (item == null)
				{
				    throw new DictionaryException("The named item <" + curBlob.getItemName() + "> " +
							"from data section <" + dataSection.dataSection.getFullName() + "> " + "doesn't exist");
				}
				// Role 7 is the BLOB role
				if (item.getRole() != IHRItem.ROLE_BLOB)
				{
				    throw new DictionaryException("The named item <" + curBlob.getItemName() + "> " +
							"from data section <" + dataSection.dataSection.getFullName() +
							"> " + "doesn't have a BLOB role");
				}
			}
		}
	}

    /**
     * @see com.quatetro.openhr.msg.HRMessage#doCreateResult()
     */

    protected HRResult doCreateResult()
    {
		return new HRResultGetDossierData();
    }

    /**
     * @see com.quatetro.openhr.msg.HRMessage#doWrite()
     */

    protected void doWrite() throws MessageException, IOException
    {
    	// Evaluated first because it throws when no process is found or the extended feature is
    	// missing, before anything is written.
    	boolean extendedReadMessage = isExtendedReadMessage();

        // Perform preprocessing checks
        compute(getUser().getSession().getDictionary());

        addHeaderWithRole(MessageDescription.S_GET_DOSSIER_DATA.getCode());

        // Check dossier/population to be processed
        String dataStructureName = getPopulation().getDataStructureName();
        HRProcess aProcess = getProcess();

        // The process must have the population's data structure as its main data structure.
        if (!checkProcessMainDataStructure(aProcess, dataStructureName))
        {
        	throw new MessageException(TString.format("Error : process #%1 hasn't the main dataStructure %2",
        			aProcess.getProcessName(), dataStructureName));
        }

        IHRDataStructure dataStructure = getDictionary().getDataStructureByName(dataStructureName);

		if (dataStructure == null)
        {
        	// A missing data structure is only logged here; the writes that follow then use a null
        	// data structure.
        	logger.error("3025", new Object[] {dataStructureName});
        }

		// Write datatype (mandatory)
		addChar(datatype);

		// Write data structure name
		addString(dataStructureName, 2);

		// Write dossier IDs
		addPrimaryKeys(getPopulation(), dataStructure);

		// Write Data sections (mandatory)
        if (dataSections.size() > 99)
        {
            throw new MessageException(TString.format("Too many data sections (>99) : %1",
                                                      TString.toString(dataSections.size())));
        }

        // The count is written before any data section, so the 99 limit must be checked first to
        // fit the two-digit field.
        addULong(dataSections.size(), 2);

		for (Iterator<DataSection> it = dataSections.iterator(); it.hasNext();)
		{
			DataSection curDataSection = it.next();

			String dataSectionName = curDataSection.getDataSectionName();

			IHRDataSection dataSection = dataStructure.getDataSectionByName(dataSectionName);

			// The name "**" is accepted even though it matches no data section in the dictionary.
			if (dataSection == null && ! "**".equals(dataSectionName))
            {
                throw new UnknownDataSectionException(TString.format("Unknown data section '%1' for data structure '%2'",
                                                                     dataSectionName,
                                                                     dataStructureName));
            }

			// Data section name
			addString(dataSectionName, 2);

			// Procedure group
			addString(curDataSection.getProcedureGroup(), 2);

			// Procedure code (i.e. procedure code in the given procedure group)
			addString(curDataSection.getProcedureCode(), 6);

			// Externals
			List<External> externals = curDataSection.getExternals();
			if (externals != null)
			{
		        if (extendedReadMessage)
		        {
					// The extended format allows three digits for the external count, so up to
					// 999; the normal format allows two digits, so up to 99.
					if (externals.size() > 999)
					{
						throw new MessageException(TString.format(
								"Too many externals for data section <" + dataSectionName + "> (> 999): %1",
								TString.toString(externals.size())));
					}
		        }
		        else
		        {
					if (externals.size() > 99)
					{
						throw new MessageException(TString.format(
								"Too many externals for data section <" + dataSectionName + "> (> 99): %1",
								TString.toString(externals.size())));
					}
		        }

				if (extendedReadMessage)
				{
					addULong(externals.size(), 3);
				}
				else
				{
					addULong(externals.size(), 2);
				}

				for (Iterator<External> ite = externals.iterator(); ite.hasNext();)
				{
					External curExternal = ite.next();
					addString(curExternal.getSourceItemName(), 6);

					addString(curExternal.targetDataStructureName, 2);

					addString(curExternal.getTargetDataSectionName(), 2);
					addString(curExternal.getTargetItemName(), 6);

			        IHRItem item = curExternal.getTargetItem();
					// Uses the target item resolved by compute(), which must therefore have run
					// for this data section.
					addUInt(item.getPhysicalPosition(), 4);
					addUInt(item.getSize(), 4);
					addChar(item.getTypeAsObject().getDesignServerType());
				}
			}
			else
			{
				if (extendedReadMessage)
				{
					addULong(0, 3);
				}
				else
				{
					addULong(0, 2);
				}
			}

			// SQL filter
			String sqlFilter = curDataSection.getSQLFilter();
            // The length is checked on the raw filter before formatSQL, and its limit matches the
            // three-digit length prefix.
            if (sqlFilter.length() > 999)
            {
                throw new MessageException(TString.format("SQL filter is too long (>999 chars) : %1",
                                                          TString.toString(sqlFilter.length())));
            }


			addVariableString(formatSQL(sqlFilter), 3);

			// Display type
			addChar(curDataSection.getType().getValue());

            // Records the dictionary flag on the query so that later processing knows which
            // archive encoding was used.
            curDataSection.setHasTechnicalItems(dataSection.hasTechnicalItems());

            // Data sections with technical items take the archive flag as a Y or N character; the
            // others take the boolean encoding of addBoolean.
            if (dataSection.hasTechnicalItems())
            {
                // The archive flag is sent as a 'Y' or 'N' character
                addChar(curDataSection.isArchive() ? 'Y' : 'N');
            }
            else
            {
                // Archive flag
                addBoolean(curDataSection.isArchive());
            }

            // Only one request type is sent; onlyExternal is tested before onlyBlob.
            if (curDataSection.isOnlyExternal())
            {
            	addChar(REQUEST_TYPE_EXTERNAL_ONLY);
            }
            else if (curDataSection.isOnlyBlob())
            {
                addChar(REQUEST_TYPE_BLOB_ONLY);
            }
            else
            {
            	addChar(REQUEST_TYPE_NORMAL);
            }

            // Size

            if (curDataSection.getSize() > 99999)
            {
                throw new MessageException(TString.format("Too many records (>99999) : %1",
                                                          TString.toString(curDataSection.getSize())));
            }

            addULong(curDataSection.getSize(), 5);

            // From

            if (curDataSection.getFrom() > 99999)
            {
                throw new MessageException(TString.format("First record to big (>99999): %1",
                                                          TString.toString(curDataSection.getFrom())));
            }
            // Negative values are refused because the wire rank is from + 1 and must be at least
            // 1.
            if (curDataSection.getFrom() < 0)
            {
                throw new MessageException(TString.format("First record must be positive: %1",
                											TString.toString(curDataSection.getFrom())));
            }

			// The wire rank is one-based while from is zero-based, so from 0 is sent as 1 and from
			// 99999 as 100000, which still fits the five-digit field only if the server accepts
			// it; read() subtracts 1 back.
			addULong(curDataSection.getFrom() + 1, 5);

			List<Blob> blobs = curDataSection.getBlobs();
			if (blobs != null)
			{
				if (blobs.size() > 99)
				{
		            throw new MessageException(TString.format("Too many blobs (>99): %1", TString.toString(blobs.size())));
				}
				addULong(blobs.size(), 2);

				for (Iterator<Blob> itb = blobs.iterator(); itb.hasNext();)
				{
					Blob curBlob = itb.next();

					addString(curBlob.getItemName(), 6);
					// Each BLOB is sent with a fixed 19-character timestamp and a false flag;
					// read() skips those same 20 characters.
					addString("0001-01-01-00.00.00", 19);
					addBoolean(false);
				}
			}
			else
			{
				addULong(0, 2);
			}
		}
    }

    /**
     * Indicates whether or not the message uses the extended format (up to 999 external items per data section
     * instead of 99).
     *
     * @return <code>true</code> if the message uses the extended format.
     * @exception MessageException If unable to find a process to
     * process this message, or if the required fix is missing
     */

    protected boolean isExtendedReadMessage() throws MessageException
    {
        HRProcess aProcess = getProcess();

        if (aProcess == null)
        {
            throw new MessageException("Unable to find a suitable process to process this message");
        }

        // When the feature is missing, the method throws instead of returning false, so its result
        // is always true whenever it returns.
        boolean isFeatureInstalled = getSession().isFeatureInstalled(aProcess.getExecutable(),
            HRFeature.EXTENDED_READ_AND_UPDATE_MESSAGES);

        if (!isFeatureInstalled)
        {
            throw new MessageException(
                "Unable to test the message's capabilities since fix <" +
                HRFeature.EXTENDED_READ_AND_UPDATE_MESSAGES.getName() + "> is missing");
        }

        return isFeatureInstalled;
    }

/*****************************************************
 *                                                   *
 *               Instance variables                  *
 *                                                   *
 *****************************************************/

    /** The population to process */

    private HRPopulation<IntegerPrimaryKey> population;

	/**
	 * The datatype property<br>
	 */

	private char datatype = DATATYPE_REAL;

	/**
	 * The list of required data sections
	 */

	private List<DataSection> dataSections = new ArrayList<DataSection>();

    public static final char DATATYPE_REAL = 'N';
    public static final char DATATYPE_PENDING = 'M';
    public static final char DATATYPE_UPDATE = 'R';
    public static final char DATATYPE_SIMULATION = 'S';
    public static final char DATATYPE_CREATION = 'T';

/*****************************************************
 *                                                   *
 *        Class management                           *
 *                                                   *
 *****************************************************/

	private String getDataTypeLabel()
	{
		switch (getDatatype())
		{
			case DATATYPE_REAL : return "REAL";
			case DATATYPE_PENDING : return "PENDING";
			case DATATYPE_UPDATE : return "UPDATE";
			case DATATYPE_SIMULATION : return "SIMULATION";
			case DATATYPE_CREATION : return "CREATION";
			default : return "Unknown data type <" + getDatatype() + ">";
		}
	}

	public String getDescription()
	{
	    StringBuffer buffer = new StringBuffer(2048);

        buffer.append(TString.addIndentLine(resume(), 0));

        HRPopulation<IntegerPrimaryKey> population = getPopulation();

        // When population is null the else branch still dereferences it, so getDescription expects
        // a population to be set.
        if (population != null && !population.getPrimaryKeys().isEmpty())
        {
            buffer.append(TString.addIndentLine("Data structure = " +
                                                quoteValue(population.getDataStructureName()) +
                                                ", " + population.getPrimaryKeys().size() + " dossier(s)" +
                                                ", datatype = " + getDatatype() + " (" + getDataTypeLabel() + ")", 1));
            buffer.append(TString.addIndentLine("Dossiers", 1));
            int j = 0;
            for (Iterator<IntegerPrimaryKey> iter = population.getPrimaryKeys().iterator(); iter.hasNext();)
            {
                IntegerPrimaryKey curPrimaryKey = iter.next();
                buffer.append(TString.addIndentLine("Dossier #" + (1 + j) + ": " + curPrimaryKey.asString(), 2));
                j++;
            }
        }
		else
		{
            buffer.append(TString.addIndentLine("Data structure = " +
                                                quoteValue(population.getDataStructureName()) +
                                                ", no dossier" + ", datatype = " + getDatatype() + " (" +
                                                getDataTypeLabel() + ")", 1));
		}

		for (Iterator<DataSection> it = dataSections.iterator(); it.hasNext();)
		{
			DataSection dataSection = it.next();

			String dataSectionName = dataSection.getDataSectionName();

	        // The data section is shown joined directly to the data structure name, as in the
	        // error messages.
	        buffer.append(TString.addIndentLine("Data section = " + quoteValue(population.getDataStructureName() + dataSectionName), 1));

	        buffer.append(TString.addIndentLine("Archive ? " + TString.toString(dataSection.isArchive() +
	        		                                            " / Only externals ? " + TString.toString(dataSection.isOnlyExternal()) +
	        		                                            " / Only BLOBs ? " + TString.toString(dataSection.isOnlyBlob())) +
	        		                            " / Type = "+ TString.toString(dataSection.getType().getName()) +
	        		                            " / First row = " + TString.toString(dataSection.getFrom()) +
	        		                            " / Max rows = " + TString.toString(dataSection.getSize()) +
	        		                            " / Procedure code = " + quoteValue(StringUtils.trimToNull(dataSection.getProcedureGroup() + dataSection.getProcedureCode())), 2));

	        buffer.append(TString.addIndentLine("SQL filter = " + quoteValue(dataSection.getSQLFilter()), 2));

	        // The dictionary is looked up here, instead of reading the transient field, so the
	        // description works before compute() has run.
	        IHRDataSection metaData = getSession().getDictionary().getDataSectionByName(getDataStructureName(), dataSection.dataSectionName);

            if (metaData != null)
            {
                buffer.append(TString.addIndentLine("Has technical items ? " + metaData.hasTechnicalItems(), 2));
            }
            else
            {
                buffer.append(TString.addIndentLine("Has technical items ? <Data section missing in dictionary>", 2));
            }

            List<External> externals = dataSection.getExternals();
			if (externals != null)
			{
				if (externals.isEmpty())
				{
			        buffer.append(TString.addIndentLine("No external", 2));
				}
				else
				{
			        buffer.append(TString.addIndentLine("Externals count = " + externals.size(), 2));

					int j = 0;
					for (Iterator<External> ite = externals.iterator(); ite.hasNext();)
					{
						External external = ite.next();
				        buffer.append(TString.addIndentLine("External #" + j++ + ": Source item = " +
				        		                            quoteValue(external.getSourceItemName()) +
				        		                            " / Target data section = " +
				        		                            quoteValue(external.getTargetDataSectionName()) +
				        		                            " / Target item = " +
				        		                            quoteValue(external.getTargetItemName()) +
				        		                            " / Link name = " +
				        		                            quoteValue(external.getLinkName()), 3));
					}
				}
			}

			List<Blob> blobs = dataSection.getBlobs();
			if (blobs != null)
			{
				if (blobs.isEmpty())
				{
			        buffer.append(TString.addIndentLine("No BLOB", 2));
				}
				else
				{
					StringBuffer blobList = new StringBuffer(Integer.toString(blobs.size()) + " BLOB(s): ");
					int j = 0;
					for (Iterator<Blob> ite = blobs.iterator(); ite.hasNext(); j++)
					{
						Blob curBlob = ite.next();

						if (j != 0)
						{
							blobList.append(",");
						}
						blobList.append(curBlob.getItemName());
					}

			        buffer.append(TString.addIndentLine(blobList.toString(), 2));
				}
			}
		}

		return buffer.toString();
	}

	/**
	 * Get the dataSections property
	 *
	 * @return the dataSections property
	 */

	public final List<DataSection> getDataSections()
	{
		return dataSections;
	}

	public final String getDataStructureName()
	{
	    return population.getDataStructureName();
	}

	/**
	 * Get the population property
	 *
	 * @return the population property
	 */

	public final HRPopulation<IntegerPrimaryKey> getPopulation()
	{
		return population;
	}

    /**
     * @see com.quatetro.openhr.msg.HRMessage#getProcessCode()
     */

    public String getProcessCode()
    {
        return getDataStructureName();
    }

	/**
     * Gets the description of this message
	 */

	public MessageDescription getMessageDescription()
    {
        return MessageDescription.S_GET_DOSSIER_DATA;
    }

    /**
     * Add a data section to be read
     *
     * @param dataSection The data section
     */

    public HRMsgGetDossierData addDataSection(DataSection dataSection)
    {
    	if (dataSection != null)
    	{
    		dataSections.add(dataSection);
    	}

    	return this;
    }

    /**
     * Add a collection of data sections to be read
     *
     * @param _dataSections the list of data sections to process
     */

    public HRMsgGetDossierData addDataSections(Collection<DataSection> _dataSections)
    {
    	if (_dataSections != null)
    	{
	        dataSections.addAll(_dataSections);
    	}

    	return this;
    }

    /**
     * Set the list of data sections to be read
     *
     * @param _dataSections the new list
     */

    public void setDataSections(Collection<DataSection> _dataSections)
    {
    	if (_dataSections != null)
    	{
	    	dataSections.clear();
	        dataSections.addAll(_dataSections);
    	}
    	else
    	{
    		dataSections.clear();
    	}
    }

    /**
     * Set the population property
     *
     * @param population the new value of the population property
     */

    public void setPopulation(HRPopulation<IntegerPrimaryKey> population)
    {
        this.population = population;
    }

	/**
	 * Get the datatype property
	 *
	 * @return the datatype property
	 */

	public char getDatatype()
	{
		return datatype;
	}

	/**
	 * Indicates whether or not the given type is a valid data type that can be sent to the server
	 *
	 * @param type The type to check
	 * @return <code>true</code> if the type is valid, <code>false</code> otherwise
	 */

	private boolean isValidDataType(char type)
	{
		return (type == DATATYPE_CREATION ||
				type == DATATYPE_PENDING ||
				type == DATATYPE_REAL ||
				type == DATATYPE_SIMULATION ||
				type == DATATYPE_UPDATE);
	}

	/**
	 * Set the datatype property<br>
	 *
	 * @param datatype the new value of the datatype property (one of {@link #DATATYPE_REAL},
	 * {@link #DATATYPE_PENDING}, {@link #DATATYPE_UPDATE},
	 * {@link #DATATYPE_SIMULATION}, {@link #DATATYPE_CREATION}
	 */

	public void setDatatype(char datatype)
	{
	    Validate.isTrue(isValidDataType(datatype), "The given data type <" + datatype + "> isn't valid. Expected values are [" +
	            DATATYPE_CREATION + "," + DATATYPE_PENDING + "," + DATATYPE_REAL + "," + DATATYPE_SIMULATION + "," + DATATYPE_UPDATE + "]");

		this.datatype = datatype;
	}

/*****************************************************
 *                                                   *
 *              RECEPTION INTERFACE                  *
 *                                                   *
 *****************************************************/

    /**
     * Read the message from the given reader
     *
     * @param reader The reader
     * @exception MessageException If a message exception occurred
     * @exception IOException If an I/O exception occurred
     */

    public void read(Reader reader) throws MessageException, IOException
    {
         if (reader == null)
        {
            throw new IllegalArgumentException("The given reader is null");
        }

        boolean extendedReadMessage = isExtendedReadMessage();

        /* Reset the message */

        population = null;
        // The message is reset before parsing, so a failure part way through leaves it partly
        // filled.
        datatype = DATATYPE_REAL;
        dataSections.clear();
        clearAttributes();

        HRReaderHelper helper = new HRReaderHelper(reader);

        // Read the message code

        String messageCode = helper.readString(2);

        // The two-character code must match this message's code before anything else is read.
        if (!getMessageDescription().getCode().equals(messageCode))
        {
            throw new MessageException(
				"Found an invalid message code <" + messageCode + ">. " +
				"Code <" + getMessageDescription().getCode() + "> was expected instead");
        }

        // Read header attributes

        int attributeCount = helper.readUnsignedInteger(2);

        for (int i = 0; i < attributeCount; i++)
        {
            String attrType = helper.readString(2);
			String attrValue = helper.readString(8);

            addAttribute(attrType, attrValue);
        }

        // Read the data type

        datatype = helper.readChar();

        // Every data type except REAL carries a list of pending dossier identifiers; they are read
        // only to move past them and are not kept.
        if (datatype == DATATYPE_PENDING || datatype == DATATYPE_UPDATE || datatype == DATATYPE_SIMULATION || datatype == DATATYPE_CREATION)
        {
        	// Read the number of pending dossiers

        	int nbPen = helper.readUnsignedInteger(4);

        	// Read the identifiers of the pending dossiers

        	int[] penDossiers = new int[nbPen];

        	for (int i = 0; i < penDossiers.length; i++)
        	{
        		penDossiers[i] = helper.readSignedInteger(9);
        	}
        }

        // Read the data structure name

        String dataStructure = helper.readString(2);

        population = new HRPopulation<IntegerPrimaryKey>(dataStructure);

        // Read the type of the identifiers

        char identifierType = helper.readChar();

        if (identifierType != 'I' && identifierType != 'N')
        {
        	throw new MessageException("Found an invalid dossier identifier type <" + identifierType + ">");
        }

        // Read the number of dossiers

        int dossierCount = helper.readUnsignedInteger(4);

        // Read the dossiers...

        for (int i = 0; i < dossierCount; i++)
        {
        	// Read an Integer primary key (i.e. a "NUDOSS")
        	if (identifierType == 'N')
        	{
        		// Each identifier takes nine digits and is narrowed to int.
        		population.addPrimaryKey(new IntegerPrimaryKey((int) helper.readSignedLong(9)));
        	}
        	// Support not implemented
        	else
        	{
        		throw new MessageException("Support of functional dossier IDs isn't yet implemented");
        	}

        }

        // Read the number of data sections

        int dataSectionCount = helper.readUnsignedInteger(2);

        // Read the data sections...

        for (int i = 0; i < dataSectionCount; i++)
        {
            String dataSectionName = helper.readString(2);

            DataSection dataSection = new DataSection(dataSectionName);

            String procedureGroup = helper.readString(2);
            String procedure = helper.readString(6);

            dataSection.setProcedureGroup(procedureGroup);
            dataSection.setProcedureCode(procedure);

            /* Externals */

            // Read the number of externals

            int externalCount = 0;
            // The width of the external count depends on the same extended-format check used when
            // writing.
            if (extendedReadMessage)
            {
            	externalCount = helper.readUnsignedInteger(3);
            }
            else
            {
            	externalCount = helper.readUnsignedInteger(2);
            }
            // Read the externals...

            for (int j = 0; j < externalCount; j++)
            {
                // Read the external name

                String sourceItem = helper.readString(6);
                String targetDataStructure = helper.readString(2);
                String targetDataSection = helper.readString(2);
                String targetItem = helper.readString(6);
                // Skips the physical position, size and type written for each external; the reader
                // resolves them again through compute().
                helper.skip(4);
                helper.skip(4);
                helper.skip(1);

                // Build the External and add it to the data section

                External external = new External();
                external.setSourceItemName(sourceItem);
                external.setTargetDataStructureName(targetDataStructure);
                external.setTargetDataSectionName(targetDataSection);
                external.setTargetItemName(targetItem);

                dataSection.addExternal(external);
            }

            // Read the SQL filter

            String sqlFilter = helper.readVariableString(3);

            dataSection.setSQLFilter(sqlFilter);

            // Read the display type

            DataSection.Type displayType = DataSection.Type.byValue(helper.readChar());

            dataSection.setType(displayType);

            // Read the archive flag

            boolean archiveFlag = helper.readBoolean();

            dataSection.setArchive(archiveFlag);

			// Read the request type

			char requestType = helper.readChar();

			// An unknown request type is refused, while N resets both flags.
			if ('B' == requestType)
			{
				dataSection.setOnlyBlob(true);
			}
			else
			{
				if ('E' == requestType)
				{
					dataSection.setOnlyExternal(true);
				}
				else
				{
					if ('N' == requestType)
					{
						dataSection.setOnlyBlob(false);
						dataSection.setOnlyExternal(false);
					}
					else
					{
						throw new MessageException("Found an invalid request type <" + requestType + ">");
					}
				}
			}

            // Read the maximum line count

            int maxLineCount = helper.readUnsignedInteger(5);

            dataSection.setSize(maxLineCount);

			// Read the first link rank

			int firstLinkRank = helper.readUnsignedInteger(5);

			// Converts the one-based rank read from the wire back to the zero-based from used by
			// DataSection, mirroring the +1 applied in doWrite().
			dataSection.setFrom(firstLinkRank - 1);

			// Read the number of BLOBs

			int blobCount = helper.readUnsignedInteger(2);

			// Read the BLOBs...
			for (int j = 0; j < blobCount; j++)
			{
				// Read the BLOB name

				String itemName = helper.readString(6);
				// Skips the timestamp and flag that doWrite() sends after each BLOB name.
				helper.skip(19);
				helper.skip(1);

				Blob blob = new Blob(itemName);

				dataSection.addBlob(blob);
			}

			dataSections.add(dataSection);
        }

        // Resolves the items after parsing, so an unknown data section, item or BLOB role in the
        // message makes read() fail.
        compute(getUser().getSession().getDictionary());
    }

	/**
     * Indicates whether or not the attributes are enabled
	 */

	protected final boolean isAttributeEnabled()
    {
        return true;
    }

	/**
	 * Add a list of primary keys
	 *
	 * @param population The source population
	 * @param dataStructure The population's data structure
	 */

    private final void addPrimaryKeys(HRPopulation population, IHRDataStructure dataStructure) throws IOException, MessageException
    {
        /* Distinct composite (type 2) and integer (type 1) primary keys */

        if (population.getPrimaryKeyType() == PrimaryKey.COMPOSITE)
        {
            List<CompositePrimaryKey> primaryKeys = population.getPrimaryKeys();
            IHRItem[] items = dataStructure.getKeyItems().toArray(new IHRItem[0]);

            setKeyHeader(primaryKeys.size());

            for (Iterator<CompositePrimaryKey> it = primaryKeys.iterator(); it.hasNext(); )
            {
                setKey(it.next().getValues(), items);
            }
        }
        else
        {
            if (population.getPrimaryKeyType() == PrimaryKey.INTEGER)
            {
                List<IntegerPrimaryKey> primaryKeys = population.getPrimaryKeys();

                addNudossHeader(primaryKeys.size());

                for (Iterator<IntegerPrimaryKey> it = primaryKeys.iterator(); it.hasNext(); )
                {
                    addNudoss((it.next()).getValue());
                }
            }
            else
            {
                throw new RuntimeException("Unexpected primary key type: <" + population.getPrimaryKeyType() + ">");
            }
        }
    }



}
