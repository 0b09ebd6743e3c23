/*
 * Represents one row of table_r_label_affair, linking a label id to an affair id in a MetaInfo
 * string map. initParams sets all three ids to "-1". The Context and database constructors replace
 * only the row id with "06" + device id + current milliseconds, then call setUnChanged, leaving
 * the label and affair ids for the caller to set.
 */
package net.renretix.olddatatrans.dbold;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class DRLabelAffair extends MetaInfo{

	public static String Value_TableName = "table_r_label_affair";
	public static final String Value_Table_Id = "06";
	public static final int Value_Table_Type = 6;
	
	public DRLabelAffair(Context context){
		super(context);
		
		String idUni = Value_Table_Id+SiDSetting.getInstance().getDevId(context)+System.currentTimeMillis();

		data.put(TRLabelAffair.Tag_Id, idUni);
		
		super.setUnChanged();
	}
	
	public DRLabelAffair(SQLiteDatabase db, Context context){
		super();
		String idUni = Value_Table_Id+SiDSetting.getInstance().getDevId(db, context)+System.currentTimeMillis();

		data.put(TRLabelAffair.Tag_Id, idUni);
		
		super.setUnChanged();
	}
	
	public DRLabelAffair(){
		super();
	}
	
	@Override
	protected void initParams() {
		super.initParams();
		
		data = new HashMap<String, String>();
		data.put(TRLabelAffair.Tag_Id, "-1");
		data.put(TRLabelAffair.Tag_LabelId, "-1");
		data.put(TRLabelAffair.Tag_AffairId, "-1");
	}
	
}
