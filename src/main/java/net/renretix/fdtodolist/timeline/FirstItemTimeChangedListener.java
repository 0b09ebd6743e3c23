package net.renretix.fdtodolist.timeline;

import java.util.Map;

/**
 * Notified when the time of the first visible item changes.
 */
public interface FirstItemTimeChangedListener {

	/**
	 * @param item the first visible item
	 */
	public void onTimeChange(Map<String, String> item);
}
