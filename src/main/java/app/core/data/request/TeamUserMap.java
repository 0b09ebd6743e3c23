/*
 * Model for the team_user_map table. loadTeamUsers lists a team's members with status '0',
 * together with their nickname and avatar, either directly or, when async is true, on an AsyncTask
 * that hands the list to the inherited listener.
 */
package app.core.data.request;

import android.os.AsyncTask;

import app.core.data.BaseModel;
import app.core.data.TableSchema;
import app.core.data.TodoDatabase;
import app.schedule.repeat.DbHelper;

import java.util.ArrayList;
import java.util.Map;

public class TeamUserMap extends BaseModel {
    /**
     * Binds the model to the shared database and to team_user_map keyed by uid, and stores teamId.
     */
    public TeamUserMap(long teamId) {
        this.teamId = teamId;
        setDbHelper(TodoDatabase.getInstance());
        setTableName("team_user_map");


        TableSchema schema = new app.db.schema.TeamUserMap();
        schema.configure("team_user_map", 11, "uid", 0,0,0,1);
        this.schema = schema;

        setTransactional(false);
    }

    /**
     * Throws NumberFormatException for a null or non-numeric team id.
     */
    public TeamUserMap(String teamId) { this(Long.parseLong(teamId)); }

    //获取某个团队下的用户
    public ArrayList<Map<String,String>> loadTeamUsers(final String teamId, boolean async) {
        // Async mode returns null at once. The worker reruns the query synchronously, and
        // onPostExecute passes the result to listener.onListLoaded with offset 0.
        if (async) {
            new AsyncTask<Integer, Integer, ArrayList>() {
                @Override
                protected ArrayList doInBackground(Integer... integers) {
                    return loadTeamUsers(teamId, false);
                }

                @Override
                protected void onPostExecute(ArrayList o) {
                    super.onPostExecute(o);
                    if (listener != null) {
                        listener.onListLoaded(o, 0);
                    }
                }
            }.execute(0);

            return null;
        }

        //计时标记
        String benchStart = "MTeamUserMap,1-1:" + System.currentTimeMillis();
        ArrayList<Map<String,String>> mapArr=new ArrayList<>();
        // The left join keeps members with no user row. user_id is read from team_user_map, so
        // only nickname and avatar are null for those members. Rows are sorted by
        // role from highest, then by nickname.
        String SQLString1="select TU.role as role,TU.user_id as user_id,nickname,avatar from ((select role,user_id from team_user_map where team_id=? and status='0') as TU "+" left join user on TU.user_id=user.user_id) order by role desc, nickname asc";
        // The single argument fills the team_id placeholder. Each row holds role, user_id,
        // nickname and avatar.
        mapArr = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(SQLString1, new String[]{teamId}));
        String benchEnd = "MTeamUserMap,2-1:" + System.currentTimeMillis();

        return mapArr;
    }
}
