package androidx.camera.core;

/**
 * Stand-in for CameraX's frame metadata on this machine (see stubs/ in the README).
 */
public final class ImageInfo {
    private final int rotationDegrees;

    ImageInfo(int rotationDegrees) {
        this.rotationDegrees = rotationDegrees;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
