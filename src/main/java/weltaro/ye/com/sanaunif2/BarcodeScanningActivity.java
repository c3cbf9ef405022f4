/*
 * Sets up the barcode scanning screen. Once CameraX's process camera provider future completes, a
 * CameraBindTask gets the activity, that future, the preview view and the value 1. Any exception
 * during setup is swallowed, so the screen still opens.
 */
package weltaro.ye.com.sanaunif2;

import android.os.Bundle;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import base.BaseActivity;

import camera.CameraBindTask;

import com.google.common.util.concurrent.ListenableFuture;

public class BarcodeScanningActivity extends BaseActivity {
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barcode_scanning);

		try {
			final PreviewView previewView = findViewById(R.id.view_finder);
			final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
			
			// The listener runs on the main executor, so CameraBindTask executes on the UI thread
			// after the future completes.
			cameraProviderFuture.addListener(new CameraBindTask(this, cameraProviderFuture, previewView, 1),
			ContextCompat.getMainExecutor(this));
		} catch (Exception e) {
		    // camera setup failures are ignored
		}
	}
	
}
