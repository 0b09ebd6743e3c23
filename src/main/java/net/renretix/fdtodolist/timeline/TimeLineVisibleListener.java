/*
 * Callback reporting the data of the row at the top of the timeline.
 */
package net.renretix.fdtodolist.timeline;

import java.util.Map;

public interface TimeLineVisibleListener {

    public void onItemVisible(Map<String, String> map);
}
