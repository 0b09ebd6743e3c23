/*
 * Converts between models and their storage forms. toContentValues copies every map entry for an
 * insert or update, fillFromCursor reads the current cursor row into the keys the model already
 * has, and toJson copies the entries into a JSONObject. All three go through getValues, so the
 * model's key set decides which columns move.
 */
package net.renretix.olddatatrans.data;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelMapper {
	
	public static ContentValues toContentValues(Model model) {
				
		ContentValues values = new ContentValues();
		
		HashMap<String,String> modelValues = model.getValues();
		
		Iterator<Entry<String,String>> it = modelValues.entrySet().iterator();
		
		while (it.hasNext()) {
			
			Entry<String,String> entry = it.next();
			
			String key = entry.getKey();
			
			values.put(key, entry.getValue());
		
		}
		
		return values;
	
	}
	
	/**
	 * Only keys already in the model are read. Each key must exist as a cursor column. A NULL
	 * value removes the key from the model, as the clear methods do.
	 */
	public static Model fillFromCursor(Cursor c, Model model) {
				
		HashMap<String,String> modelValues = model.getValues();
		
		Iterator<Entry<String,String>> it = modelValues.entrySet().iterator();
		
		while (it.hasNext()) {
			
			Entry<String,String> entry = it.next();
			
			String key = entry.getKey();
			
			String value = c.getString(c.getColumnIndex(key));			
			if (value == null) {
				// The removal goes through the iterator, so deleting an entry during the loop does
				// not break the iteration.
				it.remove();
				continue;
			}
			// setString only replaces the value of an existing key, so the iterator stays valid;
			// onChanged fires for each column whose text differs from the default.
			model.setString(value, key);
		
		}
		
		// onLoaded runs once, after every column has been read and after all of the per-column
		// onChanged calls.
		model.onLoaded();
		
		return model;
	}
	
	public static JSONObject toJson(Model model){
		
		JSONObject object = new JSONObject();
		
		// A null model gives an empty JSON object instead of failing.
		if(model != null){
			
			HashMap<String,String> modelValues = model.getValues();
			
			Iterator<Entry<String,String>> it = modelValues.entrySet().iterator();
			
			while (it.hasNext()) {
				
				Entry<String,String> entry = it.next();
				
				String key = entry.getKey();
				
				try {
					
					object.put(key, entry.getValue());
					
				} catch (JSONException e) {
					
					e.printStackTrace();	
				}	
			}		
		}
		
		return object;		
	}

}
