package com.quatetro.openhr.error;

import com.quatetro.openhr.msg.HRResultUserError;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * Wrapper class to represent of business error.
 */
public final class UserError {
	
	/**
	 * The origin of an error.
	 */
	public static enum Origin {
		
		DICTIONARY,
		PROCEDURE,
		STANDARD;
		
		/**
		 * Returns the origin given its mapped value.
		 * 
		 * @param value
		 *            the character to get the corresponding enum.
		 * @return the corresponding enum.
		 * @throws IllegalArgumentException
		 *             the value does not match with any expected.
		 */
		public static Origin valueOf(char value) {
			// Letters other than C, D and U throw, which in turn makes the UserError constructor
			// fail.
			switch(value) {
			case 'C':
				return STANDARD;
			case 'D':
				return DICTIONARY;
			case 'U':
				return PROCEDURE;
			default:
				throw new IllegalArgumentException("Invalid value <" + value + ">. Expected value must be [C,D,U]");
			}
		}
	};
	
	/**
	 * The severity of an error.
	 */
	public static enum Severity {
	
		WARNING,
		SERIOUS_WARNING,
		ERROR;
	
		/**
		 * Any error severity is mapped on an boolean value : blocking or not.
		 * <p>A severity is blocking if it's an error or in case of serious warning
		 * if the flag do not ignore the warning.</p>
		 * 
		 * @param ignoreSeriousWarnings
		 *            flag to check in case of serious warning. 
		 * @return <code>true</code> if the severity is blocking ; <code>false</code> otherwise.
		 * @throws UnsupportedOperationException
		 *             if enum value is not one of expected (should never occur).
		 */
		public boolean isBlocking(boolean ignoreSeriousWarnings) {
			// With ignoreSeriousWarnings set to true, only ERROR blocks; otherwise SERIOUS_WARNING
			// blocks as well.
			switch(this) {
			case WARNING:
				 return false;
			case SERIOUS_WARNING:
				 return (ignoreSeriousWarnings == false);
			case ERROR:
				return true;
			default:
				throw new UnsupportedOperationException();
			}
		}
		
		/**
		 * Returns the severity for an error given its weight.
		 * <pre>
		 * Over value | Result
		 * ===========|=============
		 *    1-2     | WARNING
		 *    3-4     | SERIOUS_WARNING
		 *      5     | ERROR
		 * </pre>
		 * @param w
		 *            the weight of the error.
		 * @return  the corresponding severity.
		 * @throws IllegalArgumentException
		 *             the value does not match with any expected.
		 */
		public static Severity valueOf(int w) {
			// Weights outside 1 to 5, including 0 and negative values, throw
			// IllegalArgumentException.
			switch(w) {
			case 1:case 2:
				return WARNING;
			case 3:case 4:
				return SERIOUS_WARNING;
			case 5:
				return ERROR;
			default:
				throw new IllegalArgumentException("Invalid value <" + w + ">. Expected value must be in range [1-5]");
			}
		}
		
	};
	

	private TreeNode parent;

	/**
	 * The id of the originator dossier.
	 */
	private int originatorDossierId;
	/**
	 * The id of the error dossier.
	 */
	private int errorDossierId;
	private String dataStructure;
	private String dataSection;
	private String item;
	private int errorRowId;
	private int weight;
	
	/**
	 * The severity of the error.
	 */
	private Severity severity;
	private String freeZone;

	/**
	 * The origin of the error (see {@link Origin}).
	 */
	private Origin origin;
	private String procedureGroup;
	private String procedureName;
	private String errorCode;
	private String errorDescriptionRowId;
	private String comment;
	private String errorZone1;
	private String errorZone2;
	private String errorZone3;
	private String errorZone4;
	private String errorZone5;
	/**
	 * zonesAvailable is never assigned in either constructor, so it keeps its default of false.
	 */
	private boolean zonesAvailable;
	private String errorLabel;
	private String packageCode;
	private String dataStructure2;
	private String dataSection2;
	private String item2;
	
	/**
	 * Builds an user error on the basis of an HR access HRResultUserError.Error.
	 * 
	 * @param error
	 *            the corresponding Flyweight error.
	 * @throws IllegalArgumentException
	 *             the given error is null.
	 */
	UserError(HRResultUserError.Error error) {
		super();
		
		// The validation message keeps its leading space as written.
		Validate.notNull(error, " The given user error is null");
		
		this.comment = error.comment;
		this.dataSection = error.dataSectionName;
		this.dataSection2 = error.dataSectionName2;
		this.dataStructure = error.dataStructureName;
		this.dataStructure2 = error.dataStructureName2;
		this.errorCode = error.errorCode;
		this.errorDescriptionRowId = error.errorDescriptionLineNumber;
		this.errorDossierId = error.errorNudoss;
		this.errorLabel = error.errorLabel;
		this.errorRowId = error.errorNulign;
		this.errorZone1 = error.errorZone1;
		this.errorZone2 = error.errorZone2;
		this.errorZone3 = error.errorZone3;
		this.errorZone4 = error.errorZone4;
		this.errorZone5 = error.errorZone5;
		this.freeZone = error.freeZone;
		this.item = error.itemName;
		this.item2 = error.itemName2;
		this.originatorDossierId = error.originatorNudoss;
		// The char code is stored as a one-character string.
		this.packageCode = Character.toString(error.packageCode);
		this.procedureGroup = error.procedureGroup;
		this.procedureName = error.procedure;
		// Origin and severity are derived here, so an unknown type letter or a weight outside 1 to
		// 5 makes construction throw.
		this.origin = Origin.valueOf(error.typeZone);
		this.weight = error.weight;
		// The raw weight is kept next to the severity it maps to, e.g. weight 4 gives
		// SERIOUS_WARNING.
		this.severity = Severity.valueOf(error.weight);
	}
	
	/**
	 * Builds an user error from the given error by copying values
	 * from original error source.
	 * 
	 * @param error
	 *            the error to clone into the new instance.
	 */
	UserError(UserError error) {
		// This copies every field except parent, which is left null so the copy can be added to
		// another tree.
		super();
		
		Validate.notNull(error, " The given user error is null");
		
		this.comment = error.comment;
		this.dataSection = error.dataSection;
		this.dataSection2 = error.dataSection2;
		this.dataStructure = error.dataStructure;
		this.dataStructure2 = error.dataStructure2;
		this.errorCode = error.errorCode;
		this.errorDescriptionRowId = error.errorDescriptionRowId;
		this.errorDossierId = error.errorDossierId;
		this.errorLabel = error.errorLabel;
		this.errorRowId = error.errorRowId;
		this.errorZone1 = error.errorZone1;
		this.errorZone2 = error.errorZone2;
		this.errorZone3 = error.errorZone3;
		this.errorZone4 = error.errorZone4;
		this.errorZone5 = error.errorZone5;
		this.freeZone = error.freeZone;
		this.item = error.item;
		this.item2 = error.item2;
		this.originatorDossierId = error.originatorDossierId;
		this.packageCode = error.packageCode;
		this.procedureGroup = error.procedureGroup;
		this.procedureName = error.procedureName;
		this.origin = error.origin;
		this.weight = error.weight;
		// zonesAvailable is not copied and stays false.
		this.severity = error.severity;
	}
	
	/**
	 * Returns the originator dossier id.
	 * 
	 * @return  the originator dossier id.
	 */
	public int getOriginatorDossierId() {
		return originatorDossierId;
	}

	/**
	 * Returns the dossier id of the dossier related.
	 * 
	 * @return  the dossierId of the related dossier.
	 */
	public int getErrorDossierId() {
		return errorDossierId;
	}
	
	/**
	 * Returns the data structure name (or simulation). 
	 * 
	 * @return  the data structure name.
	 */
	public String getDataStructure() {
		return dataStructure;
	}

	/**
	 * Returns the data section name. data section is a part of the data structure.
	 * @return the data sectionName.
	 */
	public String getDataSection() {
		return dataSection;
	}

	/**
	 * Returns the item name. Item corresponding to the the field in error.
	 * 
	 * @return the item name.
	 */
	public String getItem() {
		return item;
	}
	
	/**
	 * Returns the error row id. The field correspond to the row number in the current variable part of the data structure.
	 * 
	 * @return the error row id.
	 */
	public int getErrorRowId() {
		return errorRowId;
	}
	
	/**
	 * Returns the corresponding error weight.
	 * 
	 * @return  the error weight.
	 */
	public int getWeight() {
		return weight;
	}
	
	/**
	 * Returns the severity of the error.
	 * 
	 * @return the severity of the error.
	 */
	public Severity getSeverity() {
		return severity;
	}

	/**
	 * Returns the free zone information.
	 * 
	 * @return  the free zone information.
	 */
	public String getFreeZone() {
		return freeZone;
	}
	
    /**
     * Returns the origin of the error.
     * 
     * @return the error origin.
     */
	public Origin getOrigin() {
		return origin;
	}

	/**
	 * Returns the procedure group.<p> Procedure group is a field that can be used for filtering when several errors are returned.</p>
	 * 
	 * @return  the procedure group.
	 */
	public String getProcedureGroup() {
		return procedureGroup;
	}

	/**
	 * Returns the name of the procedure.
	 * 
	 * @return  the procedure name.
	 */
	public String getProcedureName() {
		return procedureName;
	}

	/**
	 * Returns the error code.
	 * 
	 * @return  the error code.
	 */
	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * Returns the tab number, with the field showing where the error description is stored in the GP table.
	 * 
	 * @return  the line number
	 */
	public String getErrorDescriptionRowId() {
		return errorDescriptionRowId;
	}

	/**
	 * Returns the comment.
	 * 
	 * @return the error comment.
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * Returns the error additional information zone #1. 
	 * 
	 * @return the error zone 1.
	 */
	public String getErrorZone1() {
		return errorZone1;
	}

	/**
	 * Returns the error additional information zone #2. 
	 * 
	 * @return the error zone 2.
	 */
	public String getErrorZone2() {
		return errorZone2;
	}

	/**
	 * Returns the error additional information zone #3. 
	 * 
	 * @return the error zone 3.
	 */
	public String getErrorZone3() {
		return errorZone3;
	}

	/**
	 * Returns the error additional information zone #4. 
	 * 
	 * @return the error zone 4.
	 */
	public String getErrorZone4() {
		return errorZone4;
	}

	/**
	 * Returns the error additional information zone #5. 
	 * 
	 * @return the error zone 5.
	 */
	public String getErrorZone5() {
		return errorZone5;
	}	

	/**
	 * Returns the error label.
	 * 
	 * @return  the error label.
	 */
	public String getErrorLabel() {
		return errorLabel;
	}

	/**
	 * Returns a code associated. <p>Field resulting of the operation, it indicates 
	 * the type of the initiator package requiring the simulation. 
	 * </p>
	 * 
	 * @return  the systems code.
	 */
	public String getPackageCode() {
		return packageCode;
	}
	
	/**
	 * Returns the name of the second data structure in error.
	 * 
	 * @return the dataStructure2
	 */
	public String getDataStructure2() {
		return dataStructure2;
	}

	/**
	 * Returns the name of the data section within the second data structure where the error occurred.
	 * 
	 * @return the dataSection2
	 */
	public String getDataSection2() {
		return dataSection2;
	}

	/**
	 * Returns the name of the item corresponding to the field in error of the second data structure.
	 * 
	 * @return the item2
	 */
	public String getItem2() {
		return item2;
	}
	
	/**
	 * Indicates whether this error is a simulation error (145).
	 * 
	 * @return <code>true</code> if this error is a simulation error (145), <code>false</code> otherwise.
	 */
	public boolean isSimulationError() {
		// The check compares errorCode as a string to "145"; a null errorCode gives false.
		return "145".equals(errorCode);
	}
	
	/**
	 * Indicates whether the zones (additional information about the error)
	 * can be used or not.
	 * 
	 * @return  <code>true</code> if zones are available, <code>false</code> otherwise.
	 */
	public boolean areZonesAvailable() {
		return zonesAvailable;
	}
	
    /**
     * Returns the node parent of this error.
     * 
     * @return  the parent of this error.
     */
	public TreeNode getParent() {
		return parent;
	}

	/**
	 * Sets the node parent for this error.
	 * 
	 * @param parent
	 *            the node parent to set.
	 */
	void setParent(TreeNode parent) {
		this.parent = parent;
	}

	/**
	 * Returns an ordered list of all ancestors of this error, the first element
	 * of which is its parent node, and the last is the root node of the tree or sub-tree.
	 * 
	 * @return the list of parents, empty if this error has no parent.
	 */
	public List<TreeNode> getAncestors() {
		
		if (getParent() != null) {
			// The list starts at the parent, not at this error, because an error is not itself a
			// TreeNode.
			return getParent().getAncestors();
		}
		
		// The list is immutable and empty when the error is not attached to any node.
		return Collections.emptyList();
	}

}
