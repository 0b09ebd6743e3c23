/*
 * A single-method callback with an untyped result, which each receiver casts to the type it
 * expects.
 */
package net.renretix.olddatatrans;

public interface ResultCallback {
	void onResult(Object object);
}
