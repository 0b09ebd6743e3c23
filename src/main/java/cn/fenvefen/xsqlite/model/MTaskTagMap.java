/*
 * Model bound to the task_tag_map table through the GroupDB singleton and its record object; it
 * adds no queries of its own.
 */
package cn.fenvefen.xsqlite.model;

import cn.fenvefen.xsqlite.BaseModel;
import cn.fenvefen.xsqlite.GroupDB;
import cn.fenvefen.xsqlite.table.TTaskTagMap;

public class MTaskTagMap extends BaseModel{
	public MTaskTagMap(String teamId){
		this(Long.parseLong(teamId));
	}
	public MTaskTagMap(long teamId){
		this.teamId = teamId;
		setDb(GroupDB.getInstance());
		setTableName("task_tag_map");
		pRecord = GroupDB.getMRecord();
		baseTable = new TTaskTagMap().init("task_tag_map",84,"uid",1,1,1,1);
	}

	
}
