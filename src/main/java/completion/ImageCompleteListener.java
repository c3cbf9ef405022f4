package completion;

import android.media.Image;

import androidx.camera.core.ImageProxy;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.List;

/**
 * Closes a camera frame once its scan is over, found or failed, so the analysis delivers the next
 * one. Closing the proxy also closes its media image.
 */
public final class ImageCompleteListener implements OnCompleteListener<List<Barcode>> {
    public final Image mediaImage;
    public final ImageProxy imageProxy;

    public ImageCompleteListener(Image mediaImage, ImageProxy imageProxy) {
        this.mediaImage = mediaImage;
        this.imageProxy = imageProxy;
    }

    @Override
    public void onComplete(Task<List<Barcode>> task) {
        imageProxy.close();
    }
}
