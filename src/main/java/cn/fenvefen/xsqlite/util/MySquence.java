/*
 * Produces sequence numbers by scaling a millisecond time by Ratio (100000). getSequenceBefore
 * returns a value no smaller than its reference, and getSequenceAfter returns a smaller one. Under
 * MapComparatorOnSequenceAsc, which puts larger values first, they therefore sort ahead of and
 * behind the reference.
 */
package cn.fenvefen.xsqlite.util;

public class MySquence {
	private static final long Ratio = 100000;

	public static long getSequence() {
		long time = System.currentTimeMillis();
		return getSequence(time);
	}

	/**
	 * The result overflows a long once timeInMillis exceeds about 9.2e13.
	 */
	public static long getSequence(long timeInMillis) {
		long res = timeInMillis * Ratio;
		return res;
	}

	/**
	 * A reference ahead of the current time gets 3000 ms worth of Ratio added to it; otherwise the
	 * current time's sequence is returned.
	 */
	public static long getSequenceBefore(long referSequence) {
		long su = getSequence(System.currentTimeMillis());
		long suBefore = 0;
		if (referSequence > su) {
			suBefore = 3000 * Ratio + referSequence;
		} else {
			suBefore = getSequence();
		}
		return suBefore;
	}

	public static long getSequenceAfter(long referSequence) {
		// One hour (3600000 ms) scaled by Ratio; for example 500000000000 gives 140000000000.
		long suAfter = 3600000 * Ratio;

		return referSequence - suAfter;
	}

}
