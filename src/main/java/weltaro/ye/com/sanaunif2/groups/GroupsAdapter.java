/*
 * Shows a list of DisplayItem group entries as cards in a RecyclerView. Each card gets a highlight
 * background, a fixed icon, a title sized by its length, an optional preview line and an
 * unread-count badge. The host context is kept as a GroupClickListener when it implements that
 * interface, and each card's click goes to a GroupItemClickListener that is given this adapter,
 * the position and the holder. Each view update sits in its own try block, so one failing update
 * does not stop the rest of the bind.
 */
package weltaro.ye.com.sanaunif2.groups;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.click.DisplayItem;
import app.ui.click.GroupItemClickListener;

import java.util.ArrayList;

import weltaro.ye.com.sanaunif2.R;

public final class GroupsAdapter extends RecyclerView.Adapter<GroupsAdapter.GroupViewHolder> {


    /**
     * This is the caller's list itself, not a copy, so getItemCount and onBindViewHolder see any
     * change the caller makes to it.
     */
    public final ArrayList<DisplayItem> groups;
    public final Context context;
    /**
     * Stays null when the context does not implement GroupClickListener, because the
     * ClassCastException is swallowed, so code that reads it must allow for null.
     */
    public GroupClickListener listener;
    public long lastClickTime=0;


    public GroupsAdapter(ArrayList<DisplayItem> data, Context context) {
        groups = data;
        this.context=context;

        try {
            listener = (GroupClickListener) context;
        }
        catch (ClassCastException ee){}
    }

    @Override
    public final GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The card is inflated with attachToRoot false because RecyclerView adds the view to the
        // parent itself; the parent is passed only so the card's layout params resolve.
        View v = LayoutInflater.from(context).inflate(R.layout.group_card_view,parent,false);
        return new GroupViewHolder(v);

    }

    @Override
    public final void onBindViewHolder(GroupViewHolder holder, int position) {

        DisplayItem group = groups.get(position);

        try{
           // The yellow background is set only when flags are at or above FLAG_HIGHLIGHT. Other
           // groups get the layout's white back, since a reused card may still be yellow.
           if(group.flags >= DisplayItem.FLAG_HIGHLIGHT)holder.partContainer.setBackgroundResource(R.color.yellow);
           else holder.partContainer.setBackgroundColor(Color.WHITE);
        }
        catch (Exception ignored){}


        try{

            holder.image.setImageResource(R.drawable.groups);

        }
        catch (Exception ignored){}

        try{

            // Titles under 30 characters get size 20 and longer ones get 14; for example, 29
            // characters gives 20 and exactly 30 gives 14.
            holder.title.setTextSize((group.getTitleText().length()<30)?20:14);

        }
        catch (Exception ignored){}



        try{

            holder.title.setText(group.getTitleText());

        }
        catch (Exception ignored){}

        try{

            // An empty preview hides the description with GONE, so the card closes up the space
            // instead of keeping a blank line.
            if(!group.getPreview().equals("")) {
                holder.description.setVisibility(View.VISIBLE);
                holder.description.setText(group.getPreview());
            }
            else holder.description.setVisibility(View.GONE);
        }
        catch (Exception ignored){}


        int new_messages = group.count;

        try{

            holder.newMessageCount.setText(String.valueOf(new_messages));
            // The text is always set, but the badge shows only for a count above zero; 0 or a
            // negative count hides it.
            holder.newMessageCount.setVisibility((new_messages>0)?View.VISIBLE:View.GONE);

        }
        catch (Exception ignored){
            // If setting the count fails, the badge is hidden so it does not show a stale value
            // left over from a recycled card.
            holder.newMessageCount.setVisibility(View.GONE);
        }


     // A new listener is made on every bind and holds the position this card had at bind time.
     holder.itemView.setOnClickListener(new GroupItemClickListener(this,position,holder));


    }



    @Override
    public final int getItemCount() {

        return groups.size();
    }

    @Override
    public final long getItemId(int pos) {
        // The id is the adapter position, so it belongs to the slot in the list and not to the
        // group shown there.
        return pos;


    }

    /**
     * Looks up the card's five child views once, so rebinding a recycled card does not search the
     * layout again.
     */
    public static final class GroupViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView title;
        public TextView description;
        public TextView newMessageCount;
        public FrameLayout partContainer;

        public GroupViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.cvd_group_img);
            title = (TextView) itemView.findViewById(R.id.cvd_group_title);
            description = (TextView) itemView.findViewById(R.id.cvd_group_desc);
            newMessageCount = (TextView)itemView.findViewById(R.id.cvd_group_new_messages);
            partContainer = (FrameLayout) itemView.findViewById(R.id.cvd_group_frml_part);
        }

    }

    /**
     * Meant to be implemented by the context given to the constructor, which then receives the
     * chosen group.
     */
    public interface GroupClickListener {
        void onGroupClick(DisplayItem group);
    }

}
