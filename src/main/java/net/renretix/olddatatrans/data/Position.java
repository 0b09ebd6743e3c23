/*
 * Position row model; the ids start unset at -1, the owner id at 0, and longitude and latitude
 * both at -1.0.
 */
package net.renretix.olddatatrans.data;

import java.util.HashMap;

public class Position extends Model {

	@Override
	protected void initDefaults() {
	
		super.initDefaults();
		
		values = new HashMap<String, String>();

		values.put(PositionSchema.POSITION_ID_COLUMN, "-1");
		values.put(PositionSchema.USER_LOCAL_ID_COLUMN, String.valueOf(0L));
		values.put(PositionSchema.NAME_COLUMN, "");		
		values.put(PositionSchema.LONGITUDE_COLUMN, String.valueOf(-1.0));
		values.put(PositionSchema.LATITUDE_COLUMN, String.valueOf(-1.0));
		
	}

}
