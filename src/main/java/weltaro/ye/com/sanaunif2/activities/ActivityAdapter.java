/*
 * Binds ActivityItem rows to main_card_view cards: a title, a combined details line, an image, and
 * a yellow background once the item's expiry date has passed. The details line joins faculty,
 * group, time and dates. The list is held by reference. Each card's click goes to an
 * ItemClickListener built with this adapter and the row position. listener is taken from the
 * context when that context implements OnItemClickListener.
 */
package weltaro.ye.com.sanaunif2.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.download.MediaFileManager;

import events.ActivityItem;
import events.ItemClickListener;

import java.util.ArrayList;

import weltaro.ye.com.sanaunif2.R;

public final class ActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public final ArrayList<ActivityItem> items;
	public final Context context;
	public final MediaFileManager imageLoader;
	public final boolean showImages;

    public long lastClickTime = 0;


    public ActivityAdapter(ArrayList<ActivityItem> items, Context ctx, boolean loadImages) {
        this.items = items;
		this.context = ctx;
		this.showImages = loadImages;
		this.imageLoader = new MediaFileManager(ctx, "activities");

		try {
			// A context that does not implement the interface leaves listener null instead of
			// failing construction.
			this.listener = (OnItemClickListener) ctx;
		} catch (ClassCastException e) { }
    }
    
    
	////////////////////////////// SELECTION
	public interface OnItemClickListener {
		void onItemClick(int position, ActivityItem data);
	}

	public OnItemClickListener listener;

	
	@Override
	public final int getItemCount() {
		return items.size();
	}


	@Override
	public final long getItemId(int i) {
		// Ids are plain positions, so they are not stable when the list changes.
		return i;
	}


	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.main_card_view, parent, false);
		return new ActivityViewHolder(v);
	}


	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder0, int position) {
		ActivityViewHolder holder = (ActivityViewHolder) holder0;
		
		ActivityItem item = items.get(position);

		holder.titleView.setText(item.title);
		
		if (item.image == null) {
			item.image = "";
		}
		String image = item.image;
		String dfrom = item.dateText();
		String dto   = item.dateToText();

		
		////////////////////////////////// CREATING EXTRA DETAILS
		String extra = "";
		if (!item.faculty.equals("")) {
			extra += item.faculty;
		}
		if (!item.group.equals("")) {
			if (!extra.equals("")) {
				extra += ": ";
			}
			extra += item.group;
		}
		if (!item.time.equals("")) {
			if (!extra.equals("")) {
				extra += " ";
			}
			extra += "(" + item.time + ")";
		}

		// Equal start and end texts show one labelled date. Different texts show a from/to range,
		// or just the start when the end is empty. An empty start adds no date, even when an end
		// date exists.
		if (dfrom.equals(dto)) {
			if (!dfrom.equals("")) {
				if (!extra.equals("")) {
					extra += " ";
				}
				extra += "بتاريخ: " + dfrom;
			}
		}
		else {
			if (!dfrom.equals("")) {
				if (!extra.equals("")) {
					extra += " ";
				}
				if (!dto.equals("")) {
					extra += "من: " + dfrom + " - إلى: " + dto;
				}
				else {
					extra += dfrom;
				}
			}
		}

		if (!extra.equals("")) {
			holder.detailsView.setText(extra);
			holder.detailsView.setVisibility(View.VISIBLE);
		}
		else {
			holder.detailsView.setVisibility(View.GONE);
		}
		////////////////////////////////// CREATING EXTRA DETAILS END


		holder.dateView.setVisibility(View.GONE);

		////////////////////////////////// CHECK EXPIRED ITEM
		// White as in the card's layout, since a recycled card may still be yellow.
		holder.frameLayout.setBackgroundResource(android.R.color.white);
		try {
			// The card turns yellow once now is after expiryDate; a null expiry or an exception
			// keeps it white.
			if (item.expiryDate() != null) {
				java.util.Date d = new java.util.Date();
				if (d.after(item.expiryDate())) {
					holder.frameLayout.setBackgroundResource(R.color.yellow);
				}
			}
		} catch (Exception e) { }

		// LOAD IMAGE
		this.imageLoader.loadImage(holder.imageView, image, this.showImages, R.drawable.activites, false, null);


		// The position is captured at bind time, so the listener reports the row as it was when
		// bound.
		holder.itemView.setOnClickListener(new ItemClickListener(ActivityAdapter.this, position));
	}




	public static final class ActivityViewHolder extends RecyclerView.ViewHolder 
	{
		/**
		 * Views are looked up once per holder, so recycled cards skip findViewById.
		 */
		public TextView titleView;
		public TextView detailsView;
		public TextView dateView;
		public ImageView imageView;
		public FrameLayout frameLayout;
		
		public ActivityViewHolder(View v) {
			super(v);
			titleView = v.findViewById(R.id.main_card_title);
			detailsView = v.findViewById(R.id.main_card_details);
			dateView = v.findViewById(R.id.main_card_date);
			imageView = v.findViewById(R.id.main_card_image);
			frameLayout = v.findViewById(R.id.cvd_faculty_frml_part);
		}
	}
}
