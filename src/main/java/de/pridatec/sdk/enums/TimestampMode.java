package de.pridatec.sdk.enums;

// The ordinal is the value the SDK uses.
public enum TimestampMode {
    OFF, BINARY, BINARY_ASCII, ASCII
}
