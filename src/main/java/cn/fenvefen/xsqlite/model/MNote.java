/*
 * Ties BaseModel to one team's note table under table id 49, one of the two ids that rawDelRecord
 * marks with privacy 30.
 */
package cn.fenvefen.xsqlite.model;

import cn.fenvefen.xsqlite.BaseModel;
import cn.fenvefen.xsqlite.GroupDB;
import cn.fenvefen.xsqlite.table.TNote;

public class MNote extends BaseModel {
	public MNote(String teamId) {
		this(Long.parseLong(teamId));
	}
	
	public MNote(long teamId) {
		super();
		this.teamId = teamId;
		setDb(GroupDB.getInstance());
		setTableName("note");
		pRecord=GroupDB.getMRecord();
		baseTable = new TNote().init("note", 49, "uid",1,1,1,1);
	}
}
