/*
 * Holds one table's settings: its name, a numeric id, the key column name (default "uid") and four
 * int flags; init sets them all and returns this for chaining.
 */
package cn.fenvefen.xsqlite;

public class BaseTable {
	public String Field_Id = "uid";
	public String Table_Name = "";
	public int Table_ID = 1;
	public int hasCreate = 0;
	public int hasUpdate = 0;
	public int hasUser = 0;
	public int hasTeam = 0;
	
	
	public BaseTable init(String table,int table_id,String field_id,int create,int update,int user,int team){
		this.Table_Name = table;
		this.Table_ID = table_id;
		this.Field_Id = field_id;
		this.hasCreate = create;
		this.hasUpdate = update;
		this.hasUser = user;
		this.hasTeam = team;
		return this;
	}
}
