/*
 * Backs ResponseData with a string map and reads values by key, returning "" or 0 instead of
 * failing.
 */
package net.renretix.olddatatrans;

import java.util.HashMap;
import java.util.Map;

public class MapResponseData implements ResponseData {

	private Map map = new HashMap();
	@SuppressWarnings("unchecked")
	@Override
	public void setData(Map<String, String> map) {
		this.map = map;
	}

	@SuppressWarnings("unchecked")
	@Override
	public String getString(String key) {
		Object raw = map.get(key);
		if(raw == null)
			return "";
		else
			return String.valueOf(raw);
	}

	@Override
	public int getInt(String key) {
		// A missing key becomes the text "null", which parseInt rejects, so the catch returns 0;
		// "12" gives 12.
		String value = String.valueOf(map.get(key));
		if(value == null)
			return 0;
		if(value.equals("") || value.equals(" "))
			return 0;
		
		int iInt;
		try {
			iInt = Integer.parseInt(value);
		} catch (Exception e) {
			iInt = 0;
		}
		return iInt;
	}

}
