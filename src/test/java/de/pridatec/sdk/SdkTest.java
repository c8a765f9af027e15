/*
 * JUnit 5 tests that drive a connected camera through one shared Sdk instance. The static setup
 * opens the camera once and resets it to factory settings, and the static teardown closes it and
 * expects the handle to drop back to zero. Most tests read a setting, change it, read it back and
 * then write the start value back. All tests share the same camera state, so a test that fails
 * before restoring leaves the changed value for whichever test runs next. Several tests return
 * early, and so pass, when the camera reports a feature as not available.
 */
package de.pridatec.sdk;

import de.pridatec.common.exceptions.PcoException;
import de.pridatec.common.exceptions.common.InvalidhandleException;
import de.pridatec.common.exceptions.common.WrongvalueException;
import de.pridatec.common.exceptions.sdkdll.NotavailableException;
import de.pridatec.sdk.enums.AcquireMode;
import de.pridatec.sdk.enums.BitAlignment;
import de.pridatec.sdk.enums.OnOffEnum;
import de.pridatec.sdk.enums.Timebase;
import de.pridatec.sdk.enums.TimestampMode;
import de.pridatec.sdk.enums.TriggerMode;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.fail;

class SdkTest {
    private static Sdk sdk;

    // Open the camera and reset to factory default
    @BeforeAll
    static void setUpTestOpenCamera() {
        sdk = new Sdk();

        // Camera should not be connected before opening
        assertThrows(InvalidhandleException.class, sdk::closeCamera);

        // Open camera
        assertDoesNotThrow(() -> sdk.openCameraEx(null, 0));
        // Reset to factory settings
        assertDoesNotThrow(sdk::resetSettingsToDefault);

        // Check we have a valid handle
        long handle = sdk.getCameraHandle();
        // A zero handle means no camera is open; teardown relies on the same rule after closing.
        assertNotEquals(0, handle);
    }

    // Close the camera
    @AfterAll
    static void tearDownTestCloseCamera() {
        assertDoesNotThrow(sdk::closeCamera);
        long handle = sdk.getCameraHandle();
        // closeCamera must clear the stored handle, otherwise this still returns the old nonzero
        // value.
        assertEquals(0, handle);
    }

    @Test
    void testExposureTime() {
        GetDelayExposureTimeReturn ret = assertDoesNotThrow(sdk::getDelayExposureTime);
        assertNotNull(ret);
        // Effectively final alias of the first read, needed because ret is reassigned below and a
        // lambda can only capture variables that are effectively final.
        GetDelayExposureTimeReturn defaultT = ret;

        // A negative delay must be rejected with WrongvalueException. If it were accepted, the
        // read-back below would still be checked against the valid values set next.
        assertThrows(WrongvalueException.class, () -> sdk.setDelayExposureTime(-1, 10, Timebase.MS, Timebase.MS));

        assertDoesNotThrow(() -> sdk.setDelayExposureTime(1, 10, Timebase.MS, Timebase.MS));
        ret = assertDoesNotThrow(sdk::getDelayExposureTime);

        // Values must round-trip exactly, here a delay of 1 and an exposure of 10, both in
        // milliseconds, with no rounding by the camera.
        assertEquals(1, ret.getDelay());
        assertEquals(10, ret.getExposure());
        assertEquals(Timebase.MS, ret.getDelayTimebase());
        assertEquals(Timebase.MS, ret.getExposureTimebase());

        // Reset to defaults
        assertDoesNotThrow(() -> sdk.setDelayExposureTime(defaultT.getDelay(), defaultT.getExposure(),
                defaultT.getDelayTimebase(), defaultT.getExposureTimebase()));
    }

    /**
     * Arming must come before switching recording on. The test starts and ends with recording off.
     */
    @Test
    void testRecordingState() {
        // Stop recording
        assertDoesNotThrow(() -> sdk.setRecordingState(OnOffEnum.OFF));

        // Check its off
        OnOffEnum recState = assertDoesNotThrow(sdk::getRecordingState);
        assertEquals(OnOffEnum.OFF, recState);

        // Prepare camera before starting
        assertDoesNotThrow(sdk::armCamera);

        // Start recording
        assertDoesNotThrow(() -> sdk.setRecordingState(OnOffEnum.ON));

        // Check its on
        recState = assertDoesNotThrow(sdk::getRecordingState);
        assertEquals(OnOffEnum.ON, recState);

        // Stop recording
        assertDoesNotThrow(() -> sdk.setRecordingState(OnOffEnum.OFF));
    }

    @Test
    void testBitAlignment() {
        // Skip cameras with a dynamic resolution of 16 bit
        int dynamic = assertDoesNotThrow(() -> sdk.getCameraDescription().dynamic);
        // Returning without an assertion counts as a pass, so 16-bit cameras never touch the
        // alignment setting.
        if (dynamic == 16) {
            return;
        }

        BitAlignment defaultB = assertDoesNotThrow(sdk::getBitAlignment);
        // Switching to the opposite of the current value proves the set took effect whatever the
        // start value was, for example LSB goes to MSB.
        if (defaultB == BitAlignment.LSB) {
            assertDoesNotThrow(() -> sdk.setBitAlignment(BitAlignment.MSB));
        } else {
            assertDoesNotThrow(() -> sdk.setBitAlignment(BitAlignment.LSB));
        }

        BitAlignment changedB = assertDoesNotThrow(sdk::getBitAlignment);
        if (defaultB == BitAlignment.LSB) {
            assertEquals(BitAlignment.MSB, changedB);
        } else {
            assertEquals(BitAlignment.LSB, changedB);
        }

        // Reset to defaults
        assertDoesNotThrow(() -> sdk.setBitAlignment(defaultB));
    }

    @Test
    void testMetadataMode() {
        // Probe call whose result is discarded. A NotavailableException from either the sdkdll or
        // the common package ends the test as passed, and any other PcoException fails it.
        try {
            sdk.getMetaDataMode();
        } catch (NotavailableException | de.pridatec.common.exceptions.common.NotavailableException e) {
            return;
        } catch (PcoException e) {
            fail(e);
        }

        // Read again outside the try block to get an effectively final value for the restore
        // lambda.
        OnOffEnum defaultB = assertDoesNotThrow(sdk::getMetaDataMode);
        if (defaultB == OnOffEnum.ON) {
            assertDoesNotThrow(() -> sdk.setMetaDataMode(OnOffEnum.OFF));
        } else {
            assertDoesNotThrow(() -> sdk.setMetaDataMode(OnOffEnum.ON));
        }

        OnOffEnum changedB = assertDoesNotThrow(sdk::getMetaDataMode);
        if (defaultB == OnOffEnum.ON) {
            assertEquals(OnOffEnum.OFF, changedB);
        } else {
            assertEquals(OnOffEnum.ON, changedB);
        }

        // Reset to defaults
        assertDoesNotThrow(() -> sdk.setMetaDataMode(defaultB));
    }
    @Test
    void testTimestampMode() {
        try {
            sdk.getTimestampMode();
        } catch (NotavailableException | de.pridatec.common.exceptions.common.NotavailableException e) {
            return;
        } catch (PcoException e) {
            fail(e);
        }

        TimestampMode defaultB = assertDoesNotThrow(sdk::getTimestampMode);
        // Any mode other than OFF counts as on. The restore at the end writes back the exact start
        // mode, not just OFF.
        if (defaultB != TimestampMode.OFF) {
            assertDoesNotThrow(() -> sdk.setTimestampMode(TimestampMode.OFF));
        } else {
            assertDoesNotThrow(() -> sdk.setTimestampMode(TimestampMode.BINARY_ASCII));
        }

        TimestampMode changedB = assertDoesNotThrow(sdk::getTimestampMode);
        if (defaultB != TimestampMode.OFF) {
            assertEquals(TimestampMode.OFF, changedB);
        } else {
            assertEquals(TimestampMode.BINARY_ASCII, changedB);
        }

        // Reset to defaults
        assertDoesNotThrow(() -> sdk.setTimestampMode(defaultB));
    }

    @Test
    void testRoi() {
        // Get the sizes of the sensor in use
        GetSizesReturn sizes = assertDoesNotThrow(sdk::getSizes);
        // xMax and yMax bound the ROI read back below, while the plain X and Y sizes are used for
        // setRoi in other tests.
        int xMax = sizes.getxMax();
        int yMax = sizes.getyMax();

        // Save current ROI
        Roi roi = assertDoesNotThrow(sdk::getRoi);
        // Plain assert statements are checked only when the JVM runs with assertions enabled
        // (-ea), otherwise these bounds are skipped. ROI corners are 1-based, so X0 and Y0 are at
        // least 1.
        assert (roi.getX0() >= 1);
        assert (roi.getX1() <= xMax);
        assert (roi.getY0() >= 1);
        assert (roi.getY1() <= yMax);

        // Read the ROI again
        assertDoesNotThrow(sdk::getRoi);

        // Check for failure
        assertThrows(WrongvalueException.class, () -> sdk.setRoi(10000, 10, 20,20));
        // Arguments are x0, y0, x1, y1, as in the restore call below. The first call puts x0 past
        // x1, this one puts both x values far outside the sensor, and the third uses even larger x
        // values with the full Y height. Each must throw WrongvalueException.
        assertThrows(WrongvalueException.class, () -> sdk.setRoi(10000, 10, 20000,20));
        assertThrows(WrongvalueException.class, () -> sdk.setRoi(100000, 1, 200000, sizes.getY()));

        // Set back the previous ROI
        assertDoesNotThrow(() -> sdk.setRoi(roi.getX0(), roi.getY0(), roi.getX1(), roi.getY1()));
    }

    @Test
    void testDoubleImageMode() {
        PcoDescription desc = assertDoesNotThrow(sdk::getCameraDescription);
        // A zero doubleImageDesc means the feature is absent, so the getter must throw the sdkdll
        // NotavailableException specifically, not the common one.
        if (desc.doubleImageDesc == 0) {
            assertThrows(NotavailableException.class, () -> sdk.getDoubleImageMode());
        } else {
            assertDoesNotThrow(sdk::getDoubleImageMode);
        }
    }

    @Test
    void testTriggerMode() {
        try {
            sdk.getTriggerMode();
        } catch (NotavailableException | de.pridatec.common.exceptions.common.NotavailableException e) {
            return;
        } catch (PcoException e) {
            fail(e);
        }
        // Sets software trigger, then checks both that it took effect and that restoring the start
        // mode reads back equal.
        TriggerMode defaultB = assertDoesNotThrow(sdk::getTriggerMode);
        assertDoesNotThrow(() -> sdk.setTriggerMode(TriggerMode.SOFTWARETRIGGER));
        TriggerMode changedB = assertDoesNotThrow(sdk::getTriggerMode);
        assertEquals(TriggerMode.SOFTWARETRIGGER, changedB);
        assertDoesNotThrow(() -> sdk.setTriggerMode(defaultB));
        TriggerMode changedB2 = assertDoesNotThrow(sdk::getTriggerMode);
        assertEquals(defaultB, changedB2);
    }

    @Test
    void testAcquireMode() {
        try {
            sdk.getAcquireMode();
        } catch (NotavailableException | de.pridatec.common.exceptions.common.NotavailableException e) {
            return;
        } catch (PcoException e) {
            fail(e);
        }
        // AUTO is written even if it is already the start mode, so the first equality check proves
        // only read-back, not a change.
        AcquireMode defaultB = assertDoesNotThrow(sdk::getAcquireMode);
        assertDoesNotThrow(() -> sdk.setAcquireMode(AcquireMode.AUTO));
        AcquireMode changedB = assertDoesNotThrow(sdk::getAcquireMode);
        assertEquals(AcquireMode.AUTO, changedB);
        assertDoesNotThrow(() -> sdk.setAcquireMode(defaultB));
        AcquireMode changedB2 = assertDoesNotThrow(sdk::getAcquireMode);
        assertEquals(defaultB, changedB2);
    }

    @Test
    void testCameraHealth() {
        GetSizesReturn sizes = assertDoesNotThrow(sdk::getSizes);

        // Set a smaller ROI
        assertDoesNotThrow(() -> sdk.setRoi(10, 10, sizes.getX() - 10, sizes.getY() - 10));

        // Check device status
        GetCameraHealthStatusReturn health = assertDoesNotThrow(sdk::getCameraHealthStatus);
        // Masking with 0x2 gives either 0 or 2, so this requires that bit to be clear for the
        // smaller ROI before arming.
        assertNotEquals(2, health.getStatus() & 0x2);

        // Set Roi to all pixels
        assertDoesNotThrow(() -> sdk.setRoi(1, 1, sizes.getX(), sizes.getY()));

        // Arming with the full-sensor ROI is expected to set bit 0x2 in the status. The ROI stays
        // at full sensor afterwards rather than returning to its earlier value.
        assertDoesNotThrow(sdk::armCamera);

        // Check the health of the camera
        health = assertDoesNotThrow(sdk::getCameraHealthStatus);
        assertEquals(2, health.getStatus() & 0x2);
    }

    @Test
    void testBinning() {
        PcoDescription desc = assertDoesNotThrow(sdk::getCameraDescription);

        // Set binning to max value
        assertDoesNotThrow(() -> sdk.setBinning((byte)desc.maxBinningHorizontal, (byte)desc.maxBinningVert));
        Binning binning = assertDoesNotThrow(sdk::getBinning);
        assertEquals(desc.maxBinningHorizontal, binning.getBinningX());
        assertEquals(desc.maxBinningVert, binning.getBinningY());

        // Set binning to default
        assertDoesNotThrow(() -> sdk.setBinning((byte)1, (byte)1));
    }

    @Test
    void testPixelRate() {
        PcoDescription desc = assertDoesNotThrow(sdk::getCameraDescription);

        long def = assertDoesNotThrow(sdk::getPixelRate);

        // Unused slots in the pixelRate array are zero and are skipped. Each nonzero rate is set
        // and read back, and the starting rate in def is written back afterwards.
        for (long pr: desc.pixelRate) {
            // Skip empty entries
            if (pr != 0) {
                assertDoesNotThrow(() -> sdk.setPixelRate(pr));
                long cur = assertDoesNotThrow(sdk::getPixelRate);
                // Test that we get same value
                assertEquals(pr, cur);
            }
        }

        // Reset to default pixel rate
        assertDoesNotThrow(() -> sdk.setPixelRate(def));
    }
}
