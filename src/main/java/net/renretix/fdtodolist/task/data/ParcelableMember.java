/*
 * Holds a member's user id, nickname and avatar as strings and converts them to and from both a
 * string map (keys "user_id", "nickname", "avatar") and an Android Parcel. The CREATOR reads the
 * three strings in the order writeToParcel wrote them and fills the new object through fromMap, so
 * the parcel order and the map keys must stay in step.
 */
package net.renretix.fdtodolist.task.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class ParcelableMember implements Parcelable {

	private String userId;
	private String nickname;
	private String avatar;

	/**
	 * Builds a new HashMap on each call; fields that were never set go in as null values.
	 */
	public Map<String, String> toMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", userId);
		map.put("nickname", nickname);
		map.put("avatar", avatar);
		return map;
	}

	/**
	 * A key absent from the map sets the matching field to null.
	 */
	public void fromMap(Map<String, String> map) {
		userId = map.get("user_id");
		nickname = map.get("nickname");
		avatar = map.get("avatar");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userId);
		dest.writeString(nickname);
		dest.writeString(avatar);
	}

	/**
	 * Reads userId, nickname, then avatar, the same order writeToParcel writes them; changing one
	 * order without the other swaps fields.
	 */
	public static final Parcelable.Creator<ParcelableMember> CREATOR = new Parcelable.Creator<ParcelableMember>() {

		@Override
		public ParcelableMember createFromParcel(Parcel source) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_id", source.readString());
			map.put("nickname", source.readString());
			map.put("avatar", source.readString());
			
			ParcelableMember newObj = new ParcelableMember();
			newObj.fromMap(map);
			return newObj;
		}

		@Override
		public ParcelableMember[] newArray(int size) {
			return new ParcelableMember[size];
		}
		
	};
}
