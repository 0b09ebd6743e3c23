/*
 * Schedule row model seeded with defaults for the timing, repeat, finish and alert columns.
 * start_time takes the clock at construction, and the other columns start at zero or -1. clearId
 * and clearUserLocalId remove keys so that toContentValues omits those columns.
 */
package net.renretix.olddatatrans.data;

import java.util.HashMap;

public class Schedule extends Model {

	public static int isAllDayDefault = 0;
	
	public static int finishedStatusDefault = 0;
	
	public static int finishedTimeDefault = 0;
	
	@Override
	protected void initDefaults() {

		super.initDefaults();
		
		values = new HashMap<String,String>();		
		
		values.put("_id", String.valueOf(0L));
		values.put("schedule_id", "-1");
		values.put("task_id", "-1");
		values.put("user_local_id", String.valueOf(0L));
		
		// The static defaults are read each time an object is built, so changing them affects only
		// objects built later.
		values.put("is_allday", String.valueOf(Schedule.isAllDayDefault));
		values.put("start_time", String.valueOf(System.currentTimeMillis()));
		values.put("end_time", String.valueOf(0));
		values.put("repeat_mode", String.valueOf(0));
		values.put("repeat_interval", String.valueOf(0L));
		values.put("repeat_status", String.valueOf(0));
		values.put("finished_status", String.valueOf(Schedule.finishedStatusDefault));
		values.put("finished_time",String.valueOf(Schedule.finishedTimeDefault));		
		values.put("alert_mode",String.valueOf(0));
		values.put("alert_time", String.valueOf(0));
		values.put("alert_status",String.valueOf(0));
	}

	public void clearId() {
		
		// This removes the key without checking first; HashMap.remove on a missing key just
		// returns null.
		values.remove("_id");
	}

	public void clearUserLocalId() {
		
		if (values.containsKey("user_local_id")) {
			
			values.remove("user_local_id");
		}
		
	}
	
}
