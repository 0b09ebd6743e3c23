/*
 * Turns a reminder offset in seconds into display text: known offsets map to string resources,
 * values beyond three days are shown as a date and time, and formatIntervalString parses string
 * inputs first, sending unparsable or negative ones to the explain24_11 text.
 */
package net.renretix.fdtodolist.common;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Locale;

import net.renretix.fdtodolist.R;

public class RemindText
{
	public static String formatInterval( long intValue, int timeMode, Context context )
	{
		int sid = 0;

		// Order matters: 0 means different things for timeMode 0 and 1, and 0 with any other mode,
		// or an unlisted value such as 120, falls through to explain24_11.
		if (intValue == 0 && timeMode == 0)
			sid = R.string.explain24_1;
		else if (intValue == 300)
			sid = R.string.explain24_2;
		else if (intValue == 600)
			sid = R.string.explain24_3;
		else if (intValue == 900)
			sid = R.string.explain24_4;
		else if (intValue == 1800)
			sid = R.string.explain24_5;
		else if (intValue == 3600)
			sid = R.string.explain24_6;
		else if (intValue == 0 && timeMode == 1)
			sid = R.string.explain24_10;
		else if (intValue == 86400)
			sid = R.string.explain24_7;
		else if (intValue == 86400 * 2)
			sid = R.string.explain24_8;
		else if (intValue == 86400 * 3)
			sid = R.string.explain24_9;
		else if (intValue > 86400 * 3) {
			// larger values are treated as an absolute time in seconds
			SimpleDateFormat sf = new SimpleDateFormat( "yyyy-MM-dd HH:mm", Locale.getDefault() );
			// Seconds become milliseconds; e.g. 259201 is past three days, so it prints as a date
			// instead of a resource string.
			return sf.format( intValue * 1000 );
		}
		else
			sid = R.string.explain24_11;

		return context.getString( sid );
	}

	public static String formatIntervalString( String value, String timeModeString, Context context )
	{
		long intervalValue = -1;
		try {
			intervalValue = Long.parseLong( value );
		}
		catch (Exception e) {
			intervalValue = -1;
		}

		int timeMode = -1;
		try {
			timeMode = Integer.parseInt( timeModeString );
		}
		catch (Exception e) {
			timeMode = -1;
		}
		if (intervalValue < 0 || timeMode < 0)
			return context.getString( R.string.explain24_11 );
		else
			return formatInterval( intervalValue, timeMode, context );
	}

}
