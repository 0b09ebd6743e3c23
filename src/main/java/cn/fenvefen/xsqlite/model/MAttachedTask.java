/*
 * Ties BaseModel to one team's attached_task table under table id 87, with GroupDB's shared record
 * model; a String team id must parse as a long.
 */
package cn.fenvefen.xsqlite.model;

import cn.fenvefen.xsqlite.BaseModel;
import cn.fenvefen.xsqlite.GroupDB;
import cn.fenvefen.xsqlite.table.TAttachedTask;

public class MAttachedTask extends BaseModel {
	public MAttachedTask(String teamId) {
		this(Long.parseLong(teamId));
	}
	
	public MAttachedTask(long teamId) {
		super();
		this.teamId = teamId;
		setDb(GroupDB.getInstance());
		setTableName("attached_task");
		pRecord=GroupDB.getMRecord();
		baseTable = new TAttachedTask().init("attached_task", 87, "uid",1,1,1,1);
	}
}
