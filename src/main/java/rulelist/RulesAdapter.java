package rulelist;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import weltaro.ye.com.sanaunif2.R;

import app.download.MediaFileManager;

/**
 * Shows rule and guide cards; a tap opens the rule's document, downloading it first when online.
 */
public final class RulesAdapter extends RecyclerView.Adapter<RulesAdapter.RuleViewHolder>
{
    public long lastClickTime;

    public final ArrayList<Rule> rules;
    public final Context context;
    public final boolean online;

    public static final class RuleViewHolder extends RecyclerView.ViewHolder
    {
        public TextView titleView;
        public TextView detailsView;
        public ImageView imageView;

        public RuleViewHolder(View view)
        {
            super(view);

            this.titleView = view.findViewById(R.id.main_card_title);
            this.detailsView = view.findViewById(R.id.main_card_details);
            this.imageView = view.findViewById(R.id.main_card_image);
        }
    }

    /**
     * Images and documents share the "rules" folder, which the sync cleans.
     */
    public final MediaFileManager fileManager;

    public RulesAdapter(ArrayList<Rule> rules, Context context, boolean online)
    {
        this.lastClickTime = 0;

        this.rules = rules;
        this.context = context;
        this.online = online;

        this.fileManager = new MediaFileManager(context, "rules");
    }

    @Override
    public final RuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(this.context).inflate(R.layout.main_card_view, parent, false);

        return new RuleViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RuleViewHolder holder, int position)
    {
        Rule rule = this.rules.get(position);

        holder.titleView.setText(rule.name);
        holder.detailsView.setVisibility(View.GONE);

        this.fileManager.loadImage(holder.imageView, rule.imageName, this.online, R.drawable.univ_img, false, null);

        holder.itemView.setOnClickListener(v -> open(rule));
    }

    /**
     * Taps within 1000 ms of the last accepted one, on any card, are dropped. A cached document
     * opens at once; otherwise, when online, it is downloaded and then opened.
     */
    private void open(Rule rule)
    {
        if (SystemClock.elapsedRealtime() - this.lastClickTime < 1000L)
        {
            return;
        }
        this.lastClickTime = SystemClock.elapsedRealtime();

        this.fileManager.openFile(rule.url, false, this.online);
    }

    @Override
    public final int getItemCount()
    {
        return this.rules.size();
    }
}
