package newsui;

import android.content.DialogInterface;

import actions.NewsActions;

import weltaro.ye.com.sanaunif2.news.NewsActivity;

/**
 * "Yes" on the delete question: the message is marked deleted (ALLOW_DELETED, which the restore
 * action brings back) and the list is reloaded.
 */
public final class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    public final NewsActivity activity;
    public final NewsItem item;

    public ConfirmDeleteListener(NewsActivity activity, NewsItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            if (NewsActions.setAllow(activity, item.id, NewsItem.ALLOW_DELETED)) {
                activity.hasChanged = true;
                activity.clearNews();
                activity.loadNews("", 50);
            }
        } catch (Exception ignored) {
        }
    }
}
