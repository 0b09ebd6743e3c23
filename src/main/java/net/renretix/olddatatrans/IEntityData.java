/*
 * Describes a parsed result held as string-keyed maps, either one map or an indexed list, with
 * getters by key or by index and key. FragmentTrans reads the login status and token through it.
 */
package net.renretix.olddatatrans;

import java.util.ArrayList;
import java.util.Map;

public interface IEntityData {
	//设置值
	public void putDataArr(ArrayList<Map<String, String>> data);
	public void putData(Map<String,String> data);
	public Map<String,String> getData();
	public Map<String,String> getData(int index);
	public ArrayList<Map<String,String>> getList();
	public void putValue(String key,String value);
	public void putValue(int index,String key,String value);
	public String getStrValue(String key);
	public int getIntValue(String key);
	public String getStrValue(int index,String key);
	public int getIntValue(int index,String key);
	public int getSize();
	public IEntityData getItem(int index);
	public boolean hasKey(String key);
}
