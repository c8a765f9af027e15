/*
 * Checks the two image-data classes: construction must reject null or out-of-range input,
 * ImageData reports itself uncompressed with a 0xFFFF element maximum, and ImageDataCompressed
 * reports compressed with 0xFF. Values read with getData can be changed and written back with
 * setData.
 */
package de.pridatec.common;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ImageDataTest {
	
	@Test
	void testCompression() {
		// A null array wrapped by either UByteArray constructor must make construction fail, while
		// a three-element array with nonzero dimensions succeeds.
		assertThrows(IllegalArgumentException.class, () -> new ImageDataCompressed(new UByteArray((byte[])null), 0, 0, null));
		assertThrows(IllegalArgumentException.class, () -> new ImageDataCompressed(new UByteArray((int[])null), 0, 0 ,null));
		AbstractImageData aid = new ImageDataCompressed(new UByteArray(new int[] {1,2,3}), 1400, 1200, null);
		assertTrue(aid.isCompressed());
		
		assertThrows(IllegalArgumentException.class, () -> new ImageData(new UShortArray((short[])null), 0, 0, null));
		assertThrows(IllegalArgumentException.class, () -> new ImageData(new UShortArray((int[])null), 0, 0 ,null));
		aid = new ImageData(new UShortArray(new int[] {1,2,3}), 1400, 1200, null);
		assertFalse(aid.isCompressed());		
	}

	@Test
	void testSetIntData() {
		// Each rejected case pairs a value outside 0 to 0xFFFF with zero dimensions; the test
		// checks only that IllegalArgumentException results.
		assertThrows(IllegalArgumentException.class, () -> new ImageData(new int[]{5,5,-5}, 0, 0, null));
		assertThrows(IllegalArgumentException.class, () -> new ImageData(new int[]{5,5,0x10000}, 0, 0, null));
		
		AbstractImageData aid = new ImageData(new int[]{5,5,0xFFFF}, 1400, 1200, null);
		int[] retArray = aid.getData();
		assertArrayEquals(new int[] {5,5,0xFFFF}, retArray);
		// Averages the three elements into the last: (5 + 5 + 65535) / 3 = 21848 after integer
		// division, which is 0x5558.
		retArray[2] = (retArray[0]+retArray[1]+retArray[2])/3;
		assertArrayEquals(new int[] {5,5,0x5558}, retArray);

		aid.setData(retArray);
		int[] retArray2 = aid.getData();
		assertArrayEquals(new int[] {5,5,0x5558}, retArray2);
		assertEquals(0xFFFF, aid.getDataElementMaxValue());
		
		// test compressed image data
		assertThrows(IllegalArgumentException.class, () -> new ImageDataCompressed(new int[]{5,5,-3}, 0, 0, null));
		assertThrows(IllegalArgumentException.class, () -> new ImageDataCompressed(new int[]{5,5,0x100}, 0, 0, null));
		
		aid = new ImageDataCompressed(new int[]{5,5,0xFE}, 1400, 1200, null);
		retArray = aid.getData();
		assertArrayEquals(new int[] {5,5,0xFE}, retArray);
		// Same average for the 8-bit case: (5 + 5 + 254) / 3 = 88, or 0x58.
		retArray[2] = (retArray[0]+retArray[1]+retArray[2])/3;
		assertArrayEquals(new int[] {5,5,0x58}, retArray);

		aid.setData(retArray);
		retArray2 = aid.getData();
		assertArrayEquals(new int[] {5,5,0x58}, retArray2);
		assertEquals(0xFF, aid.getDataElementMaxValue());
	}
}
