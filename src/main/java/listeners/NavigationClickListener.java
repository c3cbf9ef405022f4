/*
 * Dispatches a view click to an action chosen by the selector given at construction, casting the
 * host to the activity type that selector expects. Several selectors just close the host. Selector
 * 0 shows the main activity's connection error, selector 2 opens the news screen in search mode
 * through the groups activity's launcher, selector 3 checks and submits a subscription code, and
 * selector 4 starts a book search. Selectors 2 and 3 debounce through a timestamp kept on the
 * activity, so repeat taps within one second are dropped.
 */
package listeners;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import weltaro.ye.com.sanaunif2.MainActivity;
import weltaro.ye.com.sanaunif2.calendars.CalendarViewActivity;
import weltaro.ye.com.sanaunif2.groups.GroupsActivity;
import weltaro.ye.com.sanaunif2.groups.SubscribeActivity;
import weltaro.ye.com.sanaunif2.libraries.BooksActivity;
import weltaro.ye.com.sanaunif2.libraries.LibraryViewActivity;
import weltaro.ye.com.sanaunif2.majors.MajorsActivity;
import weltaro.ye.com.sanaunif2.news.NewsActivity;
import weltaro.ye.com.sanaunif2.rules.RulesActivity;

public final class NavigationClickListener implements View.OnClickListener {
    /**
     * Values 0 to 6 each pick a case; anything else reaches the default, which expects a
     * RulesActivity host.
     */
    public final int selector;
    public final FragmentActivity host;

    public NavigationClickListener(FragmentActivity host, int selector) {
        this.selector = selector;
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        switch (selector) {
            case 0: {
                ((MainActivity) host).showConnectionError();
                break;
            }
            case 1: {
                ((CalendarViewActivity) host).finish();
                break;
            }
            case 2: {
                GroupsActivity activity = (GroupsActivity) host;
                // Ignore repeated clicks within one second
                try {
                    if (SystemClock.elapsedRealtime() - activity.lastClickTime < 1000L) {
                        return;
                    }
                    activity.lastClickTime = SystemClock.elapsedRealtime();
                } catch (Exception ignored) {
                }
                Intent intent = new Intent(activity, NewsActivity.class);
                // The forSearch extra is put as the string "1", not a boolean, so the receiving
                // side has to read it as a string.
                intent.putExtra("forSearch", "1");
                activity.newsLauncher.launch(intent);
                break;
            }
            case 3: {
                SubscribeActivity activity = (SubscribeActivity) host;
                // Ignore repeated clicks within one second
                try {
                    // Uses the subscribe activity's own lastPressTime, kept apart from the groups
                    // timestamp. For example, taps at 2000 ms and 2999 ms differ by 999, which is
                    // under 1000, so the second tap is ignored.
                    if (SystemClock.elapsedRealtime() - activity.lastPressTime < 1000L) {
                        return;
                    }
                    activity.lastPressTime = SystemClock.elapsedRealtime();
                } catch (Exception ignored) {
                }
                try {
                    // Focus is cleared before the code is read; a failure here is swallowed, so
                    // the submission still goes ahead.
                    activity.codeInput.clearFocus();
                } catch (Exception ignored) {
                }
                try {
                    // Surrounding whitespace is trimmed, so an input of only spaces counts as
                    // empty and shows a short toast instead of subscribing.
                    String code = activity.codeInput.getText().toString().trim();
                    if (code.equals("")) {
                        Toast.makeText(activity,
                                "\u064a\u0631\u062c\u0649 \u0627\u062f\u062e\u0627\u0644 \u0627\u0644\u0643\u0648\u062f",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // The application context, not the activity, is passed along with the
                        // trimmed code. Any exception while reading or subscribing is caught and
                        // dropped without a message.
                        activity.subscribe(activity.getApplicationContext(), code);
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 4: {
                ((BooksActivity) host).onSearchClicked();
                break;
            }
            case 5: {
                ((LibraryViewActivity) host).finish();
                break;
            }
            case 6: {
                ((MajorsActivity) host).finish();
                break;
            }
            default: {
                ((RulesActivity) host).finish();
                break;
            }
        }
    }
}
