/*
 * Binds the record table to the shared GroupDB for one team. Only a long team id is accepted, and
 * TRecord is initialised with zero flags.
 */
package cn.fenvefen.xsqlite.model;

import cn.fenvefen.xsqlite.BaseModel;
import cn.fenvefen.xsqlite.GroupDB;
import cn.fenvefen.xsqlite.table.TRecord;

public class MRecord extends BaseModel {

	public MRecord(long teamId) {
		this.teamId = teamId;
		this.setDb(GroupDB.getInstance());
		this.setTableName("record");
		this.pRecord = GroupDB.getMRecord();
		this.baseTable = new TRecord().init("record", 111, "uid", 0, 0, 0, 0);
	}

}
