/*
 * Binds the camera for the scanner screen. It builds a Preview that draws on the PreviewView's
 * surface provider and an ImageAnalysis whose frames go to a BarcodeAnalyzer. Both are bound on
 * the default back camera to the activity's lifecycle, so the camera follows that screen's start
 * and stop without further calls.
 */
package camera;

import android.util.Log;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;

import listeners.BarcodeAnalyzer;

import weltaro.ye.com.sanaunif2.BarcodeScanningActivity;

/**
 * Once the camera provider is ready, binds a preview on the scanner's view and a QR frame analysis
 * to the scanner screen's lifecycle, replacing any earlier binding. 1 is the only selector.
 */
public final class CameraBindTask implements Runnable {
    public final int selector;
    public final BarcodeScanningActivity activity;
    public final ListenableFuture<ProcessCameraProvider> future;
    public final PreviewView previewView;

    public CameraBindTask(BarcodeScanningActivity activity, ListenableFuture<ProcessCameraProvider> future,
            PreviewView previewView, int selector) {
        this.selector = selector;
        this.activity = activity;
        this.future = future;
        this.previewView = previewView;
    }

    @Override
    public void run() {
        try {
            // get blocks until the provider is ready; a failed provider surfaces as
            // ExecutionException.
            ProcessCameraProvider provider = future.get();
            Preview preview = new Preview.Builder().build();
            preview.setSurfaceProvider(previewView.getSurfaceProvider());
            ImageAnalysis analysis = new ImageAnalysis.Builder().build();
            // Frames are analysed on the main executor, so BarcodeAnalyzer runs on the UI thread.
            analysis.setAnalyzer(ContextCompat.getMainExecutor(activity), new BarcodeAnalyzer(activity));
            // Clearing earlier bindings first means a second run replaces the old preview and
            // analysis instead of adding to them.
            provider.unbindAll();
            provider.bindToLifecycle(activity, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis);
        } catch (ExecutionException | InterruptedException e) {
            // Only a log line is written here; nothing is bound, so the preview stays empty.
            Log.e("CameraBindTask", "camera provider unavailable", e);
        }
    }
}
