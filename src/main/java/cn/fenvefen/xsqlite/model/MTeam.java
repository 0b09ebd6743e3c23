/*
 * Wraps the team table as a model bound to the shared GroupDB instance, and adds two joined
 * queries and a change notice. Each write override runs the inherited insert, update, bulkInsert,
 * delete or replace first and then sends a local broadcast, so listeners hear of a change only
 * after the inherited call returns without throwing. The two space queries either run on the
 * calling thread and return rows as maps, or, when async is true, return null at once and hand the
 * rows to dbAsynRecv on the main thread.
 */
package cn.fenvefen.xsqlite.model;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.fenvefen.xsqlite.BaseModel;
import cn.fenvefen.xsqlite.Condition;
import cn.fenvefen.xsqlite.GroupDB;
import cn.fenvefen.xsqlite.table.TTeam;
import cn.fenvefen.xsqlite.util.BatchData;

import java.util.ArrayList;
import java.util.Map;

public class MTeam extends BaseModel{

    //声明一个team数据变更广播
    private Intent teamDataChangedIntent=new Intent("net.renretix.fdtodolist.action_teamdatachanged");
    /**
     * Reassigned on every broadcast rather than looked up once.
     */
    private LocalBroadcastManager mLocalBroadcastManager;
    //发送广播，目前只针对team表的监听
    private void sendTeamDataChangedBroadCast(){
        mLocalBroadcastManager=LocalBroadcastManager.getInstance(getContext());
        mLocalBroadcastManager.sendBroadcast(teamDataChangedIntent);
    }

    /**
     * Stores teamId on the inherited field and binds the model to the GroupDB singleton and the
     * table named team before any query runs.
     */
    public MTeam(long teamId) {
        this.teamId = teamId;

        setDb(GroupDB.getInstance());
        setTableName("team");
        //创建表结构
        baseTable=new TTeam()
                .init("team", 12, "id", 1, 1,
                        1, 0);
        //false，表明对该表的操作，不是同步操作
        setSync(false);
    }

    /**
     * Delegates with a team id of 0.
     */
    public MTeam() {
        this(0L);
    }

    /**
     * The broadcast goes out whatever value comes back, even 0 or a negative one, so a receiver
     * should re-read the table rather than assume a row changed; the other four overrides behave
     * the same way.
     */
    @Override
    public long insert(ContentValues values) {
        long num=super.insert(values);
        sendTeamDataChangedBroadCast();
        return num;
    }

    @Override
    public int update(ContentValues values, Condition condition) {
        int num=super.update(values,condition);
        sendTeamDataChangedBroadCast();
        return num;
    }

    @Override
    public int bulkInsert(ContentValues[] values) {
        int num=super.bulkInsert(values);
        sendTeamDataChangedBroadCast();
        return num;
    }

    @Override
    public int delete(Condition condition) {
        int num=super.delete(condition);
        sendTeamDataChangedBroadCast();
        return num;
    }

    @Override
    public long replace(ContentValues values) {
        long num=super.replace(values);
        sendTeamDataChangedBroadCast();
        return num;
    }

    /**
     * Lists spaces the user belongs to: team rows whose status is not '-1' and whose type is '11',
     * inner-joined with that user's team_user_map rows whose status is '0'. With async true the
     * method returns null and calls itself with async false on a background thread.
     */
    public ArrayList<Map<String, String>> getAllPublicSpace(String uid,boolean async){
        ArrayList<Map<String, String>> spaceList=null;

        if(async){
            AsyncTask<String,Integer,ArrayList<Map<String, String>>> asyTask=new AsyncTask<String, Integer, ArrayList<Map<String, String>>>() {
                @Override
                protected ArrayList<Map<String, String>> doInBackground(String... params) {
                    return getAllPublicSpace(params[0],false);
                }

                @Override
                protected void onPostExecute(ArrayList<Map<String, String>> mapList) {
                    super.onPostExecute(mapList);
                    // onPostExecute runs on the main thread, and dbAsynRecv is read when the task
                    // finishes, so a receiver set after the call still gets the rows, while with
                    // none set they are dropped.
                    if(dbAsynRecv!=null) dbAsynRecv.receSelectResult(mapList,0);
                }
            };
            asyTask.execute(uid);
        }else{
            // The paired log lines record wall-clock milliseconds around the query.
            Log.d("DB", "MTeam,1-1:" + System.currentTimeMillis());
            //单引号转义，防止SQL注入
            String safeUid=String.valueOf(uid).replace("'","''");
            //先从team表找到空间后，内联查出用户所在空间的team_id和seq放入，然后按照用户seq排序
            String sqlSpace="(select *  from team where status!='-1' and type='11') as S";
            String sqlSpaceUser="(select team_id,sequence from team_user_map where user_id='" + safeUid +
                    "' and status='0') as U";
            // Only S columns are returned and U.sequence serves only for ordering; if one user has
            // two status-'0' map rows for the same team, the inner join returns that team twice.
            String sqlSU= "select S.* from ("+sqlSpace+" inner join "+sqlSpaceUser+" on S.id=U.team_id) order by sequence desc";
            Cursor cur = GroupDB.getInstance().rawQuery(sqlSU, null);
            Log.d("DB", "MTeam,1-2:" + System.currentTimeMillis());
            spaceList=BatchData.fromCursorToList(cur);
        }

        return spaceList;
    }

    /**
     * Same flow as getAllPublicSpace, but it keeps teams whose status is '0' or '2' and applies no
     * type filter, so teams of any type qualify.
     */
    public ArrayList<Map<String, String>> getAllValidSpace(String uid,boolean async){
        ArrayList<Map<String, String>> spaceList=null;

        if(async){
            AsyncTask<String,Integer,ArrayList<Map<String, String>>> asyTask=new AsyncTask<String, Integer, ArrayList<Map<String, String>>>() {
                @Override
                protected ArrayList<Map<String, String>> doInBackground(String... params) {
                    return getAllValidSpace(params[0],false);
                }

                @Override
                protected void onPostExecute(ArrayList<Map<String, String>> mapList) {
                    super.onPostExecute(mapList);
                    if(dbAsynRecv!=null) dbAsynRecv.receSelectResult(mapList,0);
                }
            };
            asyTask.execute(uid);
        }else{
            Log.d("DB", "MTeam,2-1:" + System.currentTimeMillis());
            //单引号转义，防止SQL注入
            String safeUid=String.valueOf(uid).replace("'","''");
            //先从team表找到空间后，内联查出用户所在空间的team_id和seq放入，然后按照用户seq排序
            String sqlSpace="(select *  from team where status in ('0','2')) as S";
            String sqlSpaceUser="(select team_id,sequence from team_user_map where user_id='" + safeUid +
                    "' and status='0') as U";
            String sqlSU= "select S.* from ("+sqlSpace+" inner join "+sqlSpaceUser+" on S.id=U.team_id) order by sequence desc";
            Cursor cur = GroupDB.getInstance().rawQuery(sqlSU, null);
            Log.d("DB", "MTeam,2-2:" + System.currentTimeMillis());
            spaceList=BatchData.fromCursorToList(cur);
        }
        return spaceList;
    }
}
