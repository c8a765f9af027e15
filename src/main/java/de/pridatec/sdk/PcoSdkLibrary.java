/*
 * Binds the native camera SDK functions through JNA. INSTANCE is resolved once, when the interface
 * is first used: the first ServiceLoader provider if one is registered, else the native SC2_Cam
 * library. Each function takes the camera handle from Sdk, except the open calls, which return it
 * in a one-element array, and returns a status code that Sdk passes to PcoException.check.
 * One-element arrays and structures carry outputs; scalars are inputs.
 */
package de.pridatec.sdk;

import com.sun.jna.Library;
import com.sun.jna.Native;

import java.util.ServiceLoader;

// The maker's camera SDK library; a registered implementation takes its place.
public interface PcoSdkLibrary extends Library {
    PcoSdkLibrary INSTANCE = ServiceLoader.load(PcoSdkLibrary.class).findFirst()
            .orElseGet(() -> Native.load("SC2_Cam", PcoSdkLibrary.class));

    int PCO_OpenCamera(long[] handle, short camNum);

    int PCO_OpenCameraEx(long[] handle, PcoOpenStruct openStruct);

    int PCO_CloseCamera(long handle);

    int PCO_ResetSettingsToDefault(long handle);

    int PCO_ArmCamera(long handle);

    int PCO_GetCameraHealthStatus(long handle, int[] warning, int[] error, int[] status);

    int PCO_GetCameraDescription(long handle, PcoDescription description);

    int PCO_GetCameraType(long handle, PcoCameraType cameraType);

    int PCO_GetSizes(long handle, short[] xAct, short[] yAct, short[] xMax, short[] yMax);

    int PCO_GetROI(long handle, short[] x0, short[] y0, short[] x1, short[] y1);

    int PCO_SetROI(long handle, short x0, short y0, short x1, short y1);

    int PCO_GetBinning(long handle, short[] horz, short[] vert);

    int PCO_SetBinning(long handle, short horz, short vert);

    /**
     * Delay and exposure come back as counts, with the timebase of each as a separate short.
     */
    int PCO_GetDelayExposureTime(long handle, int[] delay, int[] exposure, short[] delayBase, short[] exposureBase);

    int PCO_SetDelayExposureTime(long handle, int delay, int exposure, short delayBase, short exposureBase);

    int PCO_GetPixelRate(long handle, int[] pixelRate);

    int PCO_SetPixelRate(long handle, int pixelRate);

    int PCO_GetTriggerMode(long handle, short[] mode);

    int PCO_SetTriggerMode(long handle, short mode);

    int PCO_GetAcquireMode(long handle, short[] mode);

    int PCO_SetAcquireMode(long handle, short mode);

    int PCO_GetTimestampMode(long handle, short[] mode);

    int PCO_SetTimestampMode(long handle, short mode);

    int PCO_GetBitAlignment(long handle, short[] alignment);

    int PCO_SetBitAlignment(long handle, short alignment);

    int PCO_GetRecordingState(long handle, short[] state);

    int PCO_SetRecordingState(long handle, short state);

    int PCO_GetDoubleImageMode(long handle, short[] mode);

    /**
     * Mode, size and version are all outputs here; Sdk keeps only the mode.
     */
    int PCO_GetMetaDataMode(long handle, short[] mode, short[] size, short[] version);

    /**
     * Sdk passes throwaway arrays for size and version.
     */
    int PCO_SetMetaDataMode(long handle, short mode, short[] size, short[] version);
}
