/*
 * Holds one image's pixels, size and metadata, with the allowed pixel maximum set by each
 * subclass. The constructor stores pixels through setData, so every array, first or replacing, is
 * checked in full before it is kept; width and height are stored as given.
 */
package de.pridatec.common;

// Image pixels, each from 0 to getDataElementMaxValue().
public abstract class AbstractImageData {
	/**
	 * Not final because setData can replace it; getData returns this array itself.
	 */
	private int[] data;
	private final int width;
	private final int height;
	private final ImageMetadata metadata;

	protected AbstractImageData(int[] data, int width, int height, ImageMetadata metadata) {
		setData(data);
		this.width = width;
		this.height = height;
		this.metadata = metadata;
	}

	public abstract int getDataElementMaxValue();

	public abstract boolean isCompressed();

	public int[] getData() {
		return data;
	}

	/**
	 * A null array or any value outside 0..getDataElementMaxValue() throws and leaves the previous
	 * array in place.
	 */
	public void setData(int[] data) {
		if (data == null) {
			throw new IllegalArgumentException("no image data");
		}
		for (int value : data) {
			if (value < 0 || value > getDataElementMaxValue()) {
				throw new IllegalArgumentException("pixel value out of range: " + value);
			}
		}
		this.data = data;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public ImageMetadata getMetadata() {
		return metadata;
	}
}
