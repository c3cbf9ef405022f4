package tasks;

import android.view.View;

/**
 * Shows again a view that a click hid while its action started. Selectors 3, 7, 8 and 9 all do
 * the same.
 */
public final class ViewRunnable implements Runnable {
    public final int selector;
    public final View view;

    public ViewRunnable(View view, int selector) {
        this.selector = selector;
        this.view = view;
    }

    @Override
    public void run() {
        view.setVisibility(View.VISIBLE);
    }
}
