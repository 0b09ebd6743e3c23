/*
 * Callbacks for each stage of swiping a list row, given swipe progress as a percent, plus the row
 * position for the action and the dismissal.
 */
package net.renretix.fdtodolist.listener;

public interface ListSwipeListener{
	public void onPrepare(float percent);
	public void onCancel(float percent);
	public void onShowSwipeTip(float percent);
	public void onSwipeTrigger(float percent);
	public void onStartAction(float percent,int positon);
	public void onFinished(float percent);
	public void onDismiss(int position);
}
