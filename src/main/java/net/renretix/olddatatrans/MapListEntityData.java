/*
 * Holds a list of string-to-string maps behind the IEntityData interface, each map being one item.
 * Indexed reads and writes wrap the chosen map in a MapEntityData and hand the key lookup to it,
 * while getSize, getList, putData and putDataArr work on the list itself. The list is either
 * supplied by the caller or created empty. The single-item overloads of the interface return fixed
 * values here, so callers use the indexed ones.
 */
package net.renretix.olddatatrans;

import java.util.ArrayList;
import java.util.Map;

public class MapListEntityData implements IEntityData{

	/**
	 * This is null only when a caller passes null to the first constructor; the null checks below
	 * then make the reads return their defaults.
	 */
	private ArrayList<Map<String,String>> data;
	
	public MapListEntityData(ArrayList<Map<String,String>> data){
		this.data = data;
	}
	
	public MapListEntityData(){
		data = new ArrayList<Map<String,String>>();
	}
	
	@Override
	public String getStrValue(int index, String tag) {
		String result = "";
		if(data!=null){
			IEntityData temp = getItem(index);
			result = temp.getStrValue(tag);
		}
		return result;
	}

	@Override
	public int getIntValue(int index, String tag) {
		int result = 0;
		if(data!=null){
			IEntityData temp = getItem(index);
			result = temp.getIntValue(tag);
		}
		return result;
	}

	@Override
	public IEntityData getItem(int index) {
		IEntityData itemData = null;
		if(data!=null&&index<data.size()){
			itemData = new MapEntityData(data.get(index));
		}
		return itemData;
	}

	@Override
	public int getSize() {
		int size = 0;
		if(data!=null){
			size = data.size();
		}
		return size;
	}

	@Override
	public void putValue(int index, String key, String value) {
		IEntityData temp = getItem(index);
		temp.putValue(key, value);
	}

	@Override
	public void putDataArr(ArrayList<Map<String, String>> datas) {
		for(int i=0;i<datas.size();i++){
			data.add(datas.get(i));
		}
	}

	@Override
	public Map<String, String> getData(int index) {
		Map<String, String> temp = null;
		// Both bounds are checked, so index -1, or index 3 on a three-item list, returns null.
		if(index<getSize()&&index>=0){
			temp = data.get(index);
		}
		return temp;
	}

	@Override
	public void putData(Map<String, String> data) {
		this.data.add(data);
	}

	@Override
	public ArrayList<Map<String, String>> getList() {
		return data;
	}

	@Override
	public String getStrValue(String tag) {
		return null;
	}

	@Override
	public int getIntValue(String tag) {
		return 0;
	}

	@Override
	public void putValue(String key, String value) {
	}

	@Override
	public Map<String, String> getData() {
		return null;
	}

	@Override
	public boolean hasKey(String key) {
		return false;
	}

}
