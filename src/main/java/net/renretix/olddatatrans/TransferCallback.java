/*
 * Reports whether a transfer finished or failed with a text error code.
 */
package net.renretix.olddatatrans;

public interface TransferCallback {
	public void onFinished();
	public void onError(String errorCode);
}
