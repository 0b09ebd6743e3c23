/*
 * Saves team JSON into local tables as upserts. Each team object fills an MTeam keyed by its "id",
 * which is updated if a row with that id exists and inserted otherwise. When the object carries
 * "role", a team_user_map row for the current user is upserted the same way, keyed by team and
 * user. The array variants loop over the elements, optionally on a background AsyncTask.
 */
package net.renretix.fdtodolist.util;

import android.os.AsyncTask;

import cn.fenvefen.xsqlite.Condition;
import cn.fenvefen.xsqlite.data.DUserInfo;
import cn.fenvefen.xsqlite.model.MTeam;
import cn.fenvefen.xsqlite.model.MTeamUserMap;
import cn.fenvefen.xsqlite.util.BatchData;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamInfoUtil {
    /**
     * A null object is ignored, which also makes the array loops skip elements that are not JSON
     * objects.
     */
    public static void writeTeamInfo(JSONObject jsonTeamData) {
        if (jsonTeamData == null)
            return;
        String spaceId = jsonTeamData.optString("id");
        // 处理团队数据
        MTeam mTeam = new MTeam();
        BatchData.fromJsonToTargetModel(12,mTeam, jsonTeamData, new String[] {});
        Condition condition = new Condition();
        condition.rawAdd("id", spaceId);
        // find serves only as an existence check; the same populated mTeam is then written by
        // either update or add.
        if (mTeam.find(condition) != null) {
            mTeam.update(condition);
        } else {
            mTeam.add();
        }
        // 处理我在团队中的角色和状态
        if (jsonTeamData.has("role")) {
            // Only the current user's membership is written here, with status fixed at 0 and the
            // role taken from the team object.
            MTeamUserMap mTeamUserMap = new MTeamUserMap(0L);
            // 用户在team中的状态用0来标记
            mTeamUserMap.setData("role", jsonTeamData.optString("role"))
                    .setData("status", 0).setData("team_id", spaceId)
                    .setData("user_id", DUserInfo.getInstance().getUserIdAsStr());
            Condition userCondition = new Condition();
            userCondition.rawAdd("team_id", spaceId);
            userCondition.rawAdd("user_id", DUserInfo.getInstance().getUserIdAsStr());
            if (mTeamUserMap.find(userCondition) != null) {
                mTeamUserMap.update(userCondition);
            } else {
                mTeamUserMap.add();
            }
        }
    }

    public static void writeTeamsInfo(JSONArray jsonArr) {
        if (jsonArr == null || jsonArr.length() <= 0)
            return;
        // optJSONObject yields null for elements that are not objects, and writeTeamInfo returns
        // early on null, so such elements are skipped.
        for (int i = 0; i < jsonArr.length(); i++) {
            JSONObject jsonTeamData = jsonArr.optJSONObject(i);
            writeTeamInfo(jsonTeamData);
        }
    }

    /**
     * With isAsync true this returns immediately and the writes happen later on a background
     * thread; the synchronous branch repeats the single-argument loop.
     */
    public static void writeTeamsInfo(JSONArray jsonArr, boolean isAsync) {
        if (isAsync) {
            AsyncTask<JSONArray, Integer, Boolean> asyncTask = new AsyncTask<JSONArray, Integer, Boolean>() {
                @Override
                protected Boolean doInBackground(
                        org.json.JSONArray... params) {
                    writeTeamsInfo(params[0], false);
                    return null;
                }
            };
            asyncTask.execute(jsonArr);
        } else {
            if (jsonArr == null || jsonArr.length() <= 0)
                return;
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject jsonTeamData = jsonArr.optJSONObject(i);
                writeTeamInfo(jsonTeamData);
            }
        }
    }

}
