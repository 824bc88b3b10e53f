package com.quatetro.openhr.rdbms;

import com.quatetro.openhr.HRDatabase;
import com.quatetro.util.TPrintf;

/**
 * <p>Titre : HRDBOracle.java</p>
 * <p>Description : Database utilities to manipulate data in an Oracle database.<br>
 */
public class HRDBOracle extends HRDatabase {
    /**
     * Constructor.
     *
     * @param databaseQuote             the database quote
     * @param databaseDecimalSeparator  the database decimal separator
     */
    public HRDBOracle(char databaseQuote, char databaseDecimalSeparator) {
        super(databaseQuote, databaseDecimalSeparator);
    }

    /**
     * Returns the Oracle type.
     *
     * @return int
     */
    @Override
    public int getType()
    {
        return 1;
    }

    /**
     * {@inheritDoc}.
     *
     * @param year int
     * @param month int
     * @param day int
     * @return String
     */
    @Override
    public String formatDate(int year, int month, int day) {
        // A date becomes a midnight timestamp, so 2024, 3, 7 gives '2024-03-07-00.00.00'.
        return formatDatetime(year,month,day,0,0,0);
    }

    /**
     * {@inheritDoc}.
     *
     * @param year int
     * @param month int
     * @param day int
     * @param hour int
     * @param minute int
     * @param second int
     * @return String
     */
    @Override
    public String formatDatetime(int year, int month, int day, int hour, int minute, int second) {
        // Same dash and dot layout as the DB2 classes; no TO_DATE wrapper is added here.
        return TPrintf.format(enquote("%04d-%02d-%02d-%02d.%02d.%02d")
                ,new Object[] {new Integer(year),new Integer(month),new Integer(day)
                ,new Integer(hour),new Integer(minute),new Integer(second)});
    }

    /**
     * {@inheritDoc}.
     *
     * @return String
     */
    @Override
    public String getSYSDATE() {
        // Round-trips SYSDATE through a YYYY-MM-DD string to drop the time of day, so comparisons
        // with date-only values match.
        return "TO_DATE(TO_CHAR(SYSDATE,'YYYY-MM-DD'),'YYYY-MM-DD')";
    }
}
