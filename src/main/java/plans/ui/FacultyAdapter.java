/*
 * Binds faculty cards in a RecyclerView. Each card shows the faculty's id, major count and name,
 * plus a note with the formatted level when one is set. It also has a table with one row per major
 * listing its level, subject and hour counts. A bind rebuilds the table from scratch, adds a
 * placeholder row when there are no majors, lifts the card by 2dp on newer platforms and attaches
 * a click handler bound to that faculty.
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

import app.ui.click.ClickHandler;
import weltaro.ye.com.sanaunif2.R;
import levels.LevelFormatter;

/**
 * Binds PlanFaculty cards. Each card has a table of its majors' levels, subjects and hours.
 */
public final class FacultyAdapter extends RecyclerView.Adapter<FacultyAdapter.FacultyViewHolder> {
	/**
	 * The adapter reads this list by position and does not copy it, so changes to it need a notify
	 * call to show.
	 */
	public final ArrayList<PlanFaculty> faculties;
	public final Context context;
	public long lastClickTime = 0;

	public FacultyAdapter(ArrayList<PlanFaculty> faculties, Context context) {
		this.faculties = faculties;
		this.context = context;
	}

	@Override
	public FacultyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(context).inflate(R.layout.plans_faculties_card_view, parent, false);
		return new FacultyViewHolder(v);
	}

	@Override
	public void onBindViewHolder(FacultyViewHolder holder, int position) {
		PlanFaculty faculty = faculties.get(position);
		holder.idText.setText(String.valueOf(faculty.id));
		holder.valueText.setText(String.valueOf(faculty.majorCount));
		holder.nameText.setText(faculty.name);

		// A level of zero or below hides the note; GONE also frees its space, so a recycled card
		// never keeps the note from an earlier faculty.
		if (faculty.level > 0) {
			holder.noteText.setText(new StringBuilder("التخصص من المستوى: ").append(LevelFormatter.levelFromValue(faculty.level)).toString());
			holder.noteText.setVisibility(View.VISIBLE);
		} else holder.noteText.setVisibility(View.GONE);

		// A recycled holder still holds the rows of the faculty it showed before.
		holder.table.removeAllViews();
		// Set once any major row is added, and used below to decide whether the placeholder row is
		// needed.
		boolean atLeastOneRow = false;

		for (PlanMajor major : faculty.majors) {
			// Inflating with a null parent means the row layout's root layout params are not
			// applied; the TableLayout supplies its own when the row is added.
			TableRow tableRow = (TableRow) LayoutInflater.from(context).inflate(R.layout.plans_row_4, null);
			TextView colA = tableRow.findViewById(R.id.col_a);
			TextView colB = tableRow.findViewById(R.id.col_b);
			TextView colC = tableRow.findViewById(R.id.col_c);
			TextView colD = tableRow.findViewById(R.id.col_d);

			colA.setText(major.name);
			colB.setText(String.valueOf(major.levelCount));
			colC.setText(String.valueOf(major.subjectCount));
			colD.setText(String.valueOf(major.hourCount));

			holder.table.addView(tableRow);

			atLeastOneRow = true;

		}

		// Elevation exists only from API 21. The 2dp are converted to pixels for the screen: at
		// density 3.0 they give 6 pixels, and the cast truncates any fraction.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
			holder.itemView.setElevation(pixels);
		}

		// With no majors, a single row of "-", 0, 0, 0 is added so the table is never empty.
		if (!atLeastOneRow) {
			TableRow tableRow = (TableRow) LayoutInflater.from(context).inflate(R.layout.plans_row_4, null);
			TextView colA = tableRow.findViewById(R.id.col_a);
			TextView colB = tableRow.findViewById(R.id.col_b);
			TextView colC = tableRow.findViewById(R.id.col_c);
			TextView colD = tableRow.findViewById(R.id.col_d);

			colA.setText("-");
			colB.setText("0");
			colC.setText("0");
			colD.setText("0");

			holder.table.addView(tableRow);
		}

		// A fresh handler is set on every bind so that a recycled card acts on the faculty it now
		// shows.
		holder.itemView.setOnClickListener(new ClickHandler(this, faculty, 4));
	}

	@Override
	public int getItemCount() {
		return faculties.size();
	}

	/**
	 * Caches the card's views once per holder so that binds do not look them up again.
	 */
	public final static class FacultyViewHolder extends RecyclerView.ViewHolder {

		public TextView idText;
		public TextView valueText;
		public TextView nameText;
		public TextView noteText;
		public TableLayout table;

		public FacultyViewHolder(View itemView) {
			super(itemView);

			idText = itemView.findViewById(R.id.plans_faculties_crd_id_txt);
			valueText = itemView.findViewById(R.id.plans_faculties_crd_txt_dark_bottom_value);
			nameText = itemView.findViewById(R.id.plans_faculties_crd_txt_name);
			noteText = itemView.findViewById(R.id.plans_faculties_crd_txt_name_note);
			table = itemView.findViewById(R.id.plans_faculties_crd_table);

		}

	}

}
