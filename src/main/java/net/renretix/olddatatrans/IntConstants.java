/*
 * Holds one shared zero-length int array for returning empty results.
 */
package net.renretix.olddatatrans;

public class IntConstants {

	public static final int [] EMPTY_INT_ARRAY = new int[0];
}
