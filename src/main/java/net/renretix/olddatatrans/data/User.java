/*
 * User row model with defaults for the identity, sync, service and display columns; the local id
 * starts at 0 and the server id at -1. The portrait background is picked at random from
 * PortraitBgColors when the object is built, so two new users can get different values.
 */
package net.renretix.olddatatrans.data;

import java.util.HashMap;

import net.renretix.olddatatrans.PortraitBgColors;

public class User extends Model {

	@Override
	protected void initDefaults() {

		super.initDefaults();
		
		// This replaces the base map, so only the keys set here exist, and fillFromCursor reads
		// only these columns.
		values = new HashMap<String,String>();
		
		values.put(UserColumns.localIdColumn, String.valueOf(0L));
		values.put(UserColumns.idColumn,"-1");
		values.put(UserColumns.nameColumn,"");
		values.put(UserColumns.emailColumn,"");
		values.put(UserColumns.introColumn,"");
		values.put(UserColumns.pointsColumn,String.valueOf(0));
		values.put(UserColumns.levelColumn,String.valueOf(0));
		values.put(UserColumns.avatarColumn, "");
		values.put(UserColumns.passwordColumn,"");
		values.put(UserColumns.lastSyncTimeColumn, String.valueOf(0L));
		values.put(UserColumns.lastSyncEntropyColumn, String.valueOf(0));
		values.put(UserColumns.defaultUserColumn, String.valueOf(0));
		
		// Service values are stored as strings like every other value; getInt and getLong parse
		// them when they are read.
		values.put(UserColumns.serviceModeColumn, String.valueOf(1));
		values.put(UserColumns.serviceStartTimeColumn, "0");
		values.put(UserColumns.serviceExpireTimeColumn, "0");
		values.put(UserColumns.servicePermitModeColumn, "1");
		
		//随机背景
		values.put(UserColumns.portraitBgColumn, "" + PortraitBgColors.BgColors[5]);
		// If the random lookup throws, the value stays at element 5 set above. The index is 0 to
		// length-1, so with 23 entries it is 0 to 22.
		try{
			
			//防止越界
			values.put(UserColumns.portraitBgColumn, "" + PortraitBgColors.BgColors[(int)(Math.random() * PortraitBgColors.BgColors.length)]);	
			
		}catch(Exception ex){
			
		}
		
		values.put(UserColumns.lastGiftByShareTimeColumn, "0");
		
	}	
	
	/**
	 * insertUser calls this before building ContentValues, so the insert leaves user_localid out
	 * and the autoincrement key in table_user assigns it.
	 */
	public void clearLocalId() {
		
		if (values.containsKey(UserColumns.localIdColumn)) {
			
			values.remove(UserColumns.localIdColumn);
		}
		
	}
		
}
