/*
 * Shows the student-services screen and handles taps on its tiles through onClick. A tap is
 * dropped if it comes less than a second after the last accepted one; otherwise a fade-in
 * animation plays on the view and the code branches on the view's id. The two website tiles open a
 * URL in a browser. Each URL comes from an AppHelper option, falls back to a string resource, and
 * shows a toast when both are empty. One tile opens SearchResultsActivity, another only shows a
 * toast, and any other id does nothing. lastClickTime is the only state kept between taps.
 */
package weltaro.ye.com.sanaunif2.services;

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

import app.library.AppHelper;

import base.BaseActivity;

import navigation.BackClickListener;

import weltaro.ye.com.sanaunif2.R;
import weltaro.ye.com.sanaunif2.coordinations.SearchResultsActivity;

public class ServicesActivity extends BaseActivity
{
    public static final int DEFAULT_ID = 0;

    /**
     * Gives the fade-in animation a listener whose three callbacks all do nothing, so starting or
     * ending the animation has no side effects.
     */
    public static final class NoOpAnimationListener implements
            Animation.AnimationListener {

        /*
         * (non-Javadoc)
         *
         * @see
         * android.view.animation.Animation.AnimationListener#onAnimationEnd(
         * android.view.animation.Animation)
         */
        @Override
        public void onAnimationEnd(final Animation animation) {
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * android.view.animation.Animation.AnimationListener#onAnimationRepeat
         * (android.view.animation.Animation)
         */
        @Override
        public void onAnimationRepeat(final Animation animation) {
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * android.view.animation.Animation.AnimationListener#onAnimationStart(
         * android.view.animation.Animation)
         */
        @Override
        public void onAnimationStart(final Animation animation) {
        }
    }

    /**
     * Elapsed-realtime milliseconds of the last accepted tap; starting at 0 lets the first tap
     * through unless it comes within a second of device boot.
     */
    public long lastClickTime = 0;
    public void onClick(final View view){
        // Ignore clicks that come within one second of the previous one
        try
        {

            long currentClickTime = SystemClock.elapsedRealtime();
            // Example: last accepted tap at 5000 and a new tap at 5800 gives 800 < 1000, so the
            // tap is ignored and lastClickTime stays 5000; a tap at 6000 then passes.
            if ((currentClickTime - lastClickTime) < 1000) {
                return;
            }
            // Updated only for accepted taps, so a burst of quick taps measures each one against
            // the last tap that was let through.
            lastClickTime = currentClickTime;
        }
        catch (Exception ex) {
        }
        final Animation anim = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.keyboard_fade_in);
        anim.setAnimationListener(new NoOpAnimationListener());
        try {
            // The animation is looked up again by the tapped view's id; any failure is dropped, so
            // the tap is still handled.
            findViewById(view.getId()).startAnimation(anim);
        } catch (final Exception e) {
        }
        Intent intentBrowser;
        // intentBrowser is assigned only in the two website branches; every other branch returns
        // early, so the startActivity at the end always receives an assigned intent.
        String mUrl = "";
        if(view.getId() == R.id.frl_coordination_website)
        {
            // The saved option is used first and the bundled resource second. If the option is
            // empty and the resource is not, the resource URL is used; if both are empty, a toast
            // is shown and the method returns before any intent is built.
            mUrl = AppHelper.getOption(this, "univ_url_coordination");
            if(mUrl.equals("")){ mUrl = getResources().getString(R.string.univ_url_coordination);}
            if(mUrl.equals(""))
            {
                String mText = "لا يوجد رابط";
                Toast.makeText(this, mText, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                intentBrowser  = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
            }
            catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "No Application can handle this request." + "Please install a webbrowser",  Toast.LENGTH_SHORT).show();
                ex.printStackTrace();
                return;
            }
        }
        else if(view.getId() == R.id.frl_coordination_class)
        {
            // This tile never navigates; it always shows a message and returns.
            String mText = "لم يتم تعريف بيانات هذا القسم";
            Toast.makeText(this, mText, Toast.LENGTH_SHORT).show();
            return;
        }
        else if(view.getId() == R.id.frl_results_website){

            // Same option-then-resource lookup as the coordination website, using the results
            // keys.
            mUrl = AppHelper.getOption(this, "univ_url_results");
            if(mUrl.equals("")){ mUrl = getResources().getString(R.string.univ_url_results);}
            if(mUrl.equals("")){
                String mText = "لا يوجد رابط";
                Toast.makeText(this, mText, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                intentBrowser  = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
            }
            catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "No Application can handle this request." + "Please install a webbrowser",  Toast.LENGTH_SHORT).show();
                ex.printStackTrace();
                return;
            }
        }
        else if(view.getId() == R.id.frl_coordination_results){

            try {
                // Opens an in-app screen instead of a browser; any exception is dropped, and the
                // return below skips the browser launch.
                Intent resultsIntent = new Intent(this, SearchResultsActivity.class);
                startActivity(resultsIntent);
            }
            catch (ActivityNotFoundException ex) {
            }
            catch (Exception ex) {
            }
            return;
        }
        else {
            // Unrecognised ids return after the animation without any further action.
            return;
        }

        try {
            // startActivity throws ActivityNotFoundException when no installed app handles
            // ACTION_VIEW for the URI; this is caught and reported with a toast.
            startActivity(intentBrowser);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "No Application can handle this request." + "Please install a webbrowser",  Toast.LENGTH_SHORT).show();
            ex.printStackTrace();

        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services);

        try {
            ImageView img_back_main = (ImageView) findViewById(R.id.toolbar_back_img);
            img_back_main.setImageResource(R.drawable.ic_menu_back);
            img_back_main.setVisibility(View.VISIBLE);
            // The back button uses BackClickListener with this activity and the code 7.
            img_back_main.setOnClickListener(new BackClickListener(this, 7));
        }
        catch (Exception ex){}
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText("خدمات الطلاب");
    }
}
