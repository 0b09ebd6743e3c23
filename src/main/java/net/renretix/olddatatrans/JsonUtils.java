package net.renretix.olddatatrans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	
		/**
		 * parse the jsonDoc as map
		 * 
		 * @param jsonDoc
		 *            main json
		 * @param mapName
		 *            substance json,if the list name equals to null, jsonDoc as
		 *            map
		 * @return a map with strings mapped by strings
		 */
		public static Map<String, String> parseJsonMap(String jsonDoc,
				String mapName) {
			Map<String, String> map = new HashMap();
			if(jsonDoc == null){
				return map;
			}

			JSONObject builder;
			JSONObject jsonobject = null;
			
			try {
				builder = new JSONObject(jsonDoc);

				if(mapName == null){
					jsonobject = builder;
				}else{
					jsonobject = builder.optJSONObject(mapName);
				}
				

				if (jsonobject == null || jsonobject.length() == 0) {
					return map;
				}

				Iterator<?> keys = jsonobject.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next().toString();
					map.put(key, jsonobject.optString(key));
				}
			} catch (JSONException e) {
			} 
			return map;

		}

	
	
	/**
	 * parse json as list
	 * @param jsonDoc the respose text
	 * @param listName if the listname equals null, then jsondoc as a list doc
	 * @return the map list
	 */
	public static ArrayList<Map<String, String>> parseJsonList(String jsonDoc, String listName){
		
		ArrayList<Map<String, String>> list = new ArrayList();
		if(jsonDoc == null){
			return list;
		}
		
		JSONArray jsonarry=null;
		
		try {
			JSONObject builder;
			
			if(listName == null)
				jsonarry = new JSONArray(jsonDoc);
			else{
				builder = new JSONObject(jsonDoc);
				jsonarry = builder.optJSONArray(listName);
			}

			if (jsonarry == null || jsonarry.length() == 0) {
				return list;
			}

			for (int i = 0; i < jsonarry.length(); i++) {
				Map<String, String> map = new HashMap();
				JSONObject jsonobject = jsonarry.optJSONObject(i);
				Iterator<?> keys = jsonobject.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next().toString();
					map.put(key, jsonobject.optString(key));
				}
				list.add(map);
			}
		} catch (JSONException e) {
			String logMessage = "in jason parser:" + e.toString();
		}
		
		return list;
	}
	
}
