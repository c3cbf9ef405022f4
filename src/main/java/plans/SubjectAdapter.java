package plans;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import weltaro.ye.com.sanaunif2.R;

/**
 * Binds a plan's rows: level/term headers and the subjects under them, in the caller's order.
 */
public final class SubjectAdapter extends RecyclerView.Adapter<SubjectAdapter.SubjectViewHolder> {
	public final ArrayList<PlanSubject> subjects;
	public final Context context;

	public SubjectAdapter(ArrayList<PlanSubject> subjects, Context context) {
		this.subjects = subjects;
		this.context = context;
	}

	@Override
	public SubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(context).inflate(R.layout.plans_subject_row, parent, false);
		return new SubjectViewHolder(v);
	}

	@Override
	public void onBindViewHolder(SubjectViewHolder holder, int position) {
		PlanSubject subject = subjects.get(position);

		// A header has a title or a term label; a subject has neither. Both parts get their
		// visibility set because holders are recycled.
		boolean isHeader = !subject.title.equals("") || !subject.termLabel.equals("");
		holder.headerText.setVisibility(isHeader ? View.VISIBLE : View.GONE);
		holder.body.setVisibility(isHeader ? View.GONE : View.VISIBLE);

		if (isHeader) {
			// For example "المستوى الأول - الترم الثاني"; a header without a term shows the title.
			String header = subject.title;
			if (!subject.termLabel.equals("")) {
				header += (header.equals("") ? "" : " - ") + subject.termLabel;
			}
			holder.headerText.setText(header);
			return;
		}

		holder.noText.setText(String.valueOf(subject.no));
		holder.nameText.setText(subject.arName);

		// The key and English name, the lecture, lab and total hours, then the prerequisite if any.
		String details = subject.key + " - " + subject.enName
				+ "\nنظري: " + subject.tHours + "  عملي: " + subject.pHours + "  المجموع: " + subject.aHours;
		if (!subject.req.equals("")) {
			details += "\nالمتطلب: " + subject.req;
		}
		holder.detailsText.setText(details);
	}

	@Override
	public int getItemCount() {
		return subjects.size();
	}

	public final static class SubjectViewHolder extends RecyclerView.ViewHolder {

		public TextView headerText;
		public View body;
		public TextView noText;
		public TextView nameText;
		public TextView detailsText;

		public SubjectViewHolder(View itemView) {
			super(itemView);

			headerText = itemView.findViewById(R.id.plans_subject_header);
			body = itemView.findViewById(R.id.plans_subject_body);
			noText = itemView.findViewById(R.id.plans_subject_no);
			nameText = itemView.findViewById(R.id.plans_subject_name);
			detailsText = itemView.findViewById(R.id.plans_subject_details);
		}

	}

}
