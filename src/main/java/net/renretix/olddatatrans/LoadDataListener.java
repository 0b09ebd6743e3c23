/*
 * Declares a two-call callback: one call carries no data, the other receives a result string.
 */
package net.renretix.olddatatrans;

public interface LoadDataListener {

	void dataLoadPre();
	
	void dataLoaded(String result);
}
