/*
 * Binds a list of System rows to main_card_view cards. onCreateViewHolder inflates a card, and the
 * holder looks up its title, details and image views once. onBindViewHolder then fills those views
 * from the row at a position and attaches a new ClickHandler that carries the adapter and that
 * row. The adapter keeps the list it was given rather than a copy, so the item count always
 * follows that list's current size.
 */
package systemlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import weltaro.ye.com.sanaunif2.R;

import app.ui.click.ClickHandler;

/**
 * Shows study system cards; a tap opens the system through ClickHandler's default kind.
 */
public final class SystemsAdapter extends RecyclerView.Adapter<SystemsAdapter.SystemViewHolder>
{
    /**
     * Starts at 0. No method of this class changes it, but the whole adapter is handed to each
     * ClickHandler.
     */
    public long lastClickTime;

    public final ArrayList<System> systems;
    public final Context context;

    public static final class SystemViewHolder extends RecyclerView.ViewHolder
    {
        public TextView titleView;
        public TextView detailsView;
        public ImageView imageView;

        public SystemViewHolder(View view)
        {
            super(view);

            this.titleView = view.findViewById(R.id.main_card_title);
            this.detailsView = view.findViewById(R.id.main_card_details);
            this.imageView = view.findViewById(R.id.main_card_image);
        }
    }

    public SystemsAdapter(ArrayList<System> systems, Context context)
    {
        this.lastClickTime = 0;

        this.systems = systems;
        this.context = context;
    }

    @Override
    public final SystemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(this.context).inflate(R.layout.main_card_view, parent, false);

        return new SystemViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(SystemViewHolder holder, int position)
    {
        // This is systemlist.System, which the same-package class shadows here, not
        // java.lang.System.
        System system = this.systems.get(position);

        holder.titleView.setText(system.name);

        // A null or empty date hides the details line. The else branch is needed because a
        // recycled holder may still show the previous row's date as VISIBLE.
        if (system.date != null && !system.date.equals(""))
        {
            holder.detailsView.setText(system.date);
            holder.detailsView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.detailsView.setVisibility(View.GONE);
        }

        // Systems have no image of their own.
        holder.imageView.setImageResource(R.drawable.univ_img);

        // A fresh handler is built on every bind, so a recycled card always acts on the row it now
        // shows, with kind 5.
        holder.itemView.setOnClickListener(new ClickHandler(this, system, 5));
    }

    @Override
    public final int getItemCount()
    {
        return this.systems.size();
    }
}
