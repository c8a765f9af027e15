/*
 * Binds the native recorder functions through JNA. INSTANCE is resolved once, when the interface
 * is first used: the first ServiceLoader provider if one is registered, else the native
 * PCO_Recorder library. Each function returns a status code that Recorder passes to
 * PcoException.check; one-element arrays and structures carry output values back, while scalar
 * parameters are inputs.
 */
package de.pridatec.recorder;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import de.pridatec.common.PcoMetadataStruct;

import java.util.ServiceLoader;

// The maker's image recorder library; a registered implementation takes its place.
public interface PcoRecorderLibrary extends Library {
	PcoRecorderLibrary INSTANCE = ServiceLoader.load(PcoRecorderLibrary.class).findFirst()
			.orElseGet(() -> Native.load("PCO_Recorder", PcoRecorderLibrary.class));

	int PCO_RecorderCreate(long[] recorder, long[] cameras, int[] imgDistribution, short count, short recMode,
			byte driveLetter, int[] maxImgCount);

	int PCO_RecorderInit(long recorder, int[] imgCount, short count, short type, short noOverwrite, String filePath,
			short[] ramSegment);

	int PCO_RecorderStartRecord(long recorder, long camera);

	int PCO_RecorderStopRecord(long recorder, long camera);

	int PCO_RecorderGetStatus(long recorder, long camera, byte[] running, byte[] autoExp, int[] lastError,
			int[] procImgCount, int[] reqImgCount, byte[] buffersFull, byte[] fifoOverflow, int[] startTime,
			int[] stopTime);

	int PCO_RecorderGetSettings(long recorder, long camera, int[] recMode, int[] maxImgCount, int[] reqImgCount,
			short[] width, short[] height, short[] metadataLines);

	/**
	 * Recorder sizes image to (x1 - x0 + 1) times (y1 - y0 + 1) values and passes null for
	 * timestamp.
	 */
	int PCO_RecorderCopyImage(long recorder, long camera, int index, short x0, short y0, short x1, short y1,
			short[] image, int[] imgNumber, PcoMetadataStruct metadata, Pointer timestamp);

	int PCO_RecorderDelete(long recorder);
}
