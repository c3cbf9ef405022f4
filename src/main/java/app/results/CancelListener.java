/*
 * When a dialog is cancelled, sets the held activity's searchState back to 0 and makes its
 * imgSendSearch visible again.
 */
package app.results;

import android.content.DialogInterface;
import android.view.View;

import weltaro.ye.com.sanaunif2.coordinations.SearchResultsActivity;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public final SearchResultsActivity activity;

    public CancelListener(SearchResultsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.searchState = 0;
        activity.imgSendSearch.setVisibility(View.VISIBLE);
    }
}
