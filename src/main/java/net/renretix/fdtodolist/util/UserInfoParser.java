/*
 * Builds the request parameters that identify the logged-in user from AppPrefs. It also maps user
 * profiles from third-party logins into one local JSONObject shape with the keys avatar, nickname,
 * intro, username, gender and location. Each parser drops any JSON exception and returns whatever
 * keys were set before it, possibly an empty object.
 */
package net.renretix.fdtodolist.util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.core.session.AppPrefs;

/**
 * 授权登录后，用户详细信息转换
 */

public class UserInfoParser {

  /**
   * 用于标识用户及登录状态的数据
   */
  public static Map<String, String> buildUserParams() {
    // The values are read from AppPrefs on every call, so they reflect the current login.
    Map<String, String> params = new HashMap<String, String>();
    params.put("user_id", app.core.session.AppPrefs.getInstance().getString(AppPrefs.keyId));
    params.put("login_id", app.core.session.AppPrefs.getInstance().getString(AppPrefs.keyLoginId));
    params.put("token", app.core.session.AppPrefs.getInstance().getString(AppPrefs.keyToken));
    return params;
  }

  /**
   * 将第三方授权返回的用户信息转换为本地用户格式
   */
  public static JSONObject parseUserFromJson(String json){
    JSONObject user = new JSONObject();

    try {
      JSONObject obj = new JSONObject(json);
      // This mapping always sets gender to "2", whatever the source holds.
      user.put("avatar", obj.optString("large_avatar"));
      user.put("nickname", obj.optString("name"));
      user.put("intro", obj.optString("signature"));
      user.put("username", obj.optString("uid"));
      user.put("gender", "2");
      user.put("location", obj.optString("loc_name"));
    } catch (Exception e) {
    }

    return user;
  }

  /**
   * when login in with qq
   */
  public static JSONObject parseQqUser(JSONObject json){
    JSONObject user = new JSONObject();
    try {
      user.put("avatar", json.optString("figureurl_qq_1"));
      user.put("nickname", json.optString("nickname"));
      user.put("intro", json.optString(""));
      user.put("username", json.optString(""));
      // "1" when the source gender equals the escaped constant; "0" otherwise, including when
      // gender is absent.
      user.put("gender", json.optString("gender").equals("\u7537") ? "1" : "0");
      // Province and city are joined with a space, so if both are missing the result is a single
      // space.
      user.put("location", json.optString("province") + " " + json.optString("city"));
    } catch (Exception e) {
    }
    return user;
  }

  /**
   * when login in with weibo
   */
  public static JSONObject parseWeiboUser(String json){
    JSONObject user = new JSONObject();
    try {
      JSONObject obj = new JSONObject(json);
      user.put("avatar", obj.optString("avatar_hd"));
      user.put("nickname", obj.optString("screen_name"));
      user.put("intro", obj.optString("description"));
      user.put("username", obj.optString("name"));
      // Only "f" maps to "0". Any other value, including a missing one, gives "1".
      user.put("gender", obj.optString("gender").equals("f") ? "0" : "1");
      user.put("location", obj.optString("location"));

    } catch (Exception e) {
    }
    return user;
  }
}
