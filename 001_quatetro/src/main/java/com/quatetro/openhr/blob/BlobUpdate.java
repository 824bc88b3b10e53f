package com.quatetro.openhr.blob;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.Validate;

/**
 * A serializable description of a change that has to be applied to a given BLOB.
 * <br>The referenced BLOB is transient: only its key is serialized, and the BLOB itself
 * has to be set again with {@link #setBlob(IHRBlob)} after deserialization.
 * 
 * @see IHRBlob
 */
public class BlobUpdate implements Serializable {
	private static final long serialVersionUID = 5736582525762816102L;

	
	/**
	 * Inner class that lists all the actions which can be performed on a BLOB
	 */
	public static final class Action extends org.apache.commons.lang.enums.Enum {
		private static final long serialVersionUID = -2077747806475713338L;

		
		public static final short CREATE_VALUE = 3;
		
		public static final short UPDATE_VALUE = 5;
		
		public static final short DELETE_VALUE = 1;

		
		/**
		 * <p>Indicates that the BLOB has to be created in the target system.
		 */
		public static final Action CREATE = new Action("CREATE", CREATE_VALUE);
	
		/**
		 * <p>Indicates that the BLOB has to be updated in the target system.
		 */
		public static final Action UPDATE = new Action("UPDATE", UPDATE_VALUE);
		
		/**
		 * <p>Indicates that the BLOB has to be deleted in the target system.
		 */
		public static final Action DELETE = new Action("DELETE", DELETE_VALUE);
	
		
	    /**
	     * Get the Enum value for a given value, if any.
	     * 
	     * 	@param value	The value
	     * 	@return			The corresponding Enum ; if no corresponding Enum exists, an IllegalArgumentException
	     * 					is thrown.
	     *  @throws IllegalArgumentException	if the given value has no associated Enum.
	     */
	    public static Action byValue(short value) {
	    	// These are the only legal codes: 3, 5 and 1. Anything else falls through to the
	    	// exception.
	    	switch (value) {
	    	case CREATE_VALUE:
	    		return CREATE;
	    	case UPDATE_VALUE:
	    		return UPDATE;
	    	case DELETE_VALUE:
	    		return DELETE;
	    	}
	    	
    		throw new IllegalArgumentException("Invalid value <" + value + ">. Allowed values are " +
    				"[" + CREATE_VALUE + "," + UPDATE_VALUE + "," + DELETE_VALUE + "]");
	    }
	    

	    
	    /**
	     * Retrieve the Enum associated to a given String
	     * 
		 *  @param name		The String name of the Enum to retrieve.
		 *  @return the Enum.
   		 */
		public static Action getEnum(String name) {
	        return (Action) getEnum(Action.class, name);
	    }
	
	    /**
		 *  Retrieve the Map of Enums.
		 *  @return a read-only Map of Enum instances, indexed by their names.
		 */
	    public static Map<String, Action> getEnumMap() {
	        return getEnumMap(Action.class);
	    }
	
		/**
		 *  Retrieve the List of Enums.
		 *  @return a read-only List of Enum instances.
		 */
	    public static List<Action> getEnumList() {
	        return getEnumList(Action.class);
	    }
	
		/**
		 *  Retrieve an iterator over this Enum.
		 *  @return an Iterator over the Enums.
		 */
	    public static Iterator<Action> iterator() {
	        return iterator(Action.class);
	    }

	    
	    
	    /**
	     * Private field that contains the corresponding value of the Enum
	     */
		private final short value;
	
	    
	    /**
	     * Private constructor
	     * 
	     * 	@param name		The String name for this Enum (unique)
	     * 	@param value	The corresponding value
	     */
		private Action(String name, short value) {
	        super(name);
	        this.value = value;
	    }

	    

		/**
		 * Retrieve the Value associated to this Enum
		 * 
		 * @return the Enum value
		 */
		public final short getValue() {
			return value;
		}
		
	}

	

	/**
	 * Default constructor for serialization only.
	 */
	protected BlobUpdate() {
		super();
	}
	
	
	/**
	 * Constructor for BlobUpdate.
	 * 
	 * 	@param action	The action to execute
	 * 	@param blob		The IHRBlob behind the action
	 */
	public BlobUpdate(Action action, IHRBlob blob) {
		super();
		
		Validate.isTrue(action != null, "The given action is null");
		Validate.isTrue(blob != null,"The given BLOB is null");
		
		this.action = action;
		this.blob = blob;
		// The key is copied here because the blob itself is not serialized. After deserialization
		// only the action and this key survive until setBlob is called.
		this.key = blob.getKey();
	}


	/**
	 * The action to apply to the BLOB
	 * @serial
	 */
	private Action action;

	
	/**
	 * Retrieve the action associated with this BLOB update.
	 * 
	 * 	@return		The action to apply to the BLOB.
	 */
	public Action getAction() {
		return action;
	}
	
	
	/**
	 * The BLOB object (not serialized)
	 */
	private transient IHRBlob blob;

	
	/**
	 * Retrieve the BLOB on which the action will be applied.
	 * 
	 * 	@return		The BLOB.
	 */
	public IHRBlob getBlob() {
		return blob;
	}
	
	/**
	 * @serial
	 */
	private IHRBlob.Key key;
	
	@Override
	public boolean equals(Object obj) {
		// The key is read from the transient blob and not from the serialized key field. A
		// deserialized instance whose blob has not been set again equals only other instances with
		// no blob and the same action.
		if (obj == null) return false;
		if (obj == this) return true;
		
		if (obj instanceof BlobUpdate) {
			BlobUpdate blobUpdate = (BlobUpdate) obj;
			
			return (action == null ? blobUpdate.action == null : action.equals(blobUpdate.action)) &&
			       (blob == null ? blobUpdate.blob == null : blobUpdate.blob != null && blob.getKey().equals(blobUpdate.blob.getKey()));
		}
		
		return false;
	}

	
	@Override
	public String toString() {
		return new StringBuffer(512).
			append("BlobUpdate[").
			append("action=").append(action).
			append(",blob=").append((blob != null ? blob.getKey() : null)).
			append("]").
			toString();
	}

	
	@Override
	public int hashCode() {
		int hash = 11;
		
		if (action != null) hash = hash * 31 + action.hashCode();
		// This stays consistent with equals: only the action and the key of the blob are hashed,
		// and never the blob instance itself.
		if (blob != null) hash = hash * 31 + ObjectUtils.hashCode(blob.getKey());
		
		return hash;
	}

	
	/**
	 * Sets the BLOB to process.
	 * <br>Used to set the transient field of this class again.
	 * 
	 * 	@param blob		The BLOB to process.
	 */
	public void setBlob(IHRBlob blob) {
		// No validation is done here, so null is accepted and it leaves equals and hashCode keyed
		// on the null blob. The key is not updated to match a different blob.
		this.blob = blob;
	}


	/**
	 * Retrieves the unique key of the BLOB.
	 * 
	 * 	@return		The unique key.
	 */
	public IHRBlob.Key getKey() {
		return key;
	}
	
}
