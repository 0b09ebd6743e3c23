/*
 * Read access to a parsed response, by key, as text or int.
 */
package net.renretix.olddatatrans;

import java.util.Map;

public interface ResponseData {
	public void setData(Map<String,String> map);
	public String getString(String key);
	public int getInt(String key);
}
