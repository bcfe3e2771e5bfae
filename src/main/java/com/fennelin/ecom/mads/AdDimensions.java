package com.fennelin.ecom.mads;

/** Width and height of an ad web view, in pixels. */
public class AdDimensions {
	private final int width;
	private final int height;

	/**
	 * Nothing is checked: zero or negative sizes are stored as given.
	 */
	public AdDimensions(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
