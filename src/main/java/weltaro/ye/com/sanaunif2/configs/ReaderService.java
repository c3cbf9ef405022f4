/*
 * Each delivered intent runs SyncManager.fetchAll(false) on the IntentService worker thread. The
 * intent's contents are not read.
 */
package weltaro.ye.com.sanaunif2.configs;

import android.app.IntentService;
import android.content.Intent;

import app.sync.SyncManager;

public class ReaderService extends IntentService {

	public ReaderService() {
		super("ReaderService");
	}

	@Override
	public final void onHandleIntent(Intent intent) {
		SyncManager sm = new SyncManager(ReaderService.this);
		sm.fetchAll(false);
	}
}
