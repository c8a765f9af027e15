/*
 * Memory recorder types with the number PCO_RecorderInit receives as its type.
 */
package de.pridatec.recorder;

public enum RecorderTypeByMemoryMode {
	SEQUENCE(1), RING_BUFFER(2), FIFO(3);

	final int value;

	RecorderTypeByMemoryMode(int value) {
		this.value = value;
	}
}
