package androidx.camera.core;

import java.util.concurrent.Executor;

/**
 * Stand-in for CameraX's image analysis use case on this machine (see stubs/ in the README). The
 * camera is a device: once bound, it hands the analyzer (on its executor) the frame read from the
 * image file that the system property {@code stub.camera.frame} names, and again after each
 * close(), at most MAX_FRAMES times per bind. No property, no frames. Unbinding stops it.
 */
public final class ImageAnalysis extends UseCase {
    static final int MAX_FRAMES = 10;

    private Executor executor;
    private Analyzer analyzer;
    private YuvFrame.Pixels pixels;
    private int framesLeft;

    private ImageAnalysis() {
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    @Override
    public void onBind() {
        pixels = YuvFrame.read(System.getProperty("stub.camera.frame"));
        framesLeft = MAX_FRAMES;
        deliver();
    }

    @Override
    public void onUnbind() {
        pixels = null;
    }

    /** Sends the next frame, while bound and frames are left. */
    void deliver() {
        final YuvFrame.Pixels frame = pixels;
        if (frame == null || analyzer == null || framesLeft <= 0) {
            return;
        }
        framesLeft--;
        executor.execute(() -> {
            if (pixels == frame) {
                analyzer.analyze(new ImageProxy(this, new YuvFrame(frame)));
            }
        });
    }

    /** Receives the camera's frames. */
    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public static final class Builder {
        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
