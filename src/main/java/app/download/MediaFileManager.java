/*
 * Keeps media for one folder under the app's external files directory and shows or opens it. Files
 * are keyed by the text after the last '/' of their URL, so two URLs ending in the same name share
 * one local file. resolveLocalPath only looks and returns the local path, the marker "download",
 * or "". resolveOrDownload does the downloading, silently for images or behind a DownloadDialog
 * for files. loadImage uses both to show a local copy, a Picasso-loaded remote image or an icon.
 * openFile, also reached from the resource click listeners, opens or downloads on demand.
 */
package app.download;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import app.library.AppHelper;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

import cards.CardClickListener;

import utils.AppUtils;

public final class MediaFileManager {

    /**
     * Together with basePath this forms getDirectory(). Changing it later moves all lookups, but
     * only the constructor creates the folder.
     */
    public String folderName;

    public String basePath;

    public final Context context;


    /**
     * Set once resolveOrDownload has asked for storage permissions, so later downloads skip the
     * check whatever the user chose.
     */
    public boolean permissionsRequested;


    public MediaFileManager(Context context, String folderName) {
        this.context = context;
        this.basePath = "";
        this.basePath = context.getExternalFilesDir("").getPath();
        this.folderName = folderName;

        // Create directory if not exists
        File directory = new File(getDirectory());
        // A failure to create the folder is swallowed; later existence checks then find nothing.
        try {
            if (!directory.exists()) {
                directory.mkdirs();
            }
        } catch (Exception ex) {
        }

        this.permissionsRequested = false;
    }

    /**
     * Only URLs containing .jpg, .jpeg, .png or .gif are treated as images. Any other URL gets an
     * icon, the URL as the label of textView (which may be null), and click listeners that open
     * it. A negative placeholderResource asks AppHelper.getFileIcon for a resource based on the
     * URL, and zero means no placeholder. shouldApply records whether an image was set.
     */
    public final void loadImage(ImageView imageView, String url, boolean online, int placeholderResource, boolean openOnClick, TextView textView) {

        boolean shouldApply = false;
        String filePath = "";

        if (url != null) {
            // The literal "null" counts as missing, like null or "". Such calls fall through to
            // the placeholder at the end.
            if (!url.equals("") && !url.contentEquals("null")) {
                if (!url.equals("") && (url.contains(".jpg") || url.contains(".jpeg") || url.contains(".png") || url.contains(".gif"))) {
                    // deleteExisting is false, so a cached copy is always kept for display.
                    filePath = resolveLocalPath(url, false, online);

                    if (!filePath.equals("")) {
                        // With no local copy yet, the remote image is shown now and a silent
                        // download is queued so later calls find the file locally.
                        if (filePath.contentEquals("download")) {
                            if (online && (url.toLowerCase().compareTo("http://") > 0 || url.toLowerCase().compareTo("https://") > 0)) {
                                try {
                                    int resId = placeholderResource;
                                    if (resId < 0) {
                                        resId = AppHelper.getFileIcon(url);
                                    }
                                    RequestCreator request;
                                    if (resId > 0) {
                                        request = Picasso.get().load(url);
                                        if (resId == 0) {
                                            throw new IllegalArgumentException("Placeholder image resource invalid.");
                                        }
                                        request.placeholder(resId);
                                    } else {
                                        request = Picasso.get().load(url);
                                    }
                                    request.into(imageView, null);
                                    filePath = url;
                                    shouldApply = true;
                                } catch (Exception ex) {
                                }
                                try {
                                    // The silent call returns at once without UI. Its result is
                                    // unused because the remote image is already shown.
                                    resolveOrDownload(url, false, online, true);
                                } catch (Exception ex) {
                                }
                            }
                        } else {
                            try {
                                // A local copy was found. An empty lookup result skips both
                                // branches and leaves shouldApply false, so the remote retry below
                                // runs.
                                imageView.setImageURI(Uri.parse(filePath));
                                shouldApply = true;
                            } catch (Exception ex) {
                            }
                        }
                    }

                    // Retries the remote load when the lookup was empty, setImageURI failed, or
                    // the first Picasso attempt threw.
                    if (!shouldApply) {
                        if (online && (url.toLowerCase().compareTo("http://") > 0 || url.toLowerCase().compareTo("https://") > 0)) {
                            try {
                                int resId = placeholderResource;
                                if (resId < 0) {
                                    resId = AppHelper.getFileIcon(url);
                                }
                                RequestCreator request;
                                if (resId > 0) {
                                    request = Picasso.get().load(url);
                                    if (resId == 0) {
                                        throw new IllegalArgumentException("Placeholder image resource invalid.");
                                    }
                                    request.placeholder(resId);
                                } else {
                                    request = Picasso.get().load(url);
                                }
                                request.into(imageView, null);
                                filePath = url;
                                shouldApply = true;
                            } catch (Exception ex) {
                            }
                        }
                    }

                    // filePath is the URL after a remote load and the local path after
                    // setImageURI. The URL gets a ClickHandler of kind 0, only when online; a
                    // local path gets a CardClickListener with kind 1.
                    if (shouldApply && openOnClick) {
                        if (filePath.toLowerCase().compareTo("http://") > 0 || filePath.toLowerCase().compareTo("https://") > 0) {
                            if (online) {
                                imageView.setOnClickListener(new ClickHandler(this, filePath, 0));
                            }
                        } else {
                            imageView.setOnClickListener(new CardClickListener(this, filePath, 1));
                        }
                    }
                } else {
                    // For a non-image file this sets the icon, the label and the open-on-tap
                    // listeners, then returns early so the fallback below cannot replace the icon.
                    int resID = placeholderResource;
                    if (resID < 0) {
                        resID = AppHelper.getFileIcon(url);
                    }
                    try {
                        imageView.setImageResource(resID);
                        if (textView != null) {
                            textView.setText(url);
                        }
                    } catch (Exception ex) {
                    }
                    if (openOnClick) {
                        // online is passed as allowDownload, so a tap can download only when
                        // the screen is online.
                        imageView.setOnClickListener(new ResourceClickListener(this, url, online));
                        if (textView != null) {
                            textView.setOnClickListener(new ResourceTextClickListener(this, url, online));
                        }
                    }

                    return;
                }

            }
        }


        // Reached for null, "" or "null" URLs and for image URLs that nothing could display. An
        // image resource is set only when resID is positive.
        if (!shouldApply) {
            int resID = placeholderResource;
            if (resID < 0) {
                resID = AppHelper.getFileIcon(url);
            }
            if (resID > 0) {
                try {
                    imageView.setImageResource(resID);
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Opens the local copy if there is one. Otherwise, when online is true, it starts a download
     * whose dialog opens the file when finished. deleteExisting removes the local copy first,
     * forcing a fresh download.
     */
    public final void openFile(String url, boolean deleteExisting, boolean online) {

        if (url != null) {
            if (!url.equals("")) {
                if (!url.contentEquals("null")) {

                    // With deleteExisting true, the lookup deletes any local copy first, so it
                    // then yields "download" when online.
                    String filePath = resolveLocalPath(url, deleteExisting, online);

                    // An empty result ends the call without any message. This happens when there
                    // is no local copy and the device is offline or the URL fails the scheme test.
                    if (!filePath.equals("")) {
                        if (filePath.contentEquals("download")) {
                            if (online) {
                                if (url.toLowerCase().compareTo("http://") > 0 || url.toLowerCase().compareTo("https://") > 0) {
                                    try {
                                        // A non-silent call returns "" once the dialog has
                                        // started, and throws if the download could not start.
                                        // The branch below runs only if the file appeared
                                        // between the two lookups.
                                        filePath = resolveOrDownload(url, deleteExisting, online, false);
                                    } catch (Exception ex) {
                                        Toast.makeText(context, "عفواً حصل خطأ اثناء محاولة تنزيل الملف", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    if (!filePath.equals("")) {
                                        try {
                                            AppUtils.openFile(context, filePath);

                                        } catch (Exception ex) {
                                            Toast.makeText(context, "عفواً حصل خطأ اثناء محاولة فتح الملف", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            } else {
                                Toast.makeText(context, "عفواً لا يوجد اتصال بالإنترنت لتنزيل الملف", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            try {
                                AppUtils.openFile(context, filePath);
                            } catch (Exception ex) {
                                Toast.makeText(context, "عفواً حصل خطأ اثناء محاولة فتح الملف", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the local path only for an existing file kept because deleteExisting is false.
     * Otherwise it may start a download and returns "". silent queues the download without UI;
     * non-silent shows a DownloadDialog, and throws when that download cannot start.
     */
    public final String resolveOrDownload(String url, boolean deleteExisting, boolean online, boolean silent) {
        // Every path returns "" except an existing file that is kept, because filePath is never
        // reassigned.
        String filePath = "";
        String fileName = url;

        if (!url.equals("")) {
            // Extract file name from URL
            if (url.contains("/")) {
                try {
                    // Example: a URL ending in "/docs/b.pdf" gives fileName "b.pdf", which is
                    // stored as getDirectory() + "/b.pdf".
                    int lastIndex = url.lastIndexOf('/');
                    fileName = url.substring(lastIndex + 1);
                } catch (Exception ex) {
                    return filePath;
                }
            }

            File mediaFile = new File(getDirectory(), fileName);

            // Check if file exists
            if (mediaFile.exists()) {
                // With deleteExisting true the file is removed and the code falls through to a
                // fresh download.
                if (!deleteExisting) {
                    return getDirectory() + "/" + fileName;
                } else {
                    try {
                        mediaFile.delete();
                    } catch (Exception ex1) {
                    }
                }
            }

            if (url.toLowerCase().compareTo("http://") >= 1 || url.toLowerCase().compareTo("https://") >= 1) {
                if (online) {

                    // Check permissions first
                    if (!permissionsRequested) {
                        if (Build.VERSION.SDK_INT > 22) {
                            // Check to see if we have permission to access storage
                            if (Build.VERSION.SDK_INT <= 23
                                    && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
                            }
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                            }
                        }
                        permissionsRequested = true;
                    }

                    Uri uri = Uri.parse(url);

                    if (silent) {
                        try {
                            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                            DownloadManager.Request request = new DownloadManager.Request(uri);
                            // Silent downloads land in the folder that getDirectory() names, so
                            // the next resolveLocalPath finds the file. Failures are swallowed.
                            request.setDestinationInExternalFilesDir(context, this.folderName, fileName);
                            request.setTitle("تحميل صور تابعة لتطبيق المثال");
                            downloadManager.enqueue(request);
                        } catch (Exception ex) {
                        }
                    } else {
                        // The dialog receives both the subfolder name for DownloadManager and the
                        // absolute directory its receiver checks on completion. An exception from
                        // startDownload reaches the caller.
                        DownloadDialog progressDialog = null;

                        try {
                            progressDialog = new DownloadDialog(context);
                            progressDialog.downloadUrl = url;
                            progressDialog.fileName = fileName;
                            progressDialog.subdirectory = this.folderName;
                            progressDialog.directory = getDirectory();
                            progressDialog.startDownload();
                        } catch (Exception ex) {
                            // The caller shows the download error.
                            throw ex;
                        }

                        // Here "" means the download has started, not that a path was found; the
                        // dialog's receiver opens the file later.
                        return "";
                    }

                } else {
                    return "";
                }
            }
        }

        return filePath;
    }

    /**
     * This absolute folder path is used by every lookup and passed to DownloadDialog as its
     * directory. It is rebuilt from the current fields on each call.
     */
    public final String getDirectory() {
        return basePath + "/" + folderName;
    }

    /**
     * Never downloads. Returns an existing path, "download" when a download is needed and online
     * allows it, or "" otherwise. deleteExisting deletes a present file first.
     */
    public final String resolveLocalPath(String url, boolean deleteExisting, boolean online) {
        String filePath = "";
        String fileName = url;

        if (!url.equals("")) {
            // Extract file name from URL
            if (url.contains("/")) {
                try {
                    int lastIndex = url.lastIndexOf('/');
                    fileName = url.substring(lastIndex + 1);
                } catch (Exception ex) {
                    return filePath;
                }
            }

            // filePath is built before the existence check but returned only when the file exists
            // and is kept.
            filePath = getDirectory() + "/" + fileName;
            File mediaFile = new File(getDirectory(), fileName);
            // Check if file exists
            if (mediaFile.exists()) {
                if (!deleteExisting) {
                    return filePath;
                } else {
                    try {
                        mediaFile.delete();
                    } catch (Exception ex1) {
                    }
                }
            }

            // With no local file, "download" tells the caller to fetch it, and only when online.
            // Offline, or for a URL that fails this test, the result is "".
            if (url.toLowerCase().compareTo("http://") >= 1 || url.toLowerCase().compareTo("https://") >= 1) {
                if (online) {
                    return "download";
                } else {
                    return "";
                }
            }
        }

        return "";
    }

    /**
     * Accepts a bare name or a full URL and uses only the last segment, so it deletes the same
     * local copy that resolveLocalPath would find. Missing files and delete failures are ignored.
     */
    public final void deleteFile(String fileName) {
        if (fileName != null) {
            if (!fileName.equals("")) {
                if (fileName.contains("/")) {
                    try {
                        int lastIndex = fileName.lastIndexOf('/');
                        fileName = fileName.substring(lastIndex + 1);
                    } catch (Exception ex) {
                        return;
                    }
                }
                String filePath = getDirectory() + "/" + fileName;
                try {
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception ex) {
                }
            }
        }
    }
}
