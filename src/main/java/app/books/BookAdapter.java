/*
 * Shows a list of BookItem records as cards in a RecyclerView. onCreateViewHolder inflates
 * main_card_view, the holder looks up its title, details, date and image views once, and
 * onBindViewHolder fills them for the book at a given position. Images load through a
 * MediaFileManager built with "books", the same argument BooksResponseHandler passes when it
 * deletes stale cached images. Each bound card gets a new ClickHandler tied to its book.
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

public final class BookAdapter extends RecyclerView.Adapter<BookAdapter.BookViewHolder>
{
    /**
     * Starts at 0; nothing in this class reads or updates it.
     */
    public long lastClickTime;

    /**
     * The caller's own list, held without a copy, so getItemCount and binding always read its
     * current contents.
     */
    public final ArrayList<BookItem> books;
    public final Context context;
    /**
     * Passed unchanged to loadImage for every card.
     */
    public final boolean online;

    public static final class BookViewHolder extends RecyclerView.ViewHolder
    {
        public TextView titleView;
        public TextView detailsView;
        public TextView dateView;
        public ImageView imageView;

        public BookViewHolder(View view)
        {
            super(view);

            this.titleView = view.findViewById(R.id.main_card_title);
            this.detailsView = view.findViewById(R.id.main_card_details);
            this.dateView = view.findViewById(R.id.main_card_date);
            this.imageView = view.findViewById(R.id.main_card_image);
        }
    }

    public final MediaFileManager imageLoader;

    public BookAdapter(ArrayList<BookItem> books, Context context, boolean online)
    {
        this.lastClickTime = 0;

        this.books = books;
        this.context = context;
        this.online = online;

        this.imageLoader = new MediaFileManager(context, "books");
    }

    @Override
    public final void onBindViewHolder(BookViewHolder holder, int position)
    {
        BookItem book = this.books.get(position);

        holder.titleView.setText(book.name);
        String image = book.image;
        String date = book.date;
        String details = book.details;

        // Visibility is set in both branches because holders are recycled: a view hidden for one
        // book would otherwise stay hidden for the next. details and date must be non-null here,
        // and BookItem starts them as empty text.
        if (!details.equals(""))
        {
            holder.detailsView.setText(details);
            holder.detailsView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.detailsView.setVisibility(View.GONE);
        }

        if (!date.equals(""))
        {
            holder.dateView.setText(date);
            holder.dateView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.dateView.setVisibility(View.GONE);
        }

        // image may be null, since BookItem never sets it; loadImage also gets the online flag and
        // R.drawable.book.
        this.imageLoader.loadImage(holder.imageView, image, this.online, R.drawable.book, false, null);

        // The listener is replaced on every bind so that it refers to the book now shown in this
        // recycled card.
        holder.itemView.setOnClickListener(new ClickHandler(this, book, 1));
    }

    @Override
    public final int getItemCount()
    {
        return this.books.size();
    }

    @Override
    public final long getItemId(int position)
    {
        // The id is just the position, so an item's id shifts when earlier items are inserted or
        // removed.
        return position;
    }

    @Override
    public final BookAdapter.BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the view itself; parent only
        // supplies layout parameters.
        View view = LayoutInflater.from(this.context).inflate(R.layout.main_card_view, parent, false);

        return new BookViewHolder(view);
    }
}
