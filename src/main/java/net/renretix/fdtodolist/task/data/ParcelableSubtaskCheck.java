/*
 * Holds one subtask check entry as three strings (uid, child task id, status) and converts it to
 * and from both a string map (keys "uid", "child_task_id", "status") and an Android Parcel.
 * createFromParcel rebuilds the object by reading the strings in writeToParcel's order into a map
 * and passing it to fromMap, so the two orders and the keys must match.
 */
package net.renretix.fdtodolist.task.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class ParcelableSubtaskCheck implements Parcelable {
	private String uid;
	private String childTaskId;
	private String status;

	/**
	 * Returns a fresh HashMap on each call; unset fields appear as null values.
	 */
	public Map<String, String> toMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("child_task_id", childTaskId);
		map.put("status", status);
		return map;
	}

	/**
	 * Absent keys leave the matching field null.
	 */
	public void fromMap(Map<String, String> map) {
		uid = map.get("uid");
		childTaskId = map.get("child_task_id");
		status = map.get("status");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(childTaskId);
		dest.writeString(status);
	}

	/**
	 * Read order uid, child_task_id, status must mirror writeToParcel.
	 */
	public static final Parcelable.Creator<ParcelableSubtaskCheck> CREATOR = new Parcelable.Creator<ParcelableSubtaskCheck>() {

		@Override
		public ParcelableSubtaskCheck createFromParcel(Parcel source) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", source.readString());
			map.put("child_task_id", source.readString());
			map.put("status", source.readString());
			
			ParcelableSubtaskCheck newObj = new ParcelableSubtaskCheck();
			newObj.fromMap(map);
			return newObj;
		}

		@Override
		public ParcelableSubtaskCheck[] newArray(int size) {
			return new ParcelableSubtaskCheck[size];
		}
		
	};
}
