/*
 * Wraps each native SDK function for the camera whose handle this object holds. Outputs come back
 * through one-element arrays or JNA structures and are read only after check has turned any error
 * code into a PcoException. Unsigned native values are widened with toUnsignedInt or
 * toUnsignedLong, and every enum crosses the boundary as its ordinal, indexing values() on the way
 * back. The open methods set the handle and closeCamera zeroes it; Camera opens, arms and closes
 * through these calls and hands the handle to Recorder.
 */
package de.pridatec.sdk;

import static de.pridatec.common.exceptions.PcoException.check;

import de.pridatec.common.exceptions.PcoException;
import de.pridatec.sdk.enums.AcquireMode;
import de.pridatec.sdk.enums.BitAlignment;
import de.pridatec.sdk.enums.OnOffEnum;
import de.pridatec.sdk.enums.Timebase;
import de.pridatec.sdk.enums.TimestampMode;
import de.pridatec.sdk.enums.TriggerMode;

// One camera driven through the SDK library; the handle is 0 while no camera is open.
public class Sdk {
    private static final PcoSdkLibrary LIB = PcoSdkLibrary.INSTANCE;

    /**
     * Passed as the first argument of every native call except the two opens; it is 0 before an
     * open succeeds.
     */
    private long cameraHandle;

    public long getCameraHandle() {
        return cameraHandle;
    }

    public void openCamera() throws PcoException {
        long[] handle = new long[1];
        // Opens camera number 0.
        check(LIB.PCO_OpenCamera(handle, (short) 0));
        cameraHandle = handle[0];
    }

    /**
     * A struct passed in is modified in place, with its cameraNumber overwritten by the argument.
     */
    public void openCameraEx(PcoOpenStruct openStruct, int cameraNumber) throws PcoException {
        if (openStruct == null) {
            openStruct = new PcoOpenStruct();
            // (short) 0xFFFF is -1 in Java but passes the same 16 bits.
            openStruct.interfaceType = (short) 0xFFFF;
        }
        openStruct.cameraNumber = (short) cameraNumber;
        long[] handle = new long[1];
        check(LIB.PCO_OpenCameraEx(handle, openStruct));
        cameraHandle = handle[0];
    }

    public void closeCamera() throws PcoException {
        check(LIB.PCO_CloseCamera(cameraHandle));
        // Zeroed only after the close succeeded, so a failed close keeps the handle.
        cameraHandle = 0;
    }

    public void resetSettingsToDefault() throws PcoException {
        check(LIB.PCO_ResetSettingsToDefault(cameraHandle));
    }

    public void armCamera() throws PcoException {
        check(LIB.PCO_ArmCamera(cameraHandle));
    }

    public GetCameraHealthStatusReturn getCameraHealthStatus() throws PcoException {
        int[] warning = new int[1];
        int[] error = new int[1];
        int[] status = new int[1];
        check(LIB.PCO_GetCameraHealthStatus(cameraHandle, warning, error, status));
        // The warning word is read but not returned.
        return new GetCameraHealthStatusReturn(Integer.toUnsignedLong(error[0]), Integer.toUnsignedLong(status[0]));
    }

    public PcoDescription getCameraDescription() throws PcoException {
        PcoDescription description = new PcoDescription();
        // JNA reads the filled structure back after the call.
        check(LIB.PCO_GetCameraDescription(cameraHandle, description));
        return description;
    }

    public PcoCameraType getCameraType() throws PcoException {
        PcoCameraType cameraType = new PcoCameraType();
        check(LIB.PCO_GetCameraType(cameraHandle, cameraType));
        return cameraType;
    }

    public GetSizesReturn getSizes() throws PcoException {
        short[] x = new short[1];
        short[] y = new short[1];
        short[] xMax = new short[1];
        short[] yMax = new short[1];
        check(LIB.PCO_GetSizes(cameraHandle, x, y, xMax, yMax));
        // Sizes are widened unsigned, so a native 0xFFFF reads 65535 rather than -1.
        return new GetSizesReturn(Short.toUnsignedInt(x[0]), Short.toUnsignedInt(y[0]),
                Short.toUnsignedInt(xMax[0]), Short.toUnsignedInt(yMax[0]));
    }

    public Roi getRoi() throws PcoException {
        short[] x0 = new short[1];
        short[] y0 = new short[1];
        short[] x1 = new short[1];
        short[] y1 = new short[1];
        check(LIB.PCO_GetROI(cameraHandle, x0, y0, x1, y1));
        return new Roi(Short.toUnsignedInt(x0[0]), Short.toUnsignedInt(y0[0]),
                Short.toUnsignedInt(x1[0]), Short.toUnsignedInt(y1[0]));
    }

    public void setRoi(int x0, int y0, int x1, int y1) throws PcoException {
        // Corners are narrowed to short: 40000 passes as the short -25536, and getRoi reads the
        // same bits back as 40000.
        check(LIB.PCO_SetROI(cameraHandle, (short) x0, (short) y0, (short) x1, (short) y1));
    }

    public Binning getBinning() throws PcoException {
        short[] horz = new short[1];
        short[] vert = new short[1];
        check(LIB.PCO_GetBinning(cameraHandle, horz, vert));
        // The native shorts are narrowed to byte, so factors 0 to 255 round-trip and Binning reads
        // them unsigned.
        return new Binning((byte) horz[0], (byte) vert[0]);
    }

    public void setBinning(byte horz, byte vert) throws PcoException {
        // Each byte is widened unsigned first, so a factor of 255 stored as byte -1 passes as 255,
        // not -1.
        check(LIB.PCO_SetBinning(cameraHandle, (short) Byte.toUnsignedInt(horz), (short) Byte.toUnsignedInt(vert)));
    }

    public GetDelayExposureTimeReturn getDelayExposureTime() throws PcoException {
        int[] delay = new int[1];
        int[] exposure = new int[1];
        short[] delayBase = new short[1];
        short[] exposureBase = new short[1];
        check(LIB.PCO_GetDelayExposureTime(cameraHandle, delay, exposure, delayBase, exposureBase));
        // Counts are widened unsigned; the timebases index Timebase.values(), so a value outside
        // its range throws ArrayIndexOutOfBoundsException even though the native call succeeded.
        return new GetDelayExposureTimeReturn(Integer.toUnsignedLong(delay[0]), Integer.toUnsignedLong(exposure[0]),
                Timebase.values()[delayBase[0]], Timebase.values()[exposureBase[0]]);
    }

    public void setDelayExposureTime(long delay, long exposure, Timebase delayTimebase, Timebase exposureTimebase)
            throws PcoException {
        // Counts are narrowed to int, which keeps the bits of values up to 2^32 - 1; each timebase
        // goes as its ordinal.
        check(LIB.PCO_SetDelayExposureTime(cameraHandle, (int) delay, (int) exposure,
                (short) delayTimebase.ordinal(), (short) exposureTimebase.ordinal()));
    }

    public long getPixelRate() throws PcoException {
        int[] pixelRate = new int[1];
        check(LIB.PCO_GetPixelRate(cameraHandle, pixelRate));
        // Widened unsigned, and setPixelRate narrows it back.
        return Integer.toUnsignedLong(pixelRate[0]);
    }

    public void setPixelRate(long pixelRate) throws PcoException {
        check(LIB.PCO_SetPixelRate(cameraHandle, (int) pixelRate));
    }

    public TriggerMode getTriggerMode() throws PcoException {
        short[] mode = new short[1];
        check(LIB.PCO_GetTriggerMode(cameraHandle, mode));
        // The native mode indexes TriggerMode.values(); the mode getters below map the same way,
        // and an unknown value throws ArrayIndexOutOfBoundsException.
        return TriggerMode.values()[mode[0]];
    }

    public void setTriggerMode(TriggerMode mode) throws PcoException {
        // Sends the ordinal, the inverse of getTriggerMode.
        check(LIB.PCO_SetTriggerMode(cameraHandle, (short) mode.ordinal()));
    }

    public AcquireMode getAcquireMode() throws PcoException {
        short[] mode = new short[1];
        check(LIB.PCO_GetAcquireMode(cameraHandle, mode));
        return AcquireMode.values()[mode[0]];
    }

    public void setAcquireMode(AcquireMode mode) throws PcoException {
        check(LIB.PCO_SetAcquireMode(cameraHandle, (short) mode.ordinal()));
    }

    public TimestampMode getTimestampMode() throws PcoException {
        short[] mode = new short[1];
        check(LIB.PCO_GetTimestampMode(cameraHandle, mode));
        return TimestampMode.values()[mode[0]];
    }

    public void setTimestampMode(TimestampMode mode) throws PcoException {
        check(LIB.PCO_SetTimestampMode(cameraHandle, (short) mode.ordinal()));
    }

    public BitAlignment getBitAlignment() throws PcoException {
        short[] alignment = new short[1];
        check(LIB.PCO_GetBitAlignment(cameraHandle, alignment));
        return BitAlignment.values()[alignment[0]];
    }

    public void setBitAlignment(BitAlignment alignment) throws PcoException {
        check(LIB.PCO_SetBitAlignment(cameraHandle, (short) alignment.ordinal()));
    }

    public OnOffEnum getRecordingState() throws PcoException {
        short[] state = new short[1];
        check(LIB.PCO_GetRecordingState(cameraHandle, state));
        return OnOffEnum.values()[state[0]];
    }

    public void setRecordingState(OnOffEnum state) throws PcoException {
        check(LIB.PCO_SetRecordingState(cameraHandle, (short) state.ordinal()));
    }

    public OnOffEnum getDoubleImageMode() throws PcoException {
        short[] mode = new short[1];
        check(LIB.PCO_GetDoubleImageMode(cameraHandle, mode));
        return OnOffEnum.values()[mode[0]];
    }

    public OnOffEnum getMetaDataMode() throws PcoException {
        short[] mode = new short[1];
        // Size and version outputs are discarded, and only the mode is returned.
        check(LIB.PCO_GetMetaDataMode(cameraHandle, mode, new short[1], new short[1]));
        return OnOffEnum.values()[mode[0]];
    }

    public void setMetaDataMode(OnOffEnum mode) throws PcoException {
        // Size and version arrays are passed and discarded.
        check(LIB.PCO_SetMetaDataMode(cameraHandle, (short) mode.ordinal(), new short[1], new short[1]));
    }
}
