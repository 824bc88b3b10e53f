package com.quatetro.openhr.exception;

import com.quatetro.util.TString;

/**
 * Exception raised while generating a dictionary, carrying the read context around the failure in
 * public fields so the generator can fill them in after construction; every field may stay null.
 */
public class DictionaryGenerationException extends DictionaryException {

    /**
     * Serial Version ID.
     */
    private static final long serialVersionUID = -5355013938449937841L;

    /**
     * Invalid Element  Name. null for non invalid elements.
     */
    public String elementName;
    
    /**
     * Invalid java object type of relevant found element. null for non invalid elements.
     */
    public String elementType;
    
    /**
     * Previous Element  Name. null for non invalid elements.
     */
    public String previousElementName;
    
    /**
     * Parent Element Name.
     */
    public String parentElementName;

    /**
     * Previous Parent Element Name.
     */
    public String previousParentElementName;
    
    
    /**
     * list of element read before the error occurred
     */
    public String elementsReadList;
    
    /**
     * Message blocks read around the error.
     */
    public String[] readBlocks;
    
    
    /**
     * @return a full description of the error, including the entities read so far.
     */
    public String getDescription() {
        // Each field is appended as is, so an unset field prints as the text "null" rather than
        // being skipped.
        StringBuffer sb = new StringBuffer();
        
        // Only the full description carries the exception message and the list of entities read;
        // the short form starts at the element details.
        TString.appendIndent(sb, "Generation Dictionary Exception. Cause :  ", 0).append(getMessage());
        TString.appendLine(sb);
        
        TString.appendIndent(sb, "Error Description:  ", 0);
        TString.appendLine(sb);
        
        TString.appendIndent(sb, "Invalid Element type = ", 1).append(elementType);
        TString.appendLine(sb);
        
        TString.appendIndent(sb, "Invalid Element Name = ", 2).append(elementName);
        TString.appendLine(sb);

        TString.appendIndent(sb, "Invalid Previous Element Name = ", 2).append(previousElementName);
        TString.appendLine(sb);

        TString.appendIndent(sb, "Invalid Parent Element Name = ", 2).append(parentElementName);
        TString.appendLine(sb);
        
        TString.appendIndent(sb, "Invalid Previous Parent Element Name = ", 2).append(previousParentElementName);
        TString.appendLine(sb);
        

        TString.appendIndent(sb, "Message blocks : ", 1);
        TString.appendLine(sb);
        // A null readBlocks prints the heading with no entries; each block is wrapped in angle
        // brackets so leading or trailing spaces stay visible.
        for (int i=0;readBlocks!=null && i<readBlocks.length; i++) {
            TString.appendIndent(sb, "<", 2).append(readBlocks[i]).append(">");
            TString.appendLine(sb);
        }
        
        // Printed after the blocks, so the context closest to the error comes first and the
        // running list of valid entities last.
        TString.appendIndent(sb, "Valid Entities read = ", 1).append(elementsReadList);
        TString.appendLine(sb);
       
       return sb.toString();
    }
    
    /**
     * @return a short description of the error.
     */
    public String getShortDescription() {
        // Same body as the detailed form minus its first two lines and the trailing entity list;
        // keep the two in step when adding a field.
        StringBuffer sb = new StringBuffer();
        
        TString.appendIndent(sb, "Invalid Element type = ", 1).append(elementType);
        TString.appendLine(sb);
        
        TString.appendIndent(sb, "Invalid Element Name = ", 2).append(elementName);
        TString.appendLine(sb);

        TString.appendIndent(sb, "Invalid Previous Element Name = ", 2).append(previousElementName);
        TString.appendLine(sb);

        TString.appendIndent(sb, "Invalid Parent Element Name = ", 2).append(parentElementName);
        TString.appendLine(sb);

        TString.appendIndent(sb, "Invalid Previous Parent Element Name = ", 2).append(previousParentElementName);
        TString.appendLine(sb);

        TString.appendIndent(sb, "Message blocks : ", 1);
        TString.appendLine(sb);
        // Null readBlocks is tolerated here as in getDescription.
        for (int i=0;readBlocks!=null && i<readBlocks.length; i++) {
            TString.appendIndent(sb, "<", 2).append(readBlocks[i]).append(">");
            TString.appendLine(sb);
        }
        
        return sb.toString();
    }
    
    /**
     * Construct a DictionaryGenerationException with no detail message.
     */
    public  DictionaryGenerationException() {
        super();
    }

    /**
     * Construct a DictionaryGenerationException with the specified detail message.
     * 
     * @param message the detail message.
     */
    public DictionaryGenerationException(String message) {
        super(message);
     
    }

    /**
     * Construct a DictionaryGenerationException with the specified cause
     * 
     * @param cause the cause (which is saved for later retrieval)
     *        by the getCause() method. (A <tt>null</tt> value is permitted,
     *        and indicates that the cause is nonexistent or unknown.)
     *        
     */
    public DictionaryGenerationException(Throwable cause) {
        super(cause);
        
    }
   
    /**
     * Construct a DictionaryGenerationException with the specified detail message and cause.
     * 
     * @param message the detail message.
     * @param cause the cause (which is saved for later retrieval)
     *        by the getCause() method. (A <tt>null</tt> value is permitted,
     *        and indicates that the cause is nonexistent or unknown.)
     */
    public DictionaryGenerationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * @return Returns the Invalid element name.
     */
    public String getElementName() {
        return elementName;
    }
    /**
     * @return Returns the list of entities read so far.
     */
    public String getElementsReadList() {
        return elementsReadList;
    }
    /**
     * @return Returns the elementType.
     */
    public String getElementType() {
        return elementType;
    }
    /**
     * @return Returns the parentElementName.
     */
    public String getParentElementName() {
        return parentElementName;
    }
    /**
     * @return Returns the previousElementName.
     */
    public String getPreviousElementName() {
        return previousElementName;
    }
    /**
     * @return Returns the previousParentElementName.
     */
    public String getPreviousParentElementName() {
        return previousParentElementName;
    }
}
