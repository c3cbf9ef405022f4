package androidx.camera.core;

import android.media.Image;

/**
 * Stand-in for CameraX's analysis frame on this machine (see stubs/ in the README). Closing it
 * frees the frame and lets the analysis deliver the next one.
 */
public final class ImageProxy {
    private final ImageAnalysis analysis;
    private final Image image;
    private final ImageInfo imageInfo = new ImageInfo(0);
    private boolean closed;

    ImageProxy(ImageAnalysis analysis, Image image) {
        this.analysis = analysis;
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void close() {
        if (!closed) {
            closed = true;
            image.close();
            analysis.deliver();
        }
    }
}
