/*
 * Routes three NewsActivity buttons through one class, acting directly on the activity's public
 * fields and methods.
 */
package newsui;

import android.content.Intent;
import android.view.View;

import weltaro.ye.com.sanaunif2.groups.GroupCodeActivity;
import weltaro.ye.com.sanaunif2.news.NewsActivity;

/**
 * The selector picks the job: 0 shows the group's code, 1 clears the search text, 2 switches
 * between all messages and the starred ones.
 */
public final class ActionListener implements View.OnClickListener {
    public final int selector;
    public final NewsActivity activity;

    public ActionListener(NewsActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (selector) {
            case 0: {
                // The tools are folded first so they are not left open when the user comes back.
                activity.collapseTools();
                Intent intent = new Intent(activity, GroupCodeActivity.class);
                // The open group goes to the code screen under the "id" key.
                intent.putExtra("id", activity.groupId);
                activity.startActivity(intent);
                break;
            }
            case 1: {
                activity.searchEditText.setText("");
                break;
            }
            default: {
                // 2
                activity.onlyAllowed = !activity.onlyAllowed;
                activity.collapseTools();
                // The shown list is emptied before the reload so the flipped filter is not mixed
                // with rows already loaded.
                activity.clearNews();
                activity.loadNews("", 50);
                break;
            }
        }
    }
}
