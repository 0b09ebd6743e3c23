package app.core.data.request;

import app.core.data.BaseModel;
import app.core.data.TableSchema;
import app.core.data.TodoDatabase;
import app.db.schema.UserSettings;

/**
 * Binds to the UserSettings table name, version and key column, not to a schedule table.
 */
public class TaskSchedule extends BaseModel {
    public TaskSchedule() {
        setDbHelper(TodoDatabase.getInstance());
        setTableName(UserSettings.tableName);

        TableSchema schema = new UserSettings();
        schema.configure(UserSettings.tableName, UserSettings.version, UserSettings.keyColumn, 0,0,0,0);
        this.schema = schema;
    }
}
