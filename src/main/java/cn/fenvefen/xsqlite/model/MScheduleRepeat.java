/*
 * Model for the schedule_repeat table, plus a static helper that turns a repeat-rule map into a
 * fixed-order comma-separated key.
 */
package cn.fenvefen.xsqlite.model;

import cn.fenvefen.xsqlite.BaseModel;
import cn.fenvefen.xsqlite.GroupDB;
import cn.fenvefen.xsqlite.table.TScheduleRepeat;

import java.util.Map;

public class MScheduleRepeat extends BaseModel{
	public MScheduleRepeat(String teamId){
		this(Long.parseLong(teamId));
	}
	public MScheduleRepeat(long teamId){
		this.teamId = teamId;
		setDb(GroupDB.getInstance());
		setTableName("schedule_repeat");
		pRecord = GroupDB.getMRecord();
		baseTable = new TScheduleRepeat().init("schedule_repeat",78,"uid",1,1,1,1);
	}
	/**
	 * Appends twelve fields in a fixed order, and a missing key takes its default. For example, a
	 * map holding only day_interval=2 yields "0,2,0,1,0,1,0,1,0,0,0,0000000". A key that is
	 * present but has a null value is written as "null".
	 */
	public static String getUIDFlag(Map<String,String> src){
		String ret="";
		if(src.containsKey("repeat_start_day"))
			ret+=src.get("repeat_start_day")+",";
		else
			ret+="0,";
		if(src.containsKey("day_interval"))
			ret+=src.get("day_interval")+",";
		else
			ret+="1,";
		if(src.containsKey("repeat_start_week"))
			ret+=src.get("repeat_start_week")+",";
		else
			ret+="0,";
		if(src.containsKey("week_interval"))
			ret+=src.get("week_interval")+",";
		else
			ret+="1,";
		if(src.containsKey("repeat_start_month"))
			ret+=src.get("repeat_start_month")+",";
		else
			ret+="0,";
		if(src.containsKey("month_interval"))
			ret+=src.get("month_interval")+",";
		else
			ret+="1,";
		if(src.containsKey("repeat_start_year"))
			ret+=src.get("repeat_start_year")+",";
		else
			ret+="0,";
		if(src.containsKey("year_interval"))
			ret+=src.get("year_interval")+",";
		else
			ret+="1,";
		if(src.containsKey("month"))
			ret+=src.get("month")+",";
		else
			ret+="0,";
		if(src.containsKey("day"))
			ret+=src.get("day")+",";
		else
			ret+="0,";
		if(src.containsKey("week"))
			ret+=src.get("week")+",";
		else
			ret+="0,";
		// weekday is the last field, so nothing follows it; its default is seven zeros rather than
		// one.
		if(src.containsKey("weekday"))
			ret+=src.get("weekday");
		else
			ret+="0000000";
		return ret;
	}
	
}
