package de.pridatec.common;

// Unsigned 8-bit values, from a byte[] or an int[]; null stays null.
public class UByteArray {
	private final byte[] bytes;
	private final int[] ints;

	public UByteArray(byte[] array) {
		bytes = array;
		ints = null;
	}

	public UByteArray(int[] array) {
		bytes = null;
		ints = array;
	}

	int[] toIntArray() {
		if (bytes == null) {
			return ints;
		}
		int[] values = new int[bytes.length];
		for (int i = 0; i < values.length; i++) {
			values[i] = Byte.toUnsignedInt(bytes[i]);
		}
		return values;
	}
}
