/*
 * Binds major cards in a RecyclerView. Each card shows the major's id, level count and name, plus
 * a table with one row per level requirement giving the formatted level and its minimum and
 * maximum hours. The table is rebuilt on every bind and hidden when there are no requirements. The
 * card is lifted by 2dp on newer platforms and gets a click listener bound to that major.
 */
package plans.ui;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import listeners.MajorClickListener;
import weltaro.ye.com.sanaunif2.R;
import levels.LevelFormatter;

public final class MajorAdapter extends RecyclerView.Adapter<MajorAdapter.MajorViewHolder> {

	public final Context context;
	/**
	 * Read by position and not copied; changes need a notify call before they show.
	 */
	public final ArrayList<PlanMajor> majors;
	public long lastClickTime = 0;

	public MajorAdapter(ArrayList<PlanMajor> majors, Context context) {
		this.majors = majors;
		this.context = context;
	}

	@Override
	public MajorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(context).inflate(R.layout.plans_majors_card_view, parent, false);
		return new MajorViewHolder(v);
	}

	@Override
	public void onBindViewHolder(MajorViewHolder holder, int position) {

		PlanMajor major = majors.get(position);
		holder.idText.setText(String.valueOf(major.id));
		// The card's value field shows the major's levelCount.
		holder.valueText.setText(String.valueOf(major.levelCount));
		holder.nameText.setText(major.name);

		// A recycled holder still holds the rows of the major it showed before.
		holder.table.removeAllViews();
		boolean atLeastOne = false;

		// Adds one row per requirement in list order; the loop does not sort them by level.
		for (LevelRequirement levelRequirement : major.requirements) {
			// The null parent means the row's root layout params are ignored, and the TableLayout
			// applies its own when the row is added.
			TableRow tableRow = (TableRow) LayoutInflater.from(context).inflate(R.layout.plans_row_3, null);
			TextView colA = tableRow.findViewById(R.id.col_a);
			TextView colB = tableRow.findViewById(R.id.col_b);
			TextView colC = tableRow.findViewById(R.id.col_c);

			colA.setText(LevelFormatter.levelFromValue(levelRequirement.level));
			colB.setText(String.valueOf(levelRequirement.minHours));
			colC.setText(String.valueOf(levelRequirement.maxHours));

			holder.table.addView(tableRow);

			atLeastOne = true;

		}

		// Elevation exists only from API 21; 2dp at density 2.0 becomes 4 pixels, with any
		// fraction truncated.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
			holder.itemView.setElevation(pixels);
		}

		// With no requirements the table is hidden rather than filled with a placeholder row, and
		// VISIBLE is set again for a recycled holder that had hidden it.
		holder.table.setVisibility(atLeastOne ? View.VISIBLE : View.GONE);

		// Each bind sets a new listener for the major now shown, replacing the one from the
		// holder's previous use.
		holder.itemView.setOnClickListener(new MajorClickListener(this, major, 1));

	}

	@Override
	public int getItemCount() {
		return majors.size();
	}

	/**
	 * Holds the card's views, looked up once when the holder is created.
	 */
	public final static class MajorViewHolder extends RecyclerView.ViewHolder {

		public TextView idText;
		public TextView valueText;
		public TextView nameText;
		public TableLayout table;

		public MajorViewHolder(View itemView) {
			super(itemView);

			idText = itemView.findViewById(R.id.plans_majors_crd_id_txt);
			valueText = itemView.findViewById(R.id.plans_majors_crd_txt_dark_bottom_value);
			nameText = itemView.findViewById(R.id.plans_majors_crd_txt_name);
			table = itemView.findViewById(R.id.plans_majors_crd_table);

		}

	}

}
