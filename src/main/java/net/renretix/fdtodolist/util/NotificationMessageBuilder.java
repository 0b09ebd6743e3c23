/*
 * Turns a notification JSON object into a map holding "msgtitle" and usually "msgcontent", picking
 * formatted string resources by the integer "event" field. Events 10 to 17 get resource-based
 * text, and any other event falls back to the payload's own title and content.
 * buildMessageFromSender reads most fields from a nested "content" object plus the top-level
 * "from_user_nickname". buildMessage reads the same kinds of fields flat from the top level.
 * Neither method keeps state, and the Context is only used to resolve and format string resources.
 */
package net.renretix.fdtodolist.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NotificationMessageBuilder {
	//build notification message
    public static Map<String,String> buildMessageFromSender(JSONObject jo,Context context){
        // Every branch, including the default, reads from the nested "content" object, so the
        // payload must carry one. Only the event and the sender nickname come from the top level.
        Map<String,String> ret=new HashMap<String,String>();
        int type=jo.optInt("type");
        String msgTitle=null;
        String msgContent="";
        int event=jo.optInt("event");
        String fromNickname=jo.optString("from_user_nickname");
        // Events 10, 16, 17 and the default return from inside the switch with both keys set.
        // Events 11 to 15 break out to the shared tail instead.
        switch(event){
            case 10: {//减少团队成员
                msgTitle=null;
                String name=jo.optJSONObject("content").optString("name");
                String nickname=jo.optJSONObject("content").optString("id");
                int removeType=jo.optJSONObject("content").optInt("type");
                // The removal type picks one of three title and content pairs. For any other
                // value, including a missing field read as 0, the title stays null and the content
                // keeps its empty-string initialiser.
                if(removeType==1){//被踢出
                    msgTitle=context.getString(2131558800,name);
                    // The name fills the first two format arguments, and the "id" field, held in
                    // nickname, fills the third.
                    msgContent=context.getString(2131558788,name,name,nickname);
                }else if(removeType==2){//管理员解除
                    msgTitle=context.getString(2131558801,name);
                    msgContent=context.getString(2131558789,name);
                }else if(removeType==3){//管理员退出
                    msgTitle=context.getString(2131558802,name);
                    msgContent=context.getString(2131558790,name,name,nickname);
                }
                ret.put("msgtitle",msgTitle);
                ret.put("msgcontent",msgContent);
                return ret;
            }
            case 11://团队成员申请
                jo.optInt("operate");
                msgTitle=context.getString(2131558766,fromNickname,jo.optJSONObject("content").optString("name"));
                break;
            case 12://团队成员申请回复
                String teamname=jo.optJSONObject("content").optString("name");
                int operateType=jo.optJSONObject("content").optInt("operate");
                // Operate value 1 selects one title. Every other value, including a missing field
                // that optInt reads as 0, selects the other.
                if(operateType==1){
                    msgTitle=context.getString(2131558765,teamname);
                }else{
                    msgTitle=context.getString(2131558767,teamname);
                }
                break;
            case 13://团队管理员邀请
                teamname=jo.optJSONObject("content").optString("name");
                jo.optInt("operate");
                msgTitle=context.getString(2131558768,fromNickname,teamname);
                break;
            case 14://团队管理员邀请回复
                teamname=jo.optJSONObject("content").optString("name");
                operateType=jo.optJSONObject("content").optInt("operate");
                // As in event 12, only operate 1 takes the first resource, and both variants
                // format the sender nickname and the team name.
                if(operateType==1){
                    msgTitle=context.getString(2131558769,fromNickname,teamname);
                }else{
                    msgTitle=context.getString(2131558770,fromNickname,teamname);
                }
                break;
            case 15://已将团队管理员身份生效
                teamname=jo.optJSONObject("content").optString("name");
                msgTitle=context.getString(2131558771,fromNickname,teamname);
                break;
            case 16://团队申请成员加入成功
                msgTitle=context.getString(2131558764,jo.optJSONObject("content").optString("name"));
                msgContent=context.getString(2131558762);
                ret.put("msgtitle",msgTitle);
                ret.put("msgcontent",msgContent);
                return ret;
            case 17://团队申请成员加入失败
                msgTitle=context.getString(2131558763,jo.optJSONObject("content").optString("name"));
                msgContent=context.getString(2131558761);
                ret.put("msgtitle",msgTitle);
                ret.put("msgcontent",msgContent);
                return ret;
            default:
                // For unknown events, optString turns missing title or content keys into empty
                // strings rather than nulls.
                msgTitle=jo.optJSONObject("content").optString("title");
                msgContent=jo.optJSONObject("content").optString("content");
                ret.put("msgtitle",msgTitle);
                ret.put("msgcontent",msgContent);
                return ret;
        }
        // events 11 to 15 only carry a title
        ret.put("msgtitle",msgTitle);
        return ret;
    }
    /**
     * Uses the same event numbers as buildMessageFromSender, but every field is read from the top
     * level of jo. Events 11 to 17 use fixed titles and put the nickname and name into the content
     * text instead.
     */
    public static Map<String,String> buildMessage(JSONObject jo,Context context){
        Map<String,String> ret=new HashMap<String,String>();
        String msgTitle=null;
        String msgContent="";
        int event=jo.optInt("event");
        switch(event){
            case 10: {
                msgTitle=null;
                // Unlike the sender variant, an unrecognised removal type leaves both title and
                // content null.
                msgContent=null;
                String name=jo.optString("name");
                String nickname=jo.optString("id");
                int removeType=jo.optInt("type");
                if(removeType==1){
                    msgTitle=context.getString(2131558800,name);
                    msgContent=context.getString(2131558788,name,name,nickname);
                }else if(removeType==2){
                    msgTitle=context.getString(2131558801,name);
                    msgContent=context.getString(2131558789,name);
                }else if(removeType==3){
                    msgTitle=context.getString(2131558802,name);
                    msgContent=context.getString(2131558790,name,name,nickname);
                }
                ret.put("msgtitle",msgTitle);
                ret.put("msgcontent",msgContent);
                return ret;
            }
            case 11:
                String name=jo.optString("name");
                String nickname=jo.optString("nickname");
                msgTitle=context.getString(2131558795);
                msgContent=context.getString(2131558783,nickname,name);
                ret.put("msgtitle",msgTitle);
                break;
            case 12:
                name=jo.optString("name");
                nickname=jo.optString("nickname");
                int operateType=jo.optInt("operate");
                // Events 12 and 14 return straight from each branch. The other cases break to the
                // content put after the switch, so every path here stores both keys.
                if(operateType==1){
                    msgTitle=context.getString(2131558794);
                    msgContent=context.getString(2131558782,nickname,name);
                    ret.put("msgtitle",msgTitle);
                    ret.put("msgcontent",msgContent);
                    return ret;
                }else{
                    msgTitle=context.getString(2131558796);
                    msgContent=context.getString(2131558784,nickname,name);
                    ret.put("msgtitle",msgTitle);
                    ret.put("msgcontent",msgContent);
                    return ret;
                }
            case 13:
                name=jo.optString("name");
                nickname=jo.optString("nickname");
                msgTitle=context.getString(2131558797);
                msgContent=context.getString(2131558785,nickname,name);
                ret.put("msgtitle",msgTitle);
                break;
            case 14:
                name=jo.optString("name");
                nickname=jo.optString("nickname");
                operateType=jo.optInt("operate");
                if(operateType==1){
                    msgTitle=context.getString(2131558798);
                    msgContent=context.getString(2131558786,nickname,name);
                    ret.put("msgtitle",msgTitle);
                    ret.put("msgcontent",msgContent);
                    return ret;
                }else{
                    msgTitle=context.getString(2131558799);
                    msgContent=context.getString(2131558787,nickname,name);
                    ret.put("msgtitle",msgTitle);
                    ret.put("msgcontent",msgContent);
                    return ret;
                }
            case 15:
                name=jo.optString("name");
                nickname=jo.optString("nickname");
                msgTitle=context.getString(2131558803);
                msgContent=context.getString(2131558791,nickname,name);
                ret.put("msgtitle",msgTitle);
                break;
            case 16:
                name=jo.optString("name");
                nickname=jo.optString("nickname");
                msgTitle=context.getString(2131558793);
                msgContent=context.getString(2131558781,nickname,name);
                ret.put("msgtitle",msgTitle);
                break;
            case 17:
                name=jo.optString("name");
                nickname=jo.optString("nickname");
                msgTitle=context.getString(2131558792);
                msgContent=context.getString(2131558780,nickname,name);
                ret.put("msgtitle",msgTitle);
                break;
            default:
                // Unknown events show the payload's own title and content, and missing keys become
                // empty strings.
                msgTitle=jo.optString("title");
                msgContent=jo.optString("content");
                ret.put("msgtitle",msgTitle);
                break;
        }
        ret.put("msgcontent",msgContent);
        return ret;
    }
}
