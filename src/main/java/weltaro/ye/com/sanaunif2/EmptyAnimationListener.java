/*
 * Implements every Animation.AnimationListener callback with an empty body, so attaching it reacts
 * to no start, repeat or end event.
 */
package weltaro.ye.com.sanaunif2;

import android.view.animation.Animation;

public final class EmptyAnimationListener implements Animation.AnimationListener {
    @Override
    public final void onAnimationEnd(Animation animation) {

    }

    @Override
    public final void onAnimationRepeat(Animation animation) {

    }

    @Override
    public final void onAnimationStart(Animation animation) {

    }
}
