/*
 * Applies a login or registration response to local storage. User fields from the response's data
 * object and the top-level ids and token are written into DUserInfo. Each teamData entry is then
 * upserted into the team table and linked to the current user in team_user_map, all inside one
 * database transaction. After the transaction ends, and only when asked, teamData is compared with
 * DUserInfo's space list, and a local team-data-changed broadcast is sent if they differ. With
 * isAsync the same work runs on an AsyncTask thread.
 */
package net.renretix.fdtodolist.util;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.fenvefen.xsqlite.BaseModel;
import cn.fenvefen.xsqlite.GroupDB;
import cn.fenvefen.xsqlite.data.DUserInfo;
import cn.fenvefen.xsqlite.table.TTeam;
import cn.fenvefen.xsqlite.util.BatchData;
import cn.fenvefen.xsqlite.util.MySquence;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登陆和注册成功时对返回的JSON字符串进行统一处理的工具类
 */
public class LogRegiHelper {

	/**
	 * 处理登陆或者注册成功时返回的JSON字符串
	 * @param result 服务器返回的JSON字符串
	 * @param isAsync 是否异步操作
	 * @param broadCastTeamDataChange 是否发广播注明团队有新的变化
	 */
	public static void processResult(String result,boolean isAsync,boolean broadCastTeamDataChange) {
		if(isAsync){
			AsyncTask<String, Integer, Object> mAsyncTask = new AsyncTask<String, Integer, Object>(){
				@Override
				protected Object doInBackground(String... params) {
					processResult(params[0],false,params[1].equals("1"));
					return null;
				}
			};
			mAsyncTask.execute(result,broadCastTeamDataChange?"1":"0");
		}else{
		    JSONObject jo = null;
		    boolean inTx = false;
		    try {
				jo = new JSONObject(result);
				GroupDB.getInstance().getRawDb().beginTransaction();
				inTx = true;
				// Failures while reading user fields are caught here, so the team sync still runs
				// and the transaction can still be committed.
				try{
					if(jo.has("data")){
						JSONObject dataObj = jo.optJSONObject("data");
						if(dataObj.has("email")){
							DUserInfo.getInstance().rawSet(DUserInfo.EMAIL, dataObj.optString("email"));
						}
						if(dataObj.has("nickname")){
							DUserInfo.getInstance().rawSet(DUserInfo.NICKNAME, dataObj.optString("nickname"));
						}
						if(dataObj.has("avatar")){
							// The avatar is written only when it differs from the stored value.
							if(!dataObj.optString("avatar").equals(DUserInfo.getInstance().getAsStr(DUserInfo.AVATAR))){
								DUserInfo.getInstance().rawSet(DUserInfo.AVATAR, dataObj.optString("avatar"));
							}
						}
						if(dataObj.has("intro")){
							DUserInfo.getInstance().set(DUserInfo.INTRO, dataObj.optString("intro"));
						}
					}
					if(jo.has("user_id")){
						DUserInfo.getInstance().rawSet(DUserInfo.ID, jo.optString("user_id"));
					}
					if(jo.has("login_id")){
						DUserInfo.getInstance().rawSet(DUserInfo.USER_DEV_ID, jo.optString("login_id"));
					}
					if(jo.has("token")){
						DUserInfo.getInstance().rawSet(DUserInfo.TOKEN, jo.optString("token"));
					}
				}catch(Exception ee){
					//	获取JSON字符串中的合法信息时容易出异常,但不要影响后续动作
					Log.e("E","LogReginHelper:1");
				}
				
	            //随之更新team表和team_user_map表中的信息
	    		JSONArray teamsArray = jo.optJSONArray("teamData"); 
	            // A missing or non-array teamData skips the team sync, but the user fields are
	            // still committed.
	            if(teamsArray!=null){
		    		for(int i=0;i<teamsArray.length();i++){
		    			try{
			    			JSONObject teamItem = teamsArray.optJSONObject(i);
			    			
			    			String spaceId = teamItem.optString("id");
			    			ContentValues cv = BatchData.fromJosnToTargetContentValue(TTeam.Table_Columns,teamItem);
			    			
			    			Cursor spaceCur = null;
			    			try{
			    				spaceCur = GroupDB.getInstance().rawQuery("select * from team where id=?", new String[]{spaceId});
			    				if(spaceCur.moveToFirst()){
			    					//	已有空间，只同步数据
			    					GroupDB.getInstance().update("team", cv, "id=?", new String[]{spaceId});
			    				}
			    				else{
			    					//	属于新空间
			    					GroupDB.getInstance().insert("team", cv);
			    				}
			    			}finally{
			    				if(spaceCur != null){
			    					spaceCur.close();
			    				}
			    			}
			    			
			    			ContentValues cvMap = new ContentValues();
			    			// The id is read after the block above, so a user_id from this same
			    			// response is the one linked to each team.
			    			String userId = DUserInfo.getInstance().getUserIdAsStr();
			    			cvMap.put("user_id", userId);
			    			cvMap.put("team_id", spaceId);
			    			cvMap.put("role", teamItem.optString("role"));
			    			cvMap.put("status",0);
			    			
			    			Cursor mappingCur = null;
			    			try{
			    				mappingCur = GroupDB.getInstance().rawQuery("select * from team_user_map where user_id=? and team_id=?", new String[]{DUserInfo.getInstance().getUserIdAsStr(),spaceId});
			    				if(mappingCur.moveToFirst()){
			    					//	已经存在，只需同步
			    					GroupDB.getInstance().update("team_user_map", cvMap, "user_id=? and team_id=?", new String[]{DUserInfo.getInstance().getUserIdAsStr(),spaceId});
			    				}
			    				else{
			    					// Only new mappings get a built uid and a sequence value. An
			    					// existing mapping has just user_id, team_id, role and status
			    					// refreshed.
			    					String spaceUid = BaseModel.buildUID("11", spaceId, DUserInfo.getInstance().getUserIdAsStr());
			    					cvMap.put("uid", spaceUid);
			    					cvMap.put("sequence", MySquence.getSequence());
			    					GroupDB.getInstance().insert("team_user_map", cvMap);
			    				}
			    			}finally{
			    				if(mappingCur != null){
			    					mappingCur.close();
			    				}
			    			}
		    			}catch(Exception te){
		    				//	某个团队出错时停止处理剩余团队，已处理的数据仍然提交
		    				Log.e("E","LogReginHelper:2");
		    				break;
		    			}
		    		}
	            }
	            // Reached only if nothing escaped to the outer catch. Otherwise endTransaction
	            // runs without this call and rolls back every write above.
	            GroupDB.getInstance().getRawDb().setTransactionSuccessful();
	    	}catch (Exception e) {
				Log.e("E","LogReginHelper:3");
			}
	    	finally{
				if(inTx){
					GroupDB.getInstance().getRawDb().endTransaction();
				}
			}
	    	
	    	//	发送广播通知
    		try{
    			if(broadCastTeamDataChange){
    				// jo stays null when the response could not be parsed, so no broadcast is
    				// sent.
    				if(jo != null){
    		    		JSONArray teamsArray = jo.optJSONArray("teamData"); 
    		    		if(teamsArray!=null){
    		    			//	需要更新数据的情况
    		    			ArrayList<Map<String, String>> sLst = DUserInfo.getInstance().getSpaceList();
    		    			// A broadcast is sent when the local list is null or empty, when the
    		    			// counts differ, or when some local team has no teamData entry
    		    			// matching on id, status, name and icon. Example: local teams A and B,
    		    			// response A and B with B renamed. The counts match, but B finds no
    		    			// match, so one broadcast is sent.
    		    			if(sLst == null){
    		    				sendTeamDataChangeBroadCast();
    		    			}
    		    			else if(sLst.size() == 0){
    		    				sendTeamDataChangeBroadCast();
    		    			}
    		    			else{
    		    				if(sLst.size() == teamsArray.length()){
        		    				//	队数一样多
    		    					boolean unSameFound = false;
        		    				for(int i=0;i<sLst.size();i++){
        		    					//	逐队比较
        		    					boolean foundItem = false;
        		    					String localId = sLst.get(i).get("id");
        		    					String localStatus = sLst.get(i).get("status");
        		    					String localName = sLst.get(i).get("name");
        		    					String localIcon = sLst.get(i).get("icon");
        		    					for(int j=0;j<teamsArray.length();j++){
        		    						String netId = teamsArray.optJSONObject(j).optString("id");
        		    						String netStatus = teamsArray.optJSONObject(j).optString("status");
        		    						String netName = teamsArray.optJSONObject(j).optString("name");
        		    						String netIcon = teamsArray.optJSONObject(j).optString("icon");
        		    						if(netId.equals(localId) && netStatus.equals(localStatus) && netName.equals(localName) && localIcon.equals(netIcon)){
        		    							//	相同则为找到
        		    							foundItem = true;
        		    							break;
        		    						}
        		    					}
        		    					if(!foundItem){
        		    						unSameFound = true;
        		    						break;
        		    					}
        		    				}
        		    				
        		    				if(unSameFound){
        		    					//	队数虽相同但队的内容有不同
        		    					sendTeamDataChangeBroadCast();
        		    				}
    		    				}
    		    				else{
    		    					sendTeamDataChangeBroadCast();
    		    				}
    		    			}
    		    		}
    		    	}
    			}
			}catch(Exception mme){
				// A failure while comparing only logs; the database work is already finished.
				Log.e("E","LogReginHelper:4");
			}
		}
	}
	
	private static void sendTeamDataChangeBroadCast(){
		try{
			// The broadcast stays inside the app process and uses the context held by GroupDB.
			LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(GroupDB.getInstance().getContext());
			Intent intent = new Intent("net.renretix.fdtodolist.action_teamdatachanged");
			mLocalBroadcastManager.sendBroadcast(intent);
		}catch(Exception ex){
			Log.e("E","LogReginHelper:5");
		}
	}
}
