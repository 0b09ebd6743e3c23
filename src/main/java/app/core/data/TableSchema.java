/*
 * Holds one table's settings for the model: table name, id column, type code for id hashing and
 * syncing, and 1/0 switches for stamping created_at, updated_at, user_id and team_id on writes.
 */
package app.core.data;

public class TableSchema {
    public String idColumn = "uid";
    public String table = "";
    public int typeCode = 1;
    public int autoCreatedAt = 0;
    public int autoUpdatedAt = 0;
    public int autoUserId = 0;
    public int autoTeamId = 0;
    /**
     * Sets all seven settings at once and returns this.
     */
    public TableSchema configure(String table, int typeCode, String idColumn, int autoCreatedAt, int autoUpdatedAt, int autoUserId, int autoTeamId){
                      this.table=table;this.typeCode =typeCode;this.idColumn=idColumn;this.autoCreatedAt=autoCreatedAt;this.autoUpdatedAt=autoUpdatedAt;this.autoUserId=autoUserId;this.autoTeamId=autoTeamId;
                      return this;
    }
}
