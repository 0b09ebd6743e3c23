/*
 * Represents one row of table_media as a MetaInfo string map keyed by TMedia tags, with no local
 * user id column. The Context and database constructors only overwrite the id with "03" + device
 * id + current milliseconds, and neither calls setUnChanged.
 */
package net.renretix.olddatatrans.dbold;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class DMedia extends MetaInfo{
	
	public static String Value_TableName = "table_media";
	public static final String Value_Table_Id = "03";
	public static final int Value_Table_Type = 3;
	
	/**
	 * Default equals Text, so initParams stores type "1"; the other kinds use 2 to 5.
	 */
	public static final int Value_MediaType_Default = 1;
	public static final int Value_MediaType_Text = 1;
	public static final int Value_MediaType_Subtask = 2;
	public static final int Value_MediaType_Pic = 3;
	public static final int Value_MediaType_Sound = 4;
	public static final int Value_MediaType_Video = 5;
	
	public DMedia(Context context){
		super();
		
		String idUni = Value_Table_Id+SiDSetting.getInstance().getDevId(context)+System.currentTimeMillis();

		data.put(TMedia.Tag_Id, idUni);
	}
	
	public DMedia(SQLiteDatabase db, Context context){
		super();
		String idUni = Value_Table_Id+SiDSetting.getInstance().getDevId(db, context)+System.currentTimeMillis();

		data.put(TMedia.Tag_Id, idUni);
	}
	
	public DMedia(){
		super();
	}
	
	@Override
	protected void initParams() {
		super.initParams();
		
		data = new HashMap<String, String>();
		data.put(TMedia.Tag_Id, "-1");
		// Every id column starts at "-1" and the content at empty text.
		data.put(TMedia.Tag_ScheduleId, "-1");
		data.put(TMedia.Tag_AffairId, "-1");
		data.put(TMedia.Tag_UserWebId, "-1");
		data.put(TMedia.Tag_Type, String.valueOf(Value_MediaType_Default));
		data.put(TMedia.Tag_Content, "");
		data.put(TMedia.Tag_Time, String.valueOf(System.currentTimeMillis()));
	}
}
