/*
 * Serves as both a swipe-refresh listener and an activity-result callback for several screens. The
 * selector picks the class the host is cast to and the method that is called. The host must match
 * the selector, or the cast throws ClassCastException. onRefresh sends 5 to the calendars and
 * every other value to the catalogs. onActivityResult handles 4 and 6 and sends every other value
 * to the news path.
 */
package callbacks;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import weltaro.ye.com.sanaunif2.MainActivity;
import weltaro.ye.com.sanaunif2.calendars.CalendarsActivity;
import weltaro.ye.com.sanaunif2.groups.SubscribeActivity;
import weltaro.ye.com.sanaunif2.libraries.CatalogsActivity;
import weltaro.ye.com.sanaunif2.news.NewsActivity;

/**
 * The selector picks the host's class and the callback in use: 5 and 7 reload a list on swipe;
 * 4 rechecks the battery setting, 6 subscribes with a scanned code, 8 reloads the news after a
 * changed result.
 */
public final class CalendarsRefreshListener implements SwipeRefreshLayout.OnRefreshListener, ActivityResultCallback<ActivityResult> {
    public final int selector;
    public final Object host;

    public CalendarsRefreshListener(Object host, int selector) {
        this.selector = selector;
        this.host = host;
    }

    @Override
    public void onRefresh() {
        switch (selector) {
            case 5: {
                ((CalendarsActivity) host).loadCalendars();
                break;
            }
            default: {
                ((CatalogsActivity) host).loadCatalogs();
                break;
            }
        }
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        switch (selector) {
            case 4: {
                // Back from the battery settings: the status icon follows the new setting.
                ((MainActivity) host).requestBatteryExemption(false);
                break;
            }
            case 6: {
                SubscribeActivity activity = (SubscribeActivity) host;
                Intent data = result.getData();
                // Only an OK result that carries data can hold a code; a cancelled scan does
                // nothing.
                if (result.getResultCode() == Activity.RESULT_OK && data != null) {
                    String code = data.getStringExtra("code");
                    // A missing or empty code is ignored, so subscribe is only called with
                    // non-empty text.
                    if (code != null && !code.equals("")) {
                        // The activity is passed as its own first argument.
                        activity.subscribe(activity, code);
                    }
                }
                break;
            }
            default: {
                // 8
                NewsActivity activity = (NewsActivity) host;
                // Any other result code leaves the shown news as it is.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // The list is cleared before the reload so the new items are not added after
                    // the old ones.
                    activity.clearNews();
                    activity.loadNews("", 50);
                }
                break;
            }
        }
    }
}
