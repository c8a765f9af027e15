/*
 * Checks how PcoException.check sorts return codes: codes that pass raise nothing, one error code
 * raises NotavailableException, and the others raise exactly PcoException. Comparing getClass with
 * PcoException.class proves this, because assertThrows also accepts subclasses.
 */
package de.pridatec.common.exceptions;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.pridatec.common.exceptions.common.NotavailableException;

import org.junit.jupiter.api.Test;

class PcoExceptionTest {

	@Test
	void testCheck() {
		// success and warnings pass
		assertDoesNotThrow(() -> PcoException.check(0));
		assertDoesNotThrow(() -> PcoException.check(0x40003001));
		assertThrows(NotavailableException.class, () -> PcoException.check(0xA0003013));
		// number 0x004 is the SDK library's "not available" only in that layer
		assertEquals(PcoException.class, assertThrows(PcoException.class, () -> PcoException.check(0x80002004)).getClass());
		// This code has the same leading digits as the NotavailableException case and only a
		// different number, yet it still gives the plain class.
		assertEquals(PcoException.class, assertThrows(PcoException.class, () -> PcoException.check(0xA0003099)).getClass());
	}
}
