/*
 * Runs a search when Enter is pressed in a view, on one of two activity types picked by kind. Kind
 * 0 casts host to SearchResultsActivity and calls search(); any other kind casts it to
 * NewsActivity and calls performSearch(). Only an Enter key-down is handled and returns true;
 * key-ups and other keys return false, which lets the event go on to other handlers.
 */
package app.results;

import android.view.KeyEvent;
import android.view.View;

import base.BaseActivity;

import weltaro.ye.com.sanaunif2.coordinations.SearchResultsActivity;
import weltaro.ye.com.sanaunif2.news.NewsActivity;

public final class KeyListener implements View.OnKeyListener {
    public final int kind;
    public final BaseActivity host;

    public KeyListener(BaseActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean consumed = false;
        switch (this.kind) {
            case 0:
                final SearchResultsActivity activity = (SearchResultsActivity) this.host;
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    activity.search();
                    consumed = true;
                }
                break;
            default:
                final NewsActivity newsActivity = (NewsActivity) this.host;
                try {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        newsActivity.performSearch();
                        consumed = true;
                    }
                } catch (Exception e) {
                    // An exception from performSearch reports the key as not handled instead of
                    // failing; the cast above sits outside the try, so a host of the wrong type
                    // still throws.
                    consumed = false;
                }
                break;
        }
        return consumed;
    }
}
