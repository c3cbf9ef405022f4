/*
 * Routes a view click to an action chosen by the integer selector fixed at construction. Most
 * selectors close their host, selector 1 runs the main activity's back handling, and selector 2
 * runs a debounced search. The host is cast to the activity type that the selector expects, so
 * pairing a selector with a different host type throws a ClassCastException on click.
 */
package listeners;

import android.os.SystemClock;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import weltaro.ye.com.sanaunif2.CopyRight;
import weltaro.ye.com.sanaunif2.MainActivity;
import weltaro.ye.com.sanaunif2.coordinations.SearchResultsActivity;
import weltaro.ye.com.sanaunif2.groups.GroupsActivity;
import weltaro.ye.com.sanaunif2.groups.SubscribeActivity;
import weltaro.ye.com.sanaunif2.libraries.BooksActivity;
import weltaro.ye.com.sanaunif2.libraries.LibrariesActivity;
import weltaro.ye.com.sanaunif2.majors.MajorViewActivity;

public final class ActivityClickListener implements View.OnClickListener {
    /**
     * Values 0 to 6 each pick a case; any other value reaches the default, which treats the host
     * as a MajorViewActivity.
     */
    public final int selector;
    public final FragmentActivity host;

    public ActivityClickListener(FragmentActivity host, int selector) {
        this.selector = selector;
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        switch (selector) {
            case 0: {
                ((CopyRight) host).finish();
                break;
            }
            case 1: {
                ((MainActivity) host).onBackPressed();
                break;
            }
            case 2: {
                SearchResultsActivity activity = (SearchResultsActivity) host;
                // Ignore repeated clicks within one second
                try {
                    // The timestamp lives on the activity, so listeners built for the same host
                    // share one debounce window. For example, clicks at 5000 ms and 5600 ms differ
                    // by 600, so the second click returns before searching.
                    if (SystemClock.elapsedRealtime() - activity.lastClickTime < 1000L) {
                        return;
                    }
                    // The time is recorded only for a click that passes, so a run of rapid taps is
                    // measured from the last accepted tap.
                    activity.lastClickTime = SystemClock.elapsedRealtime();
                } catch (Exception ignored) {
                }
                // The send button of the search tools runs the search.
                activity.search();
                break;
            }
            case 3: {
                ((GroupsActivity) host).finish();
                break;
            }
            case 4: {
                ((SubscribeActivity) host).finish();
                break;
            }
            case 5: {
                ((BooksActivity) host).finish();
                break;
            }
            case 6: {
                ((LibrariesActivity) host).finish();
                break;
            }
            default: {
                ((MajorViewActivity) host).finish();
                break;
            }
        }
    }
}
