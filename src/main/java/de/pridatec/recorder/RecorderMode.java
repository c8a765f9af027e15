/*
 * Recorder modes with the number PCO_RecorderCreate receives; Camera uses MEMORY.
 */
package de.pridatec.recorder;

public enum RecorderMode {
	MEMORY(2);

	final int value;

	RecorderMode(int value) {
		this.value = value;
	}
}
