/*
 * Binds a list of NewsItem objects into rows that all use one chat-style layout, showing or hiding
 * each view according to the item's fields. onBindViewHolder handles each field in its own try
 * block, so a field that throws hides its own view and leaves the rest of the row intact. Image
 * rows go through a shared MediaFileManager that is given the adapter's online flag. Taps on the
 * group label, link, profile image and long presses on the row are passed to separate
 * click-listener objects, each of which gets this adapter. The constructor takes the listener from
 * the context when the context implements NewsItemListener.
 */
package weltaro.ye.com.sanaunif2.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.download.MediaFileManager;
import app.sync.DateFormats;
import app.ui.click.ClickHandler;

import cards.CardClickListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import newsfeed.NewsClickListener;
import newsui.NewsItem;

import html.HtmlUtils;

import weltaro.ye.com.sanaunif2.R;

public final class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    public interface NewsItemListener {
        void onItemClick (int position, NewsItem item);
        void onItemLongClick (int position, NewsItem item);
    }

    /**
     * Set in the constructor only when the context implements NewsItemListener; otherwise the
     * failed cast is caught and this stays null.
     */
    public NewsItemListener listener;
    public final ArrayList<NewsItem> items;
    public final Context context;
    public final MediaFileManager chatStorage;
    public long lastClickTime = 0;
    /**
     * Defaults to false and is passed unchanged as the online argument of every loadImage call.
     */
    public boolean online ;
    public final boolean showActions ;


    /**
     * The caller's list is kept by reference, so later changes to it are what getItemCount and
     * onBindViewHolder read.
     */
    public NewsAdapter(final ArrayList<NewsItem> items, final Context context, boolean showActions) {
        this.items = items;
        this.context = context;
        this.showActions = showActions;
        // One MediaFileManager on the "messages" store serves every row's image load.
        this.chatStorage = new MediaFileManager(context, "messages");

        try {
            this.listener = (NewsItemListener) context;
        }
        catch (Exception ex) {

        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item that moves in the list gets a different id.
        return position;
    }

    @NonNull
    @Override
    public NewsViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // Every view type inflates the same layout, and attachToRoot is false because RecyclerView
        // attaches the row itself.
        View view = inflater.inflate(R.layout.item_chat_other, parent, false);

        return new NewsViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(@NonNull final NewsViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        NewsItem item = this.items.get(position);

        try {
            // A null title throws here and the catch hides the view, the same result as an empty
            // title.
            if (!item.getTitle().equals("")) {
                holder.titleText.setText(item.getTitle());
                holder.titleText.setVisibility(View.VISIBLE);
            } else {
                holder.titleText.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            holder.titleText.setVisibility(View.GONE);
        }


        try {
            // The relative date is shown only when sameDay is false, and a failure in
            // toRelativeDate hides it.
            if (!item.sameDay) {
                holder.dateText.setText(DateFormats.toRelativeDate(item.getTimestamp()));
                holder.dateText.setVisibility(View.VISIBLE);
            } else {
                holder.dateText.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            holder.dateText.setVisibility(View.GONE);
        }



        try {
            // The parsed value is shown on a 12-hour clock; for example a time part of 14:05:00
            // becomes 02:05 followed by the default locale's AM/PM marker.
            String timestamp = item.getTimestamp();
            // A null timestamp throws here into the outer catch, and the view's text is then left
            // unchanged.
            if (timestamp.equals("")) {
                timestamp = "";
            } else {
                // show only the time of day; on a parse error the raw value is shown
                try {
                    Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(timestamp);
                    DateFormat timeFormat = new SimpleDateFormat("hh:mm a");
                    // Forces a null parse result into the inner catch, so the raw string is kept.
                    Objects.requireNonNull(date);
                    timestamp = timeFormat.format(date);
                } catch (Exception ex) {

                }
            }
            holder.timestampText.setText(timestamp);
        } catch (Exception ex) {

        }

        try {
            // A null creator is replaced with "" on the item itself, so binding modifies the
            // stored item.
            if (item.creator == null) item.creator = "";
            if (!item.creator.equals("")) {
                holder.userNameText.setText(item.creator);
                holder.userNameText.setVisibility(View.VISIBLE);
            } else {
                holder.userNameText.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            holder.userNameText.setVisibility(View.GONE);
        }

        try {
            // A reused row drops its previous item's file label, which loadImage sets again for a
            // file that is not an image.
            holder.linkImageText.setText("");
            holder.linkImageText.setOnClickListener(null);
            // An image URL counts as absent when it is null, empty, or the literal text "null".
            if (!((item.getImageUrl() == null) || (item.getImageUrl().equals("")) || (item.getImageUrl().contentEquals("null")))) {
                try {
                    // The image view is made visible only after loadImage returns; if the call
                    // throws, the image is hidden instead.
                    this.chatStorage.loadImage(holder.messageImage, item.getImageUrl(), this.online, -1, true, holder.linkImageText);
                    holder.messageImage.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    holder.messageImage.setVisibility(View.GONE);
                }
            } else {
                holder.messageImage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            holder.messageImage.setVisibility(View.GONE);
        }

        try {
            // With showActions the group name becomes a clickable label. Without it, the name is
            // written into messageText, but messageText is set again below from item.details,
            // which replaces that text. An empty name hides the label a reused row may show.
            if (!item.getGroupName().equals("")) {
                if (this.showActions) {
                    holder.groupText.setText(item.getGroupName());
                    holder.groupText.setVisibility(View.VISIBLE);
                    // Uses the same action code 3 that the link's ClickHandler receives below.
                    holder.groupText.setOnClickListener(new CardClickListener(this, item, 3));
                } else {
                    holder.groupText.setVisibility(View.GONE);
                    HtmlUtils.setLinkedText(holder.messageText, item.getGroupName());
                }
            } else {
                holder.groupText.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            holder.groupText.setVisibility(View.GONE);
        }

        try {
            // details is rendered as HTML; if this throws, the row keeps whatever text messageText
            // held before.
            holder.messageText.setText(HtmlUtils.fromHtml(item.details));
        } catch (Exception ex) {}

        try {
            // A link that does not start with "http" is shown in green and gets no click handler.
            // Only http-prefixed links get a ClickHandler, in the layout's colour. Both branches
            // set colour and handler, because a reused row keeps those of its previous item.
            if (!item.url.equals("")) {
                holder.linkText.setText(item.url);
                holder.linkText.setVisibility(View.VISIBLE);

                if(!item.url.startsWith("http")) {
                    holder.linkText.setTextColor(Color.GREEN);
                    holder.linkText.setOnClickListener(null);
                }
                else{
                    holder.linkText.setTextColor(this.context.getResources().getColor(R.color.colorPrimary));
                    holder.linkText.setOnClickListener(new ClickHandler(this, item, 3));
                }

            } else {
                holder.linkText.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            holder.linkText.setVisibility(View.GONE);
        }


        try {
            // Items whose allow equals ALLOW_YES get an orange tint on the profile image. Other
            // items have their tint cleared, so a reused row does not keep the colour. A null
            // allow throws and leaves the tint as it was.
            if (item.allow.equals(NewsItem.ALLOW_YES)) {
                ImageViewCompat.setImageTintList(holder.profileImage, ColorStateList.valueOf(this.context.getResources().getColor(R.color.colorOrange)));
            } else {
                ImageViewCompat.setImageTintList(holder.profileImage, null);
            }
        } catch (Exception ex) {

        }

        // Each bind creates new listeners that hold the holder, item and bind-time position, so
        // they act on the item shown when the row was bound.
        holder.profileImage.setOnClickListener(new NewsClickListener(this, holder, item, position));
        holder.itemView.setOnLongClickListener(new NewsClickListener(this, holder, item, position));
    }

    /**
     * Looks up all ten child views once when the holder is created, so onBindViewHolder sets them
     * without calling findViewById again.
     */
    public static final class NewsViewHolder extends RecyclerView.ViewHolder {
        public ImageView profileImage, messageImage;
        public TextView titleText, dateText, timestampText, userNameText, messageText, linkImageText , linkText , groupText;

        public NewsViewHolder(@NonNull final View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.image_gchat_profile_other);
            titleText = itemView.findViewById(R.id.text_gchat_title_other);
            dateText = itemView.findViewById(R.id.text_gchat_date_other);
            timestampText = itemView.findViewById(R.id.text_gchat_timestamp_other);
            userNameText = itemView.findViewById(R.id.text_gchat_user_other);
            messageText = itemView.findViewById(R.id.text_gchat_message_other);
            messageImage = itemView.findViewById(R.id.image_gchat_other);
            linkImageText = itemView.findViewById(R.id.linkimg_gchat_other);
            linkText = itemView.findViewById(R.id.link_gchat_other);
            groupText = itemView.findViewById(R.id.text_gchat_group_other);
        }
    }
}
