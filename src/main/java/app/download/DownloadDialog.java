/*
 * A progress dialog that starts one DownloadManager download and opens the file when it finishes.
 * The constructor registers a completion receiver and onStop unregisters it. In between, the
 * receiver compares each broadcast's download id with downloadId, which startDownload sets from
 * enqueue. Callers fill downloadUrl, fileName, subdirectory and directory before startDownload.
 * directory must name the same folder that subdirectory selects in the app's external files area,
 * because the receiver looks for the file there.
 */
package app.download;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

import utils.AppUtils;

public final class DownloadDialog extends ProgressDialog {

    public final Context context;

    public final CompletionReceiver completionReceiver = new CompletionReceiver();

    /**
     * Broadcasts without the id extra yield -1 in onReceive and are ignored.
     */
    public long downloadId = 0;

    public String downloadUrl = "";

    public String fileName = "";

    public String subdirectory = "";

    public String directory = "";

    public DownloadDialog(Context context) {
        super(context);

        this.context = context;

        try {
            IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            context.registerReceiver(completionReceiver, intentFilter);
        } catch (Exception ex) {
        }

    }

    /** Opens the downloaded file once the download manager reports this download as complete. */
    public final class CompletionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Broadcasts for every other download reach this receiver too and are skipped here.
            if (downloadId == id) {
                try {
                    File file = new File(directory,fileName);
                    // If the download completes but the file is missing, an error toast is shown
                    // instead. The dialog is dismissed in both cases.
                    if (file.exists()){
                        String filePath = directory + "/" + fileName;
                        AppUtils.openFile(context, filePath);
                    } else {
                        Toast.makeText(context, "عفواً حصل خطأ اثناء التنزيل", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                }

                try {
                    dismiss();
                } catch (Exception ex) {
                }
            }

        }
    }


    public final void startDownload() {

        try {
            setProgressStyle(ProgressDialog.STYLE_SPINNER);
            setMessage("جاري تنزيل الملف المطلوب....");
            setMax(3);
            setIndeterminate(false);
            setProgress(60);
            setCancelable(true);
            show();
        } catch (Exception ex) {
        }

        Uri uri = Uri.parse(downloadUrl);

        try {
            DownloadManager downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Saves into the external files folder named by subdirectory, the place the receiver
            // checks through directory.
            request.setDestinationInExternalFilesDir(this.context, this.subdirectory, this.fileName);
            request.setTitle("تحميل ملف تابع لتطبيق المثال");
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            downloadId = downloadManager.enqueue(request);

        } catch (Exception ex) {
            // The download never started: the spinner goes and the caller shows the error.
            dismiss();
            throw ex;
        }

    }

    @Override
    public final void onStop() {
        super.onStop();
        try {
            // Wrapped because unregistering a receiver that is not registered, for example after a
            // failed registration or a second stop, throws IllegalArgumentException.
            context.unregisterReceiver(completionReceiver);
        } catch (Exception ex) {
        }
    }
}
