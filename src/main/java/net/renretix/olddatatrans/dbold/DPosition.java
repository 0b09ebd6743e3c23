/*
 * Represents one row of table_position as a MetaInfo string map keyed by TPosition tags.
 * initParams gives an id of "-1", a local user of "0", an empty name and the no-coordinates marker
 * on both axes. The Context and database constructors replace the id with "04" + device id +
 * current milliseconds, and the user with the default user's local id.
 */
package net.renretix.olddatatrans.dbold;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class DPosition extends MetaInfo {

	public static final String Value_TableName = "table_position";
	public static final String Value_Table_Id = "04";
	public static final int Value_Table_Type = 4;

	/**
	 * This is stored through String.valueOf, so a position without coordinates holds the text
	 * "-1.0" for both longitude and latitude.
	 */
	public static final double Value_NoCoords_Longi_Lati = -1.0;
	public static final String Value_NonePosition_PositionId = "0";
	
	public DPosition() {
		super();
	}

	public DPosition(Context context) {
		super(context);

		String idUni = Value_Table_Id + SiDSetting.getInstance().getDevId(context)
				+ System.currentTimeMillis();
		long userLocalId = SiDUser.getInstance().getDefaultUserLocalId(context);

		data.put(TPosition.Tag_Id, idUni);
		data.put(TPosition.Tag_UserLocalId, String.valueOf(userLocalId));
	}

	public DPosition(SQLiteDatabase db, Context context) {
		super();
		String idUni = Value_Table_Id + SiDSetting.getInstance().getDevId(db, context)
				+ System.currentTimeMillis();
		long userLocalId = SiDUser.getInstance().getDefaultUserLocalId(db);

		data.put(TPosition.Tag_Id, idUni);
		data.put(TPosition.Tag_UserLocalId, String.valueOf(userLocalId));
	}

	@Override
	protected void initParams() {
		super.initParams();

		data = new HashMap<String, String>();
		// Position Id
		data.put(TPosition.Tag_Id, "-1");
		// UserLocalId
		data.put(TPosition.Tag_UserLocalId, String.valueOf(0l));
		// Position Name
		data.put(TPosition.Tag_Name, "");
		// Longitude
		data.put(TPosition.Tag_Longitude, String.valueOf(Value_NoCoords_Longi_Lati));
		// Latitude
		data.put(TPosition.Tag_Latitude, String.valueOf(Value_NoCoords_Longi_Lati));
	}
	
	public void removeLocalUserId() {
		data.remove(TProject.Tag_UserLocalId);
	}
}
