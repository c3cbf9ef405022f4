package callbacks;

import android.content.Intent;

import weltaro.ye.com.sanaunif2.MainActivity;
import weltaro.ye.com.sanaunif2.Splash;

/**
 * Posted by the splash once the database is ready: opens the main screen and closes the splash.
 */
public final class StartMainTask implements Runnable {
    public final int selector;
    public final Splash host;

    public StartMainTask(Splash host, int selector) {
        this.selector = selector;
        this.host = host;
    }

    @Override
    public void run() {
        host.startActivity(new Intent(host, MainActivity.class));
        host.finish();
    }
}
