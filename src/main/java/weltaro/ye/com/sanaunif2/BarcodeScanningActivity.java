package weltaro.ye.com.sanaunif2;

import android.os.Bundle;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;

import async.AsyncResult;

import base.BaseActivity;

import camera.CameraBindTask;

import chain.ChainedResult;

import compat.ContextHelper;

public class BarcodeScanningActivity extends BaseActivity {
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barcode_scanning);

		// The bind task runs on the activity's main executor once the provider future completes.
		// Any exception while finding the view or requesting the provider leaves the screen
		// without a preview.
		try {
			final PreviewView previewView = findViewById(R.id.view_finder);
			final AsyncResult<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
			
			((ChainedResult) cameraProviderFuture).addListener(new CameraBindTask(this, cameraProviderFuture, previewView, 1),
			ContextHelper.getExecutor(this));
		} catch (Exception e) {
		    // camera setup failures are ignored
		}
	}
	
}
