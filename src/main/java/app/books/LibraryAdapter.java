/*
 * Shows LibraryItem records as cards with a title, optional details and an image, inflated from
 * main_card_view. Unlike the book and catalog lists, a card's click goes to a CardClickListener,
 * and images load through a MediaFileManager built with "libraries". onCreateViewHolder builds the
 * holder, which finds its views once, and onBindViewHolder fills it for the library at each
 * position.
 */
package app.books;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import weltaro.ye.com.sanaunif2.R;

import cards.CardClickListener;
import app.download.MediaFileManager;

public final class LibraryAdapter extends RecyclerView.Adapter<LibraryAdapter.LibraryViewHolder>
{
    /**
     * Starts at 0; nothing in this class reads or updates it.
     */
    public long lastClickTime;

    /**
     * The caller's list, held without a copy and read directly by binding and getItemCount.
     */
    public final ArrayList<LibraryItem> libraries;
    public final Context context;
    public final boolean online;

    public static final class LibraryViewHolder extends RecyclerView.ViewHolder
    {
        public TextView titleView;
        public TextView detailsView;
        public ImageView imageView;

        public LibraryViewHolder(View view)
        {
            super(view);

            this.titleView = view.findViewById(R.id.main_card_title);
            this.detailsView = view.findViewById(R.id.main_card_details);
            this.imageView = view.findViewById(R.id.main_card_image);
        }
    }

    public final MediaFileManager imageLoader;

    public LibraryAdapter(ArrayList<LibraryItem> libraries, Context context, boolean online)
    {
        this.lastClickTime = 0;

        this.libraries = libraries;
        this.context = context;
        this.online = online;

        this.imageLoader = new MediaFileManager(context, "libraries");
    }

    @Override
    public final void onBindViewHolder(LibraryViewHolder holder, int position)
    {
        LibraryItem library = this.libraries.get(position);

        holder.titleView.setText(library.name);
        String image = library.image;
        String details = library.details;

        // details must be non-null here, and LibraryItem's constructor leaves it null, so it has
        // to be assigned before binding. Visibility is set in both branches because holders are
        // recycled.
        if (!details.equals(""))
        {
            holder.detailsView.setText(details);
            holder.detailsView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.detailsView.setVisibility(View.GONE);
        }

        // image may be null, since LibraryItem never sets it; R.drawable.library is passed along
        // with it.
        this.imageLoader.loadImage(holder.imageView, image, this.online, R.drawable.library, false, null);

        // Replaced on every bind so that the recycled card's listener refers to the library now
        // shown.
        holder.itemView.setOnClickListener(new CardClickListener(this, library, 2));
    }

    @Override
    public final int getItemCount()
    {
        return this.libraries.size();
    }

    @Override
    public final long getItemId(int position)
    {
        // The id is the position, so it shifts when earlier libraries are inserted or removed.
        return position;
    }

    @Override
    public final LibraryAdapter.LibraryViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the view itself; parent only
        // supplies layout parameters.
        View view = LayoutInflater.from(this.context).inflate(R.layout.main_card_view, parent, false);

        return new LibraryViewHolder(view);
    }
}
