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
        setTableName(UserSettings.TABLE_NAME);

        TableSchema schema = new UserSettings();
        schema.initialize(UserSettings.TABLE_NAME, UserSettings.VERSION, UserSettings.KEY_COLUMN, 0,0,0,0);
        this.schema = schema;
    }
}
