/*
 * Pairs the metadata the camera wrote with the number the recorder gave the image. The getters
 * widen the struct's signed fields unsigned, so a sizeX stored as short -1 reads 65535 and an
 * imageCounter of 0xFFFFFFFF reads 4294967295 instead of a negative value.
 */
package de.pridatec.common;

// The camera's metadata of an image and the number the recorder gave it.
public class ImageMetadata {
	private final PcoMetadataStruct pcoMetadataStruct;
	/**
	 * Already unsigned when Recorder.copyImage builds this, and separate from the camera's own
	 * imageCounter.
	 */
	private final long recorderImageNumber;

	public ImageMetadata(PcoMetadataStruct pcoMetadataStruct, long recorderImageNumber) {
		this.pcoMetadataStruct = pcoMetadataStruct;
		this.recorderImageNumber = recorderImageNumber;
	}

	public PcoMetadataStruct getPcoMetadataStruct() {
		return pcoMetadataStruct;
	}

	public int getSizeX() {
		return Short.toUnsignedInt(pcoMetadataStruct.sizeX);
	}

	public int getSizeY() {
		return Short.toUnsignedInt(pcoMetadataStruct.sizeY);
	}

	public int getBinningX() {
		return Byte.toUnsignedInt(pcoMetadataStruct.binningX);
	}

	public int getBinningY() {
		return Byte.toUnsignedInt(pcoMetadataStruct.binningY);
	}

	public int getSensorConvFactor() {
		return Short.toUnsignedInt(pcoMetadataStruct.sensorConvFactor);
	}

	public long getCameraSerialNo() {
		return Integer.toUnsignedLong(pcoMetadataStruct.cameraSerialNo);
	}

	public long getSensorReadoutFrequency() {
		return Integer.toUnsignedLong(pcoMetadataStruct.sensorReadoutFrequency);
	}

	public long getCameraImageNumber() {
		return Integer.toUnsignedLong(pcoMetadataStruct.imageCounter);
	}

	public long getRecorderImageNumber() {
		return recorderImageNumber;
	}
}
