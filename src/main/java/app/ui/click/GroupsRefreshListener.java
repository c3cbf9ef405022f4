package app.ui.click;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import weltaro.ye.com.sanaunif2.groups.GroupsActivity;

import news.NewsSync;

/**
 * Serves both as the result callback of a launched activity and as the swipe refresh handler.
 */
public final class GroupsRefreshListener implements ActivityResultCallback<ActivityResult>, SwipeRefreshLayout.OnRefreshListener {
    public final GroupsActivity activity;

    @Override
    public final void onActivityResult(ActivityResult res) {
        // Groups reload only when the result is Activity.RESULT_OK. Any other
        // result leaves the list unchanged.
        if (res.getResultCode() == Activity.RESULT_OK) {
            activity.loadGroups();
        }
    }

    public GroupsRefreshListener(final GroupsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        try {
            // Failures are ignored so that the refresh still goes ahead.
            activity.refreshLayout.setRefreshing(true);
        } catch (Exception ignored) {
        }
        try {
            // News sync failures are swallowed, so refreshGroups below always runs. Given the
            // screen, the answer reloads the list once it is stored.
            NewsSync.fetchNews(activity);
        } catch (Exception ignored2) {
        }
        activity.refreshGroups();
    }
}
