package callbacks;

import android.app.Activity;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.OnFailureListener;

import weltaro.ye.com.sanaunif2.activities.ActivitiesActivity;
import weltaro.ye.com.sanaunif2.rules.RulesActivity;

/**
 * The selector picks the host's class and the callback in use: 6 logs a failed scan, 7 reloads
 * the activities after a delete, 9 reloads the rules on swipe.
 */
public final class RefreshListener implements OnFailureListener, ActivityResultCallback<ActivityResult>, SwipeRefreshLayout.OnRefreshListener {
    public final int selector;
    public final Object host;

    public RefreshListener(Object host, int selector) {
        this.selector = selector;
        this.host = host;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        // 6: the next frame is scanned anyway.
        Log.i("BarcodeAnalyzer", "scan failed: " + e.getMessage());
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // 7
        if (result.getResultCode() == Activity.RESULT_OK) {
            ((ActivitiesActivity) host).loadActivities();
        }
    }

    @Override
    public void onRefresh() {
        // 9
        ((RulesActivity) host).loadRules();
    }
}
