/*
 * Model for the team table that tells in-app listeners about writes. Each of insert,
 * insertWithoutTransaction, updateRows and deleteRows calls the parent method, sends a local
 * broadcast of one shared intent, then returns the parent's result. loadTeams lists the teams a
 * user belongs to, either directly or through an AsyncTask and the inherited listener.
 */
package app.core.data.request;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import app.core.data.BaseModel;
import app.core.data.TableSchema;
import app.core.data.TodoDatabase;
import app.core.data.WhereBuilder;
import app.schedule.repeat.DbHelper;

import java.util.ArrayList;
import java.util.Map;

public class Team extends BaseModel {
    /**
     * One intent instance with a fixed action string is reused for every broadcast; receivers
     * register for that action.
     */
    private Intent changedIntent = new Intent("net.renretix.fdtodolist.action_teamdatachanged");
    private LocalBroadcastManager broadcastManager;

    public Team(long teamId) {
        this.teamId = teamId;
        setDbHelper(TodoDatabase.getInstance());
        setTableName("team");

        TableSchema schema = new app.db.schema.Team();
        schema.configure("team", 12, "id", 1,1,1,0);
        this.schema = schema;

        setTransactional(false);
    }

    public Team() {
        this(0L);
    }

    //本地广播通知团队数据已变更
    private void notifyTeamChanged() {
        // The manager is looked up from getContext on every call, so a context must be available
        // whenever this model writes.
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        broadcastManager.sendBroadcast(changedIntent);
    }

    @Override
    public int updateRows(ContentValues values, WhereBuilder builder) {
        int r = super.updateRows(values, builder);
        // The broadcast goes out whatever the returned row count, including 0.
        notifyTeamChanged();

        return r;
    }

    @Override
    public int deleteRows(WhereBuilder builder) {
        int r = super.deleteRows(builder);
        notifyTeamChanged();

        return r;
    }

    @Override
    public long insert(ContentValues values) {
        long r = super.insert(values);
        notifyTeamChanged();

        return r;
    }

    public ArrayList<Map<String,String>> loadTeams(final String userId, boolean async) {
        // Async mode returns null immediately and delivers the list to listener.onListLoaded with
        // offset 0 once the worker finishes.
        if (async) {
            new AsyncTask<String, Integer, ArrayList<Map<String,String>>>() {
                @Override
                protected ArrayList<Map<String,String>> doInBackground(String... strings) {
                    return loadTeams(strings[0], false);
                }

                @Override
                protected void onPostExecute(ArrayList<Map<String,String>> o) {
                    super.onPostExecute(o);
                    if (listener != null) {
                        listener.onListLoaded(o, 0);
                    }
                }
            }.execute(userId);

            return null;
        }

        //计时标记
        String benchStart = "MTeam,1-1:" + System.currentTimeMillis();
        // U holds the user's team_user_map rows with status '0', keeping sequence for ordering.
        String table = "(select team_id,sequence from team_user_map where user_id=? and status='0') as U";
        // Only teams whose status isn't '-1' and whose type is '11' are joined. S.* returns team
        // columns only, and sequence, highest first, sets the order.
        String SQLString = "select S.* from ((select *  from team where status!='-1' and type='11') as S inner join "+table+" on S.id=U.team_id) order by sequence desc";
        Cursor cursor = TodoDatabase.getInstance().rawQuery(SQLString, new String[]{userId});
        String benchEnd = "MTeam,1-2:" + System.currentTimeMillis();

        return DbHelper.cursorToList(cursor);
    }

    @Override
    public long insertWithoutTransaction(ContentValues values) {
        long r = super.insertWithoutTransaction(values);
        notifyTeamChanged();

        return r;
    }
}
