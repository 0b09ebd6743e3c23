/*
 * Callbacks that report a fling: its starting velocity, each step's ratio and flag, state changes,
 * and updates to offset, progress, ratio and edge.
 */
package net.renretix.fdtodolist.gesture;

public interface FlingCallback {
	public void onFlingStart(float velocity);

	public void onFlingStep(float ratio, int flag);

	public void onFlingStateChanged(int state);

	public void onFlingOffsetChanged(float offset);

	public void onFlingProgressChanged(float progress);

	public void onFlingRatioChanged(float ratio);

	public void onFlingEdgeReached(float offset);
}
