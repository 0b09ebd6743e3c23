/*
 * Holds a record as a map from column tag to string value. Typed getters parse on read; typed
 * setters write only when the value read back differs, and then raise a changed flag that
 * setUnChanged clears.
 */
package net.renretix.olddatatrans.dbold;

import android.content.Context;

import java.util.HashMap;

public class MetaInfo {
	
	protected HashMap<String, String> data;
	
	protected boolean isChanged;
	
	public MetaInfo(Context ctx){
		this.initParams();
	}
	
	public MetaInfo(){
		this.initParams();
	}
	
	/**
	 * Both constructors call this hook before any subclass field initializer runs, so overrides
	 * should set up inherited state such as data.
	 */
	protected void initParams(){
		
	}

	public HashMap<String, String> getData() {
		return data;
	}

	public void setData(HashMap<String, String> data) {
		this.data = data;
	}
	
	public void setChanged(){
		isChanged = true;
	}
	
	public void setUnChanged(){
		isChanged = false;
	}
	
	public boolean isChanged(){
		return isChanged;
	}
	
	/**
	 * The comparison goes through the matching getter: a tag holding "abc" reads as 0, so
	 * setValue(0, tag) neither rewrites it nor marks a change.
	 */
	public void setValue(int value, String tag){
		if(value!=this.getValueInt(tag)){
			data.put(tag, String.valueOf(value));
			this.setChanged();
		}
	}
	public void setValue(boolean value, String tag){
		// Only a stored 1 reads as true, so setValue(false) on a stored "2" changes nothing.
		if(value!=this.getValueBoolean(tag)){
			int newValue = 0;
			if(value){
				newValue = 1;
			}
			data.put(tag, String.valueOf(newValue));
			this.setChanged();
		}
	}
	public void setValue(long value, String tag){
		if(value!=this.getValueLong(tag)){
			data.put(tag, String.valueOf(value));
			this.setChanged();
		}
	}
	/**
	 * value must be non-null because equals is called on it; a missing tag compares as "".
	 */
	public void setValue(String value, String tag){
		if(!value.equals(this.getValueStr(tag))){
			data.put(tag, value);
			this.setChanged();
		}
	}
	
	public int getValueInt(String tag){
		int result = 0;
		String value = data.get(tag);
		if(value!=null){
			try {
				result = Integer.parseInt(value);
			} catch (Exception e) {
				
			}
		}
		
		return result;
	}
	
	public boolean getValueBoolean(String tag){
		boolean result = false;
		int value = 0;
		String strValue = data.get(tag);
		if(strValue!=null){
			try {
				value = Integer.parseInt(strValue);
			} catch (Exception e) {
				
			}
		}
		
		if(value==1){
			result = true;
		}
		
		return result;
	}
	public long getValueLong(String tag){
		long result = 0;
		String value = data.get(tag);
		if(value!=null){
			try {
				result = Long.parseLong(value);
			} catch (Exception e) {
				
			}
		}
		
		return result;
	}
	public String getValueStr(String tag){
		String value = data.get(tag);
		if(value==null){
			value = "";
		}
		
		return value;
	}
	
	
}
