/*
 * Represents one row of table_schedule as a MetaInfo string map, with text columns for timing,
 * repetition, completion and alerts. initParams gives every column a placeholder value. The
 * Context and database constructors overwrite schedule_id with "07" + device id + current
 * milliseconds and user_local_id with the default user's local id, then call setUnChanged. The
 * Value_ constants are the integer codes written into those columns as text.
 */
package net.renretix.olddatatrans.dbold;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class DSchedule extends MetaInfo {

	public static final String Value_TableName = "table_schedule";
	public static final String Value_Table_Id = "07";
	public static final int Value_Table_Type = 7;

	/**
	 * These statics are not final and are read by initParams, so reassigning them changes the
	 * defaults of schedules built later.
	 */
	public static int Value_AllDayEventTrue = 1;
	public static int Value_AllDayEventFalse = 0;
	public static int Value_AllDayEventDefault = 0;

	/**
	 * Timed alert modes use 0 to 6 and all-day ones 11 to 14, so the range tells which kind a
	 * stored code belongs to.
	 */
	public static final int Value_AlertMode_None = 0;
	public static final int Value_AlertMode_InTime = 1;
	public static final int Value_AlertMode_Pre5 = 2;
	public static final int Value_AlertMode_Pre10 = 3;
	public static final int Value_AlertMode_Pre15 = 4;
	public static final int Value_AlertMode_Pre30 = 5;
	public static final int Value_AlertMode_Pre1h = 6;
	public static final int Value_AlertMode_AllDay_InDay = 11;
	public static final int Value_AlertMode_AllDay_Pre1day = 12;
	public static final int Value_AlertMode_AllDay_Pre2day = 13;
	public static final int Value_AlertMode_AllDay_Pre3day = 14;

	/**
	 * Repeat codes are not in size order (week is 10, month 5, year 6), so compare them only for
	 * equality.
	 */
	public static final int Value_RepeatMode_None = 0;
	public static final int Value_RepeatMode_Day = 1;
	public static final int Value_RepeatMode_Week = 10;
	public static final int Value_RepeatMode_Month = 5;
	public static final int Value_RepeatMode_Year = 6;

	public static int Value_FinishStatusTrue = 1;
	public static int Value_FinishStatusFalse = 0;

	public static int Value_UnFinishedAffairFinishTime = 0;

	public static final int Value_AlertStatus_NotAlerted = 0;
	public static final int Value_AlertStatus_Alerted = 1;
	public static final int Value_AlertStatus_AlertDelay = 2;

	public static final int Value_RepeatStatus_Close = 0;
	public static final int Value_RepeatStatus_Open = 1;

	public DSchedule() {
		super();
	}

	public DSchedule(Context context) {
		super(context);

		// For example, device id "abc" at 1234 ms gives "07abc1234".
		String idUni = Value_Table_Id + SiDSetting.getInstance().getDevId(context)
				+ System.currentTimeMillis();
		long userLocalId = SiDUser.getInstance().getDefaultUserLocalId(context);

		data.put("schedule_id", idUni);
		data.put("user_local_id", String.valueOf(userLocalId));

		super.setUnChanged();
	}

	public DSchedule(SQLiteDatabase db, Context context) {
		super();
		String idUni = Value_Table_Id + SiDSetting.getInstance().getDevId(db, context)
				+ System.currentTimeMillis();
		long userLocalId = SiDUser.getInstance().getDefaultUserLocalId(db);

		data.put("schedule_id", idUni);
		data.put("user_local_id", String.valueOf(userLocalId));

		super.setUnChanged();
	}

	@Override
	protected void initParams() {
		super.initParams();

		data = new HashMap<String, String>();
		// _id starts at "0", while the other ids start at "-1"; removeRowIdTag drops this key from
		// the map.
		data.put("_id", String.valueOf(0l));
		data.put("schedule_id", "-1");
		// 事务ID
		data.put("task_id", "-1");
		data.put("user_local_id", String.valueOf(0l));

		// 是否为全天日程
		data.put("is_allday", String.valueOf(Value_AllDayEventDefault));

		// A new schedule starts at the current time and has an end time of "0".
		data.put("start_time", String.valueOf(System.currentTimeMillis()));
		data.put("end_time", String.valueOf(0l));

		// 重复模式
		data.put("repeat_mode", String.valueOf(Value_RepeatMode_None));
		// 重复时间间隔
		data.put("repeat_interval", String.valueOf(0l));

		data.put("repeat_status", String.valueOf(Value_RepeatStatus_Close));

		// A new schedule is unfinished, with finished_time "0" taken from
		// Value_UnFinishedAffairFinishTime.
		data.put("finished_status", String.valueOf(Value_FinishStatusFalse));
		data.put("finished_time", String.valueOf(Value_UnFinishedAffairFinishTime));

		// 提醒模式
		data.put("alert_mode", String.valueOf(Value_AlertMode_None));
		// 提醒时间
		data.put("alert_time", String.valueOf(0l));

		data.put("alert_status", String.valueOf(Value_AlertStatus_NotAlerted));
	}

	public void removeRowIdTag() {
		data.remove("_id");
	}

	public void removeLocalUserId() {
		data.remove("user_local_id");
	}

}
