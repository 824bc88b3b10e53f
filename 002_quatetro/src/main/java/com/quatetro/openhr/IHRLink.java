package com.quatetro.openhr;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An HR Link is a set of Bindings between the items of a source HR Data Structure and the items of a Target HR Data Structure.<br>
 * 
 * For instance, a link can be defined to transfer a collection of values from a Form to a Summary HR Data Structure.<br>
 * Each Binding defines a transfer from a source Data Section to a target Data Section.<br>
 * Multiple Bindings are usually defined within a Link.<br>
 * 
 * @see Binding 
 */
public interface IHRLink {
	/**
	 * Comparator by name 
	 */
	public static final Comparator<IHRLink> COMPARATOR_BY_NAME = new Comparator<IHRLink>() {
		@Override
		public final int compare(final IHRLink link1, final IHRLink link2) {
			// Natural String order of link names, which is case-sensitive. A null name throws a
			// NullPointerException.
			return link1.getName().compareTo(link2.getName());
		}
	};

	/**
	 * Link length in the database 
	 */
	public final static int LINK_LENGTH = 2;

	/**
	 * Returns the struct associated with this link.
	 * 
	 * @return the struct associated with this link.
	 */
	public IHRDataStructure getSourceDataStructure();
	
	/**
	 * Returns the struct name associated with this link.
	 * 
	 * @return the struct name associated with this link.
	 */
	public String getSourceDataStructureName();
	
	/**
	 * Gets the different Bindings associated with the data structure.
	 * 
	 * @return The different Bindings associated with the data structure.
	 */
	public List<Binding> getBindings();
	
	/**
	 * Gets the number of bindings declared in the link
	 * @return the number of bindings
	 */
	public int getBindingCount();
	
	/**
	 * Gets the link label and may been change by any user. 
	 *
	 * @return the label of the link. 
	 */
	public String getLabel();

	/**
	 * Gets the default link label and is defined when the link is created. 
	 *
	 * @return the default label of the link.
	 */
	public String getDefaultLabel();

	/**
	 * Gets the labels for different languages.
	 *
	 * @return A <code>Map</code>. The key is the language and the value is the label.
	 */
	public Map<Character, String> getLabels();

	/**
	 * Gets the labels for specific languages.
	 *
	 * @param language The language character representation.
	 * @return A String. The label for the specified language.
	 */
	public String getLabel(char language);

	/**
	 * Gets the last update timestamp.
	 * 
	 * @return The last update timestamp.
	 */
	public long getLastUpdateTimestamp();

	/**
	 * Gets the name of this Link.
	 * 
	 * @return The name of this Link.
	 */
	public String getName();

	/**
	 * Gets the source data section associated with this link.
	 * 
	 * @return the source data section associated with this link.
	 * @throws RuntimeException - if there are more than one source data section.
	 */
	public IHRDataSection getSourceDataSection() throws RuntimeException;
	
	/**
	 * Gets the source data section name associated with this link.
	 * 
	 * @return the source data section name associated with this link.
	 * @throws RuntimeException - if there are more than one source data section.
	 */
	public String getSourceDataSectionName() throws RuntimeException;
	
	/**
	 * Gets the source data section count associated with this link.
	 * 
	 * @return the source data section count associated with this link.
	 */
	public int getSourceDataSectionCount();
	
	/**
	 * Gets the source data sections associated with this link.
	 * 
	 * @return the source data sections  associated with this link.
	 */
	public Set<IHRDataSection> getSourceDataSections();
	
	/**
	 * Gets the source data section names associated with this link.
	 * 
	 * @return the source data section names  associated with this link.
	 */
	public Set<String> getSourceDataSectionNames();
	
	/**
	 * Gets the dossier type associated with this link.
	 * 
	 * @return the dossier type associated with this link.
	 */
	public IHRDossierType getTargetDirectory();

	/**
	 * Gets the dossier type name associated with this link.
	 * 
	 * @return the dossier type name associated with this link.
	 */
	public String getTargetDirectoryName();

	/**
	 * True when the link is declarated in the same struct (to a parent data section)
	 * @return true when the link is declarated in the same struct (to a parent data section)
	 */
	public boolean isLinkToSelf();
	
	/**
	 * Gets the name concatenated with the label. 
	 * 
	 * @return the name concatenated with the label. 
	 */
	public String getNameAndLabel();

	/**
	 * Gets the name concatenated with the default label. 
	 * 
	 * @return the name concatenated with the default label. 
	 */
	public String getNameAndDefaultLabel();

	/**
	 * Gets the name concatenated with the specified label (language). 
	 * 
	 * @return the name concatenated with the specified label (language). 
	 */
	public String getNameAndLabel(char language);
	
	/**
	 * Gets the struct associated with this link.
	 * 
	 * @return the struct associated with this link.
	 */
	public IHRDataStructure getTargetDataStructure();
	
	/**
	 * Gets the struct name associated with this link.
	 * 
	 * @return the struct name associated with this link.
	 */
	public String getTargetDataStructureName();
	
	/**
	 * Gets the target data section associated with this link.
	 * 
	 * @return the target data section associated with this link.
	 * @throws RuntimeException - if there are more than one target data section.
	 */
	public IHRDataSection getTargetDataSection()throws RuntimeException;
	
	/**
	 * Gets the target data section name associated with this link.
	 * 
	 * @return the target data section name associated with this link.
	 * @throws RuntimeException - if there are more than one target data section.
	 */
	public String getTargetDataSectionName()throws RuntimeException;
	
	/**
	 * Gets the target data section count associated with this link.
	 * 
	 * @return the target data section count associated with this link.
	 */
	public int getTargetDataSectionCount();

	/**
	 * Gets the target data sections associated with this link.
	 * 
	 * @return the target data sections associated with this link.
	 */
	public Set<IHRDataSection> getTargetDataSections();

	/**
	 * Gets the target data section names associated with this link.
	 * 
	 * @return the target data section names associated with this link.
	 */
	public Set<String> getTargetDataSectionNames();

	/**
	 * A <code>Binding</code> defines a transfer from a source Data Section to a target Data Section.
	 * Multiple Bindings are usually defined within a Link.
	 * 
	 * @see IHRLink
	 */
	public static interface Binding {
		
		/**
		 * Gets the data section name of the source of the binding.
		 * 
		 * @return the data section name of the source of the binding.
		 */
		public String getSourceDataSectionName();

		
		/**
		 * Gets the data section of the source of the binding.
		 * 
		 * @return the data section of the source of the binding.
		 */		
		public IHRDataSection getSourceDataSection();

		/**
		 * Gets the name of the source item of the binding.
		 * 
		 * @return the name of the source item of the binding.
		 */
		public String getSourceItemName();

		/**
		 * Gets the source item of the binding.
		 * 
		 * @return the source item of the binding.
		 */
		public IHRItem getSourceItem();
		
		/**
		 * Gets the name of the target item of the binding.
		 * 
		 * @return name of the target item of the binding.
		 */
		public String getTargetItemName();
		
		/**
		 * Gets the data section of the target of the binding.
		 * 
		 * @return the data section of the target of the binding.
		 */
		public IHRDataSection getTargetDataSection();

		/**
		 * Gets the data section name of the target of the binding.
		 * 
		 * @return the data section name of the target of the binding.
		 */
		public String getTargetDataSectionName();
		
		/**
		 * Gets the target item of the binding.
		 * 
		 * @return the target item of the binding.
		 */
		public IHRItem getTargetItem();

		/**
		 * Gets the value of the binding if it is a constant value. 
		 * Isn't missing if isContantValue isn't true.
		 * 
		 * @return the value of the binding if it is a constant value. 
		 */
		public String getValue();
		
		/**
		 * Gets the value decimal count of the binding if it is a constant value. 
		 * Isn't missing if isContantValue isn't true.
		 * 
		 * @return the value decimal count of the binding if it is a constant value. 
		 */
		public int getValueDecimalCount();
		
		/**
		 * Gets the value length of the binding if it is a constant value. 
		 * Isn't missing if isContantValue isn't true.
		 * 
		 * @return the value length of the binding if it is a constant value. 
		 */
		public int getValueLength();
		
		/**
		 * Returns true if the source item is a constant.
		 * 
		 * @return true if the source item is a constant. 
		 */
		public boolean isConstantValue();
	}
}
