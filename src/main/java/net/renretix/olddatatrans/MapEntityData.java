/*
 * Implements IEntityData over a single map. Only the key-based methods use it; every indexed or
 * list method returns null or 0, or does nothing. getStrValue turns a missing key into an empty
 * string. The map constructor and putData keep the caller's map rather than copying it, so later
 * changes on either side are shared.
 */
package net.renretix.olddatatrans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MapEntityData implements IEntityData {
	
	private Map data;

	public MapEntityData()
	{
		data = new HashMap();
	}
	
	public MapEntityData(Map<String,String> data)
	{
		this.data = data;
	}
	
	@Override
	public String getStrValue(int index, String tag) {
		return null;
	}

	@Override
	public String getStrValue(String tag) {
		Object raw = data.get(tag);
		String value = raw == null ? null : String.valueOf(raw);
		if(value==null)
			value = "";
		return value;
	}

	@Override
	public int getIntValue(int index, String tag) {
		return 0;
	}

	@Override
	public int getIntValue(String tag) {
		// A missing key becomes the text "null", which makes Integer.parseInt throw, so the method
		// returns 0. The same happens with blank or non-numeric values.
		String value = String.valueOf(data.get(tag));
		int result = 0;
		// Only "" and a single space are screened out here; other whitespace reaches parseInt,
		// fails and also gives 0.
		if(value!=null&&!value.equals("")&&!value.equals(" "))
		{
			try
			{
				result = Integer.parseInt(value);
			}
			catch(Exception e)
			{
				
			}
		}
		return result;
	}

	@Override
	public int getSize() {

		return 0;
	}

	@Override
	public IEntityData getItem(int index) {
		return null;
	}

	@Override
	public void putValue(int index, String key, String value) {

		
	}

	@Override
	public void putValue(String key, String value) {
		data.put(key, value);
		
	}

	@Override
	public void putDataArr(ArrayList<Map<String, String>> data) {
	}

	@Override
	public void putData(Map<String, String> data) {
		this.data = data;
	}

	@Override
	public Map<String, String> getData() {
		return data;
	}

	@Override
	public Map<String, String> getData(int index) {
		return null;
	}

	@Override
	public ArrayList<Map<String, String>> getList() {
		return null;
	}

	@Override
	public boolean hasKey(String key) {
		return data.containsKey(key);
	}

}
