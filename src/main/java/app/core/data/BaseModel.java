package app.core.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.core.session.AppPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseModel implements ResultListener {
    /**
     * Columns for the next query; null selects every column. Cleared after each query, and
     * overwritten with the id columns by transactional updateRows and deleteRows.
     */
    public String[] columns;
    public DatabaseHelper dbHelper;
    /**
     * Written into team_id on inserts when the schema asks for it, and passed to every syncer
     * call; 0 unless set.
     */
    public long teamId = 0;
    /**
     * When true, insert, updateRows and deleteRows wrap the write in a transaction and notify
     * syncer; when false they write directly, syncer is not told and exceptions reach the caller.
     */
    public boolean transactional = true;
    public TableSchema schema;
    public String groupBy;
    public String orderBy;
    public String limitClause;
    /**
     * Told about inserted, modified and deleted rows in transactional mode; while null, writes go
     * unreported.
     */
    public RecordDao syncer;
    /**
     * Table used by insert, updateRows, deleteRows and every query; insertWithoutTransaction
     * writes to schema.table instead.
     */
    protected String tableName = "";
    /**
     * Staged by putValue and consumed by save, saveWithoutTransaction and update; generateId also
     * reads it for ids derived from row content.
     */
    private ContentValues pendingValues = new ContentValues();
    /**
     * Receives async query results; it starts as this model, whose callbacks do nothing, so
     * results are dropped unless a subclass sets another listener.
     */
    protected ResultListener listener = this;

    public void setTransactional(boolean isTransactional) {
        transactional = isTransactional;
    }

    /**
     * A missing key, a null value and an empty string count alike as absent, so an empty uid or
     * created_at is still filled in by the insert paths.
     */
    public boolean hasValue(ContentValues values, String key) {
        String val = values.getAsString(key);
        return val != null && !val.isEmpty();
    }


    /**
     * If the insert throws, the reset below is skipped and the staged values remain for the next
     * call.
     */
    public long saveWithoutTransaction() {
        long ret = 0;
        if (pendingValues != null) {
            ret = insertWithoutTransaction(pendingValues);
        }
        pendingValues = new ContentValues();
        return ret;
    }

    public long insertWithoutTransaction(ContentValues values) {
        long ret = 0;

        // Only a schema whose id column is named uid gets a generated id; generateId reads the
        // staged values rather than values, and may throw NullPointerException.
        if (schema.idColumn.equals("uid") && !hasValue(values, schema.idColumn)) {
            values.put(schema.idColumn, generateId());
        }
        // Timestamps are text of the form year-month-day hour:minute:second in the device's
        // default time zone.
        if (schema.autoCreatedAt == 1 && !hasValue(values, "created_at")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            values.put("created_at", sdf.format(System.currentTimeMillis()));
        }
        if (schema.autoUpdatedAt == 1 && !hasValue(values, "updated_at")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            values.put("updated_at", sdf.format(System.currentTimeMillis()));
        }
        // user_id comes from AppPrefs' local user id, team_id from this model's teamId field.
        if (schema.autoUserId == 1 && !hasValue(values, "user_id")) {
            values.put("user_id", AppPrefs.getInstance().getLocalUserId());
        }
        if (schema.autoTeamId == 1 && !hasValue(values, "team_id")) {
            values.put("team_id", teamId);
        }

        // Only the write itself holds the lock; the automatic values above are computed outside
        // it.
        synchronized (TodoDatabase.LOCK) {
            ret = dbHelper.replace(schema.table, values);
        }

        return ret;
    }

    /**
     * If insert throws, the reset below is skipped and the staged values remain.
     */
    public long save() {
        long ret = 0;
        if (pendingValues != null) {
            ret = insert(pendingValues);
        }
        pendingValues = new ContentValues();
        return ret;
    }

    /**
     * Returns dbHelper.insert's result, or -1 when the transactional insert throws.
     */
    public long insert(ContentValues values) {
        long ret = -1;

        // A NullPointerException from generateId escapes here, before any transaction or lock is
        // taken.
        if (schema.idColumn.equals("uid") && !hasValue(values, schema.idColumn)) {
            values.put(schema.idColumn, generateId());
        }

        if (schema.autoCreatedAt == 1 && !hasValue(values, "created_at")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            values.put("created_at", sdf.format(System.currentTimeMillis()));
        }
        if (schema.autoUpdatedAt == 1 && !hasValue(values, "updated_at")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            values.put("updated_at", sdf.format(System.currentTimeMillis()));
        }
        if (schema.autoUserId == 1 && !hasValue(values, "user_id")) {
            values.put("user_id", AppPrefs.getInstance().getLocalUserId());
        }
        if (schema.autoTeamId == 1 && !hasValue(values, "team_id")) {
            values.put("team_id", teamId);
        }

        if (!transactional) {
            synchronized (TodoDatabase.LOCK) {
                ret = dbHelper.insert(getTableName(), values);
            }
            return ret;
        } else {
            synchronized (TodoDatabase.LOCK) {
                // The transaction begins inside the lock, so no other locked call can interleave
                // with this write and its syncer notice.
                dbHelper.getDatabase().beginTransaction();
                try {
                    ret = dbHelper.insert(getTableName(), values);

                    // Only a non-negative insert result is reported to markEdited, with the id
                    // column's value from values.
                    if (ret >= 0) {
                        if (schema != null && syncer != null)
                            syncer.markEdited(teamId, schema.typeCode, values.getAsString(schema.idColumn));
                    }

                    // If markEdited throws, this is skipped and endTransaction rolls the insert
                    // back, so no row stays without its notice.
                    dbHelper.getDatabase().setTransactionSuccessful();
                } catch (Exception ex) {
                    // Failure shows only as the -1 return; the exception itself is discarded.
                    ret = -1;
                } finally {
                    dbHelper.getDatabase().endTransaction();
                }
            }

            return ret;
        }
    }

    /**
     * Returns the number of updated rows, or 0 when the transactional update throws and is rolled
     * back.
     */
    public int updateRows(ContentValues values, WhereBuilder where) {
        int ret = 0;

        where.build();
        String selection = where.selection;
        String[] selectionArgs = where.selectionArgs;

        if (schema.autoUpdatedAt == 1 && !hasValue(values, "updated_at")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            values.put("updated_at", sdf.format(System.currentTimeMillis()));
        }

        if (!transactional) {
            synchronized (TodoDatabase.LOCK) {
                ret = dbHelper.update(getTableName(), values, selection, selectionArgs);
            }
            return ret;
        } else {
            synchronized (TodoDatabase.LOCK) {
                // The ids are read before the update, because the update may change columns the
                // where clause tests and the rows would then no longer match. queryListDirect
                // takes no lock itself and runs under the one held here.
                List<Map<String, String>> syncedList = null;
                if (schema != null && syncer != null) {
                    String[] cols = {schema.idColumn};
                    setColumns(cols);
                    syncedList = queryListDirect(where);
                }

                dbHelper.getDatabase().beginTransaction();
                try {
                    ret = dbHelper.update(getTableName(), values, selection, selectionArgs);
                    // syncedList is null when nothing matched. Example: two matching rows give ret
                    // 2 and two markModified calls, one per id.
                    if (ret > 0 && syncedList != null && syncer != null) {
                        for (int i = 0; i < syncedList.size(); i++) {
                            syncer.markModified(teamId, schema.typeCode, syncedList.get(i).get(schema.idColumn));
                        }
                    }
                    dbHelper.getDatabase().setTransactionSuccessful();
                } catch (Exception ex) {
                    // With setTransactionSuccessful skipped, endTransaction rolls the update back,
                    // and the caller sees 0 rows.
                    ret = 0;
                } finally {
                    dbHelper.getDatabase().endTransaction();
                }
            }

            return ret;
        }
    }

    /**
     * Returns the number of deleted rows, or 0 when the transactional delete throws and is rolled
     * back.
     */
    public int deleteRows(WhereBuilder where) {
        int ret = 0;
        where.build();
        String selection = where.selection;
        String[] selectionArgs = where.selectionArgs;
        if (!transactional) {
            synchronized (TodoDatabase.LOCK) {
                ret = dbHelper.delete(getTableName(), selection, selectionArgs);
            }
            return ret;
        } else {
            synchronized (TodoDatabase.LOCK) {
                List<Map<String, String>> syncedList = null;
                if (schema != null && syncer != null) {
                    // Each row's id and entropy are read first, since the rows are gone after the
                    // delete; saveEntropy then receives both for each row.
                    String[] cols = {schema.idColumn, "entropy"};
                    setColumns(cols);
                    syncedList = queryListDirect(where);
                }

                dbHelper.getDatabase().beginTransaction();
                try {
                    ret = dbHelper.delete(getTableName(), selection, selectionArgs);
                    if (ret > 0 && syncedList != null && schema != null && syncer != null) {
                        for (int i = 0; i < syncedList.size(); i++) {
                            syncer.saveEntropy(teamId, schema.typeCode, syncedList.get(i).get(schema.idColumn),
                                    syncedList.get(i).get("entropy"));
                        }
                    }

                    dbHelper.getDatabase().setTransactionSuccessful();
                } catch (Exception ex) {
                    ret = 0;
                } finally {
                    dbHelper.getDatabase().endTransaction();
                }
            }
        }

        return ret;
    }

    /**
     * Applies the staged values to the rows matching where through updateRows, then starts a fresh
     * set; the row count is returned as a long.
     */
    public long update(WhereBuilder where) {
        long ret = 0;
        if (pendingValues != null) {
            ret = updateRows(pendingValues, where);
        }
        pendingValues = new ContentValues();

        return ret;
    }

    public DatabaseHelper setDbHelper(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
        return dbHelper;
    }

    /**
     * Every value is stored as its string form, so a null value becomes the text "null", which
     * hasValue counts as present. Returns this for chaining.
     */
    public BaseModel putValue(String key, Object val) {
        pendingValues.put(key, String.valueOf(val));
        return this;
    }

    /**
     * Passes "1" as the id part: types 49, 69, 79, 87, 89 and 99 hash it in, types 76 and 78 throw
     * NullPointerException on it, and a type code with no case gives null, which insert then
     * stores as the uid.
     */
    public String generateId() {
        String uid = buildSignature("1");
        return uid;
    }

    /**
     * Reads the staged values, not the values given to insert, so for content-derived types the
     * fields must be staged with putValue first.
     */
    public String buildSignature(String id) {
        String timestamp = System.currentTimeMillis() + "";
        // Math.random() lies in [0, 1), so the scaled value lies in [1000, 9999) and rounds to a
        // four-digit number from 1000 to 9999.
        String nonce = Math.round(Math.random() * 8999 + 1000) + "";

        String signature = null;

        // The id hashes the type code together with either the login id, time and a random number,
        // or the pending values that make the row unique; missing values throw a NullPointerException.
        switch (schema.typeCode) {
            // The same team_id and user_id always give the same id; for example team 5 and user 7
            // hash "11|5|7".
            case 11:
                String teamId = null;
                if (pendingValues.containsKey("team_id")) {
                    teamId = pendingValues.getAsString("team_id");
                }
                String userId = null;
                if (pendingValues.containsKey("user_id")) {
                    userId = pendingValues.getAsString("user_id");
                }

                if (!TextUtils.isEmpty(teamId) && !TextUtils.isEmpty(userId)) {
                    signature = buildIdHash("11",
                            teamId, userId);
                } else {
                    throw new NullPointerException();
                }

                break;

            case 59:
                String labelUid = null;
                if (pendingValues.containsKey("team_id")) {
                    labelUid = pendingValues.getAsString("team_id");
                }
                String labelName = null;
                if (pendingValues.containsKey("name")) {
                    labelName = pendingValues.getAsString("name");
                }

                if (!TextUtils.isEmpty(labelUid) && !TextUtils.isEmpty(labelName)) {
                    signature = buildIdHash("59",
                            labelUid, labelName);
                } else {
                    throw new NullPointerException();
                }

                break;

            // Login id, millisecond time and nonce make each call give a different id.
            case 49:
                signature = buildIdHash("49", AppPrefs.getInstance().getString(AppPrefs.keyLoginId),
                        timestamp, nonce, id);
                break;

            case 69:
                signature = buildIdHash("69", AppPrefs.getInstance().getString(AppPrefs.keyLoginId),
                        timestamp, nonce, id);
                break;

            case 79:
                signature = buildIdHash("79", AppPrefs.getInstance().getString(AppPrefs.keyLoginId),
                        timestamp, nonce, id);
                break;

            case 87:
                signature = buildIdHash("87", AppPrefs.getInstance().getString(AppPrefs.keyLoginId),
                        timestamp, nonce, id);
                break;

            case 86:
                String pTaskUid = null;
                if (pendingValues.containsKey("task_id")) {
                    pTaskUid = pendingValues.getAsString("task_id");
                }

                String type = null;
                if (pendingValues.containsKey("type")) {
                    type = pendingValues.getAsString("type");
                }

                if (!TextUtils.isEmpty(pTaskUid) && !TextUtils.isEmpty(type)) {
                    signature = buildIdHash("86",
                            pTaskUid, type);
                } else {
                    throw new NullPointerException();
                }

                break;

            case 88:
                String memberTaskId = null;
                if (pendingValues.containsKey("task_id")) {
                    memberTaskId = pendingValues.getAsString("task_id");
                }

                String memberUserId = null;
                if (pendingValues.containsKey("user_id")) {
                    memberUserId = pendingValues.getAsString("user_id");
                }

                // The user id is hashed before the task id, the reverse of the order read above.
                if (!TextUtils.isEmpty(memberTaskId) && !TextUtils.isEmpty(memberUserId)) {
                    signature = buildIdHash("88",
                            memberUserId, memberTaskId);
                } else {
                    throw new NullPointerException();
                }

                break;

            case 77:
                String pTaskId0 = null;
                String rtime = null;
                if (pendingValues.containsKey("schedule_id")) {
                    pTaskId0 = pendingValues.getAsString("schedule_id");
                }
                if (pendingValues.containsKey("alert_time")) {
                    rtime = pendingValues.getAsString("alert_time");
                }

                // The local user id, schedule_id and alert_time together fix the id, so the same
                // reminder time on the same schedule repeats it.
                if (!TextUtils.isEmpty(pTaskId0) && !TextUtils.isEmpty(rtime)) {
                    signature = buildIdHash("77", AppPrefs.getInstance().getLocalUserId(),
                            pTaskId0, rtime);
                } else {
                    throw new NullPointerException();
                }

                break;

            case 78:
                String pTaskId1 = null;
                if (pendingValues.containsKey("schedule_id")) {
                    pTaskId1 = pendingValues.getAsString("schedule_id");
                }

                // id must be other than "1"; for example buildSignature("3") with schedule_id s
                // hashes "78|s|3".
                if (id.equals("1") || TextUtils.isEmpty(pTaskId1)) {
                    throw new NullPointerException();
                }

                signature = buildIdHash("78", pTaskId1,
                        id);

                break;


            case 76:
                String pTaskId = null;
                if (pendingValues.containsKey("schedule_id")) {
                    pTaskId = pendingValues.getAsString("schedule_id");
                }

                if (id.equals("1") || TextUtils.isEmpty(pTaskId)) {
                    throw new NullPointerException();
                }
                // An id of "0" leaves the id part out; any other id besides "1" is appended as a
                // fourth part.
                if (id.equals("0")) {
                    signature = buildIdHash("76", AppPrefs.getInstance().getLocalUserId(),
                            pTaskId);
                } else {
                    signature = buildIdHash("76", AppPrefs.getInstance().getLocalUserId(),
                            pTaskId, id);
                }

                break;

            case 84:
                String taskId = null;
                if (pendingValues.containsKey("task_id")) {
                    taskId = pendingValues.getAsString("task_id");
                }
                String tagName = null;
                if (pendingValues.containsKey("tag_name")) {
                    tagName = pendingValues.getAsString("tag_name");
                }
                if (!TextUtils.isEmpty(taskId) && !TextUtils.isEmpty(tagName)) {
                    signature = buildIdHash("84", taskId,
                            tagName);
                } else {
                    throw new NullPointerException();
                }
                break;

            case 83:
                String pTaskId2 = null;
                if (pendingValues.containsKey("child_task_id")) {
                    pTaskId2 = pendingValues.getAsString("child_task_id");
                }

                if (TextUtils.isEmpty(pTaskId2)) {
                    throw new NullPointerException();
                }

                signature = buildIdHash("83", AppPrefs.getInstance().getLocalUserId(),
                        pTaskId2);
                break;

            case 89:
                signature = buildIdHash("89", AppPrefs.getInstance().getString(AppPrefs.keyLoginId),
                        timestamp, nonce, id);
                break;

            case 98:
                String pProjectId6 = null;
                if (pendingValues.containsKey("project_id")) {
                    pProjectId6 = pendingValues.getAsString("project_id");
                }
                if (!TextUtils.isEmpty(pProjectId6)) {
                    signature = buildIdHash("98", AppPrefs.getInstance().getLocalUserId(), pProjectId6);
                } else {
                    throw new NullPointerException();
                }

                break;
            case 99:
                signature = buildIdHash("99", AppPrefs.getInstance().getString(AppPrefs.keyLoginId),
                        timestamp, nonce, id);
                break;

            // Unlisted type codes, including TableSchema's default of 1, give null.
            default:
                return null;
        }

        return signature;
    }

    /**
     * Joins the arguments with | and drops the trailing separator before hashing with
     * HashUtil.md5; for example "84", "t1", "work" hash "84|t1|work". Any exception, including the
     * one deleteCharAt throws when there are no arguments, is swallowed and the empty string is
     * returned.
     */
    public static String buildIdHash(String ...args){
        String pre = "";
        String uid = "";
        StringBuilder sb = new StringBuilder();
        try{
            for (int i = 0; i < args.length; i++) {
                sb.append(args[i]);
                sb.append("|");
            }
            sb.deleteCharAt(sb.length() - 1);
            pre = "the id pre md5:" + sb.toString();
            uid = HashUtil.md5(sb.toString());
            String r = "the id md5:" + uid;
        }catch (Exception ex){

        }

        return uid;
    }

    public ArrayList<Map<String, String>> queryRaw(String sql, String[] selectionArgs) {
        return queryRawMaybeAsync(sql, selectionArgs, false, 0);
    }

    /**
     * Async returns null at once and later hands the rows to listener.onListLoaded with
     * requestCode on the main thread; sync returns the rows, or null when there are none.
     */
    public ArrayList<Map<String, String>> queryRawMaybeAsync(String sql,
                                                             String[] selectionArgs, boolean isAsync, int requestCode) {
        if (isAsync) {
            RawQueryTask task = new RawQueryTask(sql, selectionArgs, requestCode);
            Integer[] params = {0};
            task.execute(params);
            return null;
        }

        Cursor cursor = null;
        ArrayList<Map<String, String>> ret = new ArrayList<Map<String, String>>();

        synchronized (TodoDatabase.LOCK) {
            try {
                cursor = dbHelper.rawQuery(sql, selectionArgs);
                if (cursor != null && cursor.moveToFirst()) {
                    ret = dbHelper.cursorToList(cursor);
                } else {
                    ret = null;
                }
                if (cursor != null)
                    cursor.close();
            } catch (Throwable th) {
                // The cursor is closed before the error is rethrown, so a failing query does not
                // leave it open.
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
        }
        return ret;
    }

    /**
     * table holds the SQL text; the background run calls queryRaw, which takes the database lock
     * on the worker thread.
     */
    public class RawQueryTask extends AsyncTask<Integer, Integer, ArrayList> {
        private String table = null;
        private String[] selectionArgs = null;
        private int requestCode = 0;

        public RawQueryTask(String table, String[] selectionArgs,
                            int requestCode) {
            this.table = table;
            this.selectionArgs = selectionArgs;
            this.requestCode = requestCode;
        }

        @Override
        protected ArrayList doInBackground(Integer... params) {
            return queryRaw(table, selectionArgs);
        }

        @Override
        protected void onPostExecute(ArrayList ret) {
            super.onPostExecute(ret);
            if (listener != null) {
                listener.onListLoaded(ret, requestCode);
            }
        }
    }

    public ArrayList<Map<String, String>> queryRawAll(String sql) {
        return queryRaw(sql, null);
    }


    public ArrayList<Map<String, String>> queryList(WhereBuilder where, boolean isAsync) {
        return queryListMaybeAsync(where, isAsync, 0);
    }

    public ArrayList<Map<String, String>> queryListMaybeAsync(WhereBuilder where, boolean isAsync, int requestCode) {
        if (isAsync) {
            ListQueryTask task = new ListQueryTask(where, requestCode);
            Integer[] params = {0};
            task.execute(params);
            return null;
        }

        ArrayList<Map<String, String>> ret = queryListWith(where, columns, groupBy, orderBy, limitClause);
        // Cleared once the query has run so the next query does not inherit them; if the query
        // throws, they stay set.
        clearQueryOptions();
        return ret;
    }

    /** Forgets the columns, grouping, order and limit set for the last query. */
    private void clearQueryOptions() {
        columns = null;
        groupBy = null;
        orderBy = null;
        limitClause = null;
    }

    /** One query under the database lock with the given options; null when no row matches. */
    private ArrayList<Map<String, String>> queryListWith(WhereBuilder where, String[] cols, String group, String order, String limit) {
        where.build();
        Cursor cursor = null;
        synchronized (TodoDatabase.LOCK) {
            try {
                // The finally block closes the cursor on every path, including the early return.
                cursor = dbHelper.query(getTableName(), cols, where.selection,
                        where.selectionArgs, group, null, order, limit);
                if (cursor != null && cursor.moveToFirst()) {
                    return dbHelper.cursorToList(cursor);
                }
                return null;
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
    }

    public class ListQueryTask extends
            AsyncTask<Integer, Integer, ArrayList> {
        private WhereBuilder where = null;
        private int requestCode = 0;
        private String[] taskColumns = null;
        private String taskGroupBy = null;
        private String taskOrderBy = null;
        private String taskLimit = null;

        public ListQueryTask(WhereBuilder wb, int requestCode) {
            this.requestCode = requestCode;
            where = wb;
            // Options are copied and cleared on the calling thread, so the background query uses
            // those set before the call, and later setters affect only the next query.
            taskColumns = columns;
            taskGroupBy = groupBy;
            taskOrderBy = orderBy;
            taskLimit = limitClause;
            clearQueryOptions();
        }

        @Override
        protected ArrayList doInBackground(Integer... params) {
            return queryListWith(where, taskColumns, taskGroupBy, taskOrderBy, taskLimit);
        }

        @Override
        protected void onPostExecute(ArrayList ret) {
            super.onPostExecute(ret);
            if (listener != null) {
                listener.onListLoaded(ret, requestCode);
            }
        }
    }

    public ArrayList<Map<String, String>> queryListDirect(WhereBuilder where) {
        where.build();
        String selection = where.selection;
        String[] selectionArgs = where.selectionArgs;

        Cursor cursor = null;
        ArrayList<Map<String, String>> ret = new ArrayList<Map<String, String>>();
        try {
            cursor = dbHelper.query(getTableName(), columns, selection,
                    selectionArgs, groupBy, null, orderBy, limitClause);

            // Cleared as soon as the query is issued; if dbHelper.query throws, they stay set.
            columns = null;
            groupBy = null;
            orderBy = null;
            limitClause = null;

            if (cursor != null && cursor.moveToFirst()) {
                ret = dbHelper.cursorToList(cursor);
            } else {
                ret = null;
            }
        } finally {

            if (cursor != null)
                cursor.close();
        }
        return ret;
    }

    public ArrayList<Map<String, String>> queryListSync(WhereBuilder where) {
        return queryListMaybeAsync(where, false, 0);
    }


    public HashMap<String, String> findOne(WhereBuilder where, boolean isAsync) {
        return findOneMaybeAsync(where, isAsync, 0);
    }

    /**
     * limitClause is ignored here and one row is always requested, though limitClause is still
     * cleared afterwards.
     */
    public HashMap<String, String> findOneMaybeAsync(WhereBuilder where, boolean isAsync, int requestCode) {

        if (isAsync) {
            MapQueryTask task = new MapQueryTask(where, requestCode);
            Integer[] params = {0};
            task.execute(params);
            return null;
        }

        HashMap<String, String> ret = findOneWith(where, columns, groupBy, orderBy);
        clearQueryOptions();
        return ret;
    }

    /** The first matching row under the database lock, every column as a string; null when none. */
    private HashMap<String, String> findOneWith(WhereBuilder where, String[] cols, String group, String order) {
        where.build();
        Cursor cursor = null;
        synchronized (TodoDatabase.LOCK) {
            try {
                cursor = dbHelper.query(getTableName(), cols, where.selection,
                        where.selectionArgs, group, null, order, "1");
                if (cursor != null && cursor.moveToFirst()) {
                    HashMap<String, String> ret = new HashMap<String, String>();
                    // Every column is read with getString, so numeric values come back as text.
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        ret.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                    return ret;
                }
                return null;
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
    }

    /**
     * Snapshots columns, groupBy and orderBy the way ListQueryTask does; the row arrives through
     * listener.onMapLoaded.
     */
    public class MapQueryTask extends
            AsyncTask<Integer, Integer, Map<String, String>> {
        private WhereBuilder where = null;
        private int requestCode = 0;
        private String[] taskColumns = null;
        private String taskGroupBy = null;
        private String taskOrderBy = null;

        public MapQueryTask(WhereBuilder where, int requestCode) {
            this.requestCode = requestCode;
            this.where = where;
            taskColumns = columns;
            taskGroupBy = groupBy;
            taskOrderBy = orderBy;
            clearQueryOptions();
        }

        @Override
        protected Map<String, String> doInBackground(Integer... params) {
            return findOneWith(where, taskColumns, taskGroupBy, taskOrderBy);
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onMapLoaded((HashMap) result, requestCode);
            }
        }
    }

    public HashMap<String, String> findOneSync(WhereBuilder where) {
        return findOneMaybeAsync(where, false, 0);
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Applies to the next query only.
     */
    public BaseModel setColumns(String[] cols) {
        columns = cols;
        return this;
    }

    public BaseModel setOrderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }


    /**
     * No-op callbacks, reached because listener starts as this model.
     */
    @Override
    public void onListLoaded(ArrayList<Map<String, String>> list, int requestCode) {

    }

    @Override
    public void onNestedListLoaded(ArrayList<ArrayList> list, int requestCode) {

    }

    @Override
    public void onMapLoaded(Map<String, String> map, int requestCode) {

    }

    /**
     * Same test as hasValue, applied to the staged values.
     */
    public boolean hasPendingValue(String key) {
        if (pendingValues != null) {
            String value = pendingValues.getAsString(key);
            if (value != null && !value.isEmpty()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Requires dbHelper to be set.
     */
    public Context getContext(){
        return dbHelper.getContext();
    }
}
