// Stand-in for the camera device and the maker's native camera SDK library (SC2_Cam), found through
// ServiceLoader by the tests and the example. It plays one camera whose state lasts across open and close.
package de.pridatec.stubs;

import de.pridatec.common.PcoMetadataStruct;
import de.pridatec.sdk.PcoCameraType;
import de.pridatec.sdk.PcoDescription;
import de.pridatec.sdk.PcoOpenStruct;
import de.pridatec.sdk.PcoSdkLibrary;

import java.util.Arrays;

public class SimulatedCamera implements PcoSdkLibrary {
    static final int OK = 0;
    static final int WRONG_VALUE = 0xA0003001;
    static final int INVALID_HANDLE = 0xA0003002;
    static final int NOT_AVAILABLE = 0xA0003013;
    static final int SDK_NOT_AVAILABLE = 0x80003004;

    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;
    private static final int DYNAMIC = 14;
    private static final int MAX_BINNING = 4;
    private static final int SERIAL = 4711;
    private static final int[] PIXEL_RATES = {10_000_000, 40_000_000, 0, 0};
    private static final short[] CONVERSION_FACTORS = {100, 150, 0, 0};
    // capability: metadata; timestamp and acquire mode are there too (their "no ..." bits clear)
    private static final int CAPS = 0x4000;
    private static final int SETTINGS_VALID = 0x2;

    private long handle; // 0 while closed
    private long opened;
    private long frames; // numbered from 1 since recording started
    private int delay;
    private int exposure;
    private short delayBase;
    private short exposureBase;
    private int x0;
    private int y0;
    private int x1;
    private int y1;
    private int binX;
    private int binY;
    private int pixelRate;
    private short trigger;
    private short acquire;
    private short timestamp;
    private short metadataMode;
    private short alignment;
    private short recording;
    private int status;

    public SimulatedCamera() {
        reset();
    }

    private void reset() {
        delay = 0;
        exposure = 10;
        delayBase = 2;
        exposureBase = 2;
        x0 = 1;
        y0 = 1;
        x1 = WIDTH;
        y1 = HEIGHT;
        binX = 1;
        binY = 1;
        pixelRate = PIXEL_RATES[0];
        trigger = 0;
        acquire = 0;
        timestamp = 0;
        metadataMode = 0;
        alignment = 0;
        recording = 0;
        status = 0;
    }

    // INVALID_HANDLE unless h is the open camera, then WRONG_VALUE unless valid
    private int check(long h, boolean valid) {
        return h == 0 || h != handle ? INVALID_HANDLE : valid ? OK : WRONG_VALUE;
    }

    private int get(long h, Runnable read) {
        int result = check(h, true);
        if (result == OK) {
            read.run();
        }
        return result;
    }

    // a successful change leaves the settings unarmed
    private int set(long h, boolean valid, Runnable write) {
        int result = check(h, valid);
        if (result == OK) {
            write.run();
            status &= ~SETTINGS_VALID;
        }
        return result;
    }

    private static boolean within(int value, int min, int max) {
        return value >= min && value <= max;
    }

    private static long nanos(int count, short timebase) {
        return Integer.toUnsignedLong(count) * (long) Math.pow(1000, timebase);
    }

    synchronized boolean isOpen(long h) {
        return check(h, true) == OK;
    }

    synchronized int width() {
        return (x1 - x0 + 1) / binX;
    }

    synchronized int height() {
        return (y1 - y0 + 1) / binY;
    }

    // delay + exposure, or the readout of the actual pixels where that takes longer
    synchronized long framePeriodNanos() {
        long readout = (long) width() * height() * 1_000_000_000L / pixelRate;
        return Math.max(nanos(delay, delayBase) + nanos(exposure, exposureBase), readout);
    }

    synchronized void record(boolean on) {
        recording = (short) (on ? 1 : 0);
        if (on) {
            frames = 0;
        }
    }

    synchronized long takeFrame() {
        return ++frames;
    }

    // Pixels of frame n in the region x0..x1, y0..y1, within the dynamic range, shifted up for MSB.
    synchronized void fill(long frame, int x0, int y0, int x1, int y1, short[] image) {
        int shift = alignment == 0 ? 16 - DYNAMIC : 0;
        int i = 0;
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                image[i++] = (short) (((frame * 97 + x * 3 + y * 5) % (1 << DYNAMIC)) << shift);
            }
        }
    }

    synchronized void fillMetadata(PcoMetadataStruct metadata, long frame, int width, int height) {
        if (metadataMode == 0) {
            return;
        }
        metadata.imageCounter = (int) frame;
        metadata.sizeX = (short) width;
        metadata.sizeY = (short) height;
        metadata.binningX = (byte) binX;
        metadata.binningY = (byte) binY;
        metadata.sensorReadoutFrequency = pixelRate;
        metadata.sensorConvFactor = CONVERSION_FACTORS[0];
        metadata.cameraSerialNo = SERIAL;
    }

    @Override
    public synchronized int PCO_OpenCamera(long[] h, short camNum) {
        if (handle != 0 || camNum != 0) {
            return NOT_AVAILABLE;
        }
        handle = ++opened;
        h[0] = handle;
        return OK;
    }

    /**
     * Only the cameraNumber of the open struct is used, and every other field is ignored, while
     * the real SDK uses the struct's interface settings to find the camera.
     */
    @Override
    public synchronized int PCO_OpenCameraEx(long[] h, PcoOpenStruct openStruct) {
        return PCO_OpenCamera(h, openStruct.cameraNumber);
    }

    @Override
    public synchronized int PCO_CloseCamera(long h) {
        return get(h, () -> handle = 0);
    }

    @Override
    public synchronized int PCO_ResetSettingsToDefault(long h) {
        return get(h, this::reset);
    }

    @Override
    public synchronized int PCO_ArmCamera(long h) {
        return get(h, () -> status |= SETTINGS_VALID);
    }

    /**
     * Warning and error are always zero here, unlike the real SDK, which reports the camera's
     * actual warnings and errors.
     */
    @Override
    public synchronized int PCO_GetCameraHealthStatus(long h, int[] warning, int[] error, int[] status) {
        return get(h, () -> {
            warning[0] = 0;
            error[0] = 0;
            status[0] = this.status;
        });
    }

    /**
     * Only these fields of the description are written, and the rest keep whatever the caller put
     * there, whereas the real SDK fills the whole description from the camera.
     */
    @Override
    public synchronized int PCO_GetCameraDescription(long h, PcoDescription description) {
        return get(h, () -> {
            description.generalCapsDesc1 = CAPS;
            description.pixelRate = PIXEL_RATES.clone();
            description.conversionFactor = CONVERSION_FACTORS.clone();
            description.maxBinningHorizontal = MAX_BINNING;
            description.maxBinningVert = MAX_BINNING;
            description.dynamic = DYNAMIC;
            description.doubleImageDesc = 0;
        });
    }

    /**
     * Only the serial number is set; the real SDK also returns the camera type, interface and
     * version fields.
     */
    @Override
    public synchronized int PCO_GetCameraType(long h, PcoCameraType cameraType) {
        return get(h, () -> cameraType.serialNumber = SERIAL);
    }

    @Override
    public synchronized int PCO_GetSizes(long h, short[] xAct, short[] yAct, short[] xMax, short[] yMax) {
        return get(h, () -> {
            xAct[0] = (short) width();
            yAct[0] = (short) height();
            xMax[0] = WIDTH;
            yMax[0] = HEIGHT;
        });
    }

    @Override
    public synchronized int PCO_GetROI(long h, short[] x0, short[] y0, short[] x1, short[] y1) {
        return get(h, () -> {
            x0[0] = (short) this.x0;
            y0[0] = (short) this.y0;
            x1[0] = (short) this.x1;
            y1[0] = (short) this.y1;
        });
    }

    @Override
    public synchronized int PCO_SetROI(long h, short x0, short y0, short x1, short y1) {
        int left = Short.toUnsignedInt(x0);
        int top = Short.toUnsignedInt(y0);
        int right = Short.toUnsignedInt(x1);
        int bottom = Short.toUnsignedInt(y1);
        return set(h, within(left, 1, right) && right <= WIDTH && within(top, 1, bottom) && bottom <= HEIGHT, () -> {
            this.x0 = left;
            this.y0 = top;
            this.x1 = right;
            this.y1 = bottom;
        });
    }

    @Override
    public synchronized int PCO_GetBinning(long h, short[] horz, short[] vert) {
        return get(h, () -> {
            horz[0] = (short) binX;
            vert[0] = (short) binY;
        });
    }

    @Override
    public synchronized int PCO_SetBinning(long h, short horz, short vert) {
        return set(h, within(horz, 1, MAX_BINNING) && within(vert, 1, MAX_BINNING), () -> {
            binX = horz;
            binY = vert;
        });
    }

    @Override
    public synchronized int PCO_GetDelayExposureTime(long h, int[] delay, int[] exposure, short[] delayBase,
            short[] exposureBase) {
        return get(h, () -> {
            delay[0] = this.delay;
            exposure[0] = this.exposure;
            delayBase[0] = this.delayBase;
            exposureBase[0] = this.exposureBase;
        });
    }

    // delay up to 1 s, exposure from 1 us to 2 s
    @Override
    public synchronized int PCO_SetDelayExposureTime(long h, int delay, int exposure, short delayBase,
            short exposureBase) {
        // These limits are fixed for every setting, whereas the real SDK checks times against the
        // minimum and maximum that the camera description gives for the model.
        boolean valid = within(delayBase, 0, 2) && within(exposureBase, 0, 2)
                && nanos(delay, delayBase) <= 1_000_000_000L
                && nanos(exposure, exposureBase) >= 1_000 && nanos(exposure, exposureBase) <= 2_000_000_000L;
        return set(h, valid, () -> {
            this.delay = delay;
            this.exposure = exposure;
            this.delayBase = delayBase;
            this.exposureBase = exposureBase;
        });
    }

    @Override
    public synchronized int PCO_GetPixelRate(long h, int[] pixelRate) {
        return get(h, () -> pixelRate[0] = this.pixelRate);
    }

    @Override
    public synchronized int PCO_SetPixelRate(long h, int pixelRate) {
        boolean valid = pixelRate != 0 && Arrays.stream(PIXEL_RATES).anyMatch(rate -> rate == pixelRate);
        return set(h, valid, () -> this.pixelRate = pixelRate);
    }

    @Override
    public synchronized int PCO_GetTriggerMode(long h, short[] mode) {
        return get(h, () -> mode[0] = trigger);
    }

    @Override
    public synchronized int PCO_SetTriggerMode(long h, short mode) {
        return set(h, within(mode, 0, 3), () -> trigger = mode);
    }

    @Override
    public synchronized int PCO_GetAcquireMode(long h, short[] mode) {
        return get(h, () -> mode[0] = acquire);
    }

    @Override
    public synchronized int PCO_SetAcquireMode(long h, short mode) {
        return set(h, within(mode, 0, 1), () -> acquire = mode);
    }

    @Override
    public synchronized int PCO_GetTimestampMode(long h, short[] mode) {
        return get(h, () -> mode[0] = timestamp);
    }

    @Override
    public synchronized int PCO_SetTimestampMode(long h, short mode) {
        return set(h, within(mode, 0, 3), () -> timestamp = mode);
    }

    @Override
    public synchronized int PCO_GetBitAlignment(long h, short[] alignment) {
        return get(h, () -> alignment[0] = this.alignment);
    }

    @Override
    public synchronized int PCO_SetBitAlignment(long h, short alignment) {
        return set(h, within(alignment, 0, 1), () -> this.alignment = alignment);
    }

    @Override
    public synchronized int PCO_GetRecordingState(long h, short[] state) {
        return get(h, () -> state[0] = recording);
    }

    // starting or stopping is no change of settings: the camera stays armed
    @Override
    public synchronized int PCO_SetRecordingState(long h, short state) {
        int result = check(h, within(state, 0, 1));
        if (result == OK) {
            record(state == 1);
        }
        return result;
    }

    @Override
    public synchronized int PCO_GetDoubleImageMode(long h, short[] mode) {
        int result = check(h, true);
        return result == OK ? SDK_NOT_AVAILABLE : result;
    }

    /**
     * Size and version are left unwritten here, while the real SDK returns the metadata size and
     * version through them.
     */
    @Override
    public synchronized int PCO_GetMetaDataMode(long h, short[] mode, short[] size, short[] version) {
        return get(h, () -> mode[0] = metadataMode);
    }

    /**
     * The size and version arrays are ignored, unlike the real SDK, which fills them when the mode
     * is set.
     */
    @Override
    public synchronized int PCO_SetMetaDataMode(long h, short mode, short[] size, short[] version) {
        return set(h, within(mode, 0, 1), () -> metadataMode = mode);
    }
}
