/*
 * Thrown by PcoException.check for an error code with the common bit and number 0x001.
 */
package de.pridatec.common.exceptions.common;

import de.pridatec.common.exceptions.PcoException;

public class WrongvalueException extends PcoException {
	public WrongvalueException(int code) {
		super(code);
	}
}
