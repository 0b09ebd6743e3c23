/*
 * Binds the project_user_map table of one team to the shared GroupDB and its record model. The
 * String constructor parses the team id with Long.parseLong.
 */
package cn.fenvefen.xsqlite.model;

import cn.fenvefen.xsqlite.BaseModel;
import cn.fenvefen.xsqlite.GroupDB;
import cn.fenvefen.xsqlite.table.TProjectUserMap;

public class MProjectUserMap extends BaseModel {

	public MProjectUserMap(String teamId) {
		this(Long.parseLong(teamId));
	}
	
	public MProjectUserMap(long teamId) {
		this.teamId = teamId;
		this.setDb(GroupDB.getInstance());
		this.setTableName("project_user_map");
		this.pRecord = GroupDB.getMRecord();
		this.baseTable = new TProjectUserMap().init("project_user_map",98,"uid",1,1,1,1);
	}

}
