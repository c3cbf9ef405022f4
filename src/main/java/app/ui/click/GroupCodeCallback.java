/*
 * Handles the server answer for a group's code screen. A non-empty reply that parses as JSON fills
 * the activity's name, code and image views. A request error, an empty reply or a reply that fails
 * to parse closes the activity. The progress dialog is dismissed on every path before any finish.
 */
package app.ui.click;

import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import database.DatabaseQueries;

import app.download.MediaFileManager;

import app.sync.ApiRequest;

import weltaro.ye.com.sanaunif2.R;
import weltaro.ye.com.sanaunif2.groups.GroupCodeActivity;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public final class GroupCodeCallback implements ApiRequest.Listener {
    public final GroupCodeActivity activity;
    public final ProgressDialog dialog;

    @Override
    public final void onError(VolleyError error) {
        // The dialog is dismissed before the activity finishes.
        this.dialog.dismiss();
        Toast.makeText(this.activity, "\u0647\u0646\u0627\u0643 \u062e\u0637\u0623 \u0641\u064a \u062c\u0644\u0628 \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a \u064a\u0631\u062c\u0649 \u0627\u0644\u062a\u0623\u0643\u062f \u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u0628\u0627\u0644\u0625\u0646\u062a\u0631\u0646\u062a", Toast.LENGTH_SHORT).show();
        // Any request error closes the screen after the toast.
        this.activity.finish();
    }

    @Override
    public final void onResponse(String response) {
        // Set to true only when the reply parses as a JSON object. It decides both whether the
        // views are filled and whether the activity stays open.
        boolean status = false;
        // A null or empty reply skips parsing, so status stays false and the activity finishes.
        if (!(response == null || response.equals(""))) {
            String code = "";
            String image = "";
            String type = "";
            try {
                JSONObject info = new JSONObject(response);
                // Each key is optional; a missing key leaves its value empty, and an empty image
                // later hides the image view.
                if (info.has("code")) {
                    code = info.getString("code");
                }
                if (info.has("image")) {
                    image = info.getString("image");
                }
                if (info.has("type")) {
                    type = info.getString("type");
                }
                status = true;
            } catch (JSONException e3) {
                e3.printStackTrace();
                status = false;
            }
            if (status) {
                GroupCodeActivity activity = this.activity;
                // The group title comes from the local database by the activity's groupId, not
                // from the reply.
                DisplayItem group = DatabaseQueries.getDisplayItem(activity, activity.groupId);
                ((TextView) activity.findViewById(R.id.group_code_name)).setText(group.getTitleText());
                TextView text = (TextView) activity.findViewById(R.id.group_code_code);
                text.setText(code);
                text.setVisibility(View.VISIBLE);
                // Clicking the code copies it through ClickHandler kind 0.
                text.setOnClickListener(new ClickHandler(activity, code, 0));
                ImageView imageView = (ImageView) activity.findViewById(R.id.group_code_image);
                // the image stays hidden unless it was loaded and shown
                boolean imageShown = false;
                if (!image.equals("")) {
                    // Type "url" means image holds an address loaded by MediaFileManager. Any
                    // other type, including a missing one, treats image as Base64 bitmap data.
                    if (type.equals("url")) {
                        MediaFileManager manager = new MediaFileManager(activity, "news");
                        try {
                            manager.loadImage(imageView, image, true, 0, false, null);
                            imageView.setVisibility(View.VISIBLE);
                            imageShown = true;
                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            byte[] decodedString = Base64.decode(image, Base64.DEFAULT);
                            // If decodeByteArray returns null for bytes that are not an image, the
                            // view still becomes visible, with no bitmap.
                            imageView.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
                            imageView.setVisibility(View.VISIBLE);
                            imageShown = true;
                        } catch (Exception e2) {
                        }
                    }
                }
                // The image is hidden when it is empty or when loading threw.
                if (!imageShown) {
                    imageView.setVisibility(View.GONE);
                }
            }
        }
        // Dismissed only after the views are filled, so the dialog stays up through the whole
        // update.
        this.dialog.dismiss();
        if (!status) {
            // Only an empty reply or a failed parse closes the activity; a parsed reply keeps it
            // open even when the image fails.
            this.activity.finish();
        }
    }


    public GroupCodeCallback(final GroupCodeActivity activity, final ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
}
