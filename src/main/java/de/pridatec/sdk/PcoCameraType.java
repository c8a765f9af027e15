/*
 * JNA structure with the camera serial number, returned unsigned by getSerialNumber.
 */
package de.pridatec.sdk;

import com.sun.jna.Structure;

@Structure.FieldOrder({"serialNumber"})
public class PcoCameraType extends Structure {
    public int serialNumber;

    public long getSerialNumber() {
        return Integer.toUnsignedLong(serialNumber);
    }
}
