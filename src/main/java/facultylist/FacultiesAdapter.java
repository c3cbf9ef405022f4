/*
 * Binds FacultyInfo rows to main_card_view cards for either faculties or centres. isFaculties
 * chooses both the image folder and the "type" extra sent to FacultyViewActivity. Each card shows
 * the name, a date line when there is one, and an image loaded through one MediaFileManager per
 * adapter. A tap goes through open, which shares one lastClickTime across all cards and starts the
 * detail screen with the type and the faculty id.
 */
package facultylist;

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
import weltaro.ye.com.sanaunif2.faculties.FacultyViewActivity;

import app.download.MediaFileManager;

/**
 * Shows faculty or centre cards; a tap opens the one shown in FacultyViewActivity.
 */
public final class FacultiesAdapter extends RecyclerView.Adapter<FacultiesAdapter.FacultyViewHolder>
{
    /**
     * elapsedRealtime of the last accepted tap on any card; it starts at 0.
     */
    public long lastClickTime;

    public final ArrayList<FacultyInfo> faculties;
    public final Context context;
    /**
     * true means faculties and false means centres. The same choice gives the loader's folder name
     * and the "type" extra, so the two always agree.
     */
    public final boolean isFaculties;
    /**
     * Passed unchanged to loadImage on every bind.
     */
    public final boolean online;

    public static final class FacultyViewHolder extends RecyclerView.ViewHolder
    {
        public TextView titleView;
        public TextView detailsView;
        public ImageView imageView;

        public FacultyViewHolder(View view)
        {
            super(view);

            this.titleView = view.findViewById(R.id.main_card_title);
            this.detailsView = view.findViewById(R.id.main_card_details);
            this.imageView = view.findViewById(R.id.main_card_image);
        }
    }

    /**
     * Built once in the constructor, before any bind uses it.
     */
    public final MediaFileManager imageLoader;

    public FacultiesAdapter(ArrayList<FacultyInfo> faculties, Context context, boolean isFaculties, boolean online)
    {
        this.lastClickTime = 0;

        this.faculties = faculties;
        this.context = context;
        this.isFaculties = isFaculties;
        this.online = online;

        // The folders that the sync and FacultyViewActivity use, so an image is kept once.
        this.imageLoader = new MediaFileManager(context, isFaculties ? "faculties" : "centers");
    }

    @Override
    public final FacultyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView adds the view itself; the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(this.context).inflate(R.layout.main_card_view, parent, false);

        return new FacultyViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(FacultyViewHolder holder, int position)
    {
        FacultyInfo faculty = this.faculties.get(position);

        holder.titleView.setText(faculty.name);

        // The date line shows only when there is one; both branches set visibility because
        // holders are recycled.
        if (faculty.date != null && !faculty.date.equals(""))
        {
            holder.detailsView.setText(faculty.date);
            holder.detailsView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.detailsView.setVisibility(View.GONE);
        }

        // This runs on every bind, so a recycled ImageView is loaded again for this row; univ_img
        // is passed as the drawable argument.
        this.imageLoader.loadImage(holder.imageView, faculty.image, this.online, R.drawable.univ_img, false, null);

        // The lambda captures this row's FacultyInfo, so the tap opens the item bound here.
        holder.itemView.setOnClickListener(v -> open(faculty));
    }

    /**
     * Taps within 1000 ms of the last accepted one, on any card, are dropped.
     */
    private void open(FacultyInfo faculty)
    {
        // For example, if the last accepted tap was at 8000 ms, a tap at 8400 gives 400 and is
        // dropped, while a tap at 9000 opens the screen.
        if (SystemClock.elapsedRealtime() - this.lastClickTime < 1000L)
        {
            return;
        }
        this.lastClickTime = SystemClock.elapsedRealtime();

        Intent intent = new Intent(this.context, FacultyViewActivity.class);
        // This is the same string the loader uses as its folder name.
        intent.putExtra("type", this.isFaculties ? "faculties" : "centers");
        intent.putExtra("id", faculty.id);
        this.context.startActivity(intent);
    }

    @Override
    public final int getItemCount()
    {
        return this.faculties.size();
    }
}
