package de.pridatec.sdk;

import com.sun.jna.Structure;

// Which camera to open: interface type (0xFFFF = any) and camera number.
@Structure.FieldOrder({"interfaceType", "cameraNumber"})
public class PcoOpenStruct extends Structure {
    public short interfaceType;
    public short cameraNumber;
}
