package app.core.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Map;

import cn.fenvefen.xsqlite.BaseDBHelper;

/**
 * BaseDBHelper under the names the app.core.data models use. The open connection is BaseDBHelper's
 * sqLiteDatabase; a subclass sets it before any data method runs.
 */
public class DatabaseHelper extends BaseDBHelper {

    protected static RecordDao instance = null;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public SQLiteDatabase getDatabase() {
        return getRawDb();
    }

    public ArrayList<Map<String, String>> cursorToList(Cursor cursor) {
        return cursor2mapList(cursor);
    }

    public int replaceAll(String table, ArrayList<ContentValues> arrayValues) {
        return bulkReplace(table, arrayValues);
    }

    public void clearAllTables() {
        deletAllRec();
    }

    public void execSql(String sql) {
        execSQL(sql);
    }
}
