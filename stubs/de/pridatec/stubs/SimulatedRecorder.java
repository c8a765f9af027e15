// Stand-in for the maker's native image recorder library (PCO_Recorder), found through ServiceLoader by
// the tests and the example. It records the simulated camera's frames into memory, keeping frame numbers
// only; the pixels are built when an image is copied.
package de.pridatec.stubs;

import static de.pridatec.stubs.SimulatedCamera.INVALID_HANDLE;
import static de.pridatec.stubs.SimulatedCamera.OK;
import static de.pridatec.stubs.SimulatedCamera.WRONG_VALUE;

import com.sun.jna.Pointer;

import de.pridatec.common.PcoMetadataStruct;
import de.pridatec.recorder.PcoRecorderLibrary;
import de.pridatec.sdk.PcoSdkLibrary;

import java.util.concurrent.TimeUnit;

public class SimulatedRecorder implements PcoRecorderLibrary {
	private static final long MEMORY_BYTES = 256L << 20;
	private static final int MEMORY_MODE = 2;
	private static final int SEQUENCE = 1;
	private static final int FIFO = 3;

	private final SimulatedCamera camera = (SimulatedCamera) PcoSdkLibrary.INSTANCE;
	private long handle; // 0 while none is created
	private long created;
	private long cameraHandle;
	private int maxImgCount;
	private int width;
	private int height;
	private int type;
	private long[][] slots; // each {camera frame number, recorder image number}, null while empty
	private long recorded;
	private int first; // FIFO: the oldest slot
	private int queued; // FIFO: frames waiting
	private boolean fifoOverflow;
	private Thread worker; // null while not recording

	private int check(long rec, long cam, boolean valid) {
		if (rec == 0 || rec != handle || cam != cameraHandle || !camera.isOpen(cam)) {
			return INVALID_HANDLE;
		}
		return valid ? OK : WRONG_VALUE;
	}

	private void stop() {
		if (worker != null) {
			worker = null;
			camera.record(false);
		}
	}

	// Takes a frame at each of the camera's frame periods until stopped.
	private void run() {
		Thread self = Thread.currentThread();
		long next = System.nanoTime();
		try {
			while (true) {
				next += camera.framePeriodNanos();
				TimeUnit.NANOSECONDS.sleep(next - System.nanoTime());
				synchronized (this) {
					if (worker != self) {
						return;
					}
					store(camera.takeFrame());
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// SEQUENCE stops when full, RING_BUFFER wraps, FIFO drops new frames while full.
	private void store(long frame) {
		if (type == FIFO && queued == slots.length) {
			fifoOverflow = true;
			return;
		}
		recorded++;
		int slot = type == FIFO ? (first + queued++) % slots.length : (int) ((recorded - 1) % slots.length);
		slots[slot] = new long[] {frame, recorded};
		if (type == SEQUENCE && recorded == slots.length) {
			stop();
		}
	}

	/**
	 * Only a single camera in memory mode is accepted here; the real recorder also offers file and
	 * camera-RAM modes and several cameras.
	 */
	@Override
	public synchronized int PCO_RecorderCreate(long[] recorder, long[] cameras, int[] imgDistribution, short count,
			short recMode, byte driveLetter, int[] maxImgCount) {
		if (!camera.isOpen(cameras[0])) {
			return INVALID_HANDLE;
		}
		if (count != 1 || recMode != MEMORY_MODE) {
			return WRONG_VALUE;
		}
		stop();
		handle = ++created;
		cameraHandle = cameras[0];
		width = camera.width();
		height = camera.height();
		this.maxImgCount = (int) (MEMORY_BYTES / (2L * width * height));
		slots = null;
		recorder[0] = handle;
		maxImgCount[0] = this.maxImgCount;
		return OK;
	}

	@Override
	public synchronized int PCO_RecorderInit(long recorder, int[] imgCount, short count, short type,
			short noOverwrite, String filePath, short[] ramSegment) {
		int result = check(recorder, cameraHandle, imgCount[0] >= 1 && imgCount[0] <= maxImgCount
				&& type >= SEQUENCE && type <= FIFO);
		if (result == OK) {
			stop();
			this.type = type;
			slots = new long[imgCount[0]][];
			recorded = 0;
			first = 0;
			queued = 0;
			fifoOverflow = false;
		}
		return result;
	}

	@Override
	public synchronized int PCO_RecorderStartRecord(long recorder, long camera) {
		int result = check(recorder, camera, slots != null);
		if (result == OK && worker == null) {
			this.camera.record(true);
			worker = new Thread(this::run, "simulated recorder");
			worker.setDaemon(true);
			worker.start();
		}
		return result;
	}

	@Override
	public synchronized int PCO_RecorderStopRecord(long recorder, long camera) {
		int result = check(recorder, camera, true);
		if (result == OK) {
			stop();
		}
		return result;
	}

	/**
	 * Only running, processed count, requested count and FIFO overflow are written, and the other
	 * outputs stay untouched, unlike the real recorder, which fills all of them.
	 */
	@Override
	public synchronized int PCO_RecorderGetStatus(long recorder, long camera, byte[] running, byte[] autoExp,
			int[] lastError, int[] procImgCount, int[] reqImgCount, byte[] buffersFull, byte[] fifoOverflow,
			int[] startTime, int[] stopTime) {
		int result = check(recorder, camera, slots != null);
		if (result == OK) {
			running[0] = (byte) (worker != null ? 1 : 0);
			procImgCount[0] = (int) recorded;
			reqImgCount[0] = slots.length;
			fifoOverflow[0] = (byte) (this.fifoOverflow ? 1 : 0);
		}
		return result;
	}

	/**
	 * Metadata lines are never written here, while the real recorder reports them.
	 */
	@Override
	public synchronized int PCO_RecorderGetSettings(long recorder, long camera, int[] recMode, int[] maxImgCount,
			int[] reqImgCount, short[] width, short[] height, short[] metadataLines) {
		int result = check(recorder, camera, true);
		if (result == OK) {
			recMode[0] = MEMORY_MODE;
			maxImgCount[0] = this.maxImgCount;
			reqImgCount[0] = slots == null ? 0 : slots.length;
			width[0] = (short) this.width;
			height[0] = (short) this.height;
		}
		return result;
	}

	// FIFO hands out and removes the oldest frame; the others copy the frame in slot index.
	@Override
	public synchronized int PCO_RecorderCopyImage(long recorder, long camera, int index, short x0, short y0,
			short x1, short y1, short[] image, int[] imgNumber, PcoMetadataStruct metadata, Pointer timestamp) {
		// The timestamp pointer is ignored, so no timestamp is ever filled, unlike the real
		// recorder, which fills it when one is passed.
		boolean roi = 1 <= x0 && x0 <= x1 && x1 <= width && 1 <= y0 && y0 <= y1 && y1 <= height;
		int slot = type == FIFO ? first : index;
		int result = check(recorder, camera, roi && slots != null && index >= 0 && index < slots.length
				&& slots[slot] != null);
		if (result != OK) {
			return result;
		}
		long[] frame = slots[slot];
		this.camera.fill(frame[0], x0, y0, x1, y1, image);
		imgNumber[0] = (int) frame[1];
		this.camera.fillMetadata(metadata, frame[0], width, height);
		if (type == FIFO) {
			slots[first] = null;
			first = (first + 1) % slots.length;
			queued--;
		}
		return OK;
	}

	@Override
	public synchronized int PCO_RecorderDelete(long recorder) {
		int result = check(recorder, cameraHandle, true);
		if (result == OK) {
			stop();
			handle = 0;
			slots = null;
		}
		return result;
	}
}
