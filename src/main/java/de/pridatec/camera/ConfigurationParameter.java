/*
 * Keys of Camera's settings map; declaration order is the order an EnumMap of them is applied.
 */
package de.pridatec.camera;

public enum ConfigurationParameter {
    EXPOSURE_TIME, ROI, TIMESTAMP, PIXEL_RATE, TRIGGER, ACQUIRE, METADATA, BINNING
}
