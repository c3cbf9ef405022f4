package app.download;

import android.view.View;

public final class ResourceClickListener implements View.OnClickListener {

    public final MediaFileManager owner;

    public final String url;

    public final boolean useCache;

    public final boolean allowDownload;

    public ResourceClickListener(MediaFileManager owner, String url, boolean allowDownload) {
        this.owner = owner;
        this.url = url;
        this.useCache = false;
        this.allowDownload = allowDownload;
    }

    @Override
    public void onClick(View view) {
        // useCache, always false, fills openFile's deleteExisting slot and allowDownload fills its
        // useCache slot, so a click never deletes the local copy.
        owner.openFile(this.url, this.useCache, this.allowDownload);
    }
}
