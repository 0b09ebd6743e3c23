/*
 * Represents one row of table_location_remind as a MetaInfo string map. initParams supplies
 * placeholder values. The Context and database constructors overwrite location_remind_id with a
 * generated "08"-prefixed id and user_local_id with the default user's local id, and neither calls
 * setUnChanged. The Value_ constants are the codes stored as text in remind_type, remind_times and
 * is_remind.
 */
package net.renretix.olddatatrans.dbold;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class DLocationRemind extends MetaInfo {

	public static final String Value_TableName = "table_location_remind";
	public static final String Value_Table_Id = "08";
	public static final int Value_Table_Type = 8;

	public static final int Value_RemindType_ArrivalRemind = 1;
	public static final int Value_RemindType_LeaveRemind = 2;

	public static final int Value_RemindTimes_Always = 0;
	public static final int Value_RemindTimes_Once = 1;

	public static final int Value_IsRemind_False = 0;
	public static final int Value_IsRemind_True = 1;

	public DLocationRemind() {
		super();
	}

	public DLocationRemind(Context context) {
		super(context);

		String idUni = Value_Table_Id + SiDSetting.getInstance().getDevId(context)
				+ System.currentTimeMillis();
		long userLocalId = SiDUser.getInstance().getDefaultUserLocalId(context);

		data.put("location_remind_id", idUni);
		data.put("user_local_id", String.valueOf(userLocalId));
	}

	public DLocationRemind(SQLiteDatabase db, Context context) {
		super();
		String idUni = Value_Table_Id + SiDSetting.getInstance().getDevId(db, context)
				+ System.currentTimeMillis();
		long userLocalId = SiDUser.getInstance().getDefaultUserLocalId(db);

		data.put("location_remind_id", idUni);
		data.put("user_local_id", String.valueOf(userLocalId));
	}

	@Override
	protected void initParams() {
		super.initParams();

		data = new HashMap<String, String>();
		data.put("location_remind_id", "-1");
		data.put("user_local_id", String.valueOf(0l));
		data.put("task_id", "-1");
		// These literals equal Value_RemindType_ArrivalRemind, Value_RemindTimes_Once and
		// Value_IsRemind_False, so a new row defaults to arrival, once, and not reminding.
		data.put("remind_type", "1");
		data.put("remind_times", "1");
		data.put("is_remind", "0");
		data.put("position_id", "-1");
		data.put("create_time", ""+System.currentTimeMillis());
	}
	
	public void removeLocalUserId() {
		data.remove("user_local_id");
	}
}
