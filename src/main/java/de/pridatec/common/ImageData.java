/*
 * Uncompressed image with pixels 0 to 0xFFFF; the UShortArray constructor widens each short
 * unsigned, so -1 becomes 65535.
 */
package de.pridatec.common;

// 16-bit image data.
public class ImageData extends AbstractImageData {
	public ImageData(int[] data, int width, int height, ImageMetadata metadata) {
		super(data, width, height, metadata);
	}

	public ImageData(UShortArray data, int width, int height, ImageMetadata metadata) {
		this(data.toIntArray(), width, height, metadata);
	}

	@Override
	public int getDataElementMaxValue() {
		return 0xFFFF;
	}

	@Override
	public boolean isCompressed() {
		return false;
	}
}
