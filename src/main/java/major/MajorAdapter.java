/*
 * Binds a caller-owned list of Major rows to card views. Each card shows the name, shows the date
 * line only when there is one, and loads an image through a MediaFileManager rooted at the
 * faculties folder. The adapter also carries the last accepted tap time and the context, and it
 * passes itself to the ClickHandler it attaches to every card, so that handler can reach both.
 */
package major;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import weltaro.ye.com.sanaunif2.R;

import app.download.ClickHandler;
import app.download.MediaFileManager;

/**
 * Shows major cards; a tap opens the major through ClickHandler kind 1.
 */
public final class MajorAdapter extends RecyclerView.Adapter<MajorAdapter.MajorViewHolder>
{
    /**
     * Time of the last accepted tap, kept once for the whole list rather than per card; 0 before
     * any tap.
     */
    public long lastClickTime;

    /**
     * This is the caller's list itself, not a copy, so any change to it needs a matching notify
     * call on this adapter.
     */
    public final ArrayList<Major> majors;
    public final Context context;
    /**
     * Passed unchanged to every image load.
     */
    public final boolean online;

    public static final class MajorViewHolder extends RecyclerView.ViewHolder
    {
        public TextView titleView;
        public TextView detailsView;
        public ImageView imageView;

        public MajorViewHolder(View view)
        {
            super(view);

            this.titleView = view.findViewById(R.id.main_card_title);
            this.detailsView = view.findViewById(R.id.main_card_details);
            this.imageView = view.findViewById(R.id.main_card_image);
        }
    }

    public final MediaFileManager imageLoader;

    public MajorAdapter(ArrayList<Major> majors, Context context, boolean online)
    {
        this.lastClickTime = 0;

        this.majors = majors;
        this.context = context;
        this.online = online;

        // A major's image is its faculty's f_image, so it is kept in the faculties folder.
        this.imageLoader = new MediaFileManager(context, "faculties");
    }

    @Override
    public final MajorViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(this.context).inflate(R.layout.main_card_view, parent, false);

        return new MajorViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(MajorViewHolder holder, int position)
    {
        Major major = this.majors.get(position);

        holder.titleView.setText(major.name);

        // A null or empty date hides the line. Both branches set the visibility because a recycled
        // holder keeps whatever state it was last given.
        if (major.date != null && !major.date.equals(""))
        {
            holder.detailsView.setText(major.date);
            holder.detailsView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.detailsView.setVisibility(View.GONE);
        }

        // major.image is null unless the caller set it, since neither Major's constructor nor
        // MajorLoader fills it.
        this.imageLoader.loadImage(holder.imageView, major.image, this.online, R.drawable.univ_img, false, null);

        // A fresh handler on each bind replaces the recycled view's old one, so a tap reaches the
        // major now at this position.
        holder.itemView.setOnClickListener(new ClickHandler(this, major, 1));
    }

    @Override
    public final int getItemCount()
    {
        return this.majors.size();
    }
}
