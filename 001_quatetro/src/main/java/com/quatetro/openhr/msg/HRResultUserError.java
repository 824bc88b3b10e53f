package com.quatetro.openhr.msg;

import com.quatetro.io.HRReaderHelper;
import com.quatetro.util.TString;

import java.io.IOException;
import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

/**
 * HR-Access messages of type result, indicating simplified user errors, inherit
 * from this base class.<br>
 * The error part starts with the record type '97'.<br>
 * <b>Number of error descriptions</b>: 2 digits. If the two characters are
 * stars ('**'), the number is contained in the next 4 digits.
 * <br>
 * Each error description:
 * <br>
 * <table>
 * <tr><td>Originator nudoss</td><td>9 signed digits</td></tr>
 * <tr><td>Error nudoss</td><td>9 signed digits</td></tr>
 * <tr><td>Data structure name</td><td>2 characters</td></tr>
 * <tr><td>Data section name</td><td>2 characters</td></tr>
 * <tr><td>Item</td><td>6 characters</td></tr>
 * <tr><td>Nulign</td><td>6 signed digits</td></tr>
 * <tr><td>Weight</td><td>1 unsigned digit</td></tr>
 * <tr><td>Free zone</td><td>Free text, 2-digit length field</td></tr>
 * <tr><td>Reserved</td><td>2 characters, skipped</td></tr>
 * <tr><td>Error type</td><td>1 character: 'U', 'C' or 'D'</td></tr>
 * </table>
 * If error type is 'U':
 * <table>
 * <tr><td>Procedure group</td><td>2 characters</td></tr>
 * <tr><td>Procedure</td><td>6 characters</td></tr>
 * <tr><td>Error code</td><td>6 characters</td></tr>
 * </table>
 * If error type is 'C':
 * <table>
 * <tr><td>Package code</td><td>1 character</td></tr>
 * <tr><td>Data structure name</td><td>2 characters</td></tr>
 * <tr><td>Data section name</td><td>2 characters</td></tr>
 * <tr><td>Error code</td><td>3 characters</td></tr>
 * </table>
 * If error type is 'D':
 * <table>
 * <tr><td>Data structure name</td><td>2 characters</td></tr>
 * <tr><td>Data section name</td><td>2 characters</td></tr>
 * <tr><td>Item</td><td>6 characters</td></tr>
 * <tr><td>Error code</td><td>1 character</td></tr>
 * <tr><td>Error description line number</td><td>2 characters</td></tr>
 * </table>
 * Then come 3 characters. If they are spaces, the error is formatted and the
 * parts below follow. Otherwise they contain a 3-digit number, which represents
 * the error label length, followed by the error label and the comment
 * (free text, 2-digit length field).<br>
 * <table>
 * <tr><td>The next parts are present only in a formatted error message</td><td></td></tr>
 * <tr><td>Error zone 1</td><td>Free text, 2-digit length field</td></tr>
 * <tr><td>Error zone 2</td><td>Free text, 2-digit length field</td></tr>
 * <tr><td>Error zone 3</td><td>Free text, 2-digit length field</td></tr>
 * <tr><td>Error zone 4</td><td>Free text, 2-digit length field</td></tr>
 * <tr><td>Error zone 5</td><td>Free text, 2-digit length field</td></tr>
 * <tr><td>Error label</td><td>Free text, 3-digit length field</td></tr>
 * <tr><td>Comment</td><td>Free text, 2-digit length field</td></tr>
 * </table>
 */
public abstract class HRResultUserError extends HRResult {
	
	/**
	 * A single error or warning description read from a result message.
	 */
	static public class Error implements Serializable {
		private static final long serialVersionUID = 8265848794686548833L;
		public int originatorNudoss;
		public int errorNudoss;
		public String dataStructureName;
		public String dataSectionName;
		public String itemName;
		public int errorNulign;
		public int weight;
		public String freeZone;
		public String technicalArea;
		public char typeZone;
		public String procedureGroup;
		public String procedure;
		public String errorCode;
		public char packageCode;
		public String dataStructureName2;
		public String dataSectionName2;
		public String itemName2;
		public String errorDescriptionLineNumber;
		public String errorLabel;
		public String externalLabel = "";
		public String comment;
		public String errorZone1 = "";
		public String errorZone2 = "";
		public String errorZone3 = "";
		public String errorZone4 = "";
		public String errorZone5 = "";
		
		public static final char ERROR_TYPE_USER = 'U';

		public static final char ERROR_TYPE_OTHER = 'C';

		public static final char ERROR_TYPE_DICTIONARY = 'D';
		
		/**
		 * Type-specific lines are indented one level deeper than the common fields; blank error
		 * zones are left out.
		 */
		public String getDescription(boolean dumpFreeZone) {
			StringBuffer sb = new StringBuffer(1024);
			sb.append(TString.addIndentLine("Originator nudoss = " + TString.toString(originatorNudoss), 1));
			sb.append(TString.addIndentLine("Error nudoss = " + TString.toString(errorNudoss), 1));
			sb.append(TString.addIndentLine("Data structure name = " + dataStructureName, 1));
			sb.append(TString.addIndentLine("Data section name = " + dataSectionName, 1));
			sb.append(TString.addIndentLine("Item = " + itemName, 1));
			sb.append(TString.addIndentLine("Nulign = " + TString.toString(errorNulign), 1));
			sb.append(TString.addIndentLine("Weight = " + TString.toString(weight), 1));
			if (dumpFreeZone) {
				sb.append(TString.addIndentLine("Free zone = " + freeZone, 1));
			}
			sb.append(TString.addIndentLine("Error type = " + typeZone, 1));
			if (typeZone == ERROR_TYPE_USER) {
				sb.append(TString.addIndentLine("Procedure group = " + procedureGroup, 2));
				sb.append(TString.addIndentLine("Procedure = " + procedure, 2));
				sb.append(TString.addIndentLine("Error code = " + errorCode, 2));
			}
			if (typeZone == ERROR_TYPE_OTHER) {
				sb.append(TString.addIndentLine("Package code = " + packageCode, 2));
				sb.append(TString.addIndentLine("Data structure name = " + dataStructureName2, 2));
				sb.append(TString.addIndentLine("Data section name = " + dataSectionName2, 2));
				sb.append(TString.addIndentLine("Error code = " + errorCode, 2));
			}
			if (typeZone == ERROR_TYPE_DICTIONARY) {
				sb.append(TString.addIndentLine("Data structure name = " + dataStructureName2, 2));
				sb.append(TString.addIndentLine("Data section name = " + dataSectionName2, 2));
				sb.append(TString.addIndentLine("Item name = " + itemName2, 2));
				sb.append(TString.addIndentLine("Error code = " + errorCode, 2));
				sb.append(TString.addIndentLine("Error description line number = " + errorDescriptionLineNumber, 2));
			}
			if (!StringUtils.isBlank(errorZone1)) {
				sb.append(TString.addIndentLine("Error zone 1 = " + errorZone1, 1));
			}
			if (!StringUtils.isBlank(errorZone2)) {
				sb.append(TString.addIndentLine("Error zone 2 = " + errorZone2, 1));
			}
			if (!StringUtils.isBlank(errorZone3)) {
				sb.append(TString.addIndentLine("Error zone 3 = " + errorZone3, 1));
			}
			if (!StringUtils.isBlank(errorZone4)) {
				sb.append(TString.addIndentLine("Error zone 4 = " + errorZone4, 1));
			}
			if (!StringUtils.isBlank(errorZone5)) {
				sb.append(TString.addIndentLine("Error zone 5 = " + errorZone5, 1));
			}
			sb.append(TString.addIndentLine("Error label = " + errorLabel, 1));
			sb.append(TString.addIndentLine("Comment = " + comment, 1));
			return sb.toString();
		}
		
		/**
		 * Simulation errors are recognised by error code "145" only, whatever the error type.
		 */
		public boolean isSimulationError() {
			return "145".equals(errorCode);
		}
		
		public String toString() {
			StringBuffer sb = new StringBuffer(256);
			// Weights below 5 print as warnings with their weight, e.g. "Warning(3) "; only weight
			// 5 prints as "Error ".
			if (weight < 5) {
				sb.append(TString.format("Warning(%1) ", TString.toString(weight)));
			} else {
				sb.append("Error ");
			}
			sb.append("Nudoss = ");
			sb.append(errorNudoss);
			sb.append(", Data structure = ").append(dataStructureName);
			sb.append(", Data section = ").append(dataSectionName);
			sb.append(", Item = ").append(itemName);
			// Only user-type errors show procedure and code in this summary; getDescription gives
			// the full per-type detail.
			if (typeZone == ERROR_TYPE_USER) {
				sb.append(", Procedure group = ").append(procedureGroup);
				sb.append(", Procedure = ").append(procedure);
				sb.append(", Error code = ").append(errorCode);
			}
			sb.append(TString.format("\nMessage = %1", errorLabel));
			return sb.toString();
		}
		
		/**
		 * Weights 0 to 2 are plain warnings; 3 and 4 are serious warnings; 5 is an error.
		 */
		public boolean isWarning() {
			return weight <= 2;
		}
		
		/**
		 * With ignoreSeriousWarnings false, weights 3 and 4 also count as errors; weights above 5
		 * count only in that case.
		 */
		public boolean isError(boolean ignoreSeriousWarnings) {
			return weight == 5 || (weight >= 3 && !ignoreSeriousWarnings);
		}
		
		/**
		 * Always false when serious warnings are ignored, matching isError so a weight of 3 or 4
		 * is never both.
		 */
		public boolean isSeriousWarning(boolean ignoreSeriousWarnings) {
			return !ignoreSeriousWarnings && (weight == 3 || weight == 4);
		}
		
		/**
		 * Get method for the field comment.
		 */
		public String getComment() {
			return comment;
		}
		/**
		 * Get method for the field dataSectionName.
		 */
		public String getDataSectionName() {
			return dataSectionName;
		}
		/**
		 * Get method for the field dataSectionName2.
		 */
		public String getDataSectionName2() {
			return dataSectionName2;
		}
		/**
		 * Get method for the field dataStructureName.
		 */
		public String getDataStructureName() {
			return dataStructureName;
		}
		/**
		 * Get method for the field dataStructureName2.
		 */
		public String getDataStructureName2() {
			return dataStructureName2;
		}
		/**
		 * Get method for the field errorCode.
		 */
		public String getErrorCode() {
			return errorCode;
		}
		/**
		 * Get method for the field errorDescriptionLineNumber.
		 */
		public String getErrorDescriptionLineNumber() {
			return errorDescriptionLineNumber;
		}
		/**
		 * Get method for the field errorLabel.
		 */
		public String getErrorLabel() {
			return errorLabel;
		}
		/**
		 * Get method for the field errorNudoss.
		 */
		public int getErrorNudoss() {
			return errorNudoss;
		}
		/**
		 * Get method for the field errorNulign.
		 */
		public int getErrorNulign() {
			return errorNulign;
		}
		
		public String getErrorZone1() {
			return errorZone1;
		}

		public String getErrorZone2() {
			return errorZone2;
		}

		public String getErrorZone3() {
			return errorZone3;
		}

		public String getErrorZone4() {
			return errorZone4;
		}

		public String getErrorZone5() {
			return errorZone5;
		}

		public String getExternalLabel() {
			return externalLabel;
		}

		/**
		 * Get method for the field freeZone.
		 */
		public String getFreeZone() {
			return freeZone;
		}
		/**
		 * Get method for the field itemName.
		 */
		public String getItemName() {
			return itemName;
		}
		/**
		 * Get method for the field itemName2.
		 */
		public String getItemName2() {
			return itemName2;
		}
		/**
		 * Get method for the field originatorNudoss.
		 */
		public int getOriginatorNudoss() {
			return originatorNudoss;
		}
		/**
		 * Get method for the field packageCode.
		 */
		public char getPackageCode() {
			return packageCode;
		}
		/**
		 * Get method for the field procedure.
		 */
		public String getProcedure() {
			return procedure;
		}
		/**
		 * Get method for the field procedureGroup.
		 */
		public String getProcedureGroup() {
			return procedureGroup;
		}
		/**
		 * Get method for the field technicalArea.
		 */
		public String getTechnicalArea() {
			return technicalArea;
		}
		/**
		 * Get method for the field typeZone.
		 */
		public char getTypeZone() {
			return typeZone;
		}
		/**
		 * Get method for the field weight.
		 */
		public int getWeight() {
			return weight;
		}
	}

	private static final long serialVersionUID = 1L;
	
	/**
	 * Errors read from the message; empty when the message contains none.
	 */
	public Error errors[];
	/**
	 * Reads the error records if the next record type is '97'; otherwise the
	 * reader is reset to its previous position and no error is kept.
	 */
	@SuppressWarnings("unused")
	protected void readErrors(HRMessage message) throws IOException {
		boolean error = false;
		boolean resetNeeded = false;
		// Only the two record-type characters are read ahead, so reset returns exactly to the
		// start of the record when it is not an error part.
		reader.mark(2);
		resetNeeded = true;
		char errorsCountBuffer[] = new char[2];
		int nrOfErrorsBytesResult = reader.read(errorsCountBuffer);
		// A short read (end of stream) also counts as "no error part", so a message without errors
		// ends with an empty array rather than an exception.
		error = nrOfErrorsBytesResult == 2 && "97".equals(new String(errorsCountBuffer));
		if (error) {
			errorsCountBuffer = getCharArray(2);
			// Two stars mean the count did not fit in two digits; the real count then comes from
			// the next 4 digits, so up to 9999 errors instead of 99.
			if(errorsCountBuffer[0] == '*' && errorsCountBuffer[1] == '*'){
				errors = new Error[getUInt(4)];
			}else{
				errors = new Error[(int)HRReaderHelper.parseUnsignedLong(errorsCountBuffer)];
			}
			for (int nr = 0; nr < errors.length; nr++) {
				Error curError = new Error();
				errors[nr] = curError;
				curError.originatorNudoss = getSInt(9);
				curError.errorNudoss = getSInt(9);
				curError.dataStructureName = getString(2);
				curError.dataSectionName = getString(2);
				curError.itemName = getString(6);
				curError.errorNulign = getSInt(6);
				curError.weight = getUInt(1);
				curError.freeZone = getVariableString(2);
				// The 2 reserved characters are skipped, not stored; technicalArea is never filled
				// here and stays null.
				skip(2); 
				curError.typeZone = getChar();
				// Only the part matching the type character is read. Any other type reads nothing
				// extra and leaves errorCode null, so the stream must not carry a type-specific
				// part for it.
				if (curError.typeZone == Error.ERROR_TYPE_USER) {
					curError.procedureGroup = getString(2);
					curError.procedure = getString(6);
					curError.errorCode = getString(6);
				} else if (curError.typeZone == Error.ERROR_TYPE_OTHER) {
					curError.packageCode = getChar();
					curError.dataStructureName2 = getString(2);
					curError.dataSectionName2 = getString(2);
					curError.errorCode = getString(3);
				} else if (curError.typeZone == Error.ERROR_TYPE_DICTIONARY) {
					curError.dataStructureName2 = getString(2);
					curError.dataSectionName2 = getString(2);
					curError.itemName2 = getString(6);
					curError.errorCode = getString(1);
					curError.errorDescriptionLineNumber = getString(2);
				}
				// Three spaces mark a formatted error (zones, then a variable label). Otherwise
				// these 3 characters are themselves the label length, e.g. "042" means the next 42
				// characters are the label.
				char textBuffer[] = getCharArray(3);
				if (textBuffer[0] == ' '
					&& textBuffer[1] == ' '
					&& textBuffer[2] == ' ') {
					curError.errorZone1 = getVariableString(2);
					curError.errorZone2 = getVariableString(2);
					curError.errorZone3 = getVariableString(2);
					curError.errorZone4 = getVariableString(2);
					curError.errorZone5 = getVariableString(2);
					curError.errorLabel = getVariableString(3);
					curError.comment = getVariableString(2);
				} else {
					// Not formatted: the error zones keep their default empty strings, which
					// getDescription hides because they are blank.
					int length = (int)HRReaderHelper.parseUnsignedLong(textBuffer);
					curError.errorLabel = getString(length);
					curError.comment = getVariableString(2);
				}
			}
		} else {
			// Never left null after a call, so callers can rely on errors.length.
			errors = new Error[0];
			// resetNeeded is always true here because mark is set unconditionally before the read.
			if (resetNeeded)
				reader.reset();
		}
	}

	/**
	 * Collects the description of all errors in one indented text, for debugging.
	 */
	public String getErrorDescription(){
		StringBuffer sb=new StringBuffer(512);
		if(errors==null || errors.length==0)
			sb.append(TString.addIndentLine("No error", 1));
		else{
			sb.append(TString.addIndentLine(TString.toString(errors.length)+" error(s)", 1));
			for (int i = 0; i < errors.length; i++) {
				// Errors are numbered from 1 in this text.
				sb.append(TString.addIndentLine("Error #"+Integer.toString(i+1), 2));
				if(errors[i]==null){
					sb.append(TString.addIndentLine("Error is undefined (null)", 3));
				}else{
					// Each description line is re-indented so it nests under its "Error #n"
					// heading.
					String[] buf=StringUtils.split(errors[i].getDescription(true), "\n");
					for (int j = 0; j < buf.length; j++) {
						sb.append(TString.indentString(buf[j], 2));
					}
				}
			}
		}
		return sb.toString();
	}
}
