/*
 * On dialog cancel, sets loadState to 0 on a BooksActivity for screen 0, or on a PlansActivity for
 * any other screen. For books, this stops BooksResponseHandler's per-book loop and makes a later
 * reply be dropped.
 */
package app.books;

import android.content.DialogInterface;

import base.BaseActivity;

import weltaro.ye.com.sanaunif2.libraries.BooksActivity;
import weltaro.ye.com.sanaunif2.plans.PlansActivity;

public final class ResetOnCancelListener implements DialogInterface.OnCancelListener
{
    public final BaseActivity activity;
    public final int screen;

    public ResetOnCancelListener(BaseActivity activity, int screen)
    {
        this.screen = screen;
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface)
    {
        // The activity must match screen, or the cast throws ClassCastException.
        switch (this.screen)
        {
            case 0:
                ((BooksActivity) this.activity).loadState = 0;
                break;
            default:
                ((PlansActivity) this.activity).loadState = 0;
                break;
        }
    }
}
