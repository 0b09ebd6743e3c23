/*
 * Models one row of the user table as a MetaInfo string map whose defaults describe a guest: local
 * id 0, web id "-1", empty profile fields, zero sync state, normal service mode and default permit
 * mode. MetaInfo's constructor calls initParams, so these defaults exist before any setter runs.
 */
package net.renretix.olddatatrans.dbold;

import android.content.Context;

import java.util.HashMap;

import net.renretix.olddatatrans.PortraitBgColors;

public class DUser extends MetaInfo {
	
	public static final int Value_ServiceMode_Normal = 1;
	public static final int Value_ServiceMode_Vip1 = 2;
	
	public static final int Value_ServicePermitMode_Default = 1;
	public static final int Value_ServicePermitMode_Free = 2;
	public static final int Value_ServicePermitMode_Fee = 3;
	
	public static final int Value_DefaultUser_False = 0;
	public static final int Value_DefaultUser_True = 1;
	
	public static final String Value_TableName="table_user";
	
	public static final String Value_GuestUserWebId = "-1";

	public DUser(){
		super();
	}
	
	/**
	 * Marks the fresh defaults as unchanged so a new object does not report edits.
	 */
	public DUser(Context ctx){
		super(ctx);
		this.setUnChanged();
	}
	
	protected void initParams(){
		super.initParams();
		
		// Each user starts with a new map holding exactly the keys put below.
		data = new HashMap<String, String>();
		
		data.put(TUser.Tag_LocalId, String.valueOf(0));
		data.put(TUser.Tag_WebId, Value_GuestUserWebId);
		
		data.put(TUser.Tag_Name,"");
		data.put(TUser.Tag_Email,"");
		data.put(TUser.Tag_Intro,"");

		data.put(TUser.Tag_Point, String.valueOf(0));
		data.put(TUser.Tag_Level, String.valueOf(0));
		data.put(TUser.Tag_Portrait, "");
		
		data.put(TUser.Tag_Password,"");
		
		data.put(TUser.Tag_LastSyncTime,String.valueOf(0));
		data.put(TUser.Tag_LastSyncEntropy,String.valueOf(0));
		data.put(TUser.Tag_DefaultUser,String.valueOf(0));
		data.put(TUser.Tag_ServiceMode, String.valueOf(Value_ServiceMode_Normal));
		data.put(TUser.Tag_ServiceStartTime, "0");
		data.put(TUser.Tag_ServiceExpireTime, "0");
		data.put(TUser.Tag_ServicePermitMode, ""+Value_ServicePermitMode_Default);
		
		// BgColors[5] stays as the colour if the random pick below throws. Otherwise Math.random()
		// in [0,1), scaled by the array length, gives an index from 0 to length-1; for example,
		// 0.9 with 8 colours picks index 7.
		data.put(TUser.Tag_Uc_PortraitBg, ""+PortraitBgColors.BgColors[5]);
		try {
			int index = (int) (Math.random() * PortraitBgColors.BgColors.length);
			data.put(TUser.Tag_Uc_PortraitBg, ""+PortraitBgColors.BgColors[index]);
		} catch (Exception e) {
		}
		data.put(TUser.Tag_Uc_LastGiftByShareTime, "0");

	}
	
	/**
	 * 删除localid
	 */
	public void removeLocalIdTag(){
		if(this.data.containsKey(TUser.Tag_LocalId)){
			this.data.remove(TUser.Tag_LocalId);
		}
	}
	
}
