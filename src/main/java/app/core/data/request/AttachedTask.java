/*
 * Model for one team's attached_task table. The constructor wires in the shared database, record
 * DAO and a configured schema, and the String form parses the id as a long.
 */
package app.core.data.request;

import app.core.data.BaseModel;
import app.core.data.TodoDatabase;

public class AttachedTask extends BaseModel {

    public AttachedTask(long teamId) {
        this.teamId = teamId;
        setDbHelper(TodoDatabase.getInstance());
        setTableName("attached_task");
        syncer = TodoDatabase.getRecordDao();
        schema = new app.db.schema.AttachedTask();
        schema.configure("attached_task",87,"uid",1,1,1,1);
    }

    public AttachedTask(String teamId) {
        this(Long.parseLong(teamId));
    }
}
