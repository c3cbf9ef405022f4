package androidx.camera.core;

/**
 * Stand-in for CameraX's camera selector on this machine (no camera here; see stubs/ in the README):
 * only the back camera the app asks for.
 */
public final class CameraSelector {
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();

    private CameraSelector() {
    }
}
