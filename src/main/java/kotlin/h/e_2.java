/*
 * Declares the package-private class e_2 as a subclass of d with no members of its own.
 */
package kotlin.h;

class e_2 extends d {
}
