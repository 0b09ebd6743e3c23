/*
 * Base for row models: a map from column name to string value that subclasses fill with defaults
 * in initDefaults, which the constructor calls. Typed getters parse on read and fall back to 0 or
 * an empty string. Setters write only when the value changes and then call onChanged.
 */
package net.renretix.olddatatrans.data;

import java.util.HashMap;

public class Model {
	
	protected HashMap<String,String> values;
	
	public Model() {
		
		// This calls an overridable method from the constructor, so subclass instance fields are
		// not yet initialised; the subclasses here read only static fields.
		initDefaults();
	}
	
	public int getInt(String key) {
		
		String v = values.get(key);
		
		if (v != null) {
			
			int n = 0;
			
			try {
				
				// A non-numeric value such as "abc" leaves n at 0, so a missing value and a bad
				// value both give 0.
				n = Integer.parseInt(v);
				
			} catch (Exception e) {
				
			}
			
			return n;
		}
		
		return 0;
	}
	
	public HashMap<String,String> getValues() {

		return values;
	}
	
	public void setInt(int value, String key) {
		
		if (value != getInt(key)) {

			values.put(key, String.valueOf(value));
			
			onChanged();
		}
		
	}
	
	public void onChanged() {
		
	}

	public void setString(String value, String key) {
		
		String v = getString(key);
		
		// A null value throws here. Because getString returns "" for a missing key, setting "" on
		// a missing key adds nothing.
		if (!value.equals(v)) {
			
			values.put(key, value);
			
			onChanged();
		}
	}
	
	public void setValues(HashMap<String,String> values) {
		
		this.values = values;
	}
	
	public void onLoaded() {
		
	}
	
	public long getLong(String key) {

		String v = values.get(key);

		if (v != null) {

			long n = 0;

			try {

				n = Long.parseLong(v);

			} catch (Exception e) {

			}

			return n;
		}

		return 0;
	}
	
	protected void initDefaults() {
		
	}
	
	public String getString(String key) {
		
		String v = values.get(key);
		
		return v == null ? "" : v;
	}
			
}
