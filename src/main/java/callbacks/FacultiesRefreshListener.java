package callbacks;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;

import app.sync.ApiRequest;

import weltaro.ye.com.sanaunif2.activities.ActivitiesActivity;
import weltaro.ye.com.sanaunif2.faculties.FacultiesActivity;
import weltaro.ye.com.sanaunif2.news.NewsActivity;
import weltaro.ye.com.sanaunif2.systems.SystemsActivity;

/**
 * The selector picks the host's class and the callback in use: 7, 9 and 11 reload a list on swipe,
 * 8 hands a response to an ApiRequest's listener, 10 reloads the news after a changed result.
 */
public final class FacultiesRefreshListener implements SwipeRefreshLayout.OnRefreshListener, Response.Listener<String>, ActivityResultCallback<ActivityResult> {
    public final int selector;
    public final Object host;

    public FacultiesRefreshListener(Object host, int selector) {
        this.selector = selector;
        this.host = host;
    }

    @Override
    public void onRefresh() {
        switch (selector) {
            case 7: {
                ((ActivitiesActivity) host).loadActivities();
                break;
            }
            case 9: {
                ((FacultiesActivity) host).loadItems();
                break;
            }
            default: {
                ((SystemsActivity) host).loadSystems();
                break;
            }
        }
    }

    @Override
    public void onResponse(String response) {
        // 8: the listener is read now, since it is set after send().
        ApiRequest request = (ApiRequest) host;
        if (request.listener != null) {
            request.listener.onResponse(response);
        }
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // 10
        NewsActivity activity = (NewsActivity) host;
        if (result.getResultCode() == Activity.RESULT_OK) {
            activity.clearNews();
            activity.loadNews("", 50);
        }
    }
}
