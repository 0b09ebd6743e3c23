/*
 * Applies a server response to local storage. Profile fields and credentials are saved through
 * AppPrefs, and each entry of the "teamData" array is upserted into the team and team_user_map
 * tables inside a database transaction. When refreshTeam is set, the incoming teams are then
 * compared with the team list AppPrefs holds. A local broadcast is sent if they differ, so
 * listeners can reload team data. A call can run inline or on an AsyncTask that re-enters the same
 * method with async set to false.
 */
package net.renretix.fdtodolist.util;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.data.BaseModel;
import app.core.data.TodoDatabase;
import app.db.schema.Team;
import app.core.session.AppPrefs;
import app.schedule.repeat.DbHelper;
import app.schedule.repeat.TimeUtils;

public class UserTeamSync {
    /**
     * Errors while getting the manager or sending the intent are swallowed, so callers never see
     * them.
     */
    private static void sendTeamDataChangedBroadcast(){
        try{
            android.support.v4.content.LocalBroadcastManager ret=android.support.v4.content.LocalBroadcastManager.getInstance(TodoDatabase.getInstance().getContext());
            // Receivers must register for this exact action through LocalBroadcastManager, which
            // delivers only within the app's own process.
            Intent intent=new Intent("net.renretix.fdtodolist.action_teamdatachanged");
            ret.sendBroadcast(intent);
        }catch(Exception ex){

        }
    }

    public static void applyServerData(String jsonData,boolean async,boolean refreshTeam){
        if(async){
            // AsyncTask takes one varargs type, so refreshTeam travels as "1" or "0" and is
            // decoded in the background call.
            new AsyncTask<String,Integer,Object>() {

                @Override
                protected Object doInBackground(String... arg0) {
                    applyServerData(arg0[0],false,arg0[1].equals("1"));
                    return null;
                }
            }.execute(new String[]{jsonData,refreshTeam?"1":"0"});
        }else{
            JSONObject jo=null;
            boolean began=false;
            try{
                jo=new JSONObject(jsonData);
                // Profile and team writes share one transaction. If jsonData does not parse, the
                // exception skips everything, no transaction is opened and nothing is written.
                TodoDatabase.getInstance().getDatabase().beginTransaction();
                // began records whether endTransaction is owed, so the finally block ends only a
                // transaction that was actually opened.
                began=true;
                // The profile block has its own catch. A bad "data" entry skips the remaining
                // profile fields and credentials, but teams are still imported and the transaction
                // is still committed.
                try{
                    if (jo.has("data")) {
                        JSONObject joData = jo.optJSONObject("data");
                        if (joData.has("email")) {
                            AppPrefs.getInstance().saveSettingLocal(AppPrefs.keyEmail, joData.optString("email"));
                        }
                        if (joData.has("nickname")) {
                            AppPrefs.getInstance().saveSettingLocal(AppPrefs.keyNickname, joData.optString("nickname"));
                        }
                        if (joData.has("avatar")) {
                            // The avatar is rewritten only when it differs from the stored value.
                            if (!joData.optString("avatar").equals(AppPrefs.getInstance().getString(AppPrefs.keyAvatar))) {
                                AppPrefs.getInstance().saveSettingLocal(AppPrefs.keyAvatar, joData.optString("avatar"));
                            }
                        }
                        if (joData.has("intro")) {
                            // intro alone goes through saveSettingSynced, while every other field
                            // here uses saveSettingLocal.
                            AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyIntro, joData.optString("intro"));
                        }
                    }
                    if (jo.has("user_id")) {
                        AppPrefs.getInstance().saveSettingLocal(AppPrefs.keyId, jo.optString("user_id"));
                    }
                    if (jo.has("login_id")) {
                        AppPrefs.getInstance().saveSettingLocal(AppPrefs.keyLoginId, jo.optString("login_id"));
                    }
                    if (jo.has("token")) {
                        AppPrefs.getInstance().saveSettingLocal(AppPrefs.keyToken, jo.optString("token"));
                    }
                }catch(Exception ex){

                }

                JSONArray arrTeams=jo.optJSONArray("teamData");
                if(arrTeams!=null){
                    // a failing team stops the import, but what was written so far is still committed
                    try{
                        for(int i=0;i<arrTeams.length();i++){
                            JSONObject joTeam=arrTeams.optJSONObject(i);
                            String id=joTeam.optString("id");
                            // DbHelper maps the team JSON onto the Team columns. The row is
                            // updated when its id already exists and inserted otherwise.
                            ContentValues cv= DbHelper.toContentValues(Team.columns,joTeam);
                            Cursor cTeam=TodoDatabase.getInstance().rawQuery("select * from team where id=?",new String[]{id});
                            try{
                                if(cTeam.moveToFirst()){
                                    TodoDatabase.getInstance().update("team",cv,"id=?",new String[]{id});
                                }else{
                                    TodoDatabase.getInstance().insert("team", cv);
                                }
                            }finally{
                                if(cTeam!=null){
                                    cTeam.close();
                                }
                            }
                            // A fresh ContentValues holds the membership row linking the local
                            // user to this team, and status is reset to 0 on both update and
                            // insert.
                            cv=new ContentValues();
                            cv.put("user_id", AppPrefs.getInstance().getLocalUserId());
                            cv.put("team_id", id);
                            cv.put("role", joTeam.optString("role"));
                            cv.put("status",0);
                            Cursor cUserMap=TodoDatabase.getInstance().rawQuery("select * from team_user_map where user_id=? and team_id=?",new String[]{
                                    AppPrefs.getInstance().getLocalUserId()
                                    ,id
                            });
                            try{
                                if(cUserMap.moveToFirst()){
                                    TodoDatabase.getInstance().update("team_user_map", cv, "user_id=? and team_id=?", new String[]{AppPrefs.getInstance().getLocalUserId(), id});
                                }else{
                                    // uid and sequence are set only on insert, so an existing
                                    // membership keeps the values it already had.
                                    cv.put("uid",BaseModel.buildIdHash("11",id,AppPrefs.getInstance().getLocalUserId()));
                                    cv.put("sequence",TimeUtils.currentTicks());
                                    TodoDatabase.getInstance().insert("team_user_map",cv);
                                }
                            }finally{
                                if(cUserMap!=null){
                                    cUserMap.close();
                                }
                            }
                        }
                    }catch(Exception ex){

                    }
                }

                // Any exception that escapes the inner catches skips this call. endTransaction
                // then rolls back whatever was written.
                TodoDatabase.getInstance().getDatabase().setTransactionSuccessful();
            }catch(Exception ex){

            }finally{
                if(began){
                    TodoDatabase.getInstance().getDatabase().endTransaction();
                }
            }
            // The comparison runs after the transaction has ended and reuses the parsed jo. If
            // parsing failed, jo is null and nothing is broadcast.
            if(refreshTeam){
                if(jo!=null){
                    try{
                        JSONArray arrTeams=jo.optJSONArray("teamData");
                        if(arrTeams!=null){
                            // A null or empty saved team list, or a count that differs from the
                            // incoming array, counts as a change immediately.
                            ArrayList<Map<String,String>> teamList= AppPrefs.getInstance().getTeamList();
                            if(teamList==null){
                                sendTeamDataChangedBroadcast();return;
                            }else{
                                if(teamList.size()==0){
                                    sendTeamDataChangedBroadcast();return;
                                }else{
                                    if(teamList.size()!=arrTeams.length()){
                                        sendTeamDataChangedBroadcast();return;
                                    }else{
                                        boolean hasChanged=false;
                                        // Each saved team must match some incoming team on id,
                                        // status, name and icon, and the first unmatched one
                                        // triggers the broadcast. For example, a saved team A with
                                        // status 1 against an incoming team A with status 0 has
                                        // equal counts but no match, so the broadcast is sent.
                                        for(int i=0;i<teamList.size();i++){
                                            String id=teamList.get(i).get("id");
                                            String status=teamList.get(i).get("status");
                                            String name=teamList.get(i).get("name");
                                            String icon=teamList.get(i).get("icon");
                                            boolean same=false;
                                            for(int j=0;j<arrTeams.length();j++){
                                                // Incoming fields come from optString and are never
                                                // null, so missing incoming values compare as empty
                                                // strings.
                                                String idz=arrTeams.optJSONObject(j).optString("id");
                                                String statusz=arrTeams.optJSONObject(j).optString("status");
                                                String namez=arrTeams.optJSONObject(j).optString("name");
                                                String iconz=arrTeams.optJSONObject(j).optString("icon");
                                                if(idz.equals(id) && statusz.equals(status) && namez.equals(name) && icon.equals(iconz)){
                                                    same=true; break;
                                                }
                                            }
                                            if(!same){
                                                hasChanged=true; break;
                                            }
                                        }
                                        if(hasChanged){
                                            sendTeamDataChangedBroadcast(); return;
                                        }
                                    }
                                }
                            }
                        }
                    }catch(Exception ex){

                    }
                }
            }

        }
    }
}
