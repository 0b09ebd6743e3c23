package net.renretix.fdtodolist.util;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries a string map through an Intent or Bundle extra. The map itself must be serializable,
 * such as a HashMap, or null.
 */
public class SerializableMap implements Serializable {
	private Map<String, String> map;

	public Map<String, String> getMap() {
		return map;
	}

	public void setMap(Map<String, String> map) {
		this.map = map;
	}
}
