package com.quatetro.util;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang.Validate;

/**
 * Utility for formatting singular data objects.
 *
 *
 */
public final class TFormatter {
    /**
     * Stays null until setTimeZone is called. While it is null, the formats keep the JVM default
     * time zone they were created with.
     */
    private static TimeZone globalTimeZone = null;
    private static DateFormat defaultDateFormat;
    private static DateFormat defaultTimestampFormat;
    private static NumberFormat defaultDoubleFormat;
    private static NumberFormat defaultDurationFormat;
    private static NumberFormat defaultFloatFormat;
    private static NumberFormat defaultMonetaryAmountFormat;
    private static NumberFormat defaultIntegerFormat;
    private static DateFormat defaultMonthFormat;
    private static DateFormat defaultYearFormat;
    private static DateFormat defaultTimeFormat;
    private static DateFormat isoDateFormat;
    private static DateFormat isoMonthFormat;
    private static DateFormat isoYearFormat;
    private static DateFormat sqlTimestampFormat;
    /**
     * The minimal and maximal dates have no initial value, so their getters return null until the
     * matching setter runs.
     */
    private static Date minimalDate;
    private static Date maximalDate;
    /**
     * The absolute bounds are set once in the static block and recomputed on every setTimeZone
     * call.
     */
    private static Date absoluteMinimalDate;
    private static Date absoluteMaximalDate;

    static {
        // The locale-dependent defaults below take the JVM default locale at class-load time. A
        // later change of the default locale does not affect them; only the setters replace them.
        defaultDurationFormat = new TDurationFormat();
        defaultDoubleFormat = NumberFormat.getInstance();
        defaultFloatFormat = NumberFormat.getInstance();
        defaultMonetaryAmountFormat = NumberFormat.getInstance();
        defaultIntegerFormat = NumberFormat.getInstance();
        defaultDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
        // into the next year. Every date format in this class follows this rule.
        defaultDateFormat.setLenient(false);
        defaultTimestampFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        defaultTimestampFormat.setLenient(false);
        // The month, year, ISO and SQL patterns are fixed and do not depend on locale.
        defaultMonthFormat = new SimpleDateFormat("MM/yyyy");
        defaultMonthFormat.setLenient(false);
        defaultTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        defaultTimeFormat.setLenient(false);
        defaultYearFormat = new SimpleDateFormat("yyyy");
        defaultYearFormat.setLenient(false);
        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        isoDateFormat.setLenient(false);
        isoMonthFormat = new SimpleDateFormat("yyyy-MM");
        isoMonthFormat.setLenient(false);
        isoYearFormat = new SimpleDateFormat("yyyy");
        isoYearFormat.setLenient(false);
        // Date parts are joined by '-' and time parts by '.', so this pattern is not
        // interchangeable with the ISO date pattern.
        sqlTimestampFormat = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss");
        sqlTimestampFormat.setLenient(false);

        // Calendar months are zero-based, so 0 here is January and 11 below is December. These
        // bounds are computed in the JVM default zone until setTimeZone recomputes them.
        GregorianCalendar oCal = new GregorianCalendar(1, 0, 1, 0, 0, 0);
        // Ensures the bound falls exactly on a whole second, so comparisons against it are not off
        // by a few milliseconds.
        oCal.set(Calendar.MILLISECOND, 0);
        absoluteMinimalDate = oCal.getTime();
        oCal = new GregorianCalendar(2999, 11, 31, 0, 0, 0);
        oCal.set(Calendar.MILLISECOND, 0);
        absoluteMaximalDate = oCal.getTime();
    }

    /**
     *
     *
     * Gets the global time zone.
     *
     * @return The time zone, or null if not set
     *
     */
    public static final TimeZone getTimeZone() {
        // Returns the shared instance that was set, not a copy.
        return globalTimeZone;
    }

    /**
     *
     *
     * Clones the given date format and applies the global time zone (if set).
     * This method should always be used to get globally correct date formats.
     *
     * @param _oDateFormat <Required>
     * The date format to be cloned
     *
     * @return The cloned date format
     *
     */
    private static DateFormat cloneDateFormat(DateFormat _oDateFormat) {
        DateFormat oDateFormat = (DateFormat) _oDateFormat.clone();
        if (globalTimeZone != null) {
            oDateFormat.setTimeZone(globalTimeZone);
        }
        return oDateFormat;
    }

    /**
     *
     *
     * Clones the given number format.
     *
     * @param _oNumberFormat <Required>
     * The number format to be cloned
     *
     * @return The cloned number format
     *
     */
    private static NumberFormat cloneNumberFormat(NumberFormat _oNumberFormat) {
        return (NumberFormat) _oNumberFormat.clone();
    }

    /**
     *
     *
     * Gets the default date format.
     *
     * @return The default date format
     *
     */
    public static final DateFormat getDateFormat() {
        return cloneDateFormat(defaultDateFormat);
    }

    /**
     *
     *
     * Sets the default date format.
     *
     * @param _oDateFormat <Required>
     * The new default date format
     *
     */
    public static final void setDateFormat(DateFormat _oDateFormat) {
        // A null argument fails here with an IllegalArgumentException and leaves the current
        // default in place.
        Validate.isTrue(_oDateFormat != null, "The given date format is null");
        // Stores a clone, so later changes the caller makes to its own instance do not leak into
        // the shared default. The global time zone is applied on each get, not here.
        defaultDateFormat = (DateFormat) _oDateFormat.clone();
    }

    /**
     *
     *
     * Gets the default timestamp format.
     *
     * @return The default timestamp format
     *
     */
    public static final DateFormat getTimestampFormat() {
        return cloneDateFormat(defaultTimestampFormat);
    }

    /**
     *
     *
     * Sets the default timestamp format.
     *
     * @param _oTimestampFormat <Required>
     * The new default timestamp format
     *
     */
    public static final void setTimestampFormat(DateFormat _oTimestampFormat) {
        Validate.isTrue(_oTimestampFormat != null, "The given date format is null");
        defaultTimestampFormat = (DateFormat) _oTimestampFormat.clone();
    }

    /**
     *
     *
     * Gets the default double format.
     *
     * @return The default double format
     *
     */
    public static final NumberFormat getDoubleFormat() {
        return cloneNumberFormat(defaultDoubleFormat);
    }

    /**
     *
     *
     * Sets the default double format.
     *
     * @param _oDoubleFormat <Required>
     * The new default double format
     *
     */
    public static final void setDoubleFormat(NumberFormat _oDoubleFormat) {
        Validate.isTrue(_oDoubleFormat != null, "The given number format is null");
        // Stores a clone, following the same rule as the date setters.
        defaultDoubleFormat = (NumberFormat) _oDoubleFormat.clone();
    }

    /**
     *
     *
     * Gets the default duration format.
     *
     * @return The default duration format
     *
     */
    public static final NumberFormat getDurationFormat() {
        return cloneNumberFormat(defaultDurationFormat);
    }

    /**
     *
     *
     * Sets the default duration format.
     *
     * @param _oDurationFormat <Required>
     * The new default duration format
     *
     */
    public static final void setDurationFormat(NumberFormat _oDurationFormat) {
        Validate.isTrue(_oDurationFormat != null, "The given number format is null");
        // Any NumberFormat subclass is accepted, and getDurationFormat returns a clone of whatever
        // is stored here.
        defaultDurationFormat = (NumberFormat) _oDurationFormat.clone();
    }

    /**
     *
     *
     * Gets the default float format.
     *
     * @return The default float format
     *
     */
    public static final NumberFormat getFloatFormat() {
        return cloneNumberFormat(defaultFloatFormat);
    }

    /**
     *
     *
     * Sets the default float format.
     *
     * @param _oFloatFormat <Required>
     * The new default float format
     *
     */
    public static final void setFloatFormat(NumberFormat _oFloatFormat) {
        Validate.isTrue(_oFloatFormat != null, "The given number format is null");
        defaultFloatFormat = (NumberFormat) _oFloatFormat.clone();
    }

    /**
     *
     *
     * Gets the default monetary amount format.
     *
     * @return The default monetary amount format
     *
     */
    public static final NumberFormat getMonetaryAmountFormat() {
        return cloneNumberFormat(defaultMonetaryAmountFormat);
    }

    /**
     *
     *
     * Sets the default monetary amount format.
     *
     * @param _oMonetaryAmountFormat <Required>
     * The new default monetary amount format
     *
     */
    public static final void setMonetaryAmountFormat(NumberFormat _oMonetaryAmountFormat) {
        Validate.isTrue(_oMonetaryAmountFormat != null, "The given number format is null");
        defaultMonetaryAmountFormat = (NumberFormat) _oMonetaryAmountFormat.clone();
    }

    /**
     *
     *
     * Gets the default month format.
     *
     * @return The default month format
     *
     */
    public static final DateFormat getMonthFormat() {
        return cloneDateFormat(defaultMonthFormat);
    }

    /**
     *
     *
     * Sets the default month format.
     *
     * @param _oMonthFormat <Required>
     * The new default month format
     *
     */
    public static final void setMonthFormat(DateFormat _oMonthFormat) {
        Validate.isTrue(_oMonthFormat != null, "The given date format is null");
        defaultMonthFormat = (DateFormat) _oMonthFormat.clone();
    }

    /**
     *
     *
     * Gets the default time format.
     *
     * @return The default time format
     *
     */
    public static final DateFormat getTimeFormat() {
        return cloneDateFormat(defaultTimeFormat);
    }

    /**
     *
     *
     * Sets the default time format.
     *
     * @param _oTimeFormat <Required>
     * The new default time format
     *
     */
    public static final void setTimeFormat(DateFormat _oTimeFormat) {
        Validate.isTrue(_oTimeFormat != null, "The given date format is null");
        defaultTimeFormat = (DateFormat) _oTimeFormat.clone();
    }

    /**
     *
     *
     * Gets the default year format.
     *
     * @return The default year format
     *
     */
    public static final DateFormat getYearFormat() {
        return cloneDateFormat(defaultYearFormat);
    }

    /**
     *
     *
     * Sets the default year format.
     *
     * @param _oYearFormat <Required>
     * The new default year format
     *
     */
    public static final void setYearFormat(DateFormat _oYearFormat) {
        Validate.isTrue(_oYearFormat != null, "The given date format is null");
        defaultYearFormat = (DateFormat) _oYearFormat.clone();
    }

    /**
     *
     *
     * Gets the default integer format.
     *
     * @return The default integer format
     *
     */
    public static final NumberFormat getIntegerFormat() {
        return cloneNumberFormat(defaultIntegerFormat);
    }

    /**
     *
     *
     * Sets the default integer format.
     *
     * @param _oIntegerFormat <Required>
     * The new default integer format
     *
     */
    public static final void setIntegerFormat(NumberFormat _oIntegerFormat) {
        Validate.isTrue(_oIntegerFormat != null, "The given number format is null");
        defaultIntegerFormat = (NumberFormat) _oIntegerFormat.clone();
    }

    /**
     *
     *
     * Gets a default ISO date format.
     *
     * @return The ISO date format
     *
     */
    public static final DateFormat getIsoDateFormat() {
        return cloneDateFormat(isoDateFormat);
    }

    /**
     *
     *
     * Gets a default ISO month format.
     *
     * @return The ISO month format
     *
     */
    public static final DateFormat getIsoMonthFormat() {
        return cloneDateFormat(isoMonthFormat);
    }

    /**
     *
     *
     * Gets a default ISO timestamp format.
     *
     * @return The ISO timestamp format
     *
     */
    public static final DateFormat getIsoTimestampFormat() {
        DateFormat oDateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm.ss.SSS (Z)");
        oDateFormat.setLenient(false);
        if (globalTimeZone != null) {
            oDateFormat.setTimeZone(globalTimeZone);
        }
        return oDateFormat;
    }

    /**
     *
     *
     * Gets a default ISO year format.
     *
     * @return The ISO year format
     *
     */
    public static final DateFormat getIsoYearFormat() {
        return cloneDateFormat(isoYearFormat);
    }

    /**
     *
     *
     * Gets a default SQL timestamp format.
     *
     * @return The SQL timestamp format
     *
     */
    public static final DateFormat getSqlTimestampFormat() {
        return cloneDateFormat(sqlTimestampFormat);
    }

    /**
     *
     *
     * Sets the minimal date.
     *
     * @param _oMinimalDate <Required>
     * The minimal date
     *
     */
    public static final void setMinimalDate(Date _oMinimalDate) {
        Validate.isTrue(_oMinimalDate != null, "The given date is null");
        minimalDate = new Date(_oMinimalDate.getTime());
    }

    /**
     *
     *
     * Gets the minimal date.
     *
     * @return The minimal date, or null if not set
     *
     */
    public static final Date getMinimalDate() {
        // Returns a copy so callers cannot change the stored bound.
        return (minimalDate != null) ? new Date(minimalDate.getTime()) : null;
    }

    /**
     *
     *
     * Sets the maximal date.
     *
     * @param _oMaximalDate <Required>
     * The maximal date
     *
     */
    public static final void setMaximalDate(Date _oMaximalDate) {
        Validate.isTrue(_oMaximalDate != null, "The given date is null");
        // Stores a copy, for the same reason as setMinimalDate.
        maximalDate = new Date(_oMaximalDate.getTime());
    }

    /**
     *
     *
     * Gets the maximal date.
     *
     * @return The maximal date, or null if not set
     *
     */
    public static final Date getMaximalDate() {
        return (maximalDate != null) ? new Date(maximalDate.getTime()) : null;
    }

    /**
     *
     *
     * Gets the absolute minimal date.
     *
     * @return The absolute minimal date
     *
     */
    public static final Date getAbsoluteMinimalDate() {
        // Returns a copy. After the static block has run, this value is never null.
        return (absoluteMinimalDate != null) ? new Date(absoluteMinimalDate.getTime()) : null;
    }

    /**
     *
     *
     * Gets the absolute maximal date.
     *
     * @return The absolute maximal date
     *
     */
    public static final Date getAbsoluteMaximalDate() {
        return (absoluteMaximalDate != null) ? new Date(absoluteMaximalDate.getTime()) : null;
    }

    /**
     *
     *
     * Sets the time zone to be applied to the date formats.
     *
     * @param _oTimeZone <Required>
     * The time zone
     *
     */
    public static final void setTimeZone(TimeZone _oTimeZone) {
        globalTimeZone = _oTimeZone;

        // A new calendar starts at the current instant, including its milliseconds.
        GregorianCalendar oCal =
            new GregorianCalendar(_oTimeZone);
        // set(year, month, day, hour, minute, second) leaves the millisecond field alone. Without
        // this line, the bound would carry the milliseconds of the current instant.
        oCal.set(Calendar.MILLISECOND, 0);
        // Month 0 is January, so this is the first of January of year 1 at midnight.
        oCal.set(1, 0, 1, 0, 0, 0);
        absoluteMinimalDate = oCal.getTime();
        oCal = new GregorianCalendar(_oTimeZone);
        oCal.set(Calendar.MILLISECOND, 0);
        // Month 11 is December, so this is the last of December 2999 at midnight. Times later on
        // that day lie past this bound.
        oCal.set(2999, 11, 31, 0, 0, 0);
        absoluteMaximalDate = oCal.getTime();
    }

    /**
     *
     *
     * Gets a non-lenient date format instance with the given date pattern.
     *
     * @param _oPattern <Required>
     * A date pattern as accepted by SimpleDateFormat
     *
     * @return The date format instance
     *
     */
    public static final DateFormat getDateFormat(String _oPattern) {
        DateFormat oDateFormat =
            new SimpleDateFormat(_oPattern);
        oDateFormat.setLenient(false);
        if (globalTimeZone != null) {
            oDateFormat.setTimeZone(globalTimeZone);
        }
        return oDateFormat;
    }

    /**
     *
     *
     * Gets a non-lenient date format instance with current locale and applied
     * time zone (if set).
     *
     * @return A date format with current locale
     *
     */
    public static final DateFormat getShortDateFormat() {
        // Reads the current default locale on each call. The stored default date format instead
        // keeps the locale that was in effect at class load.
        DateFormat oDateFormat =
            DateFormat.getDateInstance(DateFormat.SHORT);
        oDateFormat.setLenient(false);
        if (globalTimeZone != null) {
            oDateFormat.setTimeZone(globalTimeZone);
        }
        return oDateFormat;
    }

    /**
     *
     *
     * Gets a non-lenient date format instance with current locale, long
     * date pattern and applied time zone (if set).
     *
     * @return A date format with current locale
     *
     */
    public static final DateFormat getLongDateFormat() {
        DateFormat oDateFormat =
            DateFormat.getDateInstance(DateFormat.LONG);
        oDateFormat.setLenient(false);
        if (globalTimeZone != null) {
            oDateFormat.setTimeZone(globalTimeZone);
        }
        return oDateFormat;
    }

    /**
     *
     *
     * Gets a non-lenient date format instance with the given
     * locale and applied time zone (if set).
     *
     * @param _oLocale <Required>
     * The locale
     *
     * @return A date format with the given locale
     *
     */
    public static final DateFormat getDateFormat(Locale _oLocale) {
        // Produces the same result as getShortDateFormat(Locale).
        DateFormat oDateFormat =
            DateFormat.getDateInstance(DateFormat.SHORT, _oLocale);
        oDateFormat.setLenient(false);
        if (globalTimeZone != null) {
            oDateFormat.setTimeZone(globalTimeZone);
        }
        return oDateFormat;
    }

    /**
     *
     *
     * Gets a non-lenient date format instance with the given
     * locale and applied time zone (if set).
     *
     * @param _oLocale <Required>
     * The locale
     *
     * @return A date format with the given locale
     *
     */
    public static final DateFormat getShortDateFormat(Locale _oLocale) {
        DateFormat oDateFormat =
            DateFormat.getDateInstance(DateFormat.SHORT, _oLocale);
        oDateFormat.setLenient(false);
        if (globalTimeZone != null) {
            oDateFormat.setTimeZone(globalTimeZone);
        }
        return oDateFormat;
    }

    /**
     *
     *
     * Gets a non-lenient date format instance with the given
     * locale, long date pattern and applied time zone (if set).
     *
     * @param _oLocale <Required>
     * The locale
     *
     * @return A date format with the given locale
     *
     */
    public static final DateFormat getLongDateFormat(Locale _oLocale) {
        DateFormat oDateFormat =
            DateFormat.getDateInstance(DateFormat.LONG, _oLocale);
        oDateFormat.setLenient(false);
        if (globalTimeZone != null) {
            oDateFormat.setTimeZone(globalTimeZone);
        }
        return oDateFormat;
    }

    /**
     *
     *
     * Gets a non-lenient short time format instance with current locale
     * and applied time zone (if set).
     *
     * @return A time format with current locale
     *
     */
    public static final DateFormat getShortTimeFormat() {
        DateFormat oDateFormat =
            DateFormat.getTimeInstance(DateFormat.SHORT);
        oDateFormat.setLenient(false);
        if (globalTimeZone != null) {
            oDateFormat.setTimeZone(globalTimeZone);
        }
        return oDateFormat;
    }

    /**
     *
     *
     * Gets a non-lenient long time format instance with current locale
     * and applied time zone (if set).
     *
     * @return A time format with current locale
     *
     */
    public static final DateFormat getLongTimeFormat() {
        DateFormat oDateFormat =
            DateFormat.getTimeInstance(DateFormat.LONG);
        oDateFormat.setLenient(false);
        if (globalTimeZone != null) {
            oDateFormat.setTimeZone(globalTimeZone);
        }
        return oDateFormat;
    }

    /**
     *
     *
     * Gets a non-lenient time format instance with the given
     * locale and applied time zone (if set).
     *
     * @param _oLocale <Required>
     * The locale
     *
     * @return A time format with the given locale
     *
     */
    public static final DateFormat getTimeFormat(Locale _oLocale) {
        // Uses the SHORT style, the same as getShortTimeFormat(Locale).
        DateFormat oDateFormat =
            DateFormat.getTimeInstance(DateFormat.SHORT, _oLocale);
        oDateFormat.setLenient(false);
        if (globalTimeZone != null) {
            oDateFormat.setTimeZone(globalTimeZone);
        }
        return oDateFormat;
    }

    /**
     *
     *
     * Gets a non-lenient short time format instance with the given
     * locale and applied time zone (if set).
     *
     * @param _oLocale <Required>
     * The locale
     *
     * @return A time format with the given locale
     *
     */
    public static final DateFormat getShortTimeFormat(Locale _oLocale) {
        DateFormat oDateFormat =
            DateFormat.getTimeInstance(DateFormat.SHORT, _oLocale);
        oDateFormat.setLenient(false);
        if (globalTimeZone != null) {
            oDateFormat.setTimeZone(globalTimeZone);
        }
        return oDateFormat;
    }

    /**
     *
     *
     * Gets a non-lenient long time format instance with the given
     * locale and applied time zone (if set).
     *
     * @param _oLocale <Required>
     * The locale
     *
     * @return A time format with the given locale
     *
     */
    public static final DateFormat getLongTimeFormat(Locale _oLocale) {
        DateFormat oDateFormat =
            DateFormat.getTimeInstance(DateFormat.LONG, _oLocale);
        oDateFormat.setLenient(false);
        if (globalTimeZone != null) {
            oDateFormat.setTimeZone(globalTimeZone);
        }
        return oDateFormat;
    }

    /**
     *
     *
     * Gets a non-lenient short timestamp format instance with current locale
     * and applied time zone (if set).
     *
     * @return A timestamp format with current locale
     *
     */
    public static final DateFormat getShortTimestampFormat() {
        DateFormat oDateFormat =
            DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        oDateFormat.setLenient(false);
        if (globalTimeZone != null) {
            oDateFormat.setTimeZone(globalTimeZone);
        }
        return oDateFormat;
    }

    /**
     *
     *
     * Gets a non-lenient long timestamp format instance with current locale
     * and applied time zone (if set).
     *
     * @return A timestamp format with current locale
     *
     */
    public static final DateFormat getLongTimestampFormat() {
        DateFormat oDateFormat =
            DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
        oDateFormat.setLenient(false);
        if (globalTimeZone != null) {
            oDateFormat.setTimeZone(globalTimeZone);
        }
        return oDateFormat;
    }

    /**
     *
     *
     * Gets a non-lenient timestamp format instance with the given
     * locale and applied time zone (if set).
     *
     * @param _oLocale <Required>
     * The locale
     *
     * @return A timestamp format with the given locale
     *
     */
    public static final DateFormat getTimestampFormat(Locale _oLocale) {
        // Delegates to the short variant, so both calls return equivalent formats.
        return getShortTimestampFormat(_oLocale);
    }

    /**
     *
     *
     * Gets a non-lenient short timestamp format instance with the given
     * locale and applied time zone (if set).
     *
     * @param _oLocale <Required>
     * The locale
     *
     * @return A timestamp format with the given locale
     *
     */
    public static final DateFormat getShortTimestampFormat(Locale _oLocale) {
        DateFormat oDateFormat =
            DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, _oLocale);
        oDateFormat.setLenient(false);
        if (globalTimeZone != null) {
            oDateFormat.setTimeZone(globalTimeZone);
        }
        return oDateFormat;
    }

    /**
     *
     *
     * Gets a non-lenient long timestamp format instance with the given
     * locale and applied time zone (if set).
     *
     * @param _oLocale <Required>
     * The locale
     *
     * @return A timestamp format with the given locale
     *
     */
    public static final DateFormat getLongTimestampFormat(Locale _oLocale) {
        DateFormat oDateFormat =
            DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, _oLocale);
        oDateFormat.setLenient(false);
        if (globalTimeZone != null) {
            oDateFormat.setTimeZone(globalTimeZone);
        }
        return oDateFormat;
    }

    /**
     *
     *
     * Gets a float format instance with the given locale.
     *
     * @param _oLocale <Required>
     * The locale
     *
     * @return A float format with the given locale
     *
     */
    public static final NumberFormat getFloatFormat(Locale _oLocale) {
        // Returns a fresh locale-specific instance. It ignores the stored default float format set
        // through setFloatFormat.
        return NumberFormat.getInstance(_oLocale);
    }

    /**
     *
     *
     * Gets a double format instance with the given locale.
     *
     * @param _oLocale <Required>
     * The locale
     *
     * @return A double format with the given locale
     *
     */
    public static final NumberFormat getDoubleFormat(Locale _oLocale) {
        return NumberFormat.getInstance(_oLocale);
    }

    /**
     *
     *
     * Gets a monetary amount format instance with the given locale.
     *
     * @param _oLocale <Required>
     * The locale
     *
     * @return A monetary amount format with the given locale
     *
     */
    public static final NumberFormat getMonetaryAmountFormat(Locale _oLocale) {
        // Uses the plain number instance rather than a currency instance, so no currency symbol is
        // added.
        return NumberFormat.getInstance(_oLocale);
    }

    /**
     *
     *
     * Gets an integer format instance with the given locale.
     *
     * @param _oLocale <Required>
     * The locale
     *
     * @return An integer format with the given locale
     *
     */
    public static final NumberFormat getIntegerFormat(Locale _oLocale) {
        // Uses the general number instance, which is not restricted to integers, so fractional
        // digits can still appear.
        return NumberFormat.getInstance(_oLocale);
    }

}
