package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for CameraX's camera provider on this machine (see stubs/ in the README): one provider,
 * ready at once, that binds use cases to the stand-in camera until unbindAll() or until the
 * lifecycle owner is destroyed.
 */
public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final List<UseCase> bound = new ArrayList<>();

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return new DoneFuture<>(INSTANCE);
    }

    /**
     * Binds at once and calls onBind straight away whatever the owner's state, short of destroyed,
     * and returns nothing. CameraX returns a Camera and runs its use cases only while the owner is
     * started.
     */
    public void bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        Lifecycle lifecycle = owner.getLifecycle();
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        lifecycle.addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                for (UseCase useCase : useCases) {
                    if (bound.remove(useCase)) {
                        useCase.onUnbind();
                    }
                }
            }
        });
        for (UseCase useCase : useCases) {
            bound.add(useCase);
            useCase.onBind();
        }
    }

    public void unbindAll() {
        List<UseCase> useCases = new ArrayList<>(bound);
        bound.clear();
        for (UseCase useCase : useCases) {
            useCase.onUnbind();
        }
    }

    /** A future that already holds its value. */
    private static final class DoneFuture<V> implements ListenableFuture<V> {
        private final V value;

        DoneFuture(V value) {
            this.value = value;
        }

        @Override
        public void addListener(Runnable listener, Executor executor) {
            executor.execute(listener);
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public V get() {
            return value;
        }

        @Override
        public V get(long timeout, TimeUnit unit) {
            return value;
        }
    }
}
