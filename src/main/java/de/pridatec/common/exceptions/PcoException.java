package de.pridatec.common.exceptions;

import de.pridatec.common.exceptions.common.InvalidhandleException;
import de.pridatec.common.exceptions.common.WrongvalueException;

// An error code returned by the camera SDK or the recorder.
public class PcoException extends Exception {
	public final int code;

	public PcoException(int code) {
		super(String.format("error 0x%08X", code));
		this.code = code;
	}

	// Bit 31 error, bit 29 common error, bits 12-15 layer, low 12 bits the number; 0 and warnings pass.
	public static void check(int code) throws PcoException {
		if ((code & 0x80000000) == 0) {
			return;
		}
		int number = code & 0xFFF;
		if ((code & 0x20000000) != 0) {
			switch (number) {
			case 0x001:
				throw new WrongvalueException(code);
			case 0x002:
				throw new InvalidhandleException(code);
			case 0x013:
				throw new de.pridatec.common.exceptions.common.NotavailableException(code);
			}
		} else if ((code & 0xF000) == 0x3000 && number == 0x004) {
			throw new de.pridatec.common.exceptions.sdkdll.NotavailableException(code);
		}
		throw new PcoException(code);
	}
}
