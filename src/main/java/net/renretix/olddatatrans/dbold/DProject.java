/*
 * Represents one row of table_project as a MetaInfo string map keyed by TProject tags. The
 * initParams placeholders are an id of "-1", a local user of "0", an empty name, colour "-1" and
 * privacy "1" (private). The Context and database constructors then set a generated "05"-prefixed
 * id and the default user's local id.
 */
package net.renretix.olddatatrans.dbold;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class DProject extends MetaInfo{
	
	public static String Value_TableName = "table_project";
	public static final String Value_Table_Id = "05";
	public static final int Value_Table_Type = 5;
	
	/**
	 * These statics are not final and are read when initParams runs, so reassigning them changes
	 * the defaults of every DProject built afterwards.
	 */
	public static int Value_Color_Default = -1;
	
	public static int Value_Privacy_Private = 1;
	public static int Value_Privacy_Public = 0;
	
	public DProject(){
		super();
	}
	
	public DProject(Context context){
		super(context);
		
		// The id is "05" + device id + current milliseconds, e.g. "05abc1234" for device "abc" at
		// 1234 ms.
		String idUni = Value_Table_Id+SiDSetting.getInstance().getDevId(context)+System.currentTimeMillis();
		long userLocalId = SiDUser.getInstance().getDefaultUserLocalId(context);

		data.put(TProject.Tag_Id, idUni);
		data.put(TProject.Tag_UserLocalId, String.valueOf(userLocalId));
	}
	
	public DProject(SQLiteDatabase db, Context context){
		super();
		String idUni = Value_Table_Id+SiDSetting.getInstance().getDevId(db, context)+System.currentTimeMillis();
		long userLocalId = SiDUser.getInstance().getDefaultUserLocalId(db);

		data.put(TProject.Tag_Id, idUni);
		data.put(TProject.Tag_UserLocalId, String.valueOf(userLocalId));
	}
	
	@Override
	protected void initParams() {
		super.initParams();
		
		data = new HashMap<String, String>();
		data.put(TProject.Tag_Id, "-1");
		data.put(TProject.Tag_UserLocalId, String.valueOf(0l));
		
		data.put(TProject.Tag_Name, "");
		data.put(TProject.Tag_Color, String.valueOf(Value_Color_Default));
		data.put(TProject.Tag_Privacy, String.valueOf(Value_Privacy_Private));
	}
	
	public void removeLocalUserId(){
		data.remove(TProject.Tag_UserLocalId);
	}
}
