/*
 * Wraps one recorder handle for one camera handle. Calls go in order: create, which sets the
 * handle, then init, startRecord, status, settings and image copies, then stopRecord and delete,
 * which zeroes the handle; Camera.record and Camera's cleanup follow this order. Every native
 * result passes through check, so an error code becomes a PcoException before any Java field or
 * result is set.
 */
package de.pridatec.recorder;

import static de.pridatec.common.exceptions.PcoException.check;

import de.pridatec.common.ImageData;
import de.pridatec.common.ImageMetadata;
import de.pridatec.common.PcoMetadataStruct;
import de.pridatec.common.UShortArray;
import de.pridatec.common.exceptions.PcoException;

// Records the images of one camera through the recorder library.
public class Recorder {
	private static final PcoRecorderLibrary LIB = PcoRecorderLibrary.INSTANCE;

	private final long cameraHandle;
	/**
	 * Zero before create and after a successful delete.
	 */
	private long recorderHandle;

	public Recorder(long cameraHandle) {
		this.cameraHandle = cameraHandle;
	}

	// Returns the largest number of images the recorder can hold.
	public long create(RecorderMode mode) throws PcoException {
		long[] recorder = new long[1];
		int[] maxImgCount = new int[1];
		// One camera, null for the image distribution and drive letter 0; the recorder handle and
		// maximum image count come back in the one-element arrays.
		check(LIB.PCO_RecorderCreate(recorder, new long[] {cameraHandle}, null, (short) 1, (short) mode.value,
				(byte) 0, maxImgCount));
		recorderHandle = recorder[0];
		// Widened unsigned, so counts above 2^31 - 1 do not read as negative.
		return Integer.toUnsignedLong(maxImgCount[0]);
	}

	public void init(long count, RecorderTypeByMemoryMode type) throws PcoException {
		// The count is narrowed to int; noOverwrite is 0, and the file path and RAM segment are
		// null.
		check(LIB.PCO_RecorderInit(recorderHandle, new int[] {(int) count}, (short) 1, (short) type.value, (short) 0,
				null, null));
	}

	public void startRecord() throws PcoException {
		check(LIB.PCO_RecorderStartRecord(recorderHandle, cameraHandle));
	}

	public void stopRecord() throws PcoException {
		check(LIB.PCO_RecorderStopRecord(recorderHandle, cameraHandle));
	}

	public GetStatusReturn getStatus() throws PcoException {
		byte[] running = new byte[1];
		int[] procImgCount = new int[1];
		int[] reqImgCount = new int[1];
		// Only running and the two counts are kept; the other outputs go to throwaway arrays.
		check(LIB.PCO_RecorderGetStatus(recorderHandle, cameraHandle, running, new byte[1], new int[1], procImgCount,
				reqImgCount, new byte[1], new byte[1], new int[1], new int[1]));
		return new GetStatusReturn(running[0] != 0, Integer.toUnsignedLong(procImgCount[0]),
				Integer.toUnsignedLong(reqImgCount[0]));
	}

	public GetSettingsReturn getSettings() throws PcoException {
		int[] maxImgCount = new int[1];
		short[] width = new short[1];
		short[] height = new short[1];
		check(LIB.PCO_RecorderGetSettings(recorderHandle, cameraHandle, new int[1], maxImgCount, new int[1], width,
				height, new short[1]));
		return new GetSettingsReturn(Integer.toUnsignedLong(maxImgCount[0]), Short.toUnsignedInt(width[0]),
				Short.toUnsignedInt(height[0]));
	}

	// Copies the region x0..x1, y0..y1 (1-based, inclusive) of the image at index.
	public ImageData copyImage(long index, int x0, int y0, int x1, int y1) throws PcoException {
		// Inclusive bounds: x0 = 1 and x1 = 640 give a width of 640.
		int width = x1 - x0 + 1;
		int height = y1 - y0 + 1;
		short[] image = new short[width * height];
		int[] imgNumber = new int[1];
		PcoMetadataStruct metadata = new PcoMetadataStruct();
		// The index is narrowed to int and the corners to short before the call.
		check(LIB.PCO_RecorderCopyImage(recorderHandle, cameraHandle, (int) index, (short) x0, (short) y0, (short) x1,
				(short) y1, image, imgNumber, metadata, null));
		// JNA reads the filled metadata structure back after the call, and the shorts are read as
		// unsigned pixels.
		return new ImageData(new UShortArray(image), width, height,
				new ImageMetadata(metadata, Integer.toUnsignedLong(imgNumber[0])));
	}

	public void delete() throws PcoException {
		check(LIB.PCO_RecorderDelete(recorderHandle));
		recorderHandle = 0;
	}
}
