package net.renretix.olddatatrans.dbold;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import net.renretix.olddatatrans.IEntityData;

/**
 * Copies the tagged values of a MetaInfo to and from table rows and web replies. Only the tags the
 * object already holds are read, and the object passed in is returned filled.
 */
public class MetaComm {

	public static ContentValues getContentValues(MetaInfo info) {
		ContentValues values = new ContentValues();
		Iterator<Entry<String, String>> it = info.getData().entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, String> entry = it.next();
			values.put(entry.getKey(), entry.getValue());
		}
		return values;
	}

	/**
	 * Reads the cursor's current row. Each tag must exist as a column.
	 */
	public static MetaInfo getDataFromCursor(Cursor c, MetaInfo info) {
		HashMap<String, String> data = info.getData();
		Iterator<Entry<String, String>> it = data.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, String> entry = it.next();
			entry.setValue(c.getString(c.getColumnIndex(entry.getKey())));
		}
		info.setUnChanged();
		return info;
	}

	/**
	 * Tags missing from the reply keep their current value. setValue marks the object changed
	 * when a value differs.
	 */
	public static MetaInfo getDataFromWebEntity(IEntityData src, MetaInfo info) {
		Iterator<String> it = info.getData().keySet().iterator();
		while (it.hasNext()) {
			String tag = it.next();
			if (src.hasKey(tag)) {
				info.setValue(src.getStrValue(tag), tag);
			}
		}
		return info;
	}
}
