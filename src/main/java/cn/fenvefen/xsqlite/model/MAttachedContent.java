/*
 * Ties BaseModel to one team's attached_content table under table id 86, the id DbBatchOperator
 * logs attachment deletions with, sharing GroupDB's record model.
 */
package cn.fenvefen.xsqlite.model;

import cn.fenvefen.xsqlite.BaseModel;
import cn.fenvefen.xsqlite.GroupDB;
import cn.fenvefen.xsqlite.table.TAttachedContent;

public class MAttachedContent extends BaseModel {
	public MAttachedContent(String teamId) {
		this(Long.parseLong(teamId));
	}
	
	public MAttachedContent(long teamId) {
		super();
		this.teamId = teamId;
		setDb(GroupDB.getInstance());
		setTableName("attached_content");
		pRecord=GroupDB.getMRecord();
		baseTable = new TAttachedContent().init("attached_content", 86, "uid",1,1,1,1);
	}
}
