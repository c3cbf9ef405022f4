package listeners;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.List;

import app.sync.ApiRequest;

import weltaro.ye.com.sanaunif2.libraries.LibrariesActivity;

/**
 * The selector picks the host's class and the callback in use: 3 returns the first scanned code
 * from the scanner, 4 hands an error to an ApiRequest's listener, 5 reloads the libraries on swipe,
 * 6 closes the news fetch's database after an error.
 */
public final class LibrariesRefreshListener implements OnSuccessListener<List<Barcode>>, Response.ErrorListener, SwipeRefreshLayout.OnRefreshListener {
    public final int selector;
    public final Object host;

    public LibrariesRefreshListener(Object host, int selector) {
        this.selector = selector;
        this.host = host;
    }

    @Override
    public void onSuccess(List<Barcode> barcodes) {
        // 3: the scanner's only exit; frames without a code keep it open.
        Activity activity = ((BarcodeAnalyzer) host).activity;
        for (Barcode barcode : barcodes) {
            String code = barcode.getRawValue();
            if (code != null && !code.equals("") && !activity.isFinishing()) {
                Intent intent = new Intent();
                intent.putExtra("code", code);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                return;
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        switch (selector) {
            case 4: {
                ApiRequest request = (ApiRequest) host;
                if (request.listener != null) {
                    request.listener.onError(error);
                }
                break;
            }
            default: {
                // 6
                try {
                    ((SQLiteDatabase) host).close();
                } catch (Exception ignored) {
                }
                break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // 5
        ((LibrariesActivity) host).loadLibraries();
    }
}
