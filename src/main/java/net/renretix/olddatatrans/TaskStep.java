/*
 * Step codes given to the tasks' onStep hook: start -1, running 0, done 1.
 */
package net.renretix.olddatatrans;

public class TaskStep {
	public static int STEP_START = -1;
	public static int STEP_RUNNING = 0;
	public static int STEP_DONE = 1;
}
