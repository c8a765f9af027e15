/*
 * Image reported as compressed, with pixels 0 to 0xFF; the UByteArray constructor widens each byte
 * unsigned, so -128 becomes 128.
 */
package de.pridatec.common;

// 8-bit (compressed) image data.
public class ImageDataCompressed extends AbstractImageData {
	public ImageDataCompressed(int[] data, int width, int height, ImageMetadata metadata) {
		super(data, width, height, metadata);
	}

	public ImageDataCompressed(UByteArray data, int width, int height, ImageMetadata metadata) {
		this(data.toIntArray(), width, height, metadata);
	}

	@Override
	public int getDataElementMaxValue() {
		return 0xFF;
	}

	@Override
	public boolean isCompressed() {
		return true;
	}
}
