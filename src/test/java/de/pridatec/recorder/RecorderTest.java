/*
 * Drives a camera recorder end to end through an Sdk connection opened once for all tests. Each
 * test creates a memory recorder, initialises it in sequence, ring-buffer or FIFO mode, starts
 * recording, copies images and compares them, then stops and deletes it. The camera and the
 * Recorder built from its handle are static and shared, so each test ends by deleting the recorder
 * it created. After all tests the camera is closed and its handle must read zero.
 */
package de.pridatec.recorder;

import static org.junit.jupiter.api.Assertions.*;

import de.pridatec.common.ImageData;
import de.pridatec.common.exceptions.common.InvalidhandleException;
import de.pridatec.sdk.GetCameraHealthStatusReturn;
import de.pridatec.sdk.Sdk;
import de.pridatec.sdk.enums.OnOffEnum;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RecorderTest {
	private static Sdk sdk;
	private static Recorder recorder;

	@BeforeAll
	static void setUpTestOpenCamera() {
		sdk = new Sdk();
		// Closing before any camera is open must fail with InvalidhandleException; recording is
		// then switched off before the recorder takes the camera handle.
		assertThrows(InvalidhandleException.class, () -> sdk.closeCamera());
		assertDoesNotThrow(() -> sdk.openCamera());
		assertDoesNotThrow(() -> sdk.setRecordingState(OnOffEnum.OFF));
		
		recorder = new Recorder(sdk.getCameraHandle());
		assertNotEquals(null, recorder);
	}


	@Test
	void testSequence() throws Exception {
		// create returns the recorder's maximum image count, which must exceed the 20 images
		// requested below.
		long maxImg = assertDoesNotThrow(() -> recorder.create(RecorderMode.MEMORY));
		assertTrue(maxImg > 20);
		
		assertDoesNotThrow(() -> recorder.init(20, RecorderTypeByMemoryMode.SEQUENCE));
		assertDoesNotThrow(() -> recorder.startRecord());
		
		// Polls every 100 ms until the 20-image sequence finishes; a nonzero camera health error
		// stops the recording so the loop can end.
		while (true) {
			GetStatusReturn gst = assertDoesNotThrow(() -> recorder.getStatus());
			assertEquals(20, gst.getReqImgCount());
			if (gst.isRunning() == false) {
				break;
			}
			
			GetCameraHealthStatusReturn gchs = assertDoesNotThrow(() -> sdk.getCameraHealthStatus());
			if (gchs.getError() != 0) {
				assertDoesNotThrow(() -> recorder.stopRecord());
			}
			
			Thread.sleep(100);
		}
		
		GetSettingsReturn gsr = assertDoesNotThrow(() -> recorder.getSettings());
		assertEquals(maxImg, gsr.getMaxImgCount());
		
		// Copying the same index twice with the same arguments after recording has ended must give
		// identical pixels.
		ImageData iData = assertDoesNotThrow(() -> recorder.copyImage(0, 1, 1, gsr.getWidth(), gsr.getHeight()));
		ImageData iData2 = assertDoesNotThrow(() -> recorder.copyImage(0, 1, 1, gsr.getWidth(), gsr.getHeight()));
		
		int[] ar1 = iData.getData();
		int[] ar2 = iData2.getData();
		boolean arraysSame = true;
		for (int i=0; i<ar1.length; i++)
			if (ar1[i] != ar2[i]) {arraysSame = false; break;}
		assertTrue(arraysSame);
		assertEquals(gsr.getHeight(), iData.getHeight()); 
		assertEquals(gsr.getWidth(), iData2.getWidth());
		
		assertDoesNotThrow(() -> recorder.delete());
	}
	
	@Test
	void testRingBuffer() throws Exception {
		long max = assertDoesNotThrow(() -> recorder.create(RecorderMode.MEMORY));
		// Uses the full capacity reported by create, so the image at index 0 is expected to stay
		// unchanged across the two copies taken one second apart.
		assertDoesNotThrow(() -> recorder.init(max, RecorderTypeByMemoryMode.RING_BUFFER));
		GetSettingsReturn settings = assertDoesNotThrow(() -> recorder.getSettings());
		assertDoesNotThrow(() -> recorder.startRecord());
		
		Thread.sleep(1000);
		ImageData iData = assertDoesNotThrow(() -> recorder.copyImage(0, 1, 1, settings.getWidth(), settings.getHeight()));
		Thread.sleep(1000);
		ImageData iData2 = assertDoesNotThrow(() -> recorder.copyImage(0, 1, 1, settings.getWidth(), settings.getHeight()));
		recorder.stopRecord();
		
		int[] ar1 = iData.getData();
		int[] ar2 = iData2.getData();
		boolean arraysSame = true;
		for (int i=0; i<ar1.length; i++)	{
			if (ar1[i] != ar2[i]) 	{	
				arraysSame = false; 
				break;
			}
		}
		assertTrue(arraysSame);	
		
		recorder.delete();
		assertDoesNotThrow(() -> recorder.create(RecorderMode.MEMORY));
		// With only five slots the ring buffer wraps within a second, so index 0 is expected to
		// hold a different image on the second copy; the width and height from the earlier
		// settings are reused.
		assertDoesNotThrow(() -> recorder.init(5, RecorderTypeByMemoryMode.RING_BUFFER));
		assertDoesNotThrow(() -> recorder.startRecord());
		
		Thread.sleep(1000);
		iData = assertDoesNotThrow(() -> recorder.copyImage(0, 1, 1, settings.getWidth(), settings.getHeight()));
		Thread.sleep(1000);
		iData2 = assertDoesNotThrow(() -> recorder.copyImage(0, 1, 1, settings.getWidth(), settings.getHeight()));
		recorder.stopRecord();
		
		ar1 = iData.getData();
		ar2 = iData2.getData();
		arraysSame = true;
		for (int i=0; i<ar1.length; i++)	{
			if (ar1[i] != ar2[i]) 	{	
				arraysSame = false; 
				break;
			}
		}
		assertFalse(arraysSame);	//-----> arrays shouldn't be same for small amount of images
		
		assertDoesNotThrow(() -> recorder.delete());
	}

	@Test
	void testFIFO() throws Exception {
		assertDoesNotThrow(() -> recorder.create(RecorderMode.MEMORY));
		assertDoesNotThrow(() -> recorder.init(5, RecorderTypeByMemoryMode.FIFO));
		assertDoesNotThrow(() -> recorder.startRecord());
		GetSettingsReturn settings = assertDoesNotThrow(() -> recorder.getSettings());

		boolean arraysSame;
		ImageData iData = null, iDataBefore = null;
		for (int j = 0; j < 7; j++)
		{
			iDataBefore = iData;
			Thread.sleep(100);
			// Images are copied only while the recorder reports it is running. Each copy after
			// the first must differ from the one before.
			GetStatusReturn status = assertDoesNotThrow(() -> recorder.getStatus());
			if (!status.isRunning()) {
				continue;
			}
			iData = assertDoesNotThrow(() -> recorder.copyImage(0, 1 ,1, settings.getWidth(), settings.getHeight()));
			// The first copy has nothing to compare with.
			if (iDataBefore == null) {
				continue;
			}
			arraysSame = true;
			for (int i = 0; i < iData.getData().length; i++)
			{
				if (iData.getData()[i] != iDataBefore.getData()[i])
				{
					arraysSame = false;
					break;
				}
			}
			// In FIFO mode each copy of index 0 takes a new image from the queue, so consecutive
			// copies must differ.
			assertFalse(arraysSame);
		}

		assertDoesNotThrow(() -> recorder.stopRecord());
		assertDoesNotThrow(() -> recorder.delete());
	}
	
	@Test
	void testFifoHandsOutOldestFirst() throws Exception {
		// These calls are not wrapped in assertDoesNotThrow, so any failure surfaces as the
		// exception itself; the 300 ms pause lets the three-slot queue collect images before
		// copying.
		recorder.create(RecorderMode.MEMORY);
		recorder.init(3, RecorderTypeByMemoryMode.FIFO);
		recorder.startRecord();
		Thread.sleep(300);
		GetSettingsReturn settings = recorder.getSettings();
		// copying index 0 takes the oldest image out of the queue
		assertEquals(1, recorder.copyImage(0, 1, 1, settings.getWidth(), settings.getHeight()).getMetadata().getRecorderImageNumber());
		assertEquals(2, recorder.copyImage(0, 1, 1, settings.getWidth(), settings.getHeight()).getMetadata().getRecorderImageNumber());
		recorder.stopRecord();
		recorder.delete();
	}

	@AfterAll
	static void tearDownTestCloseCamera() {
		assertDoesNotThrow(() -> sdk.closeCamera());
		
		// Closing must reset the stored camera handle to 0.
		long handle = sdk.getCameraHandle();
		assertEquals(0L, handle);
	}
}
