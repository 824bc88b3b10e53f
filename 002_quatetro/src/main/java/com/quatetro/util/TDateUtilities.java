/*
 * Date helpers that work in one shared time zone. They check and build the sentinel low value (1
 * January of year 1) and high value (31 December 2999), give today at midnight, add to calendar
 * fields, and turn a date into a fractional day count from 1900. Small mutable structs split
 * java.sql and java.util dates into fields and rebuild them. One static calendar, which
 * setFixedTimeZone can replace, supplies the zone for most helpers. The structs also set and read
 * that same instance, so each use holds its monitor across the set-then-read steps. Struct months
 * are 1-based and are shifted to and from Calendar's 0-based months.
 */
package com.quatetro.util;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TDateUtilities
{
    /**
     * Calendar subclass used as the shared instance behind gregorianCalendar; the struct classes
     * set and read time through getMillis and setMillis while they hold its monitor.
     */
    private static final class TGregorianCalendar extends java.util.GregorianCalendar
    {
        private static final long serialVersionUID = -4762373602935779809L;
        
        TGregorianCalendar()
        {}
        
        /**
         * Pins the calendar to the given zone, so fields read from it, and instants built from it,
         * follow that zone rather than the default one.
         */
        TGregorianCalendar(TimeZone fixedTZ)
        {
            super(fixedTZ);
        }
        
        final long getMillis()
        {
            return getTimeInMillis();
        }
        
        final void setMillis(long ms)
        {
            setTimeInMillis(ms);
        }
    }

    /**
     * Checks whether this Date is equal to the HRD highvalue date.
     * 
     * @param date the date to check
     * @return boolean  (true = highvalue, false not
     */
    public static boolean isHRDHighValue(java.util.Date date)
    {
        // Takes the zone from the shared calendar, so the same instant can fall on another
        // calendar day if setFixedTimeZone changes the zone.
        Calendar cal = Calendar.getInstance(gregorianCalendar.getTimeZone());
        cal.setTime(date);
        return isHRDHighValue(cal);
    }
    /**
     * Checks whether this Calendar is equal to the HRD highvalue date.
     * 
     * @param cal the calendar to check
     * @return boolean  (true = highvalue, false not
     */
    public static boolean isHRDHighValue(Calendar cal)
    {
        // Only year, month and day are compared, so any time of day on 31 December 2999 matches.
        // That includes the midnight value built by getHRDHighValueAsDate.
        return (cal.get(Calendar.YEAR) == 2999) && (cal.get(Calendar.MONTH) == Calendar.DECEMBER) && (cal.get(Calendar.DAY_OF_MONTH) == 31);
    }
  
  
  
    /**
     * Checks whether this Date is equal to the HRD lowvalue date.
     * 
     * @param date the date to check
     * @return boolean  (true = lowvalue, false not
     */
    public static boolean isHRDLowValue(java.util.Date date)
    {
        // Builds a calendar in the shared zone before comparing fields, as isHRDHighValue(Date)
        // does.
        Calendar cal = Calendar.getInstance(gregorianCalendar.getTimeZone());
        cal.setTime(date);
        return isHRDLowValue(cal);
    }
    
    /**
     * Checks whether this Timestamp is equal to the lowvalue timestamp (01.01.0001, 00:00:00).
     * 
     * @param timestamp the timestamp to check
     * @return boolean  (true = lowvalue, false not
     */
    public static boolean isLowValueTimestamp(java.sql.Timestamp timestamp)
    {
        Calendar cal = Calendar.getInstance(gregorianCalendar.getTimeZone());
        cal.setTime(timestamp);
        
        // Milliseconds are not compared, so 00:00:00.500 on 1 January of year 1 still counts as
        // the low value.
        return (cal.get(Calendar.YEAR) == 1) && (cal.get(Calendar.MONTH) == Calendar.JANUARY) && (cal.get(Calendar.DAY_OF_MONTH) == 1) && 
               (cal.get(Calendar.HOUR_OF_DAY) == 0) && (cal.get(Calendar.MINUTE) == 0) && (cal.get(Calendar.SECOND) == 0);
    }

    /**
     * Checks whether this Timestamp is equal to the highvalue timestamp (31.12.2999, 23:59:59).
     * 
     * @param timestamp the timestamp to check
     * @return boolean  (true = highvalue, false not
     */
    public static boolean isHighValueTimestamp(java.sql.Timestamp timestamp)
    {
        Calendar cal = Calendar.getInstance(gregorianCalendar.getTimeZone());
        cal.setTime(timestamp);
        
        // Needs 23:59:59 exactly, with milliseconds ignored. The timestamp from
        // getHRDHighValueAsTimestamp is at 00:00:00, so this check returns false for it, while
        // isHRDHighValue accepts it.
        return (cal.get(Calendar.YEAR) == 2999) && (cal.get(Calendar.MONTH) == Calendar.DECEMBER) && (cal.get(Calendar.DAY_OF_MONTH) == 31) && 
               (cal.get(Calendar.HOUR_OF_DAY) == 23) && (cal.get(Calendar.MINUTE) == 59) && (cal.get(Calendar.SECOND) == 59);
    }

    /**
     * Checks whether this Date is equal to the lowvalue month  (i.e. 01.0001)
     * Day of month is ignored.
     * 
     * @param date the date to check
     * @return boolean  (true = lowvalue, false not
     */
    public static boolean isLowValueMonth(java.util.Date date)
    {
        Calendar cal = Calendar.getInstance(gregorianCalendar.getTimeZone());
        cal.setTime(date);
        
        // Matches every day of January in year 1, because day and time are not compared.
        return (cal.get(Calendar.YEAR) == 1) && (cal.get(Calendar.MONTH) == Calendar.JANUARY);
    }

    /**
     * Checks whether this Date is equal to the highvalue month  (i.e. 12.2999)
     * Day of month is ignored.
     * 
     * @param date the date to check
     * @return boolean  (true = highvalue, false not
     */
    public static boolean isHighValueMonth(java.util.Date date)
    {
        Calendar cal = Calendar.getInstance(gregorianCalendar.getTimeZone());
        cal.setTime(date);
        
        // Matches every day of December 2999, whatever the day and time.
        return (cal.get(Calendar.YEAR) == 2999) && (cal.get(Calendar.MONTH) == Calendar.DECEMBER);
    }

    /**
     * Checks whether this Calendar is equal to the HRD lowvalue date.
     * 
     * @param cal the calendar to check
     * @return boolean  (true = lowvalue, false not
     */
    public static boolean isHRDLowValue(Calendar cal)
    {
        // Reads the fields in the caller's calendar and its zone, with no conversion to the shared
        // zone.
        return (cal.get(Calendar.YEAR) == 1) && (cal.get(Calendar.MONTH) == Calendar.JANUARY) && (cal.get(Calendar.DAY_OF_MONTH) == 1);
    }
   
   
    /**
     * Returns a <code>Date</code> instance representing the hrd highvalue date (31.12.2999).
     * 
     * @return date
     */
    public static Date getHRDHighValueAsDate()
    {
        Calendar cal = Calendar.getInstance(gregorianCalendar.getTimeZone());
        // The six-argument set below leaves MILLISECOND alone, and a new calendar starts at the
        // current instant. Without this line the result would carry the current milliseconds and
        // would not compare equal from one call to the next.
        cal.set(Calendar.MILLISECOND, 0);
        // Midnight at the start of 31 December 2999 in the shared zone.
        cal.set(2999, Calendar.DECEMBER, 31, 0, 0, 0);
        
        return cal.getTime();
    }

    /**
     * Returns a <code>Date</code> instance representing the hrd lowvalue date (01.01.0001).
     * 
     * @return date
     */
    public static Date getHRDLowValueAsDate()
    {
        Calendar cal = Calendar.getInstance(gregorianCalendar.getTimeZone());
        cal.set(Calendar.MILLISECOND, 0);
        // Midnight at the start of 1 January of year 1 in the shared zone, with milliseconds
        // already cleared above.
        cal.set(1, Calendar.JANUARY, 1, 0, 0, 0);
        
        return cal.getTime();
    }

    /**
     * Returns a <code>Timestamp</code> instance representing the hrd highvalue date (31.12.2999, 00:00:00).
     * 
     * @return Timestamp
     */
    public static Timestamp getHRDHighValueAsTimestamp()
    {
        // Same instant as the high-value Date, with time 00:00:00, so zero nanoseconds.
        return new Timestamp(TDateUtilities.getHRDHighValueAsDate().getTime());
    }

    /**
     * Returns a <code>Timestamp</code> instance representing the hrd lowvalue date (01.01.0001, 00:00:00).
     * 
     * @return Timestamp
     */
    public static Timestamp getHRDLowValueAsTimestamp()
    {
        return new Timestamp(TDateUtilities.getHRDLowValueAsDate().getTime());
    }

    /**
     * Replaces the shared calendar with a new one. Every later call that reads gregorianCalendar,
     * including the struct conversions, then uses this zone.
     */
    public static void setFixedTimeZone(TimeZone fixedTimeZone)
    {
        gregorianCalendar = new TGregorianCalendar(fixedTimeZone);
    }
    
    /**
     * Shared calendar in the JVM default zone until setFixedTimeZone swaps it. The structs lock on
     * it because they change its fields before they read the result.
     */
    private static TGregorianCalendar gregorianCalendar = new TGregorianCalendar();

    /**
     * Converts a date into a number of days counted from 1900, with the time
     * of day as fraction. Dates before 1900 give 0.
     * 
     * @param date the date to convert
     * @return the day count
     */
    public static double quantifyDate (Date date) {
        double quantum = 0;
        int year;
        int month;
        int day;
        int hour;
        int minute;
        int second;
        int millis;
        // A fresh calendar in the default zone, not the shared one, so setFixedTimeZone has no
        // effect on this count.
        Calendar calendar = new GregorianCalendar();

        calendar.setTime(date);

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
        millis = calendar.get(Calendar.MILLISECOND);
        
        // Any year before 1900 gives 0, as do fields outside the month and day ranges.
        if(year < 1900 || day > 31 || day < 1 || month > Calendar.DECEMBER || month < Calendar.JANUARY)
            return quantum;
        //first add the days
        quantum = quantum + (double)day;

        //next add the days of the preceding months
        switch (month){   	   
            // Days in the months before the current one in a common year; for example March adds
            // 31 + 28 = 59.
            case Calendar.DECEMBER: quantum = quantum + 334;
                break;
            case Calendar.NOVEMBER: quantum = quantum + 304;
                break;
            case Calendar.OCTOBER: quantum = quantum + 273;
                break;
            case Calendar.SEPTEMBER: quantum = quantum + 243;
                break;
            case Calendar.AUGUST: quantum = quantum + 212;
                break;
            case Calendar.JULY: quantum = quantum + 181;
                break;
            case Calendar.JUNE: quantum = quantum + 151;
                break;
            case Calendar.MAY: quantum = quantum + 120;
                break;
            case Calendar.APRIL: quantum = quantum + 90;
                break;
            case Calendar.MARCH: quantum = quantum + 59;
                break;
            case Calendar.FEBRUARY: quantum = quantum + 31;
                break;
            default: ;
        }

        //If it's a leap year and the date is after Feb 28, add another day
        if((((year % 4 == 0) && (year % 100 != 0)) || ((year % 400) == 0)) && month>Calendar.FEBRUARY)
            quantum++;

        //add in the number of days from january 1 1900 to january 1 of the year:
        //(year-1900)*365 + (year-1-1900)/4 + 1 = number of days
        if(year!=1900)
            quantum = quantum + (double)((year - 1900)*365 + ((year - 1 - 1900)/ 4) + 1);
        //If it's year is later than 2100 account for leap year 2100 not occuring as it usually would
        if(year > 2100)
            quantum--;
        //add the time fraction of a day
        quantum = quantum + (double)((hour*60*60*1000) + (minute*60*1000) + (second*1000) + millis) / (double)((86400000));

        return quantum;
    }

    /**
     * Returns the system date.
     * 
     * @return date
     */
    public static Date getSystemDate()
    {
        // Starts at the current instant in the shared zone. Clearing every time field leaves
        // today's midnight in that zone.
        Calendar calendar = Calendar.getInstance(gregorianCalendar.getTimeZone());
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        
        return calendar.getTime();
    }

    /**
     * Returns a new Date with the given amount added to the given calendar field.
     * 
     * @param date the given date
     * @param field the given calendar field (as in <code>Calendar</code>)
     * @param amount the amount to add to the field
     * @return new date with adjusted field
     */
    public static Date translate(Date date, int field, int amount)
    {
        // Rejects null with IllegalArgumentException before any calendar is built.
        if( date == null )
            throw new IllegalArgumentException("The given date is null");

        Calendar calendar = Calendar.getInstance(gregorianCalendar.getTimeZone());
        calendar.setTime(date);
        // Calendar.add carries overflow into larger fields and clamps the day when a month is
        // shorter. For example, adding 1 MONTH to 31 January gives the last day of February.
        calendar.add(field, amount);       
        
        return calendar.getTime();
    }
    
    
    
    
    /**
     * Mutable year, 1-based month and day split from a java.sql.Date, with conversions back that
     * use the shared calendar's zone.
     */
    public static class SQLDateStruct
    {
        public int day;
        public int month;
        public int year;
        
        public SQLDateStruct(int year, int month, int day)
        {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public SQLDateStruct(java.sql.Date dt)
        {
            this(dt.getTime());
        }
        
        public SQLDateStruct(final long dt)
        {
            // The lock keeps another thread from moving the shared calendar between setMillis and
            // the three reads.
            synchronized (gregorianCalendar) {
                gregorianCalendar.setMillis(dt);

                year =  gregorianCalendar.get (Calendar.YEAR);
                // Calendar months run from 0, so 1 is added; FEBRUARY (1) is stored as 2.
                month = gregorianCalendar.get (Calendar.MONTH) + 1;
                day =   gregorianCalendar.get (Calendar.DAY_OF_MONTH);
            }
        }
        
        public java.sql.Date createDate ()
        {
            return createDate(year, month, day);
        }
        
        public static java.sql.Date createDate (int year, int month, int day)
        {
            return new java.sql.Date(createDateAsLong(year, month, day));
        }
        
        /**
         * Takes a 1-based month and subtracts 1 for Calendar. The calendar is lenient by default,
         * so an out-of-range value rolls over; month 13 gives January of the next year. The time
         * is forced to midnight with zero milliseconds.
         */
        public static final long createDateAsLong (final int y, final int m, final int d)
        {
            synchronized (gregorianCalendar) {
                gregorianCalendar.set(Calendar.MILLISECOND, 0);
                gregorianCalendar.set(y, m - 1, d, 0, 0, 0);

                return gregorianCalendar.getMillis();
            }
        }

        public String toString()
        {
            return toString(year, month, day);
        }
        
        public static String toString (final long ms)
        {
            return new SQLDateStruct(ms).toString();
        }
        
        public static String toString (final java.sql.Date dt)
        {
            return new SQLDateStruct(dt).toString();
        }
        
        public static String toString (int year, int month, int day)
        {
            // Passes year, month and day, in that order, as the three pattern arguments.
            return TString.format("%1/%2/%3", TString.toString(year), TString.toString(month), TString.toString(day));
        }
    }
    
    
    
    /**
     * Mutable hour, minute and second split from a java.sql.Time in the shared zone; the date part
     * of the input is dropped.
     */
    public static class SQLTimeStruct
    {
        public int hour;
        public int minute;
        public int second;

        public SQLTimeStruct(int hour, int minute, int second)
        {
            this.hour = hour;
            this.minute = minute;
            this.second = second;
        }

        public SQLTimeStruct(Time ti)
        {
            this(ti.getTime());
        }
        
        public SQLTimeStruct (final long ti)
        {
            // Locks the shared calendar for the same reason as SQLDateStruct(long): its state must
            // not change between setMillis and the reads.
            synchronized (gregorianCalendar) {
                gregorianCalendar.setMillis(ti);

                hour =   gregorianCalendar.get(Calendar.HOUR_OF_DAY);
                minute = gregorianCalendar.get(Calendar.MINUTE);
                second = gregorianCalendar.get(Calendar.SECOND);
            }
        }

        public Time createTime ()
        {
            return createTime(hour, minute, second);
        }

        public static final Time createTime (int hour, int minute, int second)
        {
            return new Time(createTimeAsLong(hour, minute, second));
        }
        
        public static final long createTimeAsLong (final int h, final int n, final int s)
        {
            synchronized (gregorianCalendar) {
                gregorianCalendar.set(Calendar.MILLISECOND, 0);
                // The year, month and day fields are set to 0, so only the hour, minute and second
                // of the resulting instant carry meaning. Milliseconds are cleared first, as for
                // dates.
                gregorianCalendar.set(0, 0, 0, h, n, s);

                return gregorianCalendar.getMillis();
            }
        }

        public String toString ()
        {
            return toString(hour, minute, second);
        }

        public static String toString (final long ms)
        {
            return new SQLTimeStruct(ms).toString();
        }
        
        public static String toString (final Time ti)
        {
            return new SQLTimeStruct(ti).toString();
        }
        
        public static String toString (int hour, int minute, int second)
        {
            // Passes hour, minute and second, in that order, as the three pattern arguments.
            return TString.format("%1:%2:%3", TString.toString(hour), TString.toString(minute), TString.toString(second));
        }
    }



    /**
     * Splits a Timestamp into date and time fields, with a 1-based month and the nanosecond
     * fraction held apart from the whole seconds.
     */
    public static class SQLDatetimeStruct
    {
        public int day;
        public int month;
        public int year;
        
        public int hour;
        public int minute;
        public int second;

        public int nano;
        
        public SQLDatetimeStruct(
            int year, int month, int day,
            int hour, int minute, int second,
            int nano
        )
        {
            this.year = year;
            this.month = month;
            this.day = day;
            
            this.hour = hour;
            this.minute = minute;
            this.second = second;
            
            this.nano = nano;
        }

        public SQLDatetimeStruct(
            int year, int month, int day,
            int hour, int minute, int second
        )
        {
            this(year, month, day, hour, minute, second, 0);
        }

        public SQLDatetimeStruct (java.sql.Timestamp ts)
        {
            // Timestamp.getTime includes the milliseconds of the fraction, but only whole seconds
            // are read from it below. The full fraction is carried separately in nano.
            this(ts.getTime(), ts.getNanos());
        }

        public SQLDatetimeStruct (final long ts, final int nano)
        {
            synchronized (gregorianCalendar) {
                gregorianCalendar.setMillis(ts);

                year =  gregorianCalendar.get (Calendar.YEAR);
                month = gregorianCalendar.get (Calendar.MONTH) + 1;
                day =   gregorianCalendar.get (Calendar.DAY_OF_MONTH);
                hour =   gregorianCalendar.get(Calendar.HOUR_OF_DAY);
                minute = gregorianCalendar.get(Calendar.MINUTE);
                second = gregorianCalendar.get(Calendar.SECOND);

                // Stored as given; the sub-second part of ts is not read from the calendar.
                this.nano = nano;
            }
        }

        public SQLDatetimeStruct (final long ts)
        {
            this(ts, 0);
        }

        public java.sql.Timestamp createDatetime ()
        {
            return createDatetime(
                year, month, day,
                hour, minute, second,
                nano
            );
        }

        /**
         * Builds a timestamp at whole seconds, because createDatetimeAsLong clears milliseconds.
         */
        public static final java.sql.Timestamp createDatetime (
            int year, int month, int day,
            int hour, int minute, int second
        )
        {
            return new java.sql.Timestamp(createDatetimeAsLong(
                year, month, day,
                hour, minute, second
            ));
        }

        public static final java.sql.Timestamp createDatetime (
            int year, int month, int day,
            int hour, int minute, int second,
            int nano
        )
        {
            java.sql.Timestamp ts = new java.sql.Timestamp(createDatetimeAsLong(
                year, month, day,
                hour, minute, second
            ));
            // setNanos replaces the whole fractional second, so nano alone sets the sub-second
            // part. A Timestamp taken apart and rebuilt keeps its nanoseconds.
            ts.setNanos(nano);

            return ts;
        }

        public static final long createDatetimeAsLong (
            final int y, final int m,  final int d,
            final int h, final int n,  final int s
        )
        {
            synchronized (gregorianCalendar) {
                gregorianCalendar.set(Calendar.MILLISECOND, 0);
                // The month is 1-based on input, as in SQLDateStruct.createDateAsLong, and
                // overflow rolls over leniently.
                gregorianCalendar.set(y, m - 1, d, h, n, s);

                return gregorianCalendar.getMillis();
            }
        }

        public String toString ()
        {
            return toString(
                year, month, day,
                hour, minute, second,
                nano
            );
        }

        public static String toString (final long ms)
        {
            return new SQLDatetimeStruct(ms).toString();
        }

        public static String toString (final long ms, int nano)
        {
            return new SQLDatetimeStruct(ms, nano).toString();
        }

        public static String toString (final java.sql.Timestamp ts)
        {
            return new SQLDatetimeStruct(ts).toString();
        }
        
        public static String toString (
            int year, int month, int day,
            int hour, int minute, int second,
            int nano
        )
        {
            // Date part, then time part with nano in parentheses, built from two pattern calls
            // joined together.
            return TString.format(
              "%1/%2/%3", TString.toString(year), TString.toString(month), TString.toString(day)
            ) + TString.format(
              " %1:%2:%3 (%4)", TString.toString(hour), TString.toString(minute), TString.toString(second), TString.toString(nano)
            );
        }
    }
    
    
    
    /**
     * Mutable date-time fields for java.util.Date, down to milliseconds, with a 1-based month. The
     * no-argument constructor captures the current instant.
     */
    public static class DateStruct
    {
        public int day;
        public int month;
        public int year;
        
        public int hour;
        public int minute;
        public int second;

        public int millis;
        
        public DateStruct()
        {
            this(System.currentTimeMillis());
        }

        public DateStruct(
            int year, int month, int day,
            int hour, int minute, int second,
            int millis
        )
        {
            this.year = year;
            this.month = month;
            this.day = day;
            
            this.hour = hour;
            this.minute = minute;
            this.second = second;
            
            this.millis = millis;
        }

        public DateStruct(
            int year, int month, int day,
            int hour, int minute, int second
        )
        {
            this(year, month, day, hour, minute, second, 0);
        }

        public DateStruct (Date dt)
        {
            this(dt.getTime());
        }

        public DateStruct (final long dt)
        {
            synchronized (gregorianCalendar) {
                gregorianCalendar.setMillis(dt);

                year =  gregorianCalendar.get (Calendar.YEAR);
                month = gregorianCalendar.get (Calendar.MONTH) + 1;
                day =   gregorianCalendar.get (Calendar.DAY_OF_MONTH);
                hour =   gregorianCalendar.get(Calendar.HOUR_OF_DAY);
                minute = gregorianCalendar.get(Calendar.MINUTE);
                second = gregorianCalendar.get(Calendar.SECOND);
                // Unlike the SQL structs, milliseconds are read from the calendar, so a Date taken
                // apart and rebuilt keeps its millisecond part.
                millis = gregorianCalendar.get(Calendar.MILLISECOND);
            }
        }

        public java.util.Date createDate ()
        {
            return createDate(
                year, month, day,
                hour, minute, second,
                millis
            );
        }

        public static final java.util.Date createDate (
            int year, int month, int day,
            int hour, int minute, int second
        )
        {
            // Delegates with zero milliseconds.
            return createDate(
                year, month, day,
                hour, minute, second,
                0
            );
        }

        public static final java.util.Date createDate (
            int year, int month, int day,
            int hour, int minute, int second,
            int millis
        )
        {
            return new java.util.Date(createDateAsLong(
                year, month, day,
                hour, minute, second,
                millis
            ));
        }

        public static final long createDateAsLong (
            final int y, final int m,  final int d,
            final int h, final int n,  final int s,
            final int ms
        )
        {
            synchronized (gregorianCalendar) {
                    gregorianCalendar.set(Calendar.MILLISECOND, 0);
                    // Milliseconds are cleared first and added back below as plain offsets.
                    gregorianCalendar.set(y, m - 1, d, h, n, s);

                // ms is added to the instant rather than set as a field, so values of 1000 or more
                // move the time forward; ms = 1500 adds one and a half seconds.
                return gregorianCalendar.getMillis() + ms;
            }
        }

        public String toString ()
        {
            return toString(
                year, month, day,
                hour, minute, second,
                millis
            );
        }

        public static String toString (final long ms)
        {
            return new DateStruct(ms).toString();
        }

        public static String toString (final Date dt)
        {
            return new DateStruct(dt).toString();
        }

        public static String toString (
            int year, int month, int day,
            int hour, int minute, int second,
            int millis
        )
        {
            // Same layout as SQLDatetimeStruct.toString, with milliseconds in the parentheses.
            return TString.format(
              "%1/%2/%3", TString.toString(year), TString.toString(month), TString.toString(day)
            ) + TString.format(
              " %1:%2:%3 (%4)", TString.toString(hour), TString.toString(minute), TString.toString(second), TString.toString(millis)
            );
        }
    }

}
