/*
 * Holds one integer degree value, set by the constructor.
 */
package com.alretra.zergling.sunny.util;

public class ImageDispose {
	private int degree = 0;

	public ImageDispose(int d) {
		degree = d;
	}
}
