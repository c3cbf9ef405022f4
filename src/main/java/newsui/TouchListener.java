package newsui;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import weltaro.ye.com.sanaunif2.news.NewsActivity;

/**
 * Touching the message list folds the group tools away; the touch goes on to the list.
 */
public final class TouchListener implements View.OnTouchListener {
    public final NewsActivity activity;

    public TouchListener(NewsActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        activity.collapseTools();
        return false;
    }
}
