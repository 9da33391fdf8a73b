package com.privivia.utils;

/**
 * Holds a width and a height.
 */
public class Dimension {
	public int width;
	public int height;

	/**
	 * Leaves width and height at 0.
	 */
	public Dimension() {

	}

	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
