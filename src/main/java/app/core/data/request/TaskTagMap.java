/*
 * Binds a BaseModel to the task_tag_map table, wiring in the shared database helper, the record
 * DAO as syncer and a configured schema.
 */
package app.core.data.request;

import app.core.data.BaseModel;
import app.core.data.TodoDatabase;

/**
 * Relationship map between task/tag.
 */

public class TaskTagMap extends BaseModel{

    public TaskTagMap(long teamId) {
        this.teamId=teamId;
        setDbHelper(TodoDatabase.getInstance());
        setTableName("task_tag_map");
        syncer=TodoDatabase.getRecordDao();
        this.schema=new app.db.schema.TaskTagMap();
        this.schema.configure("task_tag_map",84,"uid",1,1,1,1);

    }

    /**
     * Long.parseLong throws NumberFormatException on null or non-numeric team ids.
     */
    public TaskTagMap(String teamId){
        this(Long.parseLong(teamId));
    }
}
