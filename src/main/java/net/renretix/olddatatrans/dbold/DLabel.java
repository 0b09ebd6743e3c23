/*
 * Represents one row of table_label as a MetaInfo string map keyed by TLabel tags. initParams sets
 * the id to "-1", the local user id to "0" and the name to empty text. Both filling constructors
 * replace the id and user id, then call setUnChanged.
 */
package net.renretix.olddatatrans.dbold;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class DLabel extends MetaInfo{

	public static String Value_TableName = "table_label";
	public static final String Value_Table_Id = "02";
	public static final int Value_Table_Type = 2;
	
	public DLabel(Context context){
		super();
		
		// The id is "02" + device id + current milliseconds, e.g. "02abc1234" for device "abc" at
		// 1234 ms.
		String idUni = Value_Table_Id+SiDSetting.getInstance().getDevId(context)+System.currentTimeMillis();
		long userLocalId = SiDUser.getInstance().getDefaultUserLocalId(context);

		data.put(TLabel.Tag_Id, idUni);
		data.put(TLabel.Tag_UserLocalId, String.valueOf(userLocalId));
		
		super.setUnChanged();
	}
	
	public DLabel(SQLiteDatabase db, Context context){
		super();
		String idUni = Value_Table_Id+SiDSetting.getInstance().getDevId(db, context)+System.currentTimeMillis();
		long userLocalId = SiDUser.getInstance().getDefaultUserLocalId(db);

		data.put(TLabel.Tag_Id, idUni);
		data.put(TLabel.Tag_UserLocalId, String.valueOf(userLocalId));
		
		super.setUnChanged();
	}
	
	public DLabel(){
		super();
	}
	
	@Override
	protected void initParams() {
		super.initParams();
		
		this.data = new HashMap<String, String>();
		data.put(TLabel.Tag_Id, "-1");
		data.put(TLabel.Tag_UserLocalId, String.valueOf(0l));
		data.put(TLabel.Tag_name, "");
		
	}
	
	public void removeLocalUserId(){
		data.remove(TLabel.Tag_UserLocalId);
	}

}
