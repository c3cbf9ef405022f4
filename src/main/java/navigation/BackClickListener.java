package navigation;

import android.app.Activity;
import android.view.View;

import weltaro.ye.com.sanaunif2.coordinations.SearchResultsActivity;
import weltaro.ye.com.sanaunif2.libraries.BooksActivity;

/**
 * The selector picks the host's class. 2 steps back from the search results, 6 clears the books
 * search text; every other selector is a toolbar back button that closes its screen.
 */
public final class BackClickListener implements View.OnClickListener {
    public final int selector;
    public final Activity host;

    public BackClickListener(Activity host, int selector) {
        this.selector = selector;
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        switch (selector) {
            case 2: {
                ((SearchResultsActivity) host).onBackPressed();
                break;
            }
            case 6: {
                ((BooksActivity) host).searchEdit.setText("");
                break;
            }
            default: {
                // 0, 1, 3, 4, 5, 7, 8
                host.finish();
                break;
            }
        }
    }
}
