package androidx.camera.core;

/**
 * Stand-in for CameraX's use case on this machine (see stubs/ in the README). The provider calls
 * onBind/onUnbind when it binds the use case to the stand-in camera or lets it go.
 */
public abstract class UseCase {

    public void onBind() {
    }

    public void onUnbind() {
    }
}
