/*
 * Represents one row of table_modify as a MetaInfo string map keyed by TModify tags, holding a
 * target type, target id, edit mode and time. The Context constructor sets only the default user's
 * local id and then calls setUnChanged; no id is generated here.
 */
package net.renretix.olddatatrans.dbold;

import android.content.Context;

import java.util.HashMap;

public class DModify extends MetaInfo {

	public static String Value_TableName = "table_modify";

	/**
	 * Default equals Edit, so initParams stores "2" unless the caller sets New or Delete.
	 */
	public static final int Value_EditType_Default = 2;
	public static final int Value_EditType_New = 1;
	public static final int Value_EditType_Edit = 2;
	public static final int Value_EditType_Delete = 3;


	public DModify(Context context) {
		super(context);
		
		long userLocalId = SiDUser.getInstance().getDefaultUserLocalId(context);

		data.put("user_local_id", String.valueOf(userLocalId));
		
		super.setUnChanged();
	}
	
	public DModify() {
		super();
	}
	
	@Override
	protected void initParams() {
		super.initParams();
		
		data = new HashMap<String, String>();
		data.put(TModify.Tag_Id, String.valueOf(0l));
		
		data.put(TModify.Tag_UserLocalId, String.valueOf(0l));
		
		data.put(TModify.Tag_TargetType, String.valueOf(0));
		data.put(TModify.Tag_TargetId, "-1");
		data.put(TModify.Tag_EditMode, String.valueOf(Value_EditType_Default));
		data.put(TModify.Tag_Time, String.valueOf(System.currentTimeMillis()));
	}
	
	public void removeRowIdTag(){
		data.remove(TModify.Tag_Id);
	}

}
