/*
 * Ties BaseModel to one team's attached_task_check table under table id 83, the id DbBatchOperator
 * uses when recording task check deletions, sharing GroupDB's record model.
 */
package cn.fenvefen.xsqlite.model;

import cn.fenvefen.xsqlite.BaseModel;
import cn.fenvefen.xsqlite.GroupDB;
import cn.fenvefen.xsqlite.table.TAttachedTaskCheck;

public class MAttachedTaskCheck extends BaseModel {
	public MAttachedTaskCheck(String teamId) {
		this(Long.parseLong(teamId));
	}
	
	public MAttachedTaskCheck(long teamId) {
		super();
		this.teamId = teamId;
		setDb(GroupDB.getInstance());
		setTableName("attached_task_check");
		pRecord=GroupDB.getMRecord();
		baseTable = new TAttachedTaskCheck().init("attached_task_check", 83, "uid",1,1,1,1);
	}
}
