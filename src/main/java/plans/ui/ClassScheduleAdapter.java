package plans.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The expandable schedule list that app/download/ClickHandler's default kind toggles. No screen
 * builds one, so it holds only what that click uses: the debounce time and the holder's two views.
 */
public final class ClassScheduleAdapter {
	public long lastClickTime = 0;

	public static final class ViewHolder extends RecyclerView.ViewHolder {
		public View expandedView;
		public View collapsedView;

		public ViewHolder(View itemView) {
			super(itemView);
		}
	}
}
