/*
 * Drives one camera through Sdk and records into memory through a Recorder. The constructor opens
 * camera number 0, reads the description once, turns metadata on when the METADATA_AVAILABLE bit
 * is set and arms the camera; every later batch of settings is also followed by one arm. record
 * replaces any earlier Recorder with a new one on the same camera handle, so getImage and
 * getImages read only the latest recording and need record to have run first. close deletes the
 * recorder before closing the camera.
 */
package de.pridatec.camera;

import de.pridatec.common.ImageData;
import de.pridatec.common.exceptions.PcoException;
import de.pridatec.recorder.GetSettingsReturn;
import de.pridatec.recorder.GetStatusReturn;
import de.pridatec.recorder.Recorder;
import de.pridatec.recorder.RecorderMode;
import de.pridatec.recorder.RecorderTypeByMemoryMode;
import de.pridatec.sdk.Binning;
import de.pridatec.sdk.GetDelayExposureTimeReturn;
import de.pridatec.sdk.PcoDescription;
import de.pridatec.sdk.Roi;
import de.pridatec.sdk.Sdk;
import de.pridatec.sdk.enums.AcquireMode;
import de.pridatec.sdk.enums.OnOffEnum;
import de.pridatec.sdk.enums.Timebase;
import de.pridatec.sdk.enums.TimestampMode;
import de.pridatec.sdk.enums.TriggerMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

// One open camera: its configuration, and recording into memory.
public class Camera {
    // Capability bits of the description's generalCapsDesc1
    private static final int NO_TIMESTAMP = 0x100;
    private static final int NO_ACQUIRE_MODE = 0x200;
    private static final int METADATA_AVAILABLE = 0x4000;

    /**
     * Public, so callers can make SDK calls Camera does not wrap; Camera itself arms again only in
     * setConfiguration and record.
     */
    public final Sdk sdk = new Sdk();
    /**
     * Read once in the constructor; every capability check by has uses this snapshot.
     */
    private final PcoDescription description;
    /**
     * Null until record runs, and null again after deleteRecorder.
     */
    private Recorder recorder;

    public Camera() throws PcoException {
        try {
            sdk.openCamera();
        } catch (PcoException e) {
            // Only a failed open becomes an unchecked IllegalStateException, with the PcoException
            // as cause; later failures in the constructor propagate as PcoException.
            throw new IllegalStateException("no camera could be opened", e);
        }
        description = sdk.getCameraDescription();
        if (has(METADATA_AVAILABLE)) {
            sdk.setMetaDataMode(OnOffEnum.ON);
        }
        sdk.armCamera();
    }

    /**
     * Tests one bit of generalCapsDesc1; for example, 0x4100 gives true for METADATA_AVAILABLE and
     * NO_TIMESTAMP and false for NO_ACQUIRE_MODE.
     */
    private boolean has(int capability) {
        return (description.generalCapsDesc1 & capability) != 0;
    }

    /**
     * Each value's type matches the cast apply uses for its key, so the map can be passed back to
     * setConfiguration; the exposure time may then come back in another timebase.
     */
    public EnumMap<ConfigurationParameter, Object> getConfiguration() throws PcoException {
        EnumMap<ConfigurationParameter, Object> conf = new EnumMap<>(ConfigurationParameter.class);
        GetDelayExposureTimeReturn times = sdk.getDelayExposureTime();
        // Count times 1000 to the power of the timebase ordinal gives nanoseconds, so 20 000 at
        // ordinal 1 is 20 000 000 ns, which is 0.02 s.
        conf.put(ConfigurationParameter.EXPOSURE_TIME,
                times.getExposure() * Math.pow(1000, times.getExposureTimebase().ordinal()) / 1e9);
        conf.put(ConfigurationParameter.ROI, sdk.getRoi());
        // TIMESTAMP and ACQUIRE are left out of the map when their bits say the camera lacks them,
        // while METADATA is always present and reads OFF without the capability.
        if (!has(NO_TIMESTAMP)) {
            conf.put(ConfigurationParameter.TIMESTAMP, sdk.getTimestampMode());
        }
        conf.put(ConfigurationParameter.PIXEL_RATE, sdk.getPixelRate());
        conf.put(ConfigurationParameter.TRIGGER, sdk.getTriggerMode());
        if (!has(NO_ACQUIRE_MODE)) {
            conf.put(ConfigurationParameter.ACQUIRE, sdk.getAcquireMode());
        }
        conf.put(ConfigurationParameter.METADATA, has(METADATA_AVAILABLE) ? sdk.getMetaDataMode() : OnOffEnum.OFF);
        conf.put(ConfigurationParameter.BINNING, sdk.getBinning());
        return conf;
    }

    public void setConfiguration(ConfigurationParameter parameter, Object value) throws PcoException {
        // Goes through the map version, so even one parameter ends with an arm, and a null value
        // only arms.
        setConfiguration(Collections.singletonMap(parameter, value));
    }

    // Applies every value that is not null, then arms the camera once.
    public void setConfiguration(Map<ConfigurationParameter, Object> configuration) throws PcoException {
        // An EnumMap is applied in ConfigurationParameter order; if one setter throws, the earlier
        // ones stay set and armCamera is not reached.
        for (Map.Entry<ConfigurationParameter, Object> entry : configuration.entrySet()) {
            if (entry.getValue() != null) {
                apply(entry.getKey(), entry.getValue());
            }
        }
        sdk.armCamera();
    }

    /**
     * Casts by key, so a value of another type, such as an Integer for EXPOSURE_TIME or
     * PIXEL_RATE, throws ClassCastException before any SDK call for that key.
     */
    private void apply(ConfigurationParameter parameter, Object value) throws PcoException {
        switch (parameter) {
            case EXPOSURE_TIME:
                setExposureTime((Double) value);
                break;
            case ROI:
                Roi roi = (Roi) value;
                sdk.setRoi(roi.getX0(), roi.getY0(), roi.getX1(), roi.getY1());
                break;
            case TIMESTAMP:
                sdk.setTimestampMode((TimestampMode) value);
                break;
            case PIXEL_RATE:
                sdk.setPixelRate((Long) value);
                break;
            case TRIGGER:
                sdk.setTriggerMode((TriggerMode) value);
                break;
            case ACQUIRE:
                sdk.setAcquireMode((AcquireMode) value);
                break;
            case METADATA:
                // a camera without metadata reports OFF and has nothing to set
                if (has(METADATA_AVAILABLE)) {
                    sdk.setMetaDataMode((OnOffEnum) value);
                }
                break;
            case BINNING:
                Binning binning = (Binning) value;
                // Factors are narrowed to byte and Sdk.setBinning widens them back unsigned, so 0
                // to 255 pass unchanged.
                sdk.setBinning((byte) binning.getBinningX(), (byte) binning.getBinningY());
                break;
        }
    }

    // Keeps at least 10 000 counts in the timebase: ms from 10 s, us from 10 ms, else ns; the delay stays.
    private void setExposureTime(double seconds) throws PcoException {
        GetDelayExposureTimeReturn times = sdk.getDelayExposureTime();
        // For 0.005 s the timebase is NS and the count is 5 000 000; for 0.02 s it is US and 20
        // 000; for 12 s it is MS and 12 000.
        Timebase timebase = seconds >= 10 ? Timebase.MS : seconds >= 0.01 ? Timebase.US : Timebase.NS;
        // Rounds to the nearest count of the chosen timebase.
        long exposure = Math.round(seconds * 1e9 / Math.pow(1000, timebase.ordinal()));
        // The delay count and its timebase are sent back exactly as just read.
        sdk.setDelayExposureTime(times.getDelay(), exposure, times.getDelayTimebase(), timebase);
    }

    // Records count images into memory; SEQUENCE returns when all are recorded.
    public void record(long count, ExtendedRecorderType type) throws PcoException, InterruptedException {
        // Stops and deletes any earlier recorder first, so its images can no longer be copied.
        deleteRecorder();
        sdk.armCamera();
        recorder = new Recorder(sdk.getCameraHandle());
        recorder.create(RecorderMode.MEMORY);
        // SEQUENCE and SEQUENCE_NON_BLOCKING both use the SEQUENCE recorder type; only the
        // blocking case waits below.
        recorder.init(count, type == ExtendedRecorderType.RING_BUFFER
                ? RecorderTypeByMemoryMode.RING_BUFFER : RecorderTypeByMemoryMode.SEQUENCE);
        recorder.startRecord();
        // Polls every 10 ms until the recorder stops running; an interrupt throws
        // InterruptedException while the recording is still running.
        while (type == ExtendedRecorderType.SEQUENCE && recorder.getStatus().isRunning()) {
            Thread.sleep(10);
        }
    }

    /**
     * Copies the whole image, the region 1..width by 1..height of the recorder's current settings,
     * which are read again on each call.
     */
    public ImageData getImage(long index) throws PcoException {
        GetSettingsReturn settings = recorder.getSettings();
        return recorder.copyImage(index, 1, 1, settings.getWidth(), settings.getHeight());
    }

    public List<ImageData> getImages() throws PcoException {
        GetStatusReturn status = recorder.getStatus();
        // Copies no more than were requested: a ring buffer asked for 10 that has processed 25
        // gives indices 0 to 9, and a sequence stopped after 3 of 10 gives 3.
        long count = Math.min(status.getProcImgCount(), status.getReqImgCount());
        List<ImageData> images = new ArrayList<>();
        for (long i = 0; i < count; i++) {
            images.add(getImage(i));
        }
        return images;
    }

    /**
     * Does nothing without a recorder; a stopped recorder stays until deleteRecorder.
     */
    public void stop() throws PcoException {
        if (recorder != null) {
            recorder.stopRecord();
        }
    }

    public void close() throws PcoException {
        // The recorder is deleted before the camera handle it uses is closed.
        deleteRecorder();
        sdk.closeCamera();
    }

    /**
     * Stops before deleting, and clears the field only after delete has succeeded.
     */
    private void deleteRecorder() throws PcoException {
        if (recorder != null) {
            stop();
            recorder.delete();
            recorder = null;
        }
    }
}
