package com.quatetro.openhr.msg;

import com.quatetro.openhr.IHRRole;
import com.quatetro.util.TString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A message that dresses SQL statements.
 */
@AttributeEnabled
public class HRMsgDressSqlStatement extends HRMsgService {
    private static final long serialVersionUID = 6026062261688101974L;

    /**
     * Java class that handles a raw SQL statement
     */
    public static class Statement {
        private String dataStructure;
        private String statement;

        /**
         * @return the dataStructure
         */
        public String getDataStructure() {
            return this.dataStructure;
        }
        /**
         * @return the statement
         */
        public String getStatement() {
            return this.statement;
        }
    }

    private String roleTemplate;
    private String roleParameter;
    private String pgp; // PGP code
    private char language;
    private List<Statement> statements = new ArrayList<Statement>(10); // Statements to dress
    private String activity; // Activity

    @Override
    protected String getServiceName() {
        // Service name that routes this request on the server.
        return "HABSQL";
    }

    @Override
    public String getDescription() {
        StringBuffer buffer = new StringBuffer(1024);
        buffer.append(TString.addIndentLine(this.resume() + " (DRESS_SQL_STATEMENTS)", 0));
        buffer.append(TString.addIndentLine("Role template = " + quoteValue(this.roleTemplate), 1));
        buffer.append(TString.addIndentLine("Role parameter = " + quoteValue(this.roleParameter), 1));
        buffer.append(TString.addIndentLine("PGP code = " + quoteValue(this.pgp), 1));
        buffer.append(TString.addIndentLine("Language = " + quoteValue(this.language), 1));
        buffer.append(TString.addIndentLine("Activity = " + quoteValue(this.activity), 1));

        if (this.statements.isEmpty()) {
            buffer.append(TString.addIndentLine("No SQL statement to dress", 1));
        } else {
            buffer.append(TString.addIndentLine(Integer.toString(this.statements.size()) + " SQL statement(s) to dress ", 1));
            int index = 0;
            Statement curRawStatement;
            for (Iterator<Statement> iter = this.statements.iterator(); iter.hasNext();) {
                curRawStatement = iter.next();
                buffer.append(TString.addIndentLine("SQL statement #" + Integer.toString(index), 2));
                buffer.append(TString.addIndentLine("Data structure = " + quoteValue(curRawStatement.dataStructure), 3));
                buffer.append(TString.addIndentLine("SQL statement = " + quoteValue(curRawStatement.statement), 3));
                index++;
            }
        }

        return buffer.toString();
    }

    @Override
    protected void doWriteDataBuffer() throws IOException {
        // Fixed widths 20, 64, 9, one char, 8 form the layout; changing any shifts every later
        // field.
        this.addString(this.roleTemplate, 20);
        this.addString(this.roleParameter, 64);
        this.addString(this.pgp, 9); // PGP code
        this.addChar(this.language);
        this.addString(this.activity, 8); // Activity
        // The count is 3 wide, so at most 999 statements can be encoded; the list itself has no
        // limit.
        this.addUInt(this.statements.size(), 3); // Number of SQL statements to dress
        for (Iterator<Statement> it = this.statements.iterator(); it.hasNext();) {
            Statement statement = it.next();
            // A null data structure from addStatement(String) is still written into its 2-wide
            // slot.
            this.addString(statement.dataStructure, 2);
            // Each statement text carries an 8-wide length prefix, so very long SQL fits.
            this.addVariableString(statement.statement, 8);
        }
    }

    @Override
    protected HRResult doCreateResult() {
        return new HRResultDressSqlStatement();
    }

    public void setLanguage(char language) {
        this.language = language;
    }

    /**
     * Set the PGP code
     * @param pgp
     */
    public void setPgp(String pgp) {
        this.pgp = pgp;
    }

    /**
     * Set the role parameter
     * @param roleParameter
     */
    public void setRoleParameter(String roleParameter) {
        this.roleParameter = roleParameter;
    }

    /**
     * Set the role template
     * @param roleTemplate
     */
    public void setRoleTemplate(String roleTemplate) {
        this.roleTemplate = roleTemplate;
    }

    @Override
    public void setRole(IHRRole role) {
        // A null role leaves the previous template and parameter unchanged.
        if (role != null) {
            this.setRoleParameter(role.getParameter());
            this.setRoleTemplate(role.getTemplate());
        }
    }

    /**
     * Add a statement to dress
     * @param dataStructure the name of the data structure
     * @param statement the statement to dress
     * @return the current message, for method chaining
     */
    public HRMsgDressSqlStatement addStatement(String dataStructure, String statement) {
        Statement rawStatement = new Statement();
        rawStatement.dataStructure = dataStructure;
        rawStatement.statement = statement;
        this.statements.add(rawStatement);
        return this;
    }

    /**
     * Add a statement to dress without data structure
     * @param statement the statement to dress
     * @return the current message, for method chaining
     */
    public HRMsgDressSqlStatement addStatement(String statement) {
        // Equivalent to a statement without data structure, written as null.
        return this.addStatement(null, statement);
    }

    /**
     * @return the activity
     */
    public String getActivity() {
        return this.activity;
    }

    /**
     * @param activity the activity to set
     */
    public void setActivity(String activity) {
        this.activity = activity;
    }

    /**
     * @return the language
     */
    public char getLanguage() {
        return this.language;
    }

    /**
     * @return the pgp
     */
    public String getPgp() {
        return this.pgp;
    }

    /**
     * @return the roleParameter
     */
    public String getRoleParameter() {
        return this.roleParameter;
    }

    /**
     * @return the roleTemplate
     */
    public String getRoleTemplate() {
        return this.roleTemplate;
    }

    /**
     * @return the statements
     */
    public List<Statement> getStatements() {
        // The live list is returned; changes by callers go straight into the message.
        return this.statements;
    }

    @Override
    protected final boolean isAttributeEnabled() {
        return true;
    }
}
