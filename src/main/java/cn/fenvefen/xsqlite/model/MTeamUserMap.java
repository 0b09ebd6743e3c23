/*
 * Wraps the team_user_map table as a model on the GroupDB singleton and adds one query that
 * returns a team's active members joined with their user profiles. The query runs on the calling
 * thread, or, when async is true, in an AsyncTask that passes its result to dbAsynRecv while the
 * method itself returns null.
 */
package cn.fenvefen.xsqlite.model;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import cn.fenvefen.xsqlite.BaseModel;
import cn.fenvefen.xsqlite.GroupDB;
import cn.fenvefen.xsqlite.table.TTeamUserMap;
import cn.fenvefen.xsqlite.util.BatchData;

import java.util.ArrayList;
import java.util.Map;

public class MTeamUserMap extends BaseModel{

    /**
     * Long.parseLong throws NumberFormatException for null or non-numeric text such as "12a".
     */
    public MTeamUserMap(String teamId) {
        this(Long.parseLong(teamId));
    }

    public MTeamUserMap(long teamId) {
        this.teamId = teamId;

        setDb(GroupDB.getInstance());
        setTableName("team_user_map");
        //创建表结构
        baseTable=new TTeamUserMap()
                .init("team_user_map", 11, "uid", 0, 0,
                        0, 1);
        //false，表明对该表的操作，不是同步操作
        setSync(false);
    }

    /**
     * Uses the teamId argument, not the model's teamId field. The left join keeps members that
     * have no user row, giving them null nickname and avatar, and SQLite sorts those nulls first
     * within each role because ordering is role descending, then nickname ascending.
     */
    public ArrayList<Map<String, String>> getFullUserList(final String teamId,boolean async){
        ArrayList<Map<String, String>> userList=null;

        if(async){
            final AsyncTask<Integer,Integer,ArrayList> asyncTask=new AsyncTask<Integer, Integer, ArrayList>() {
                @Override
                protected ArrayList doInBackground(Integer... params) {
                    return getFullUserList(teamId,false);
                }

                @Override
                protected void onPostExecute(ArrayList arrayList) {
                    super.onPostExecute(arrayList);
                    if(dbAsynRecv!=null) dbAsynRecv.receSelectResult(arrayList,0);
                }
            };
            // The Integer passed to execute is ignored; doInBackground reads the captured teamId
            // instead.
            asyncTask.execute(0);
        }else {
            Log.d("DB", "MTeamUserMap,1-1:" + System.currentTimeMillis());
            ArrayList<Map<String, String>> owenList = new ArrayList<Map<String, String>>();
            //单引号转义，防止SQL注入
            String safeTeamId = String.valueOf(teamId).replace("'", "''");
            String sql = "select TU.role as role,TU.user_id as user_id,nickname,avatar from ((select role,user_id from team_user_map where " +
                    "team_id='" + safeTeamId + "' and status='0') as TU " +
                    " left join user on TU.user_id=user.user_id) order by role desc, nickname asc";

            Cursor corTeamUser = GroupDB.getInstance().rawQuery(sql, null);

            userList = BatchData.fromCursorToList(corTeamUser);

            Log.d("DB", "MTeamUserMap,2-1:" + System.currentTimeMillis());
        }

        return userList;
    }
}
