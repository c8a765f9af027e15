package de.pridatec.common;

// Unsigned 16-bit values, from a short[] or an int[]; null stays null.
public class UShortArray {
	private final short[] shorts;
	private final int[] ints;

	public UShortArray(short[] array) {
		shorts = array;
		ints = null;
	}

	public UShortArray(int[] array) {
		shorts = null;
		ints = array;
	}

	int[] toIntArray() {
		if (shorts == null) {
			return ints;
		}
		int[] values = new int[shorts.length];
		for (int i = 0; i < values.length; i++) {
			values[i] = Short.toUnsignedInt(shorts[i]);
		}
		return values;
	}
}
