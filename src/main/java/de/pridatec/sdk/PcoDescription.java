/*
 * JNA structure that Sdk.getCameraDescription fills; the arrays are allocated with four elements
 * so the structure has a fixed size, and Camera reads capability bits from generalCapsDesc1.
 */
package de.pridatec.sdk;

import com.sun.jna.Structure;

// The camera description: capabilities and limits.
@Structure.FieldOrder({"generalCapsDesc1", "pixelRate", "conversionFactor", "maxBinningHorizontal",
        "maxBinningVert", "dynamic", "doubleImageDesc"})
public class PcoDescription extends Structure {
    public int generalCapsDesc1;
    public int[] pixelRate = new int[4];
    public short[] conversionFactor = new short[4];
    public short maxBinningHorizontal;
    public short maxBinningVert;
    public short dynamic;
    public short doubleImageDesc;
}
