/*
 * Binds a BaseModel to the project_user_map table, wiring in the shared database helper, the
 * record DAO as syncer and a configured schema.
 */
package app.core.data.request;

import app.core.data.BaseModel;
import app.core.data.TodoDatabase;

public class ProjectUserMap extends BaseModel {

    public ProjectUserMap(long teamId) {
        this.teamId = teamId;
        setDbHelper(TodoDatabase.getInstance());
        setTableName("project_user_map");
        syncer = TodoDatabase.getRecordDao();
        this.schema = new app.db.schema.ProjectUserMap();
        this.schema.configure("project_user_map", 98, "uid", 1, 1, 1, 1);

    }

    /**
     * The text is parsed with Long.parseLong, so null or non-numeric input throws
     * NumberFormatException before any setup runs.
     */
    public ProjectUserMap(String teamId) {
        this(Long.parseLong(teamId));
    }

}
