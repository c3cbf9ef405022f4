package androidx.camera.core;

/**
 * Stand-in for CameraX's preview use case on this machine (see stubs/ in the README): it keeps the
 * surface it is given and draws nothing on it.
 */
public final class Preview extends UseCase {
    private SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    /** Where a preview would draw (a PreviewView). */
    public interface SurfaceProvider {
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
