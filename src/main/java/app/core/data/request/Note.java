/*
 * Model for one team's note table, set up with the shared database, record DAO and schema. The
 * String constructor delegates after Long.parseLong.
 */
package app.core.data.request;

import app.core.data.BaseModel;
import app.core.data.TodoDatabase;

public class Note extends BaseModel {

    public Note(long teamId) {
        this.teamId = teamId;
        setDbHelper(TodoDatabase.getInstance());
        setTableName("note");
        syncer = TodoDatabase.getRecordDao();
        schema = new app.db.schema.Note();
        schema.configure("note",49,"uid",1,1,1,1);
    }

    public Note(String teamId) {
        this(Long.parseLong(teamId));
    }
}
