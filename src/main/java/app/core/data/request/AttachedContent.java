/*
 * Model for one team's attached_content table. Both constructors set the team id, the shared
 * database and record DAO, and a configured schema; the String form parses the id.
 */
package app.core.data.request;

import app.core.data.BaseModel;
import app.core.data.TodoDatabase;

public class AttachedContent extends BaseModel {

    public AttachedContent(long teamId) {
        this.teamId = teamId;
        setDbHelper(TodoDatabase.getInstance());
        setTableName("attached_content");
        syncer = TodoDatabase.getRecordDao();
        schema = new app.db.schema.AttachedContent();
        schema.configure("attached_content",86,"uid",1,1,1,1);
    }

    public AttachedContent(String teamId) {
        this(Long.parseLong(teamId));
    }
}
