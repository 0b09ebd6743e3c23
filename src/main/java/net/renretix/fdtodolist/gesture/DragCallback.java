/*
 * Callbacks for a drag's start, move and end, plus slide offset and settle events.
 */
package net.renretix.fdtodolist.gesture;

public interface DragCallback {

	public void onDragStart(float x);

	public void onDragMove(float dx);

	public void onDragEnd(float x);

	public void onSlideOffset(float dx);

	public void onSlideSettle(float dx);

}
