/*
 * Moves one tag between a string map and a Parcel; CREATOR reads the two strings into a map and
 * builds the tag through fromMap.
 */
package net.renretix.fdtodolist.task.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * One tag's uid and name. The map keys are shared by toMap, fromMap and CREATOR.
 */
public class ParcelableTag implements Parcelable {

	private String uid;
	private String name;

	public Map<String, String> toMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("name", name);
		return map;
	}

	/**
	 * A missing key sets its field to null, overwriting any earlier value.
	 */
	public void fromMap(Map<String, String> map) {
		uid = map.get("uid");
		name = map.get("name");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order, uid then name, must match the reads in createFromParcel, or the two
		// values come back swapped.
		dest.writeString(uid);
		dest.writeString(name);
	}

	public static final Parcelable.Creator<ParcelableTag> CREATOR = new Parcelable.Creator<ParcelableTag>() {

		@Override
		public ParcelableTag createFromParcel(Parcel source) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", source.readString());
			map.put("name", source.readString());

			ParcelableTag newObj = new ParcelableTag();
			newObj.fromMap(map);
			return newObj;
		}

		@Override
		public ParcelableTag[] newArray(int size) {
			return new ParcelableTag[size];
		}

	};
}
