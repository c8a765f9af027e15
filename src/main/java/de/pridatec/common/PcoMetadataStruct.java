/*
 * JNA structure that PCO_RecorderCopyImage fills; FieldOrder fixes the native field order, and
 * ImageMetadata reads the signed Java fields as unsigned.
 */
package de.pridatec.common;

import com.sun.jna.Structure;

// The metadata the camera adds to an image.
@Structure.FieldOrder({"imageCounter", "sizeX", "sizeY", "binningX", "binningY", "sensorReadoutFrequency",
		"sensorConvFactor", "cameraSerialNo"})
public class PcoMetadataStruct extends Structure {
	public int imageCounter;
	public short sizeX;
	public short sizeY;
	public byte binningX;
	public byte binningY;
	public int sensorReadoutFrequency;
	public short sensorConvFactor;
	public int cameraSerialNo;
}
