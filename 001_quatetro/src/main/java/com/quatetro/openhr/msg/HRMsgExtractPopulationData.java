/*
 * Builds the population data extraction request, run as a user message under process code *T. It
 * carries an activity, a data structure, a viewer, an optional population selected by type and ID,
 * paging bounds, and optional WHERE and ORDER BY clauses. Callers set these fields freely. doWrite
 * first calls checkState, which throws MessageException on an inconsistent or out-of-range state,
 * and only then writes the role header and the fields in a fixed order. getDescription renders the
 * same fields, with the paging offset shown 0-based.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

@AttributeEnabled
public class HRMsgExtractPopulationData extends HRUserMessage {
	
	private static final long serialVersionUID = 7950446628950328467L;

	/**
	 * Written with 8 as its size argument in doWrite. It is not validated in checkState.
	 */
	private String activityId;

	private String dataStructure;

	private String viewer;

    /**
     * Sent as a single boolean straight after the viewer.
     */
    private boolean returnPopulationSize;

	/**
	 * Optional. When null, a space character is written in its place, and populationId must then
	 * be blank.
	 */
	private PopulationType populationType;

	private String populationId;

	/**
	 * 0-based here, but written 1-based. For example, 0 is sent as 1.
	 */
	private int firstRow;

    /**
     * Population kinds, each tied to the one-character code written into the message. It is built
     * on the commons-lang Enum, so lookup by name goes through getEnum and lookup by code through
     * byId.
     */
    public static final class PopulationType extends org.apache.commons.lang.enums.Enum {

        private static final long serialVersionUID = 2995631621702858727L;

        public final static char STORED_POPULATION_ID = 'U';

        public final static char ROLE_PREDEFINED_POPULATION_ID = 'R';

        public final static PopulationType ROLE_PREDEFINED_POPULATION = new PopulationType(
           "ROLE_PREDEFINED_POPULATION", ROLE_PREDEFINED_POPULATION_ID);

        public final static PopulationType STORED_POPULATION = new PopulationType(
                "STORED_POPULATION", STORED_POPULATION_ID);

        private final char id;

        /**
         * Private, so the two constants below are the only instances.
         */
        private PopulationType(final String name, final char id) {
            super(name);
            this.id = id;
        }

        /**
         * This is the character written by doWrite for the chosen type.
         */
        public char getId() {
            return id;
        }
        
        /**
         * Reverse of getId. 'U' returns STORED_POPULATION, 'R' returns ROLE_PREDEFINED_POPULATION,
         * and any other character throws IllegalArgumentException.
         */
        public static PopulationType byId(char id) {
            switch (id) {
                case STORED_POPULATION_ID:
                     return STORED_POPULATION;

                case ROLE_PREDEFINED_POPULATION_ID:
                     return ROLE_PREDEFINED_POPULATION;

                default:
                    throw new IllegalArgumentException("Invalid population type ID <" + id + ">. "
                            + "Valid values are (" + ROLE_PREDEFINED_POPULATION_ID
                            + "," + STORED_POPULATION_ID + ")");	
            }
        }
        
        /**
         * Resolves by the constant's name, such as "STORED_POPULATION". The commons-lang lookup
         * returns null for an unknown name instead of throwing.
         */
        public static PopulationType getEnum(final String name) {
            return (PopulationType) getEnum(PopulationType.class, name);
        }

        public static Map<String, PopulationType> getEnumMap() {
            return getEnumMap(PopulationType.class);
        }

        public static List<PopulationType> getEnumList() {
            return getEnumList(PopulationType.class);
        }

        public static Iterator<PopulationType> iterator() {
            return iterator(PopulationType.class);
        }
    }

    /**
     * Defaults to 99999. checkState rejects only negative values.
     */
    private int maxRows = 99999;

	/**
	 * May be blank. When not blank, checkState limits it to 500 characters.
	 */
	private String whereClause;

	/**
	 * May be blank. When not blank, checkState limits it to 50 characters.
	 */
	private String orderByClause;

    @Override
	protected HRResult doCreateResult() {
		return new HRResultExtractPopulationData();
	}

	@Override
	public String getProcessCode() {
		return "*T";
	}

	@Override
	public MessageDescription getMessageDescription() {
		return MessageDescription.S_EXTRACT_POPULATION_DATA;
	}

	@Override
	public String getDescription() {
		 StringBuffer buffer = new StringBuffer(512);

         buffer.append(TString.addIndentLine(resume(), 0));
         buffer.append(TString
                 .addIndentLine("Activity ID = " + quoteValue(activityId), 1));
         
         buffer.append(TString
                 .addIndentLine("Data structure = " + quoteValue(dataStructure), 1));

         buffer.append(TString
                 .addIndentLine("Viewer ID = " + quoteValue(viewer), 1));

         buffer.append(TString
                 .addIndentLine("Return population size ? " + returnPopulationSize, 1));

         // The null branch keeps the line present, so the description always lists the population
         // type.
         if (populationType != null)
             buffer.append(TString
                 .addIndentLine("Population type = " + quoteValue(populationType.getName()), 1));
         else
            buffer.append(TString
                 .addIndentLine("Population type = " + quoteValue(null), 1));

         buffer.append(TString
                 .addIndentLine("Population ID = " + quoteValue(populationId), 1));

        // Shows the stored 0-based value, while the wire carries firstRow + 1.
        buffer.append(TString.addIndentLine("Offset = "
                + quoteValue(Integer.toString(firstRow)), 1));

        buffer.append(TString.addIndentLine("Max rows = "
                + quoteValue(Integer.toString(maxRows)), 1));

		 buffer
                 .append(TString.addIndentLine("Where clause = " + quoteValue(whereClause), 1));

		 buffer
                 .append(TString.addIndentLine("Order by clause = " + quoteValue(orderByClause), 1));

		 return buffer.toString();
	}

    @Override
	protected void doWrite() throws MessageException, IOException {

		// Validation runs before the header is added, so a rejected state leaves nothing written
		// by this call.
		checkState();

		addHeaderWithRole(MessageDescription.S_EXTRACT_POPULATION_DATA.getCode());

		addString(activityId, 8);

		addString(dataStructure, 2);
		
		addString(viewer, 8);
	
		addBoolean(returnPopulationSize);
		
		// A space stands for "no population type", consistent with the rule checkState enforces
		// for populationId.
		if (populationType != null)
			addChar(populationType.getId());
		else
			addChar(' ');
		
		addString(populationId, 20);
		
		// The 1-based row is written. firstRow 99998 becomes 99999, the largest value checkState
		// lets through.
		addUInt(firstRow + 1, 5);
		
		addUInt(maxRows, 5);

        // The clauses are passed as stored, without the formatSQL step used for SQL statements in
        // other messages.
        addVariableString(whereClause, 3);
		
        addVariableString(orderByClause, 2);
	}

	/**
	 * Enforces the rules doWrite relies on. The population type and ID must be given together or
	 * both left blank. firstRow must lie in 0..99998, maxRows must not be negative, and the
	 * clauses must fit 500 and 50 characters.
	 */
	private void checkState() throws MessageException {
		// check a valid population ID is assigned when
		// population type is assigned
		if (populationType != null) {
			if (StringUtils.isBlank(populationId))
				throw new MessageException("A population ID is mandatory when "
						+ "a population type <" + populationType + "> is given");
		}
		else {
			if (!StringUtils.isBlank(populationId))
				throw new MessageException("Can't specify a population ID <"
						+ populationId + "> when the population type <" + populationType + "> "
								+ "is blank");
		}
		
        // The upper bound is tested on firstRow + 1, so 99998 passes and 99999 is rejected.
        if ((firstRow < 0) || ((firstRow + 1) > 99999)) {
            throw new MessageException("The given first row <" + firstRow + "> is invalid "
                    + "(must be a positive value or equal to zero)");
        }

        if (maxRows < 0) {
            throw new MessageException("The given row count <" + maxRows + "> is invalid "
                 + "(must be a positive value or equal to zero)");
        }

        if (!StringUtils.isBlank(whereClause)) {
            // Length counts the raw text, surrounding spaces included. A blank clause skips the
            // check entirely.
            if (whereClause.length() > 500) {
                throw new MessageException("The given WHERE clause <" + whereClause + "> is too long "
                    + "(500 chars max)");
            }
        }

		if (!StringUtils.isBlank(orderByClause)) {
            if (orderByClause.length() > 50) {
                throw new MessageException("The given ORDER BY clause <" + orderByClause + "> is too long "
                        + "(50 chars max)");
            }
		}
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(final String activityId) {
		this.activityId = activityId;
	}

	public String getDataStructure() {
		return dataStructure;
	}

	public void setDataStructure(final String dataStructure) {
		this.dataStructure = dataStructure;
	}

    /**
     * Gets a 0-based index for first row of data to be extracted.
     * 
     * @return
     */
	public int getFirstRow() {
		return firstRow;
	}

    /**
     * Sets the 0-based index for first row of data to extract.
     * 
     * @param first 0-based index for the row to be extracted.
     */
	public void setFirstRow(final int first) {
		this.firstRow = first;
	}

	public String getOrderByClause() {
		return orderByClause;
	}

	public void setOrderByClause(final String orderBy) {
		this.orderByClause = orderBy;
	}

	public String getPopulationId() {
		return populationId;
	}

	public void setPopulationId(final String populationId) {
		this.populationId = populationId;
	}

	public PopulationType getPopulationType() {
		return populationType;
	}

	/**
	 * If this is set without a non-blank population ID, or the ID is set without it, checkState
	 * fails at write time.
	 */
	public void setPopulationType(final PopulationType populationType) {
		this.populationType = populationType;
	}

	public boolean isReturnPopulationSize() {
		return returnPopulationSize;
	}

	public void setReturnPopulationSize(boolean returnPopulationSize) {
		this.returnPopulationSize = returnPopulationSize;
	}

    /**
     * Gets the maximal row's count to return in resultset(s).
     *
     * @return
     */
	public int getMaxRows() {
		return maxRows;
	}

    /**
     * Sets the maximal row's count to return in resultset(s).
     *
     * @param rowCount
     */
	public void setMaxRows(int rowCount) {
		// The value is stored unchecked. A negative count is rejected only when the message is
		// written.
		this.maxRows = rowCount;
	}

	public String getViewer()
	{
		return viewer;
	}

	public void setViewer(String viewer) {
		this.viewer = viewer;
	}

	public String getWhereClause() {
		return whereClause;
	}

	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause;
	}

    @Override
	protected final boolean isAttributeEnabled() {
		return true;
	}
}
