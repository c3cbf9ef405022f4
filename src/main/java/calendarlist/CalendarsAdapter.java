/*
 * Binds a list of CalendarItem to main_card_view cards, showing the name with a fixed image and no
 * details line. Each bound card gets a click listener that hands its item to open, which starts
 * CalendarViewActivity with the calendar's id under "id". One lastClickTime, shared by all cards,
 * drops quick repeat taps. The list is kept as the reference passed in, so a caller that changes
 * it must notify the adapter.
 */
package calendarlist;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import weltaro.ye.com.sanaunif2.R;
import weltaro.ye.com.sanaunif2.calendars.CalendarViewActivity;

/**
 * Shows calendar cards; a tap opens the calendar in CalendarViewActivity.
 */
public final class CalendarsAdapter extends RecyclerView.Adapter<CalendarsAdapter.CalendarViewHolder>
{
    /**
     * elapsedRealtime of the last tap that opened a calendar; it starts at 0.
     */
    public long lastClickTime;

    public final ArrayList<CalendarItem> calendars;
    public final Context context;

    public static final class CalendarViewHolder extends RecyclerView.ViewHolder
    {
        public TextView titleView;
        public TextView detailsView;
        public ImageView imageView;

        public CalendarViewHolder(View view)
        {
            super(view);

            this.titleView = view.findViewById(R.id.main_card_title);
            this.detailsView = view.findViewById(R.id.main_card_details);
            this.imageView = view.findViewById(R.id.main_card_image);
        }
    }

    public CalendarsAdapter(ArrayList<CalendarItem> calendars, Context context)
    {
        this.lastClickTime = 0;

        this.calendars = calendars;
        this.context = context;
    }

    @Override
    public final CalendarViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView adds the view itself; the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(this.context).inflate(R.layout.main_card_view, parent, false);

        return new CalendarViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(CalendarViewHolder holder, int position)
    {
        CalendarItem calendar = this.calendars.get(position);

        holder.titleView.setText(calendar.name);
        // Calendars have no details line, so it is hidden on every bind.
        holder.detailsView.setVisibility(View.GONE);
        // Calendars have no image of their own.
        holder.imageView.setImageResource(R.drawable.univ_img);

        // The lambda captures this item, so the tap opens the calendar that was bound to this
        // holder.
        holder.itemView.setOnClickListener(v -> open(calendar));
    }

    /**
     * Taps within 1000 ms of the last accepted one, on any card, are dropped.
     */
    private void open(CalendarItem calendar)
    {
        // For example, if the last accepted tap was at 5000 ms, a tap at 5800 gives 800 and is
        // dropped, while a tap at 6000 gives 1000 and passes.
        if (SystemClock.elapsedRealtime() - this.lastClickTime < 1000L)
        {
            return;
        }
        // This is set before the activity starts, so a second tap during the launch is dropped.
        this.lastClickTime = SystemClock.elapsedRealtime();

        Intent intent = new Intent(this.context, CalendarViewActivity.class);
        intent.putExtra("id", calendar.id);
        this.context.startActivity(intent);
    }

    @Override
    public final int getItemCount()
    {
        return this.calendars.size();
    }
}
