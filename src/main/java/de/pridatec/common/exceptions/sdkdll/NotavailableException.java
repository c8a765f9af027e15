/*
 * Thrown by PcoException.check for a non-common error in layer 0x3000 with number 0x004.
 */
package de.pridatec.common.exceptions.sdkdll;

import de.pridatec.common.exceptions.PcoException;

public class NotavailableException extends PcoException {
	public NotavailableException(int code) {
		super(code);
	}
}
