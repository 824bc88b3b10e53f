package com.quatetro.openhr.rdbms;

import com.quatetro.openhr.HRDatabase;
import com.quatetro.util.TPrintf;

/**
 * <p>Titre : HRDBSQLServer.java</p>
 * <p>Description : Database utilities to manipulate the data in a SQLServer database.
 * <br><br>Datetime and date are formatted to ISO format AAAA/MM/DD HH:MM:SS (CONVERT(CHAR(10),DATETIME,111) returns AAAA/MM/DD).
 * <br><br>Date range : [1 Janvier 1753,31 Décembre 9999].
 * <br><br>If a date is lesser than 1 Janvier 1753 then it is replaced by this minimum date.</p>
 */
public class HRDBSQLServer extends HRDatabase {
    /**
     * Constructor.
     *
     * @param databaseQuote             the database quote
     * @param databaseDecimalSeparator  the database decimal separator
     */
    public HRDBSQLServer(char databaseQuote, char databaseDecimalSeparator) {
        super(databaseQuote, databaseDecimalSeparator);
    }

    /**
     * Returns the SQLServer type.
     *
     * @return  int
     */
    @Override
    public int getType()
    {
        return 5;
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
        // Any year before 1753 is replaced by 1753-01-01 as a whole, so month and day are reset
        // too; years above 9999 are not limited.
        if (year < 1753) {
            year = 1753;
            month = 1;
            day = 1;
        }
       // Slash layout, for example 2024, 3, 7 gives '2024/03/07', matching style 111 used by
       // getSYSDATE.
       return TPrintf.format(enquote("%04d/%02d/%02d")
                ,new Object[] {new Integer(year),new Integer(month),new Integer(day)});
    }

    /**
     * {@inheritDoc}.
     *
     * @return String
     */
    @Override
    public String getSYSDATE() {
        // Style 111 yields yyyy/mm/dd in 10 characters, which drops the time and matches
        // formatDate output.
        return "CONVERT(CHAR(10),GETDATE(),111)";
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
        // Clamps the whole value, time included, to 1753-01-01 00:00:00 when the year is too
        // early.
        if (year < 1753) {
            year = 1753;
            month = 1;
            day = 1;
            hour = 0;
            minute = 0;
            second = 0;
        }
        // For example 2024, 3, 7, 9, 5, 0 gives '2024/03/07 09:05:00'.
        return TPrintf.format(enquote("%04d/%02d/%02d %02d:%02d:%02d")
                ,new Object[] {new Integer(year),new Integer(month),new Integer(day)
                ,new Integer(hour),new Integer(minute),new Integer(second)});
    }

}
