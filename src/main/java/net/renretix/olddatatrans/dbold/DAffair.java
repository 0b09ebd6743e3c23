/*
 * Represents one row of table_affair as the string map held by MetaInfo. initParams builds that
 * map with placeholder values. The Context and database constructors then overwrite affair_id with
 * a generated id and user_local_id with the default user's local id, and call setUnChanged; the
 * no-argument constructor keeps the placeholders. One filling constructor looks up the device id
 * and user through the Context, the other through the given SQLiteDatabase.
 */
package net.renretix.olddatatrans.dbold;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class DAffair extends MetaInfo{

	public static final String Value_TableName = "table_affair";
	public static final String Value_Table_Id = "01";
	public static final int Value_Table_Type = 1;
	
	public static final int Value_Rank_Default = 1;
	public static final int Value_Rank_1 = 1;
	public static final int Value_Rank_2 =2;
	public static final int Value_Rank_3 = 3;
	public static final int Value_Rank_4 = 4;
	
	public DAffair(){
		super();
	}
	
	public DAffair(Context context){
		super(context);
		
		// The id joins the table prefix, the device id and the current milliseconds as text:
		// device id "abc" at 1234 ms gives "01abc1234".
		String idUni = Value_Table_Id+SiDSetting.getInstance().getDevId(context)+System.currentTimeMillis();
		long userLocalId = SiDUser.getInstance().getDefaultUserLocalId(context);

		data.put("affair_id", idUni);
		data.put("user_local_id", String.valueOf(userLocalId));
		
		super.setUnChanged();
	}
	
	public DAffair(SQLiteDatabase db, Context context){
		super();
		String idUni = Value_Table_Id+SiDSetting.getInstance().getDevId(db, context)+System.currentTimeMillis();
		long userLocalId = SiDUser.getInstance().getDefaultUserLocalId(db);

		data.put("affair_id", idUni);
		data.put("user_local_id", String.valueOf(userLocalId));
		
		super.setUnChanged();
	}

	@Override
	protected void initParams() {
		super.initParams();
		
		data = new HashMap<String, String>();
		data.put("affair_id", "-1");
		data.put("user_local_id", String.valueOf(0l));
		
		data.put("title", "");
		data.put("rank", String.valueOf(Value_Rank_Default));
		// create_time and dev_update_time read the clock separately, so they can differ by a
		// millisecond.
		data.put("create_time", String.valueOf(System.currentTimeMillis()));
		data.put("dev_update_time", String.valueOf(System.currentTimeMillis()));
		data.put("project_id", "-1");
		data.put("position_id", "-1");
	}

	public void removeLocalUserId(){
		data.remove("user_local_id");
	}
}
