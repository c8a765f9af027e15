/*
 * Horizontal and vertical binning kept as bytes and read unsigned, so a stored -1 reads 255.
 */
package de.pridatec.sdk;

public class Binning {
    private final byte binningX;
    private final byte binningY;

    public Binning(byte binningX, byte binningY) {
        this.binningX = binningX;
        this.binningY = binningY;
    }

    public int getBinningX() {
        return Byte.toUnsignedInt(binningX);
    }

    public int getBinningY() {
        return Byte.toUnsignedInt(binningY);
    }
}
