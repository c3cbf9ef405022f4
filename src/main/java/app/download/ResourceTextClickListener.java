package app.download;

import android.view.View;

public final class ResourceTextClickListener implements View.OnClickListener {

    public final MediaFileManager owner;

    public final String url;

    public final boolean deleteExisting;

    public final boolean allowDownload;

    public ResourceTextClickListener(MediaFileManager owner, String url, boolean allowDownload) {
        this.owner = owner;
        this.url = url;
        this.deleteExisting = false;
        this.allowDownload = allowDownload;
    }

    @Override
    public void onClick(View view) {
        // deleteExisting is always false, so a click never deletes the local copy; allowDownload
        // fills openFile's online slot.
        owner.openFile(this.url, this.deleteExisting, this.allowDownload);
    }
}
