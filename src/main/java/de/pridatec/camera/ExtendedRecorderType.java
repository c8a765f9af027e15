/*
 * Recording modes for Camera.record: blocking sequence, non-blocking sequence or ring buffer.
 */
package de.pridatec.camera;

public enum ExtendedRecorderType {
    SEQUENCE, SEQUENCE_NON_BLOCKING, RING_BUFFER
}
