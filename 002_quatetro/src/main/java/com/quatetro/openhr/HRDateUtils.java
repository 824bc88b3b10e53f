package com.quatetro.openhr;

import com.quatetro.util.TDateUtilities;
import com.quatetro.util.TFormatter;

import java.util.Date;
import java.util.TimeZone;

/** Date utilities for internal use by the API side. */
public class HRDateUtils {
	
	/**
	 * Returns the time zone to be applied for any conversion to and from HRD.
	 * Falls back to the default time zone if none is set.
	 * @return the time zone 
	 */
	public static TimeZone getTimeZone() {
		// TFormatter's zone takes precedence. The JVM default is used only when none has been set.
		TimeZone timezone = TFormatter.getTimeZone();
		if (timezone == null) {
			timezone = TimeZone.getDefault();
		}
		return timezone;
	}
	
	/**
	 * Upper bound value of the HRD date range, as a Date.
	 */
	public static Date getHigherValue() {
		return TDateUtilities.getHRDHighValueAsDate();
	}

	public static boolean isHigherValue(Date date) {
		return TDateUtilities.isHRDHighValue(date);
	}

	public static Date getLowerValue() {
		return TDateUtilities.getHRDLowValueAsDate();
	}

	public static boolean isLowerValue(Date date) {
		return TDateUtilities.isHRDLowValue(date);
	}
	
}
