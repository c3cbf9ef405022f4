package listeners;

import android.media.Image;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import callbacks.RefreshListener;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import completion.ImageCompleteListener;

import java.util.List;

import weltaro.ye.com.sanaunif2.BarcodeScanningActivity;

/**
 * Per camera frame, builds a scanner input image, runs the scanner and attaches result listeners
 * on the main executor.
 */
public final class BarcodeAnalyzer implements ImageAnalysis.Analyzer {
    public final BarcodeScanner scanner;
    public final BarcodeScanningActivity activity;

    public BarcodeAnalyzer(BarcodeScanningActivity activity) {
        this.activity = activity;
        BarcodeScannerOptions options = new BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_QR_CODE).build();

        this.scanner = BarcodeScanning.getClient(options);
    }

    @Override
    public final void analyze(ImageProxy imageProxy) {
        Image mediaImage = imageProxy.getImage();
        // A frame with no media image gets no scan and no listeners; it is closed at once, so that
        // the analysis delivers the next one.
        if (mediaImage != null) {
            int rotation = imageProxy.getImageInfo().getRotationDegrees();
            InputImage image = InputImage.fromMediaImage(mediaImage, rotation);
            Task<List<Barcode>> task = this.scanner.process(image);
            // Every listener runs on the main executor. The completion listener receives the media
            // image and the proxy, whether the task succeeds or fails.
            task.addOnSuccessListener(new LibrariesRefreshListener(this, 3));
            task.addOnFailureListener(new RefreshListener(this, 6));
            task.addOnCompleteListener(new ImageCompleteListener(mediaImage, imageProxy));
        } else {
            imageProxy.close();
        }
    }
}
