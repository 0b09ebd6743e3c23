/*
 * A fixed palette of 23 ARGB colours, each with alpha 0xff, so every entry is fully opaque.
 */
package net.renretix.olddatatrans;

public class PortraitBgColors {
	public static final int[] BgColors = {
		0xffa4c400,
		0xff60a917,
		0xff008a00,
		0xff00aba9,
		0xff07db84,
		0xff1ba1e2,
		0xff0050ef,
		0xff6a00ff,
		0xff5c9aeb,
		0xffaa00ff,
		0xfff472d0,
		0xffd80073,
		0xffa20025,
		0xffe51400,
		0xfffe6f69,
		0xfffa6800,
		0xfff0a30a,
		0xffe3c800,
		0xff825a2c,
		0xff6d8764,
		0xff647687,
		0xff76608a,
		0xff87794e
	};
}
