/*
 * No-op AnimationListener for animations that need no callbacks. CoordinationActivity attaches it
 * to the fade-in it plays on each tapped tile.
 */
package weltaro.ye.com.sanaunif2.coordinations;

import android.view.animation.Animation;

public final class EmptyAnimationListener implements Animation.AnimationListener {
    @Override public void onAnimationStart(Animation animation) {}
    @Override public void onAnimationEnd(Animation animation) {}
    @Override public void onAnimationRepeat(Animation animation) {}
}
