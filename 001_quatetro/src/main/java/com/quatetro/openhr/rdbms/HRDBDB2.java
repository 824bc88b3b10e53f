package com.quatetro.openhr.rdbms;

import com.quatetro.openhr.HRDatabase;
import com.quatetro.util.TPrintf;

/**
 * <p>Titre : HRDBDB2.java</p>
 * <p>Description : Database utilities class to manipulate data in a DB2 db.<br>
 */
public class HRDBDB2 extends HRDatabase {
    /**
     * Constructor.
     *
     * @param databaseQuote             the database quote
     * @param databaseDecimalSeparator  the database decimal separator
     */
    public HRDBDB2(char databaseQuote, char databaseDecimalSeparator) {
        super(databaseQuote, databaseDecimalSeparator);
    }

    /**
     * Returns the DB2 type.
     *
     * @return  int
     */
    @Override
    public int getType()
    {
        return 2;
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
        // Builds a quoted date-only literal, for example 2024, 3, 7 gives '2024-03-07' with the
        // database quote around it; no time part is added here.
        return TPrintf.format(enquote("%04d-%02d-%02d")
                ,new Object[] {new Integer(year),new Integer(month),new Integer(day)});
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
        // Same layout with a time part joined by a dash and dots, for example 2024, 3, 7, 9, 5, 0
        // gives '2024-03-07-09.05.00'.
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
        // Returned as SQL text to be embedded in statements, not as a value.
        return "CURRENT_DATE";
    }
}
