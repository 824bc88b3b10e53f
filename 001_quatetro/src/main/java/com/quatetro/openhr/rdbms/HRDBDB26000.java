package com.quatetro.openhr.rdbms;

import com.quatetro.openhr.HRDatabase;
import com.quatetro.util.TPrintf;

/**
 * <p>Titre : HRDBDB26000.java</p>
 * <p>Description : Database utilities class to manipulate data in a DB2 6000 db.<br>
 */
public class HRDBDB26000 extends HRDatabase {
    /**
     * Constructor.
     *
     * @param databaseQuote             the database quote
     * @param databaseDecimalSeparator  the database decimal separator
     */
    public HRDBDB26000(char databaseQuote, char databaseDecimalSeparator) {
        super(databaseQuote, databaseDecimalSeparator);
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
        // A date is sent as a full timestamp at midnight, so 2024, 3, 7 gives
        // '2024-03-07-00.00.00'.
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
        // Quoted timestamp literal in the dash and dot layout; values are only zero padded, never
        // range checked.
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
        // Written with a space, unlike the DB2 class which uses an underscore; callers embed this
        // text directly in SQL.
        return "CURRENT DATE";
    }

    /**
     * Returns the DB2 6000 type.
     *
     * @return int
     */
    @Override
    public int getType() {
        return 3;
    }
}
