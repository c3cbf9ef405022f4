package com.google.mlkit.vision.common;

import android.graphics.ImageFormat;
import android.media.Image;

/**
 * Stand-in for ML Kit's input image on this machine (see stubs/ in the README): a camera frame in
 * YUV_420_888 (what camera analysis delivers). QR decoding needs no rotation, so it is only checked.
 */
public final class InputImage {
    private final Image mediaImage;

    private InputImage(Image mediaImage) {
        this.mediaImage = mediaImage;
    }

    public static InputImage fromMediaImage(Image mediaImage, int rotationDegrees) {
        if (rotationDegrees % 90 != 0 || rotationDegrees < 0 || rotationDegrees > 270) {
            throw new IllegalArgumentException("Invalid rotation. Only 0, 90, 180, 270 are supported.");
        }
        if (mediaImage.getFormat() != ImageFormat.YUV_420_888) {
            throw new IllegalArgumentException("Only YUV_420_888 is supported by this stand-in");
        }
        return new InputImage(mediaImage);
    }

    public Image getMediaImage() {
        return mediaImage;
    }
}
