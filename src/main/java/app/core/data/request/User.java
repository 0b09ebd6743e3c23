package app.core.data.request;

import app.core.data.BaseModel;
import app.core.data.TableSchema;
import app.core.data.TodoDatabase;

/**
 * Model for the user table, keyed by user_id. The no-argument constructor uses team id 0.
 */
public class User extends BaseModel {
    public User(long teamId) {
        this.teamId = teamId;
        setDbHelper(TodoDatabase.getInstance());
        setTableName("user");

        TableSchema schema = new app.db.schema.User();
        schema.configure("user", 101, "user_id", 0,0,0,0);
        this.schema = schema;
    }

    public User() {
        this(0L);
    }
}
