/*
 * Opens a camera, sets the exposure time from the first argument in seconds, records a blocking
 * sequence of as many images as the second argument asks for, and prints each copied image's
 * recorder and camera image numbers, size and mean pixel value; once the camera has opened, the
 * finally block closes it even if a later step throws.
 */
package de.pridatec.examples;

import de.pridatec.camera.Camera;
import de.pridatec.camera.ConfigurationParameter;
import de.pridatec.camera.ExtendedRecorderType;
import de.pridatec.common.ImageData;
import de.pridatec.common.ImageMetadata;

import java.util.Arrays;
import java.util.List;

// Records a sequence: arguments are the exposure time in seconds and the number of images.
public class CameraExample {
    public static void main(String[] args) throws Exception {
        Camera camera = new Camera();
        try {
            camera.setConfiguration(ConfigurationParameter.EXPOSURE_TIME, Double.parseDouble(args[0]));
            camera.record(Long.parseLong(args[1]), ExtendedRecorderType.SEQUENCE);
            List<ImageData> images = camera.getImages();
            for (int i = 0; i < images.size(); i++) {
                ImageData image = images.get(i);
                ImageMetadata metadata = image.getMetadata();
                // The mean averages the raw pixel array; orElse(0) prints 0.0 for an image with no
                // pixels.
                System.out.printf("image %d: recorder #%d, camera #%d, %d x %d, mean %.1f%n", i,
                        metadata.getRecorderImageNumber(), metadata.getCameraImageNumber(), image.getWidth(),
                        image.getHeight(), Arrays.stream(image.getData()).average().orElse(0));
            }
        } finally {
            camera.close();
        }
    }
}
