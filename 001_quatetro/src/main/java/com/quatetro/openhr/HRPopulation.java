package com.quatetro.openhr;

import com.quatetro.util.TString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * This class represents a dossiers set (or population), on a unique data structure.
 * 
 */
public class HRPopulation<T extends PrimaryKey> implements Serializable {

	private static final long serialVersionUID = -7902471628501664057L;

	/**
	 * Data structure name.<br>
	 */
	private String dataStructureName;

	/**
	 * Primary keys list.
	 */
	private List<T> primaryKeys = new ArrayList<T>(64);

	/**
	 * primary key type (0: undefined, 1: nudoss, 2: keys).
	 */
	private int primaryKeyType = PrimaryKey.UNDEFINED;

	/**
	 * Leaves the data structure name null; callers must set it before using the population.
	 */
	public HRPopulation() {

	}

	/**
	 * Create a dossiers set with the given data structure name.
	 * 
	 * @param dataStructureName data structure name.
	 */
	public HRPopulation(String dataStructureName) {
		Validate.isTrue(!StringUtils.isBlank(dataStructureName),
		        "The given data structure <" + dataStructureName + "> is blank");

		this.dataStructureName = dataStructureName;
	}

	/**
	 * Create a dossiers set with the given data structure name and primary key. The primary key must not be null.
	 * 
	 * @param dataStructureName data structure name.
	 * @param primaryKey primary key.
	 */
	public HRPopulation(String dataStructureName, T primaryKey) {
		Validate.isTrue(!StringUtils.isBlank(dataStructureName),
		        "The given data structure <" + dataStructureName + "> is blank");

		Validate.isTrue(primaryKey != null, "The given primary key is null");

		setDataStructureName(dataStructureName);
		setPrimaryKey(primaryKey);
	}

	/**
	 * Create a dossiers set with the given data structure name and primary keys collection.
	 * 
	 * @param dataStructureName data structure name.
	 * @param primaryKeys primary key collection.
	 */
	public HRPopulation(String dataStructureName, Collection<T> primaryKeys) {
		Validate.isTrue(!StringUtils.isBlank(dataStructureName),
		        "The given data structure <" + dataStructureName + "> is blank");

		Validate.isTrue(primaryKeys != null, "The given collection of primary keys is null");

		setDataStructureName(dataStructureName);
		setPrimaryKeys(primaryKeys);
	}

	/*************
	 * Accessors *
	 ************* */

	public String getDataStructureName() {
		return this.dataStructureName;
	}

	public List<T> getPrimaryKeys() {
		return Collections.unmodifiableList(this.primaryKeys);
	}

	public T getPrimaryKey(int index) throws IndexOutOfBoundsException {
		return this.primaryKeys.get(index);
	}

	/**
	 * Return the number of primary keys in the dossiers set.
	 * 
	 * @return the number of primary keys in the dossiers set.
	 */
	public int getPrimaryKeyCount() {
		return this.primaryKeys != null ? this.primaryKeys.size() : 0;
	}

	/**
	 * Add a primary key if not null.
	 * 
	 * @param primaryKey primary key to add.
	 * @return this
	 */
	public HRPopulation<T> addPrimaryKey(T primaryKey) {
		// A null key is silently ignored and leaves the stored type unchanged.
		if (primaryKey != null) {
			// check that this key is of a supported kind and has an acceptable value
			checkPrimaryKey(primaryKey);

			// The first key fixes the population's key type; every later key must share it or the
			// add is refused with IllegalArgumentException.
			if (this.primaryKeys.isEmpty()) {
				this.primaryKeyType = primaryKey.getType();
			} else if (this.primaryKeyType == PrimaryKey.UNDEFINED) {
				this.primaryKeyType = primaryKey.getType();
			} else if (this.primaryKeyType != primaryKey.getType()) {
				throw new IllegalArgumentException("The given primary key doesn't have the expected type. "
				        + "Expected type is <" + this.primaryKeyType + "> whereas primary key's type is <"
				        + primaryKey.getType() + ">");
			}

			this.primaryKeys.add(primaryKey);
		}

		return this;
	}

	/**
	 * Check that primary key format is supported and have an acceptable value.
	 * <ul>
	 * <li>An {@link IntegerPrimaryKey} with a negative value only triggers a warning.</li>
	 * <li>A {@link CompositePrimaryKey} must have at least one value.</li>
	 * </ul>
	 * 
	 * @param primaryKey primary key to check.
	 */
	private void checkPrimaryKey(T primaryKey) {
		if (primaryKey instanceof IntegerPrimaryKey) {
			IntegerPrimaryKey key = (IntegerPrimaryKey)primaryKey;
			if (key.getValue() < 0) {
				// A negative integer key is still added after this warning; only unsupported
				// classes and empty composite keys are rejected.
				OPHRCLogger.main.warn("2020", new Object[] { new Integer(key.getValue()) });
			}
		} else if (primaryKey instanceof CompositePrimaryKey) {
			CompositePrimaryKey key = (CompositePrimaryKey)primaryKey;
			if (key.getValueCount() == 0) {
				throw new IllegalArgumentException("The given (composite) primary key has no value");
			}
		} else {
			throw new IllegalArgumentException("The given key type <" + primaryKey.getClass() + "> isn't supported");
		}

	}

	public void addPrimaryKeys(Collection<T> primaryKeys) {
		if (primaryKeys != null) {
			for (Iterator<T> it = primaryKeys.iterator(); it.hasNext();) {
				addPrimaryKey(it.next());
			}
		}
	}

	/**
	 * Remove the given primary key from the dossiers set.
	 * 
	 * @param primaryKey primary key to remove.
	 * @return this
	 */
	public HRPopulation<T> removePrimaryKey(T primaryKey) {
		if (primaryKey != null) {
			// Removing also checks the type and, on an empty or untyped population, adopts the
			// removed key's type even though nothing is removed.
			if (this.primaryKeys.isEmpty()) {
				this.primaryKeyType = primaryKey.getType();
			} else {
				if (this.primaryKeyType == PrimaryKey.UNDEFINED) {
					this.primaryKeyType = primaryKey.getType();
				} else if (this.primaryKeyType != primaryKey.getType()) {
					throw new IllegalArgumentException("The given primary key doesn't have the expected type. "
					        + "Expected type is <" + this.primaryKeyType + "> whereas primary key's type is <"
					        + primaryKey.getType() + ">");
				}
			}

			this.primaryKeys.remove(primaryKey);
		}

		return this;
	}

	public void removePrimaryKeys(Collection<T> primaryKeys) {
		if (primaryKeys != null) {
			for (Iterator<T> it = primaryKeys.iterator(); it.hasNext();) {
				removePrimaryKey(it.next());
			}
		}
	}

	public boolean isEmpty() {
		return this.primaryKeys == null || this.primaryKeys.isEmpty();
	}

	/**
	 * Set the given primary key in this dossiers set.
	 * 
	 * @param primaryKey primary key to set.
	 */
	public void setPrimaryKey(T primaryKey) {
		// Clearing first resets the key type to 0, so the new key may be of a different type than
		// the old contents.
		clear();

		if (primaryKey != null) {
			addPrimaryKey(primaryKey);
		}
	}

	/**
	 * Set the given primary key list in this dossiers set.
	 * 
	 * @param primaryKeys primary keys list.
	 */
	public void setPrimaryKeys(Collection<T> primaryKeys) {
		// Replaces the whole content: the type is reset, then each key is added through
		// addPrimaryKey and so checked and type-matched.
		clear();

		if (primaryKeys != null && !primaryKeys.isEmpty()) {
			for (Iterator iterator = primaryKeys.iterator(); iterator.hasNext();) {
				addPrimaryKey((T)iterator.next());
			}
		}
	}

	/**
	 * Return a sub-population containing the primary key at given position.
	 * 
	 * @param index index of primary key to get.
	 * @return sub-population.
	 * @throws ArrayIndexOutOfBoundsException if index is invalid.
	 */
	public HRPopulation<T> getSubPopulation(int index) throws ArrayIndexOutOfBoundsException {
		if (index < 0 || index >= getPrimaryKeyCount()) {
			throw new ArrayIndexOutOfBoundsException(index);
		}

		return new HRPopulation<T>(getDataStructureName(), getPrimaryKey(index));
	}

	/**
	 * Return a sub-population containing the primary keys from index position to index+count.
	 * 
	 * @param index index position to start.
	 * @param count number of primary keys from index position.
	 * @return sub-population.
	 * @throws ArrayIndexOutOfBoundsException if index or index+count is invalid.
	 */
	public HRPopulation<T> getSubPopulation(int index, int count) throws ArrayIndexOutOfBoundsException {
		// Count is not checked for being negative; e.g. with 5 keys, index 3 and count 2 is
		// accepted (keys 3 and 4), while count 3 throws.
		if (index < 0 || index + count > getPrimaryKeyCount()) {
			throw new ArrayIndexOutOfBoundsException(index);
		}

		// The keys are handed to the constructor, which adds them to its own list, so the new
		// population does not share storage with this one.
		return new HRPopulation<T>(getDataStructureName(), this.primaryKeys.subList(index, index + count));
	}

	public int getPrimaryKeyType() {
		return this.primaryKeyType;
	}

	/**
	 * Reorders the primary keys of this population: the i'th key of the new order is the key found at position
	 * <code>indexes[i]</code> in the current order. Nothing is done if the array length differs from the number of primary
	 * keys.
	 * 
	 * @param indexes the array of population indexes.
	 */
	public synchronized void reorder(int[] indexes) {
		// Indexes are not checked for duplicates; e.g. {0,0} on two keys yields the first key
		// twice and drops the second.
		if (indexes.length == this.primaryKeys.size()) {
			List<T> newPrimaryKeys = new ArrayList<T>(this.primaryKeys.size());

			for (int i = 0; i < indexes.length; i++) {
				newPrimaryKeys.add(i, getPrimaryKey(indexes[i]));
			}

			// The list is swapped only after it is fully built, so a bad index leaves the old
			// order intact.
			this.primaryKeys = newPrimaryKeys;
		}
	}

	/*********************
	 * Overridden method *
	 ********************* */

	public String toString() {
		return TString.format("HRPopulation on %1", this.dataStructureName);
	}

	/*******************
	 * Dynamic methods *
	 ******************* */

	/**
	 * Returns a description of the current population. This description contains the data structure name and the list of
	 * primary keys.
	 * 
	 * @return a description of the current population.
	 */
	public String getDescription() {
		StringBuffer buffer = new StringBuffer(2048);

		// The key count is appended twice; the second copy runs straight into the type label.
		buffer.append(TString.addIndentLine("HRPopulation on " + this.dataStructureName + ", #"
		        + TString.toString(getPrimaryKeyCount()) + " dossier(s), defined with "
		        + TString.toString(getPrimaryKeyCount()) + getTypeLabel(), 0));

		// Type 1 means integer keys (nudoss) and type 2 composite keys, matching getTypeLabel; any
		// other value throws.
		if (this.primaryKeyType == PrimaryKey.INTEGER) {
			for (int i = 0; i < getPrimaryKeyCount(); i++) {
				IntegerPrimaryKey key = (IntegerPrimaryKey)getPrimaryKey(i);
				buffer.append(TString.addIndentLine("#" + TString.toString(i) + " = " + key.getValue(), 1));
			}
		} else if (this.primaryKeyType == PrimaryKey.COMPOSITE) {
			for (int i = 0; i < getPrimaryKeyCount(); i++) {
				CompositePrimaryKey key = (CompositePrimaryKey)getPrimaryKey(i);
				buffer.append(TString.addIndentLine("#" + TString.toString(i) + " = " + key.getValues(), 1));
			}
		} else if (this.primaryKeyType == PrimaryKey.UNDEFINED) {
			buffer.append(TString.addIndentLine("Primary key type is undefined", 1));
		} else {
			throw new RuntimeException("Unexpected primary key type: <" + this.primaryKeyType + ">");
		}

		return buffer.toString();
	}

	/**
	 * Returns primary key type label depending on the <code>primaryKeyType</code>
	 * 
	 * @return a label indicating this dossiers set primary key type
	 */
	private String getTypeLabel() {
		String typeLabel;

		switch (this.primaryKeyType) {
			case PrimaryKey.INTEGER:
				typeLabel = "nudoss";
			break;
			case PrimaryKey.COMPOSITE:
				typeLabel = "keys";
			break;
			case PrimaryKey.UNDEFINED:
				typeLabel = "undefined";
			break;
			default:
				throw new RuntimeException("Unexpected primary key type: <" + this.primaryKeyType + ">");
		}

		return typeLabel;
	}

	public void setDataStructureName(String dataStructureName) {
		this.dataStructureName = dataStructureName;
	}

	/**
	 * Clear primary key list.
	 */
	public synchronized void clearPrimaryKeys() {
		this.primaryKeys.clear();
	}

	/**
	 * Clear dossiers set.
	 */
	public synchronized void clear() {
		clearPrimaryKeys();

		// Key type goes back to 0 (undefined) so the next added key sets it again.
		this.primaryKeyType = PrimaryKey.UNDEFINED;
	}
}
