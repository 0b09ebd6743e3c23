/*
 * Single-method callback that receives one piece of data as a plain Object.
 */
package net.renretix.olddatatrans;

public interface DataListener {
	void OnDataProcess(Object data);
}
