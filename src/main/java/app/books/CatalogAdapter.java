/*
 * Shows CatalogItem records as cards with a title and an image, inflated from main_card_view like
 * the book and library lists. The title joins the padded catalog code and the name, images load
 * through a MediaFileManager built with "catalogs", and each card gets a ClickHandler for its
 * catalog. The library passed in is stored but not read by these methods.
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

import app.download.MediaFileManager;
import app.ui.click.ClickHandler;

public final class CatalogAdapter extends RecyclerView.Adapter<CatalogAdapter.CatalogViewHolder>
{
    /**
     * Starts at 0; nothing in this class reads or updates it.
     */
    public long lastClickTime;

    public final LibraryItem library;
    public final ArrayList<CatalogItem> catalogs;
    public final Context context;
    public final boolean online;

    public static final class CatalogViewHolder extends RecyclerView.ViewHolder
    {
        public TextView titleView;
        public ImageView imageView;

        public CatalogViewHolder(View view)
        {
            super(view);

            this.titleView = view.findViewById(R.id.main_card_title);
            this.imageView = view.findViewById(R.id.main_card_image);
        }
    }

    public final MediaFileManager imageLoader;

    public CatalogAdapter(LibraryItem library, ArrayList<CatalogItem> catalogs, Context context, boolean online)
    {
        this.lastClickTime = 0;

        this.library = library;
        this.catalogs = catalogs;
        this.context = context;
        this.online = online;

        this.imageLoader = new MediaFileManager(context, "catalogs");
    }

    @Override
    public final void onBindViewHolder(CatalogViewHolder holder, int position)
    {
        CatalogItem catalog = this.catalogs.get(position);
        // For example, code "7" and name "History" give "700 - History".
        String catalogName = catalog.formattedCode() + " - " + catalog.name;

        holder.titleView.setText(catalogName);
        String image = catalog.image;

        // image may be null, since CatalogItem never sets it; R.drawable.library is passed along
        // with it.
        this.imageLoader.loadImage(holder.imageView, image, this.online, R.drawable.library, false, null);

        // Replaced on every bind so that the recycled card's listener refers to the catalog now
        // shown.
        holder.itemView.setOnClickListener(new ClickHandler(this, catalog, 2));
    }

    @Override
    public final int getItemCount()
    {
        return this.catalogs.size();
    }

    @Override
    public final long getItemId(int position)
    {
        // The id is the position, so it shifts when earlier catalogs are inserted or removed.
        return position;
    }

    @Override
    public final CatalogAdapter.CatalogViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(this.context).inflate(R.layout.main_card_view, parent, false);

        return new CatalogViewHolder(view);
    }
}
