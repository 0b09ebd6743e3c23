/*
 * Callbacks for each stage of a pull-to-refresh gesture, each given the current pull progress as a
 * percent.
 */
package net.renretix.fdtodolist.listener;

public interface ListPullListener{
	public void onPrepare(float percent);
	public void onCancel(float percent);
	public void onShowPullTip(float percent);
	public void onRefreshTrigger(float percent);
	public void onStartRefresh(float percent);
	public void onFinished(float percent);
}
