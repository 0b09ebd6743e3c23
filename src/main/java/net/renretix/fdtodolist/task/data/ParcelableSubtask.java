/*
 * Moves one subtask between a string map and a Parcel. writeToParcel writes the four fields in a
 * fixed order, and CREATOR reads them back in that order into a map that it hands to fromMap.
 * Rebuilding from a Parcel and rebuilding from a map therefore set the fields the same way.
 */
package net.renretix.fdtodolist.task.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * One subtask's uid, name, sequence and status. The map keys are shared by toMap, fromMap and
 * CREATOR.
 */
public class ParcelableSubtask implements Parcelable {

	/**
	 * Fields hold strings as given; null is allowed and survives the trip through both the map and
	 * the Parcel.
	 */
	private String uid;
	private String name;
	private String sequence;
	private String status;

	public Map<String, String> toMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("name", name);
		map.put("sequence", sequence);
		map.put("status", status);
		return map;
	}

	/**
	 * A key missing from the map sets its field to null, overwriting any earlier value.
	 */
	public void fromMap(Map<String, String> map) {
		uid = map.get("uid");
		name = map.get("name");
		sequence = map.get("sequence");
		status = map.get("status");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the reads in createFromParcel; swapping two lines would, for
		// example, put name into uid.
		dest.writeString(uid);
		dest.writeString(name);
		dest.writeString(sequence);
		dest.writeString(status);
	}

	public static final Parcelable.Creator<ParcelableSubtask> CREATOR = new Parcelable.Creator<ParcelableSubtask>() {

		@Override
		public ParcelableSubtask createFromParcel(Parcel source) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", source.readString());
			map.put("name", source.readString());
			map.put("sequence", source.readString());
			map.put("status", source.readString());

			ParcelableSubtask newObj = new ParcelableSubtask();
			newObj.fromMap(map);
			return newObj;
		}

		@Override
		public ParcelableSubtask[] newArray(int size) {
			return new ParcelableSubtask[size];
		}

	};
}
