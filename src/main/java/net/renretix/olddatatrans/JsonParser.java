/*
 * Static helpers that flatten JSON into string maps. Each one swallows JSONException, so malformed
 * input gives an empty result instead of an error. parseData and parseDataSingle copy only the
 * listed tags from an array or object found under targetTag. The Iterator variants copy every key,
 * and a null targetTag means the whole input is the object or array. Values that are nested
 * objects or arrays are stored as their JSON text.
 */
package net.renretix.olddatatrans;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析JSon用
 * 
 */
public class JsonParser {
	
	public static ArrayList<Map> parseData(String originalStr, String targetTag, String[] tags){
		ArrayList<Map> result = new ArrayList<Map>();
		if (originalStr!=null)
		{
			try
			{
				JSONObject jsonContent = new JSONObject(originalStr);
				// optJSONArray returns null when the tag is missing or is not an array, and the
				// method then returns an empty list.
				JSONArray jsonTargetArr = jsonContent.optJSONArray(targetTag);
				if(jsonTargetArr==null)
					return result;
				for(int i = 0 ; i < jsonTargetArr.length() ; i++)
				{					
					Map<String,String> mapItem = new HashMap<String,String>();
					JSONObject jsonItem = jsonTargetArr.optJSONObject(i);
					for(int k = 0 ; k < tags.length; k++)
					{
						// optString gives "" for an absent tag, so every map holds all the
						// requested tags.
						mapItem.put(tags[k], jsonItem.optString(tags[k]));
					}
					result.add(mapItem);
				}
			}
			catch(JSONException e)
			{
			}
		}
		
		return result;
	}
	//解析单个json对象
	//传入参数：originalStr,item的标识：item,每个item中所需要获取内容的标识
	public static Map<String,String> parseDataSingle(String originalStr, String targetTag, String[] tags){
		Map<String,String> result = new HashMap<String,String>();
		if (originalStr!=null)
		{
			try
			{
				JSONObject jsonContent = new JSONObject(originalStr);
				// A missing or non-object block returns an empty map.
				JSONObject jsonTargetBlock = jsonContent.optJSONObject(targetTag);
				if(jsonTargetBlock==null)
					return result;
				for(int k = 0 ; k < tags.length; k++)
				{
					result.put(tags[k], jsonTargetBlock.optString(tags[k]));
				}
				
			}
			catch(JSONException e)
			{
			}
		}
		
		return result;
	}	
	
	public static Map<String,String> IteratorJsonSingle(String originalStr, String targetTag){
		Map<String,String> result = new HashMap<String,String>();
		if (originalStr!=null)
		{
			try
			{
				JSONObject jsonContent = new JSONObject(originalStr);
				JSONObject jsonTargetBlock = null;
				
				// A null tag reads keys from the top-level object, which is how the login reply is
				// parsed.
				if(targetTag==null)
				{
					jsonTargetBlock = jsonContent;
				}
				else
				{
					jsonTargetBlock = jsonContent.optJSONObject(targetTag);
				}
				
				// An absent or empty block leaves the map empty.
				if(jsonTargetBlock!=null&&jsonTargetBlock.length()!=0)
				{
				
					Iterator<?> it = jsonTargetBlock.keys();
					while(it.hasNext())
					{
						String tag = it.next().toString();
						// Non-string values are stringified; for example a numeric 1 becomes "1",
						// which getIntValue later parses back.
						String content = jsonTargetBlock.optString(tag);				
						result.put(tag, content);
					}
				}
				
			}
			catch(JSONException e)
			{
			}
		}
		
		return result;
	}
	
	public static ArrayList<Map<String,String>> IteratorJsonArr(String originalStr, String targetTag){
		ArrayList<Map<String,String>> result = new ArrayList<Map<String,String>>();
		if (originalStr!=null)
		{
			try
			{
				JSONArray jsonTargetArr = null;;
				
				// With a null tag the input itself must be a JSON array; otherwise the array is
				// looked up under that key of an object.
				if(targetTag==null)
				{
					jsonTargetArr = new JSONArray(originalStr);
				}
				else
				{
					JSONObject jsonContent = new JSONObject(originalStr);
					jsonTargetArr= jsonContent.optJSONArray(targetTag);	
				}				
				
				if(jsonTargetArr!=null&&jsonTargetArr.length()!=0)
				{
					for(int i = 0 ; i < jsonTargetArr.length() ; i++)
					{
						Map<String,String> mapItem = new HashMap<String,String>();
						JSONObject jsonItem = jsonTargetArr.optJSONObject(i);
						Iterator<?> it = jsonItem.keys();
						while(it.hasNext())
						{
							String tag = it.next().toString();
							String content = jsonItem.optString(tag);
							mapItem.put(tag, content);						
						}
						result.add(mapItem);
					}
				}
				
			}
			catch(JSONException e)
			{
				// Of all the helpers, only this one logs a parse failure.
				Log.d("ICY", "in jason parser:"+e.toString());
			}
		}
		
		return result;
	}
}
