/*
 * Exercises Camera against the device that its no-argument constructor opens, using one static
 * instance that setUpTestOpenCamera opens before any test and tearDown closes after all of them.
 * Most tests change a setting through Camera.setConfiguration and then read it back twice: once
 * through the lower-level getters on camera.sdk, and once through Camera.getConfiguration. The
 * recording tests drive record, getImage, stop and getImages, and compare image sizes and metadata
 * with what the sdk reports. Because the instance is shared, a setting or a reconnect left by one
 * test carries into the next. testMoreCameras also replaces the instance, so later tests and
 * tearDown work on the replacement.
 */
package de.pridatec.camera;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.pridatec.common.ImageData;
import de.pridatec.common.ImageMetadata;
import de.pridatec.common.exceptions.PcoException;
import de.pridatec.sdk.Binning;
import de.pridatec.sdk.GetCameraHealthStatusReturn;
import de.pridatec.sdk.GetDelayExposureTimeReturn;
import de.pridatec.sdk.GetSizesReturn;
import de.pridatec.sdk.PcoDescription;
import de.pridatec.sdk.Roi;
import de.pridatec.sdk.enums.AcquireMode;
import de.pridatec.sdk.enums.OnOffEnum;
import de.pridatec.sdk.enums.Timebase;
import de.pridatec.sdk.enums.TimestampMode;
import de.pridatec.sdk.enums.TriggerMode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CameraTest {

    private static Camera camera;

    @BeforeAll
    static void setUpTestOpenCamera() {
        // This one camera is shared by every test in the class.
        assertDoesNotThrow(() -> camera = new Camera());
    }

    @Test
    void testConstructor() throws Exception {
        // camera.sdk is read directly, which skips the Camera wrapper so the device state is
        // checked at the lower level.
        GetCameraHealthStatusReturn c = assertDoesNotThrow(() -> camera.sdk.getCameraHealthStatus());
        // Masking with 2L keeps only that one status bit, so the assertion passes exactly when
        // that bit is set, whatever the other bits hold.
        assertEquals(2L, c.getStatus() & 2L);
    }

    @Test
    void testMoreCameras() throws Exception {
        // opening further cameras should fail while one is open
        Camera[] otherCameras = new Camera[5];
        // The array only fixes the count of five attempts; a construction that succeeded would
        // fail the test rather than be stored.
        for (int i = 0; i < otherCameras.length; ++ i) {
            // Each attempt must throw IllegalStateException while the shared camera is open.
            assertThrows(IllegalStateException.class, () -> new Camera());
        }

        // closing one camera should enable one new connection
        camera.close();
        // Close then construct, done twice, shows that close frees the slot each time. The field
        // ends up holding the new instance, which the remaining tests use.
        camera = assertDoesNotThrow(() -> new Camera());
        camera.close();
        camera = assertDoesNotThrow(() -> new Camera());

        // creating another construction should fail
        assertThrows(IllegalStateException.class, () -> new Camera());
    }

    @Test
    void testConfiguration() throws Exception {
        // get current configuration
        Map<ConfigurationParameter, Object> originalConf = assertDoesNotThrow(() -> camera.getConfiguration());

        // test exposure time
        assertDoesNotThrow(() -> camera.setConfiguration(ConfigurationParameter.EXPOSURE_TIME, 0.01));
        GetDelayExposureTimeReturn delayExposure = assertDoesNotThrow(() -> camera.sdk.getDelayExposureTime());
        assertEquals(Timebase.US, delayExposure.getExposureTimebase());
        assertDoesNotThrow(() -> camera.setConfiguration(ConfigurationParameter.EXPOSURE_TIME, 0.001));
        delayExposure = assertDoesNotThrow(() -> camera.sdk.getDelayExposureTime());
        assertEquals(Timebase.NS, delayExposure.getExposureTimebase());

        // get full camera resolution
        GetSizesReturn sizes = assertDoesNotThrow(() -> camera.sdk.getSizes());

        // change ROI to full resolution
        assertDoesNotThrow(() -> camera.setConfiguration(ConfigurationParameter.ROI, new Roi(1, 1, sizes.getX(), sizes.getY())));
        // The expected corners show that the ROI uses 1-based inclusive coordinates. For a
        // 2048×2048 sensor, the full frame is (1,1)-(2048,2048).
        Roi c = assertDoesNotThrow(() -> camera.sdk.getRoi());
        assertEquals(1, c.getX0());
        assertEquals(1, c.getY0());
        assertEquals(sizes.getX(), c.getX1());
        assertEquals(sizes.getY(), c.getY1());

        // get camera description and capabilities
        PcoDescription desc = assertDoesNotThrow(() -> camera.sdk.getCameraDescription());
        // The three optional blocks below test different bits of this word: bit 0x100 and bit
        // 0x200 gate their blocks when clear, while bit 0x4000 gates its block when set.
        long generalCaps = desc.generalCapsDesc1;

        // set timestamp to binary and ASCII mode if available
        if ((generalCaps & 0x100L) != 0x100L) {
            assertDoesNotThrow(() -> camera.setConfiguration(ConfigurationParameter.TIMESTAMP, TimestampMode.BINARY_ASCII));
            TimestampMode timestampMode = assertDoesNotThrow(() -> camera.sdk.getTimestampMode());
            assertEquals(TimestampMode.BINARY_ASCII, timestampMode);
        }

        // set pixel rate
        assertDoesNotThrow(() -> camera.setConfiguration(ConfigurationParameter.PIXEL_RATE, Long.valueOf(desc.pixelRate[0])));
        long pixelRate = assertDoesNotThrow(() -> camera.sdk.getPixelRate());
        assertEquals(desc.pixelRate[0], pixelRate);

        // set trigger mode
        assertDoesNotThrow(() -> camera.setConfiguration(ConfigurationParameter.TRIGGER, TriggerMode.SOFTWARETRIGGER));
        TriggerMode triggerMode = assertDoesNotThrow(() -> camera.sdk.getTriggerMode());
        assertEquals(TriggerMode.SOFTWARETRIGGER, triggerMode);

        // set acquire mode if available
        if ((generalCaps & 0x200L) != 0x200L) {
            assertDoesNotThrow(() -> camera.setConfiguration(ConfigurationParameter.ACQUIRE, AcquireMode.AUTO));
            AcquireMode acquireMode = assertDoesNotThrow(() -> camera.sdk.getAcquireMode());
            assertEquals(AcquireMode.AUTO, acquireMode);
        }

        // set metadata if changeable
        if ((generalCaps & 0x4000L) == 0x4000L) {
            assertDoesNotThrow(() -> camera.setConfiguration(ConfigurationParameter.METADATA, OnOffEnum.ON));
            OnOffEnum metaDataMode = assertDoesNotThrow(() -> camera.sdk.getMetaDataMode());
            assertEquals(OnOffEnum.ON, metaDataMode);
        }

        // set max possible binning
        assertDoesNotThrow(() -> camera.setConfiguration(ConfigurationParameter.BINNING, new Binning((byte) desc.maxBinningHorizontal, (byte) desc.maxBinningVert)));
        Binning binningSet = assertDoesNotThrow(() -> camera.sdk.getBinning());
        assertEquals(desc.maxBinningHorizontal, binningSet.getBinningX());
        assertEquals(desc.maxBinningVert, binningSet.getBinningY());

        // retrieve back configuration
        Map<ConfigurationParameter, Object> conf = assertDoesNotThrow(() -> camera.getConfiguration());

        // The map values are Objects, so ROI and binning must be cast back to their types before
        // their fields can be compared.
        Roi roi = (Roi) conf.get(ConfigurationParameter.ROI);
        assertEquals(1, roi.getX0());
        assertEquals(1, roi.getY0());
        assertEquals(sizes.getX(), roi.getX1());
        assertEquals(sizes.getY(), roi.getY1());
        if ((generalCaps & 0x100L) != 0x100L) {
            assertEquals(TimestampMode.BINARY_ASCII, conf.get(ConfigurationParameter.TIMESTAMP));
        }
        assertEquals(Long.valueOf(desc.pixelRate[0]), conf.get(ConfigurationParameter.PIXEL_RATE));
        assertEquals(TriggerMode.SOFTWARETRIGGER, conf.get(ConfigurationParameter.TRIGGER));
        if ((generalCaps & 0x200L) != 0x200L) {
            assertEquals(AcquireMode.AUTO, conf.get(ConfigurationParameter.ACQUIRE));
        }
        // When bit 0x4000 is clear, metadata was never switched on, so getConfiguration is
        // expected to report OFF rather than leave the entry out.
        if ((generalCaps & 0x4000L) == 0x4000L) {
            assertEquals(OnOffEnum.ON, conf.get(ConfigurationParameter.METADATA));
        } else {
            assertEquals(OnOffEnum.OFF, conf.get(ConfigurationParameter.METADATA));
        }
        Binning binning = (Binning) conf.get(ConfigurationParameter.BINNING);
        assertEquals(desc.maxBinningHorizontal, binning.getBinningX());
        assertEquals(desc.maxBinningVert, binning.getBinningY());

        //reset to original configuration
        assertDoesNotThrow(() -> camera.setConfiguration(originalConf));

        // retrieve back configuration
        conf = assertDoesNotThrow(() -> camera.getConfiguration());

        roi = (Roi) conf.get(ConfigurationParameter.ROI);
        Roi origRoi = (Roi) originalConf.get(ConfigurationParameter.ROI);
        assertEquals(origRoi.getX0(), roi.getX0());
        assertEquals(origRoi.getY0(), roi.getY0());
        assertEquals(origRoi.getX1(), roi.getX1());
        assertEquals(origRoi.getY1(), roi.getY1());
        // These use equals on the map values; an entry that is absent from both maps compares as
        // null equal to null and still passes.
        assertEquals(originalConf.get(ConfigurationParameter.TIMESTAMP), conf.get(ConfigurationParameter.TIMESTAMP));
        assertEquals(originalConf.get(ConfigurationParameter.PIXEL_RATE), conf.get(ConfigurationParameter.PIXEL_RATE));
        assertEquals(originalConf.get(ConfigurationParameter.TRIGGER), conf.get(ConfigurationParameter.TRIGGER));
        assertEquals(originalConf.get(ConfigurationParameter.ACQUIRE), conf.get(ConfigurationParameter.ACQUIRE));
        assertEquals(originalConf.get(ConfigurationParameter.METADATA), conf.get(ConfigurationParameter.METADATA));
        binning = (Binning) conf.get(ConfigurationParameter.BINNING);
        Binning origBinning = (Binning) originalConf.get(ConfigurationParameter.BINNING);
        assertEquals(origBinning.getBinningX(), binning.getBinningX());
        assertEquals(origBinning.getBinningY(), binning.getBinningY());
    }

    /**
     * Assumes the state left by earlier tests, including software trigger if testConfiguration has
     * already run.
     */
    @Test
    void testRecord() {
        // start a sequence to fill the internal queue of the camera
        assertDoesNotThrow(() -> camera.record(50L, ExtendedRecorderType.SEQUENCE));

        // get last image to check if all images are recorded
        assertDoesNotThrow(() -> camera.getImage(49));

        // start a non-blocking sequence with more images than internal queue size to check exception is thrown
        assertDoesNotThrow(() -> camera.record(50L, ExtendedRecorderType.SEQUENCE_NON_BLOCKING));

        // get last image to cehck if exception is thrown
        assertThrows(PcoException.class, () -> camera.getImage(49));
    }

    @Test
    void testGetImages() {
        // start a ring buffer recording
        assertDoesNotThrow(() -> camera.record(20L, ExtendedRecorderType.RING_BUFFER));
        // Five seconds gives the ring buffer time to fill; an interrupt only prints a trace and
        // the test goes on.
        try {
            Thread.sleep(5000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // stop recording
        assertDoesNotThrow(() -> camera.stop());

        // get buffer from queue
        List<ImageData> list = assertDoesNotThrow(() -> camera.getImages());
        assertNotNull(list);
        // The list length must equal the 20 passed to record, so getImages is expected to return
        // the whole ring buffer.
        assertEquals(20, list.size());
        ImageData first = list.get(0);
        assertNotNull(first.getMetadata());

        // check that ImageData properly interprets image sizes
        GetSizesReturn sizes = assertDoesNotThrow(() -> camera.sdk.getSizes());
        // Width and height are compared with the current sensor sizes, which ties this check to
        // the ROI and binning left by earlier tests.
        assertEquals(sizes.getX(), first.getWidth());
        assertEquals(sizes.getY(), first.getHeight());

        // get camera description and capabilities
        PcoDescription desc = assertDoesNotThrow(() -> camera.sdk.getCameraDescription());
        long generalCaps = desc.generalCapsDesc1;

        // check metadata only if it is supported by the camera
        if ((generalCaps & 0x4000L) == 0x4000L) {
            // get metadata and check some parameters
            ImageMetadata metadata = first.getMetadata();
            assertNotNull(metadata.getPcoMetadataStruct());
            assertEquals(sizes.getX(), metadata.getSizeX());
            assertEquals(sizes.getY(), metadata.getSizeY());
            Binning binning = assertDoesNotThrow(() -> camera.sdk.getBinning());
            assertEquals(binning.getBinningX(), metadata.getBinningX());
            assertEquals(binning.getBinningY(), metadata.getBinningY());
            // conversion factor should be among the values provided by camera description
            boolean convFactorFound = false;
            // The description lists the allowed conversion factors, and the one reported in the
            // metadata must be one of them.
            for (int convFactor : desc.conversionFactor) {
                if (convFactor == metadata.getSensorConvFactor()) {
                    convFactorFound = true;
                    break;
                }
            }
            assertTrue(convFactorFound);
            // camera and metadata serial number should be the same
            long serial = assertDoesNotThrow(() -> camera.sdk.getCameraType().getSerialNumber());
            assertEquals(serial, metadata.getCameraSerialNo());
            boolean pixelRateFound = false;
            // The readout frequency in the metadata is checked against the description's pixel
            // rates in the same way.
            for (long pixelRate : desc.pixelRate) {
                if (pixelRate == metadata.getSensorReadoutFrequency()) {
                    pixelRateFound = true;
                    break;
                }
            }
            assertTrue(pixelRateFound);
            // Both counters are expected to be nonzero, so a first image numbered 0 would fail
            // here.
            assertNotEquals(0L, metadata.getCameraImageNumber());
            assertNotEquals(0L, metadata.getRecorderImageNumber());
        }
    }

    @Test
    void testExposureTimeReadBack() throws Exception {
        // null values are skipped; the exposure reads back in seconds
        Map<ConfigurationParameter, Object> conf = new java.util.EnumMap<>(ConfigurationParameter.class);
        // The EnumMap accepts the null ROI value, which checks that setConfiguration(Map) passes
        // over null entries.
        conf.put(ConfigurationParameter.EXPOSURE_TIME, 0.02);
        conf.put(ConfigurationParameter.ROI, null);
        camera.setConfiguration(conf);
        // The expected 0.02 is boxed to a Double, so the read-back value must be a Double exactly
        // equal to 0.02, with no float conversion or rounding.
        assertEquals(0.02, camera.getConfiguration().get(ConfigurationParameter.EXPOSURE_TIME));
        // This leaves the exposure at 0.01 for any test that runs afterwards.
        camera.setConfiguration(ConfigurationParameter.EXPOSURE_TIME, 0.01);
    }

    @AfterAll
    static void tearDown() {
        // This closes whichever instance the field holds last, which is the replacement if
        // testMoreCameras has run.
        assertDoesNotThrow(() -> camera.close());
    }

}
