/*
 * Coordination menu screen. onCreate sets the layout, the toolbar title and the back button.
 * onClick dispatches on the tapped view's id. Two tiles open a URL in a browser; each URL comes
 * from an app option, with a string resource as fallback. One tile shows a fixed toast, and one
 * opens SearchResultsActivity. Every click first passes a one-second debounce tracked in
 * lastClickTime and plays a fade-in on the tapped view.
 */
package weltaro.ye.com.sanaunif2.coordinations;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import listeners.BackButtonListener;

import app.library.AppHelper;

import weltaro.ye.com.sanaunif2.R;

public class CoordinationActivity extends BaseActivity {

    public static final int DEFAULT_ID = 0;
    /**
     * Holds the elapsed-realtime timestamp, in milliseconds, of the last accepted click.
     */
    public long lastClickTime = 0;

    public void onClick(View view) {
        // Prevent click spam
        try {
            // Example: a click at 5000 ms is accepted and stored. A click at 5600 is 600 below
            // 1000 and is ignored. One at 6100 differs by 1100 and passes. Ignored clicks do not
            // update the stamp.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {return;}
            lastClickTime = SystemClock.elapsedRealtime();
        } catch (Exception e) {}

        // Anims
        Animation animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.keyboard_fade_in);
        animFadeIn.setAnimationListener(new EmptyAnimationListener());
        // The fade-in runs on the view found by the clicked id. A failure is swallowed, so the
        // tile action still runs.
        try {findViewById(view.getId()).startAnimation(animFadeIn);} catch (Exception e) {}

        // Website
        if (view.getId() == R.id.frl_coordination_website) {
            Intent myWebLink = null;
            // The app option is tried first. If it is empty, the univ_url_coordination string
            // resource is used. If both are empty, a toast reports that there is no link.
            String site = AppHelper.getOption(CoordinationActivity.this, "univ_url_coordination");
            if (site.equals("")) site = getResources().getString(R.string.univ_url_coordination);
            if (!site.equals("")) {
                try {
                myWebLink = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(site));
                // With no app able to handle ACTION_VIEW, ActivityNotFoundException is thrown. It
                // is caught here so a toast is shown instead of crashing.
                startActivity(myWebLink);} catch (ActivityNotFoundException e) {
                    Toast.makeText(CoordinationActivity.this, "No Application can handle this request."+"Please install a webbrowser", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                String message = "لا يوجد رابط";
                Toast.makeText(CoordinationActivity.this, message, Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (view.getId() == R.id.frl_results_website) {
            Intent myWebLink = null;
            // Same flow as the coordination website tile, keyed on univ_url_results.
            String site = AppHelper.getOption(CoordinationActivity.this, "univ_url_results");
            if (site.equals("")) site = getResources().getString(R.string.univ_url_results);
            if (!site.equals("")) {
                try {
                myWebLink = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(site));
                startActivity(myWebLink);} catch (ActivityNotFoundException e) {
                    Toast.makeText(CoordinationActivity.this, "No Application can handle this request."+"Please install a webbrowser", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                String message = "لا يوجد رابط";
                Toast.makeText(CoordinationActivity.this, message, Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (view.getId() == R.id.frl_coordination_class) {
            // This tile only shows a fixed message and navigates nowhere.
            String message = "لم يتم تعريف بيانات هذا القسم";
            Toast.makeText(CoordinationActivity.this, message, Toast.LENGTH_SHORT).show();
        } else if (view.getId() == R.id.frl_coordination_results) {
            // Opens SearchResultsActivity from the same package with no extras.
            Intent resultsIntent = new Intent(CoordinationActivity.this, SearchResultsActivity.class);
            startActivity(resultsIntent);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coordination);

        try {
            ImageView back = findViewById(R.id.toolbar_back_img);
            back.setImageResource(R.drawable.ic_menu_back);
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new BackButtonListener(this,2));
        } catch (Exception ex) {}

        TextView textView_toolbar_title = findViewById(R.id.toolbar_title);
        textView_toolbar_title.setText("التنسيق");
    }

}
