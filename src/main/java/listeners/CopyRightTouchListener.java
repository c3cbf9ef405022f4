package listeners;

import android.view.MotionEvent;
import android.view.View;

import weltaro.ye.com.sanaunif2.CopyRight;

/**
 * Holding for 3 seconds fires the ticker. Releasing (or a cancelled touch) confirms the operation
 * and cancels the pending ticker; moves while held change nothing.
 */
public final class CopyRightTouchListener implements View.OnTouchListener {
    public final CopyRight activity;

    public CopyRightTouchListener(CopyRight activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                activity.step = 0;
                activity.handler.postDelayed(activity.ticker, 3000);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                activity.confirmOperation();
                activity.handler.removeCallbacks(activity.ticker);
            }
        } catch (Exception ignored) {
        }
        // Always consumes the event, so the view's own touch handling never runs.
        return true;
    }
}
