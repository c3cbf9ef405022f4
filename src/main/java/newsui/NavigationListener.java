package newsui;

import android.content.Intent;
import android.view.View;

import weltaro.ye.com.sanaunif2.news.NewsActivity;

/**
 * The selector picks the job: 0 is the toolbar back, 1 opens the search within the group; the
 * list is reloaded when the search screen changed a message.
 */
public final class NavigationListener implements View.OnClickListener {
    public final int selector;
    public final NewsActivity activity;

    public NavigationListener(NewsActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (selector) {
            case 0: {
                activity.onBackPressed();
                break;
            }
            default: {
                // 1
                activity.collapseTools();
                Intent intent = new Intent(activity, NewsActivity.class);
                intent.putExtra("forSearch", "1");
                intent.putExtra("group_id", activity.groupId);
                activity.deleteResultLauncher.launch(intent);
                break;
            }
        }
    }
}
