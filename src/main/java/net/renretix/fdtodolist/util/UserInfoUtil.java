/*
 * Converts user profiles from three social login sources into one JSON shape with avatar,
 * nickname, intro, username, gender and location keys. It also builds the user id, login id and
 * token map from the stored user info. Each converter catches any exception and returns whatever
 * fields were set before it, so input that fails to parse yields an empty object rather than an
 * error.
 */
package net.renretix.fdtodolist.util;

import cn.fenvefen.xsqlite.data.DUserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserInfoUtil {
    public static JSONObject getUserInfoFromWeiBo(String src){
        JSONObject info=new JSONObject();
        try{
            JSONObject jsonUserInfo=new JSONObject(src);
            info.put("avatar",jsonUserInfo.optString("avatar_hd"));
            info.put("nickname",jsonUserInfo.optString("screen_name"));
            info.put("intro",jsonUserInfo.optString("description"));
            info.put("username",jsonUserInfo.optString("name"));
            // Gender "f" maps to "0"; any other value, including a missing one, maps to "1".
            info.put("gender",jsonUserInfo.optString("gender").equals("f")?"0":"1");
            info.put("location",jsonUserInfo.optString("location"));
        }catch (Exception e){
        }
        return info;
    }

    public static JSONObject getUserInfoFromQQ(JSONObject jsonUserInfo){
        JSONObject info=new JSONObject();
        try{
            info.put("avatar",jsonUserInfo.optString("figureurl_qq_1"));
            info.put("nickname",jsonUserInfo.optString("nickname"));
            info.put("intro",jsonUserInfo.optString(""));
            info.put("username",jsonUserInfo.optString(""));
            // This is the opposite default from the Weibo mapping: only "男" gives "1", and
            // everything else gives "0".
            info.put("gender",jsonUserInfo.optString("gender").equals("男")?"1":"0");
            // Province and city are joined with one space.
            info.put("location",jsonUserInfo.optString("province")+" "+jsonUserInfo.optString("city"));
        }catch (Exception e){
        }
        return info;
    }
    public static JSONObject getUserInfoFromDouban(String src){
        JSONObject info=new JSONObject();
        try{
            JSONObject jsonUserInfo=new JSONObject(src);
            info.put("avatar",jsonUserInfo.optString("large_avatar"));
            info.put("nickname",jsonUserInfo.optString("name"));
            info.put("intro",jsonUserInfo.optString("signature"));
            info.put("username",jsonUserInfo.optString("uid"));
            // No gender is read from this source; "2" is always written.
            info.put("gender","2");
            info.put("location",jsonUserInfo.optString("loc_name"));
        }catch (Exception e){
        }
        return info;
    }
    /**
     * Builds a fresh map on each call, reading the current values from the DUserInfo singleton.
     */
    public static Map<String,String> getUserBaseAuthorityData(){
        Map<String,String> result=new HashMap<String, String>();
        result.put("user_id", DUserInfo.getInstance().getAsStr(DUserInfo.ID));
        result.put("login_id",DUserInfo.getInstance().getAsStr( DUserInfo.USER_DEV_ID));
        result.put("token",DUserInfo.getInstance().getAsStr(DUserInfo.TOKEN));
        return result;
    }
}
