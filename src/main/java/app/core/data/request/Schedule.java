/*
 * Binds a BaseModel to the schedule table, wiring in the shared database helper, the record DAO as
 * syncer and a configured schema.
 */
package app.core.data.request;

import app.core.data.BaseModel;
import app.core.data.TodoDatabase;

public class Schedule extends BaseModel {

    public Schedule(long teamId) {
        this.teamId = teamId;
        setDbHelper(TodoDatabase.getInstance());
        setTableName("schedule");
        syncer = TodoDatabase.getRecordDao();
        this.schema = new app.db.schema.Schedule();
        this.schema.configure("schedule", 79, "uid", 1, 1, 1, 1);

    }

    /**
     * Long.parseLong throws NumberFormatException on null or non-numeric text, so no model is
     * built then.
     */
    public Schedule(String teamId) {
        this(Long.parseLong(teamId));
    }

}
