package app.books;

import android.view.KeyEvent;
import android.view.View;

import weltaro.ye.com.sanaunif2.libraries.BooksActivity;

/**
 * Starts the activity's search when Enter is pressed in the watched view.
 */
public final class EnterKeyListener implements View.OnKeyListener
{
    public final BooksActivity activity;

    public EnterKeyListener(BooksActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent)
    {
        // If the event is a key-down event on the "enter" button
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)
        {
            // Perform action on key press
            activity.onSearchClicked();
            // Only the key-down is consumed; the Enter key-up and all other keys return false and
            // pass on.
            return true;
        }

        return false;
    }
}
