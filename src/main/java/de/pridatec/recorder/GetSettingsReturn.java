/*
 * Recorder settings, widened unsigned by Recorder.getSettings; Camera.getImage copies width by
 * height of each image.
 */
package de.pridatec.recorder;

public class GetSettingsReturn {
	private final long maxImgCount;
	private final int width;
	private final int height;

	public GetSettingsReturn(long maxImgCount, int width, int height) {
		this.maxImgCount = maxImgCount;
		this.width = width;
		this.height = height;
	}

	public long getMaxImgCount() {
		return maxImgCount;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
