/*
 * Thrown by PcoException.check for an error code with the common bit and number 0x013.
 */
package de.pridatec.common.exceptions.common;

import de.pridatec.common.exceptions.PcoException;

public class NotavailableException extends PcoException {
	public NotavailableException(int code) {
		super(code);
	}
}
