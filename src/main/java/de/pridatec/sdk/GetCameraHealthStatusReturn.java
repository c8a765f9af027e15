/*
 * Error and status words from Sdk.getCameraHealthStatus, widened unsigned; the warning word is not
 * carried.
 */
package de.pridatec.sdk;

public class GetCameraHealthStatusReturn {
    private final long error;
    private final long status;

    public GetCameraHealthStatusReturn(long error, long status) {
        this.error = error;
        this.status = status;
    }

    public long getError() {
        return error;
    }

    public long getStatus() {
        return status;
    }
}
