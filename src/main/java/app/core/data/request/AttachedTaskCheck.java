package app.core.data.request;

import app.core.data.BaseModel;
import app.core.data.TodoDatabase;

/**
 * Model for the attached_task_check table of one team, on the shared database and record dao.
 */
public class AttachedTaskCheck extends BaseModel {

    public AttachedTaskCheck(long teamId) {
        this.teamId = teamId;
        setDbHelper(TodoDatabase.getInstance());
        setTableName("attached_task_check");
        syncer = TodoDatabase.getRecordDao();
        schema = new app.db.schema.AttachedTaskCheck();
        schema.configure("attached_task_check",83,"uid",1,1,1,1);
    }

    public AttachedTaskCheck(String teamId) {
        // Throws NumberFormatException unless teamId parses as a long.
        this(Long.parseLong(teamId));
    }
}
