/*
 * Thrown by PcoException.check for an error code with the common bit and number 0x002.
 */
package de.pridatec.common.exceptions.common;

import de.pridatec.common.exceptions.PcoException;

public class InvalidhandleException extends PcoException {
	public InvalidhandleException(int code) {
		super(code);
	}
}
