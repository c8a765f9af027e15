/*
 * Delay and exposure counts with their timebases, as Sdk.getDelayExposureTime reads them; each
 * time in nanoseconds is its count times 1000 to the power of the timebase ordinal, so an exposure
 * of 20 000 at ordinal 1 is 0.02 s, as Camera.getConfiguration computes.
 */
package de.pridatec.sdk;

import de.pridatec.sdk.enums.Timebase;

public class GetDelayExposureTimeReturn {
    private final long delay;
    private final long exposure;
    private final Timebase delayTimebase;
    private final Timebase exposureTimebase;

    public GetDelayExposureTimeReturn(long delay, long exposure, Timebase delayTimebase, Timebase exposureTimebase) {
        this.delay = delay;
        this.exposure = exposure;
        this.delayTimebase = delayTimebase;
        this.exposureTimebase = exposureTimebase;
    }

    public long getDelay() {
        return delay;
    }

    public long getExposure() {
        return exposure;
    }

    public Timebase getDelayTimebase() {
        return delayTimebase;
    }

    public Timebase getExposureTimebase() {
        return exposureTimebase;
    }
}
