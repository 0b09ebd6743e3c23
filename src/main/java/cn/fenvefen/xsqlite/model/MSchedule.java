/*
 * Binds the schedule table of one team to the shared GroupDB and its record model. The String
 * constructor parses the team id with Long.parseLong.
 */
package cn.fenvefen.xsqlite.model;

import cn.fenvefen.xsqlite.BaseModel;
import cn.fenvefen.xsqlite.GroupDB;
import cn.fenvefen.xsqlite.table.TSchedule;

public class MSchedule extends BaseModel {

	public MSchedule(String teamId) {
		this(Long.parseLong(teamId));
	}
	public MSchedule(long teamId) {
		this.teamId = teamId;
		this.setDb(GroupDB.getInstance());
		this.setTableName("schedule");
		this.pRecord = GroupDB.getMRecord();
		this.baseTable = new TSchedule().init("schedule", 79, "uid", 1, 1, 1, 1);
	}

}
