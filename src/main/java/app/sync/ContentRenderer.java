/*
 * Builds Android views from a JSON array of typed content entries and appends them to a vertical
 * LinearLayout, and opens maps, the dialer or a browser for entries the user taps. parseItems
 * first flattens each raw entry into one or more ContentItem objects carrying a type, a data
 * string and an id. It merges a preceding location into a following map image and always ends the
 * list with a margin item. renderItems calls parseItems, then switches on each item's type to
 * create and style one view or row, attaching listener objects that receive this renderer.
 * openMap, dialPhone and openUrl start external activities through the stored context, and every
 * failure in them is swallowed.
 */
package app.sync;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Layout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import weltaro.ye.com.sanaunif2.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.download.MediaFileManager;
import app.library.AppHelper;
import html.HtmlUtils;
import utils.AppUtils;

/**
 * Keeps no state besides the context given at construction, so one renderer can render several
 * arrays in turn. The views it creates must be added on the thread that owns the target layout.
 */
public final class ContentRenderer {
    
    
    /**
     * Used to create every view, read dimensions, colours and drawables, read stored options and
     * start activities. The startActivity calls below add no FLAG_ACTIVITY_NEW_TASK, so they
     * expect an Activity context; any error that raises is caught and dropped.
     */
    public final Context context;
    
    
    public ContentRenderer(Context context) {
        this.context = context;
    }
    
    
    /**
     * Each entry needs a "type" string and a "data" value that is a JSON object, a JSON array or a
     * plain value read as a string. One entry can yield zero, one or many items, and the items
     * keep the order of the array. A null array returns null, while an empty array returns a list
     * holding only the trailing margin item.
     */
    public static ArrayList<ContentItem> parseItems(JSONArray array) {
        
        if (array == null) {
            return (null);
        }
        
        
        // Declared outside the loop because the second try block below reads the type that the
        // first block set for the same entry.
        String type = "";
        int x;
        JSONObject thisContent;
        ArrayList<ContentItem> contentsList = new ArrayList<ContentItem>();
        ContentItem item;
        
        
        // Two try blocks split each entry: the first handles every non-object data value and ends
        // with continue, and the second runs only for object data.
        for (x = 0; x < array.length(); x++) {
            JSONObject values;
            try {
                thisContent = array.getJSONObject(x);
                type = thisContent.getString("type");
                
                
                // Array and plain data are fully handled inside this branch, which always ends in
                // continue, so the code after it sees only object data.
                if (!(thisContent.get("data") instanceof JSONObject)) {
                    if (thisContent.get("data") instanceof JSONArray) {
                        JSONArray dataArray = thisContent.getJSONArray("data");
                        
                        
                        // A non-table array becomes one item per element, so ["a","b"] with type
                        // "phone" gives two phone items.
                        if (!type.contentEquals("table")) {
                            for (int i=0; i < dataArray.length(); i++) {
                                String data_item = dataArray.getString(i);
                                
                                
                                // Empty elements are dropped, so an array of only empty strings
                                // adds nothing for this entry.
                                if (!data_item.equals("")) {
                                    // Only "phone" keeps its own type. Every other array type is
                                    // rendered as bullet "points", so a "text" array shows as a
                                    // bulleted list.
                                    if (type.contentEquals("phone")) {
                                        item = new ContentItem(type, data_item, "");
                                    } else {
                                        item = new ContentItem("points",
                                                data_item, "");
                                    }
                                    
                                    
                                    contentsList.add(item);
                                }
                            }
                            
                            
                            continue;
                        }
                        
                        
                        // A table array is kept whole as its JSON text. renderItems parses this
                        // text again into rows and cells.
                        item = new ContentItem("table", dataArray.toString(), "");
                        contentsList.add(item);
                        
                        
                        continue;
                    }
                    
                    
                    // For empty plain data only "image" survives, and it keeps its empty data.
                    // renderItems later tries to load it and shows the placeholder drawable.
                    if (thisContent.getString("data").equals("")) {
                        if (type.contentEquals("image")) {
                            item = new ContentItem(thisContent.getString("type"),
                                    thisContent.getString("data"), "");
                            contentsList.add(item);
                        } else {
                            continue;
                        }
                    } else if (type.contentEquals("location_image") ||
                            type.contentEquals("l_image")) {
                        // Both image type names are stored as "location_image". The most recent
                        // "location" item is folded into this image's id, so the map image opens
                        // that location when tapped.
                        ContentItem oldItem = null;
                        String lastLocation = "";
                        
                        
                        // The whole list is scanned and the last match wins. With items [location
                        // "A", text, location "B"], lastLocation ends as "B" and only "B" is
                        // removed, while "A" stays and is still rendered as a link.
                        for (ContentItem srcItem : contentsList) {
                            if (srcItem.type.contentEquals("location")) {
                                lastLocation = srcItem.data;
                                oldItem = srcItem;
                            }
                        }
                        
                        
                        // Removing the merged location stops it from also being rendered as a
                        // separate clickable link line. When no location came earlier, the id
                        // stays empty.
                        if (oldItem != null) {
                            contentsList.remove(oldItem);
                        }
                        
                        
                        item = new ContentItem("location_image",
                                thisContent.getString("data"), lastLocation);
                        contentsList.add(item);
                    } else {
                        item = new ContentItem(thisContent.getString("type"),
                                thisContent.getString("data"), "");
                        contentsList.add(item);
                    }
                    
                    
                    continue;
                }
                
                
                // Reached only for object data, so values is never read when the entry was handled
                // above.
                values = thisContent.getJSONObject("data");
            } catch (JSONException je) {
                // A malformed entry, such as a missing "type" or "data" key, stops the loop for
                // all later entries. Items already collected are kept and the margin is still
                // appended.
                je.printStackTrace();
                break;
            }
            
            
            // A failure here skips only the rest of this entry. Items already added from the same
            // object stay in the list and the loop carries on with the next entry.
            try {
                // For majors each key is kept as the item's third argument, the id, next to its
                // value. For {"CS":"Computer Science"} that gives data "Computer Science" and id
                // "CS".
                if (type.contentEquals("majors")) {
                    // names() returns null for an empty object, so an empty "data" object throws
                    // here and the catch below skips the entry.
                    for (int i = 0; i < values.names().length(); i++) {
                        String data_item_title = values.names().get(i).toString();
                        String data_item = values.getString(data_item_title);
                        
                        
                        if (!data_item.equals("")) {
                            item = new ContentItem(type, data_item, data_item_title);
                            contentsList.add(item);
                        }
                    }
                } else if (type.contentEquals("systems")) {
                    for (int i = 0; i < values.names().length(); i++) {
                        String data_item_title = values.names().get(i).toString();
                        String data_item = values.getString(data_item_title);
                        
                        
                        if (!data_item.equals("")) {
                            item = new ContentItem(type, data_item, data_item_title);
                            contentsList.add(item);
                        }
                    }
                } else {
                    // Other object types keep only the values and drop the keys, so
                    // {"a":"x","b":""} gives one item with data "x".
                    for (int i = 0; i < values.names().length(); i++) {
                        String data_item = values.getString(values.names().get(i).toString());
                        
                        
                        if (!data_item.equals("")) {
                            item = new ContentItem(type, data_item, "");
                            contentsList.add(item);
                        }
                    }
                }
            } catch (Exception e) {
                // skip entries that cannot be read
            }
        }
        
        
        // always add a margin at the end
        item = new ContentItem("margin", "", "");
        contentsList.add(item);
        
        
        // Holds at least the margin item whenever the input array is non-null.
        return (contentsList);
    }
    
    
    
    /**
     * Renders in array order, appending to contentLayout without clearing it, so a second call
     * adds below the views already there. fileManager is used only for image types, and aboutItem,
     * when given, is rendered after everything else.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public final void renderItems(JSONArray json_data,
            LinearLayout contentLayout, MediaFileManager fileManager,
            ContentItem aboutItem) {
        
        
        // Read once. The direction and transition calls below run only above API 22, and
        // justification only from API 29.
        int sdkVersion = Build.VERSION.SDK_INT;
        
        
        // A null or empty array returns before any view is added or any parsing starts.
        if (json_data == null) {
            
            
            return;
        }
        
        
        // Any exception that escapes a case ends the loop. Views already added stay in the layout
        // and the rest are not rendered.
        try {
            if (json_data.length() < 1) {
                return;
            }
            
            
            final ArrayList<ContentItem> contentsList = parseItems(json_data);
            
            
            if (contentsList.size() < 1) {
                return;
            }
            
            
            // Added after the trailing margin from parseItems, so the about item comes below that
            // spacing.
            if (aboutItem != null) {
                contentsList.add(aboutItem);
            }
            
            
            // Checked once and passed to every image load in this call, so a network change during
            // rendering is not seen.
            boolean isOnline = AppUtils.isOnline(context);
            // Converts dp to pixels with rounding. At density 2.0, pixels = 40, paddingZero = 20
            // and paddingSmall = 10; at 1.5 they are 30, 15 and 8, because 7.5 + 0.5 truncates to
            // 8.
            float scale = context.getResources().getDisplayMetrics().density;
            int pixels = (int) (20 * scale + 0.5f);
            int paddingZero = (int) (10 * scale + 0.5f);
            int paddingSmall = (int) (5 * scale + 0.5f);
            
            // Types with no matching case, and any other type name, fall through the switch and
            // produce no view.
            for (final ContentItem contentItem : contentsList) {
                switch (contentItem.type) {
                    // h1_center differs from h1 only by centring and the "myTitle" transition
                    // name.
                    case "h1":
                    case "h1_center":
                        TextView h1 = new TextView(context);
                        
                        h1.setText(contentItem.data);
                        // getDimension keeps the fractional pixel size here, while the other cases
                        // round it with getDimensionPixelSize.
                        h1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                context.getResources().getDimension(R.dimen.text_fontsize_26));
                        h1.setTextColor(Color.BLACK);
                        if (sdkVersion > 22) {
                            try {
                                h1.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                                if (contentItem.type.contentEquals("h1_center")) {
                                    // Shared-element transitions can look this view up by the name
                                    // "myTitle"; a plain h1 gets no name.
                                    h1.setTransitionName("myTitle");
                                }
                            } catch (Exception eh1) {
                            }
                        }
                        if (contentItem.type.contentEquals("h1_center")) {
                            h1.setGravity(Gravity.CENTER_HORIZONTAL |
                                    Gravity.CENTER_VERTICAL);
                        }
                        h1.setTypeface(h1.getTypeface(), Typeface.BOLD);
                        
                        LinearLayout.LayoutParams h1Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Adds 30dp of top margin at most densities (20dp + 10dp), separating each
                        // h1 from the content above it.
                        h1Params.setMargins(paddingZero, pixels + paddingZero, paddingZero, 0);
                        // A failed addView is ignored, so that heading is missing but the loop
                        // continues.
                        try {
                            contentLayout.addView(h1, h1Params);
                        } catch (Exception eh1) {
                        }
                        break;
                    case "h2":
                        TextView h2 = new TextView(context);
                        
                        h2.setText(contentItem.data);
                        
                        h2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                context.getResources().getDimensionPixelSize(R.dimen.text_fontsize_20));
                        h2.setTextColor(Color.BLACK);
                        if (sdkVersion > 22) {
                            try {
                                h2.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                            } catch (Exception eh2) {
                            }
                        }
                        
                        h2.setTypeface(h2.getTypeface(), Typeface.BOLD);
                        
                        LinearLayout.LayoutParams h2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Unlike h1 and h4, the right margin is the plain 20dp value, with a 10dp
                        // top margin.
                        h2Params.setMargins(paddingZero, paddingZero, pixels, 0);
                        try {
                            contentLayout.addView(h2, h2Params);
                        } catch (Exception eh2) {
                        }
                        break;
                    case "h4":
                        TextView h4 = new TextView(context);
                        
                        h4.setText(contentItem.data);
                        h4.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                context.getResources().getDimensionPixelSize(R.dimen.text_fontsize_18));
                        h4.setTextColor(Color.BLACK);
                        if (sdkVersion > 22) {
                            try {
                                h4.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                            } catch (Exception eh4) {
                            }
                        }
                        
                        h4.setTypeface(h4.getTypeface(), Typeface.BOLD);
                        LinearLayout.LayoutParams h4Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Right margin is 30dp (20dp + 10dp), deeper than h2's 20dp.
                        h4Params.setMargins(paddingZero, paddingZero, pixels + paddingZero, 0);
                        try {
                            contentLayout.addView(h4, h4Params);
                        } catch (Exception eh4) {
                        }
                        break;
                    
                    
                    // All four types share one style: text converted by HtmlUtils.fromHtml,
                    // 26-size font and a teal colour.
                    case "text":
                    case "memo":
                    case "about":
                    case "address":
                        TextView p = new TextView(context);
                        
                        p.setText(HtmlUtils.fromHtml(contentItem.data));
                        p.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                context.getResources().getDimensionPixelSize(R.dimen.text_fontsize_26));
                        p.setTextColor(Color.parseColor("#318b82"));
                        if (sdkVersion > 22) {
                            try {
                                p.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                            } catch (Exception ep) {
                            }
                        }
                        // Inter-word justification is only requested from API 29, where
                        // setJustificationMode exists; older devices keep default alignment.
                        if (sdkVersion >= 29) {
                            try {
                                p.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
                            } catch (Exception ep29) {
                            }
                        }
                        
                        // Wraps its width, unlike headings that span the layout, with a right
                        // margin of 30dp and a 10dp bottom gap.
                        LinearLayout.LayoutParams pParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        pParams.setMargins(paddingZero, 0, paddingZero + pixels,
                                paddingZero);
                        try {
                            contentLayout.addView(p, pParams);
                        } catch (Exception ep) {
                        }
                        break;
                    case "li":
                    case "sub_li":
                    case "points":
                        // Checked in this order, and the first splitter found in the prefix wins,
                        // so "-" takes precedence over "." when both appear.
                        String[] splitters = {"-", "_", ".", "/"};
                        String title_text = HtmlUtils.fromHtml(contentItem.data);
                        String li_title = "";
                        try {
                            // Only the first five characters are searched. For "1- Intro" the
                            // prefix is "1- In"; "-" is at index 1, so li_title becomes "1-" and
                            // the text becomes "Intro". For "- Intro" the index is 0, so li_title
                            // is "-" and the text keeps its leading dash.
                            if (title_text.length() > 4) {
                                String title_prefix = title_text.substring(0,
                                        5);
                                for (String splitter : splitters) {
                                    if (title_prefix.contains(splitter)) {
                                        li_title = splitter;
                                        // a leading splitter is only used as the bullet
                                        if (title_prefix.lastIndexOf(splitter) > 0) {
                                            li_title = title_prefix.substring(0,
                                                    title_prefix.lastIndexOf(splitter) + 1).trim();
                                            title_text = title_text.substring(li_title.length()).trim();
                                        }
                                        break;
                                    }
                                }
                            }
                        } catch (Exception et) {
                        }
                        // Without a splitter, or with text of four characters or fewer, sub_li
                        // gets " - " and the other types get a bullet character.
                        if (li_title.equals("")) {
                            li_title = contentItem.type.contentEquals("sub_li") ? " - " : " \u2022 ";
                        } else {
                            // A found marker such as "1-" is padded to " 1- " to space it from the
                            // value.
                            li_title = " " + li_title + " ";
                        }
                        // A horizontal row of two views: the marker on one side and the value
                        // filling the rest.
                        LinearLayout li_layout = new LinearLayout(context);
                        LinearLayout.LayoutParams layout_li_Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        
                        li_layout.setOrientation(LinearLayout.HORIZONTAL);
                        // Sets only a right margin, 60dp for sub_li and 40dp otherwise, so sub
                        // items sit deeper than top-level items.
                        layout_li_Params.setMargins(0, 0,
                                contentItem.type.contentEquals("sub_li") ? pixels * 3 : (pixels * 2), 0);
                        
                        
                        // The marker uses the smaller 20 font and black text, while the value uses
                        // 26 and the teal colour.
                        TextView li_key = new TextView(context);
                        li_key.setText(li_title);
                        li_key.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                context.getResources().getDimensionPixelSize(R.dimen.text_fontsize_20));
                        li_key.setTextColor(Color.BLACK);
                        
                        LinearLayout.LayoutParams LIkeyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        LIkeyParams.setMargins(paddingSmall, 0, paddingSmall, paddingZero);
                        try {
                            li_layout.addView(li_key, LIkeyParams);
                        } catch (Exception elik) {
                        }
                        
                        TextView li_value = new TextView(context);
                        li_value.setText(title_text);
                        
                        li_value.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                context.getResources().getDimensionPixelSize(R.dimen.text_fontsize_26));
                        li_value.setTextColor(Color.parseColor("#318b82"));
                        if (sdkVersion > 22) {
                            try {
                                li_value.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                            } catch (Exception elik) {
                            }
                        }
                        try {
                            if (Build.VERSION.SDK_INT >= 29) {
                                li_value.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
                            }
                        } catch (Exception elik) {
                        }
                        
                        LinearLayout.LayoutParams LIvalueParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        // With MATCH_PARENT width and weight 1, the value takes whatever width the
                        // marker leaves.
                        LIvalueParams.weight = 1.0f;
                        LIvalueParams.setMargins(paddingZero, 0, paddingSmall, paddingZero);
                        
                        try {
                            li_layout.addView(li_value, LIvalueParams);
                            contentLayout.addView(li_layout, layout_li_Params);
                        } catch (Exception e) {
                        }
                        break;
                    
                    
                    // Both types render as a tappable row of a 20dp launch icon and the item's
                    // data as the name.
                    case "majors":
                    case "systems":
                        
                        
                        LinearLayout majorLayout = new LinearLayout(context);
                        
                        
                        LinearLayout.LayoutParams majorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        majorLayout.setOrientation(LinearLayout.HORIZONTAL);
                        majorParams.setMargins(0, 0, pixels * 2, 0);
                        ImageView majorItemImg = new ImageView(context);
                        majorItemImg.setImageResource(R.drawable.ic_launch_goto);
                        // Square icon of 20dp per side, sized by the pixels value.
                        LinearLayout.LayoutParams majorImgParams = new LinearLayout.LayoutParams(pixels, pixels);
                        
                        
                        majorImgParams.setMargins(0, paddingSmall, 0, 0);
                        
                        
                        majorItemImg.setLayoutParams(majorImgParams);
                        try {
                            majorLayout.addView(majorItemImg);
                        } catch (Exception em) {
                        }
                        TextView majorItemName = new TextView(context);
                        
                        majorItemName.setText(contentItem.data);
                        majorItemName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                context.getResources().getDimensionPixelSize(R.dimen.text_fontsize_26));
                        majorItemName.setTextColor(Color.parseColor("#318b82"));
                        
                        
                        if (sdkVersion > 22) {
                            try {
                                majorItemName.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                            } catch (Exception em) {
                            }
                        }
                        try {
                            if (Build.VERSION.SDK_INT >= 29) {
                                majorItemName.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
                            }
                        } catch (Exception em) {
                        }
                        
                        
                        LinearLayout.LayoutParams majorItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        majorItemParams.weight = 1.0f;
                        majorItemParams.setMargins(paddingZero, 0, paddingSmall, paddingZero);
                        
                        
                        try {
                            majorLayout.addView(majorItemName, majorItemParams);
                        } catch (Exception em) {
                        }
                        
                        
                        // The row, not the icon or text alone, takes the tap. The final argument
                        // is 0 here and 1 for open_plans rows.
                        majorLayout.setOnClickListener(new ActivityLinkClickListener (this, majorLayout, contentItem, 0));
                        
                        
                        try {
                            contentLayout.addView(majorLayout, majorParams);
                        } catch (Exception e) {
                        }
                        break;
                    
                    
                    // Every image is 200dp high and full width; the types differ in transition
                    // name, scale type, placeholder and thumbnail flag.
                    case "location_image":
                    case "img":
                    case "content_image":
                    case "image":
                        
                        
                        // an image without a link ends the rendering
                        if ((contentItem.data == null) || (contentItem.data.equals(""))) {
                            // "image" goes on even with empty data, so an image parsed from empty
                            // data still gets a view loaded with the placeholder.
                            if (!contentItem.type.contentEquals("image")) {
                                return;
                            }
                        }
                        
                        
                        ImageView image = new ImageView(context);
                        
                        
                        // Gives only plain "image" the name "myImage", matching the title's
                        // "myTitle" for a shared-element transition.
                        if (contentItem.type.contentEquals("image")) {
                            if (sdkVersion > 22) {
                                try {
                                    image.setTransitionName("myImage");
                                } catch (Exception emg) {
                                }
                            }
                        }
                        
                        
                        // True only for "img" and "content_image"; "image" and "location_image"
                        // are loaded as full images.
                        boolean isThumbnail = !contentItem.type.contentEquals("image") &&
                                !contentItem.type.contentEquals("location_image");
                        
                        
                        // A map image falls back to the map drawable, and every other image to the
                        // university drawable.
                        if (contentItem.type.contentEquals("location_image")) {
                            fileManager.loadImage(image, contentItem.data,
                                    isOnline, R.drawable.map_00, isThumbnail,
                                    null);
                        } else {
                            fileManager.loadImage(image, contentItem.data,
                                    isOnline, R.drawable.univ_img, isThumbnail,
                                    null);
                        }
                        // Height is paddingZero times 20, i.e. 200dp: at density 2.0 that is 20 ×
                        // 20 = 400 pixels.
                        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                (paddingZero * 20));
                        
                        
                        // FIT_XY stretches "image" to fill the 200dp box. The other types keep
                        // their aspect ratio inside it.
                        if (contentItem.type.contentEquals("image")) {
                            image.setScaleType(ImageView.ScaleType.FIT_XY);
                        } else {
                            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                        
                        
                        image.setLayoutParams(imageParams);
                        
                        
                        // The id is non-empty only when parseItems merged a location into this
                        // image. Without one, the map image cannot be tapped.
                        if (contentItem.type.contentEquals("location_image")) {
                            if (!contentItem.id.equals("")) {
                                image.setOnClickListener(new ImageClickListener(this, image, contentItem));
                            }
                        }
                        
                        
                        try {
                            contentLayout.addView(image);
                        } catch (Exception ei) {
                        }
                        break;
                    
                    
                    // Data holding milliseconds is formatted. Other text is shown as it is, in
                    // blue with left-to-right direction.
                    case "date":
                        TextView validDate = new TextView(context);
                        
                        
                        try {
                            String temp_date;
                            // "1700000000000" is positive and goes through DateFormats.formatDate.
                            // "0" or "-5" is shown unchanged.
                            if (Long.parseLong(contentItem.data) > 0) {
                                temp_date = DateFormats.formatDate(Long.parseLong(contentItem.data));
                            } else {
                                temp_date = contentItem.data;
                            }
                            validDate.setText(temp_date);
                        } catch (Exception edd) {
                            // Non-numeric data such as "Spring term" makes parseLong throw, and
                            // the raw text is shown instead.
                            validDate.setText(contentItem.data);
                        }
                        
                        
                        validDate.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                context.getResources().getDimensionPixelSize(R.dimen.text_fontsize_26));
                        
                        
                        validDate.setTextColor(Color.BLUE);
                        if (sdkVersion > 22) {
                            try {
                                // Forced left-to-right so digits and separators keep their order
                                // inside right-to-left content.
                                validDate.setTextDirection(View.TEXT_DIRECTION_LTR);
                            } catch (Exception ed) {
                            }
                        }
                        
                        
                        LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        dateParams.setMargins(pixels, 0, pixels, paddingZero);
                        
                        
                        try {
                            contentLayout.addView(validDate, dateParams);
                        } catch (Exception ed) {
                        }
                        break;
                    
                    
                    // All five types share one light-blue, left-to-right style. What a tap does is
                    // left to ContactClickListener, which receives the whole item.
                    case "phone":
                    case "url":
                    case "email":
                    case "link":
                    case "location":
                        TextView linkable = new TextView(context);
                        
                        
                        linkable.setText(contentItem.data);
                        linkable.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                context.getResources().getDimensionPixelSize(R.dimen.text_fontsize_26));
                        linkable.setTextColor(Color.parseColor("#39AAD8"));
                        
                        
                        if (sdkVersion > 22) {
                            try {
                                linkable.setTextDirection(View.TEXT_DIRECTION_LTR);
                                // Both text and layout direction are forced left-to-right so
                                // numbers and web addresses read correctly.
                                linkable.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                            } catch (Exception elnk) {
                            }
                        }
                        
                        
                        LinearLayout.LayoutParams linkParams = new
                                LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        try {
                            // END aligns the link to the end side of the parent, which depends on
                            // the parent's layout direction.
                            linkParams.gravity = Gravity.END;
                        } catch (Exception elnk) {
                        }
                        linkParams.setMargins(pixels, 0, pixels, paddingZero);
                        
                        
                        // Tap and long press go to separate listeners, both given this renderer
                        // and the item.
                        linkable.setOnClickListener(new ContactClickListener (this, linkable, contentItem));
                        linkable.setOnLongClickListener(new CopyLongClickListener (this, contentItem));
                        
                        
                        try {
                            contentLayout.addView(linkable, linkParams);
                        } catch (Exception elk) {
                        }
                        break;
                    
                    
                    // Data is the JSON text of an array of rows, each an array of cell strings, as
                    // stored by parseItems.
                    case "table":
                        TableLayout tableView = new TableLayout(context);
                        LinearLayout.LayoutParams tableParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        tableParams.setMargins(0, paddingZero, 0, paddingZero);
                        tableView.setOrientation(LinearLayout.VERTICAL);
                        
                        int column_count = 0;
                        try {
                            // The text passes through HtmlUtils.fromHtml before parsing, so the
                            // cells shown are the converted strings.
                            JSONArray rows = new JSONArray(HtmlUtils.fromHtml(contentItem.data));
                            
                            
                            for (int x1 = 0; x1 < rows.length(); x1++) {
                                LinearLayout contentRow = new LinearLayout(context);
                                
                                
                                contentRow.setOrientation(LinearLayout.HORIZONTAL);
                                
                                
                                JSONArray cells = rows.getJSONArray(x1);
                                
                                
                                // Column count comes from the first row with at least one cell and
                                // stays fixed for the later rows.
                                if (column_count < 1) {
                                    column_count = cells.length();
                                }
                                
                                
                                for (int j = 0; j < cells.length(); j++) {
                                    String celltext = cells.getString(j);
                                    
                                    
                                    // Embedded newlines are replaced with the platform line
                                    // separator so multi-line cells wrap as written.
                                    if (celltext != null) {
                                        if (celltext.contains("\n")) {
                                            celltext = celltext.replace("\n",
                                                    System.getProperty("line.separator"));
                                        }
                                    }
                                    
                                    
                                    TextView cellview = new TextView(context);
                                    
                                    
                                    cellview.setTextColor(Color.BLACK);
                                    cellview.setText(celltext);
                                    
                                    
                                    try {
                                        // Only the first row is styled as a header: green
                                        // background and white text. Later rows use the cell_shape
                                        // drawable.
                                        if (x1 < 1) {
                                            cellview.setBackground(context.getResources().getDrawable(R.color.colorLightGreen));
                                            cellview.setTextColor(Color.WHITE);
                                        } else {
                                            cellview.setBackground(context.getResources().getDrawable(R.drawable.cell_shape));
                                        }
                                    } catch (Exception etd) {
                                    }
                                    
                                    
                                    cellview.setGravity(Gravity.CENTER_HORIZONTAL |
                                            Gravity.CENTER_VERTICAL);
                                    
                                    
                                    cellview.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            context.getResources().getDimensionPixelSize(R.dimen.text_fontsize_20));
                                    LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.MATCH_PARENT);
                                    
                                    
                                    // widen the first three columns of wide tables
                                    if ((column_count > 3) && (j < 3)) {
                                        // With five columns the weights are 1.5, 1.5, 1.5, 1, 1, a
                                        // total of 6.5, so each of the first three gets about 23%
                                        // of the row and each of the last two about 15%.
                                        cellParams.weight = 1.5f;
                                    } else {
                                        cellParams.weight = 1.0f;
                                    }
                                    contentRow.addView(cellview, cellParams);
                                }
                                
                                
                                LinearLayout.LayoutParams tableParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.MATCH_PARENT);
                                tableParams2.weight = 1.0f;
                                // Rows share the table height equally through weight 1.
                                tableView.addView(contentRow, tableParams2);
                            }
                        } catch (Exception ex) {
                        }
                        
                        
                        try {
                            // A parse error part-way leaves the rows built so far, and the table
                            // is still added with them.
                            contentLayout.addView(tableView, tableParams);
                        } catch (Exception e) {
                        }
                        break;
                    
                    
                    // Same row shape as majors, but with a fixed title string from the code and a
                    // 30dp icon, so the item's data is not shown.
                    case "open_plans":
                        LinearLayout openPlan = new LinearLayout(context);
                        
                        
                        LinearLayout.LayoutParams openPlanParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        openPlan.setOrientation(LinearLayout.HORIZONTAL);
                        openPlanParams.setMargins(0, paddingZero, pixels, 0);
                        ImageView openPlanImage = new ImageView(context);
                        openPlanImage.setImageResource(R.drawable.ic_launch_goto);
                        // Square icon of paddingZero times 3 per side, i.e. 30dp.
                        LinearLayout.LayoutParams openPlanImgParams = new LinearLayout.LayoutParams(paddingZero * 3, paddingZero * 3);
                        
                        
                        openPlanImgParams.setMargins(0, paddingSmall, 0, 0);
                        
                        
                        openPlanImage.setLayoutParams(openPlanImgParams);
                        try {
                            openPlan.addView(openPlanImage);
                        } catch (Exception eop) {
                        }
                        
                        
                        TextView openPlanTitle = new TextView(context);
                        
                        
                        openPlanTitle.setText("استعراض الخطة الدراسية");
                        openPlanTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                context.getResources().getDimensionPixelSize(R.dimen.text_fontsize_26));
                        openPlanTitle.setTextColor(Color.BLACK);
                        openPlanTitle.setTypeface(openPlanTitle.getTypeface(),
                                Typeface.BOLD);
                        
                        
                        if (sdkVersion > 22) {
                            try {
                                openPlanTitle.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                            } catch (Exception eop) {
                            }
                        }
                        try {
                            if (Build.VERSION.SDK_INT >= 29) {
                                openPlanTitle.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
                            }
                        } catch (Exception eop) {
                        }
                        
                        
                        LinearLayout.LayoutParams openPlanTitleParams = new
                                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        openPlanTitleParams.weight = 1.0f;
                        openPlanTitleParams.setMargins(paddingZero, 0,
                                paddingSmall, paddingZero);
                        
                        
                        try {
                            openPlan.addView(openPlanTitle, openPlanTitleParams);
                        } catch (Exception eop) {
                        }
                        
                        
                        // Passes 1 where the majors rows pass 0; the same listener class handles
                        // both.
                        openPlan.setOnClickListener(new ActivityLinkClickListener (this, openPlan, contentItem, 1));
                        
                        
                        try {
                            contentLayout.addView(openPlan, openPlanParams);
                        } catch (Exception eop) {
                        }
                        break;
                    
                    
                    // Shows the item's data as a full HTML page inside a WebView that spans the
                    // layout's width.
                    case "html":
                        final WebView htmlView = new WebView(context);
                        
                        
                        LinearLayout.LayoutParams htmlViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        
                        
                        if (sdkVersion > 22) {
                            try {
                                // Only the layout direction is set to right-to-left; the page's
                                // own markup still controls the direction of its text.
                                htmlView.setLayoutDirection(View.
                                        LAYOUT_DIRECTION_RTL);
                            } catch (Exception esih) {
                            }
                        }
                        
                        
                        WebSettings webSettings = htmlView.getSettings();
                        webSettings.setDefaultTextEncodingName("utf-8");
                        webSettings.setDisplayZoomControls(true);
                        
                        
                        // The charset is declared both in the MIME type and as the encoding
                        // argument, so non-ASCII text in the page is read as UTF-8.
                        final String mimeType = "text/html; charset=utf-8";
                        final String encoding = "UTF-8";
                        // The page is passed as a string and is not loaded from a URL, so a '#' or
                        // '%' in it stays as written. contentItem.data must hold the full HTML.
                        htmlView.loadDataWithBaseURL(null, contentItem.data, mimeType, encoding, null);
                        try {
                            contentLayout.addView(htmlView, htmlViewParams);
                        } catch (Exception e) {
                        }
                        break;
                    
                    
                    // An empty row whose only effect is its 40dp top margin, giving a vertical
                    // gap. The trailing item from parseItems always renders as one of these.
                    case "margin":
                    case "newline":
                        LinearLayout borderLayout = new LinearLayout(context);
                        LinearLayout.LayoutParams layout_Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        
                        borderLayout.setOrientation(LinearLayout.HORIZONTAL);
                        layout_Params.setMargins(0, pixels + pixels, pixels + pixels, 0);
                        
                        
                        try {
                            contentLayout.addView(borderLayout, layout_Params);
                        } catch (Exception e) {
                        }
                        break;
                }
            }
        } catch (Exception er) {
        }
    }
    
    
    /**
     * Falls back first to the stored "univ_map_location" option and then to the bundled string
     * resource when no location is given.
     */
    public final void openMap(String location) {
        try {
            // Check for both null and empty string
            if ((location == null) || (location.equals(""))) {
                // The resource value is used only when the stored option is an empty string.
                location = AppHelper.getOption(context,
                        "univ_map_location");
                
                
                if (location.equals("")) {
                    location = context.getResources().getString(R.string.univ_map_location);
                }
            }
            
            
            // A value without "//" is treated as a fragment and expanded into a web map address; a
            // full URL with a scheme is used as it is.
            if (!location.contains("//")) {
                if (location.contains(".")) {
                    // A dotted value is taken as coordinates: "15.3,44.2" becomes the map site's
                    // "@15.3,44.2,16z" view, zoomed to level 16.
                    location = "https://www.google.com/maps/@" + location +
                            ",16z";
                } else {
                    // A value without dots is used as a short map link code appended to the short
                    // map address.
                    location = "https://goo.gl/maps/" + location;
                }
            }
            
            
            // Opens whatever app handles the view action. If none does, the exception is caught
            // and nothing is shown to the user.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(location));
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }
    
    
    /**
     * Opens the dialer with the number filled in; ACTION_DIAL does not start the call itself.
     */
    public final void dialPhone(String phone) {
        try {
            // A null phone throws here and is caught by the outer catch, so nothing happens.
            if (phone.equals("")) {
                return;
            }
            
            
            // handle special phone numbers
            if (phone.contains("/")) {
                phone = phone.replace("/", "-");
            } else if (phone.contains("_")) {
                phone = phone.replace("_", "-");
            }
            // Keeps only the part after the last dash. "01/234567" becomes "01-234567" and then
            // "234567"; "777-123-456" becomes "456".
            if (phone.contains("-")) {
                phone = phone.substring(phone.lastIndexOf('-') + 1);
            }
            
            
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }
    
    
    /**
     * Tells the user through a toast when the address is empty or no app can open it. Other
     * errors, including a null url, are dropped by the outer catch.
     */
    public final void openUrl(final String url) {
        try {
            if (!url.equals("")) {
                
                
                try {
                    // Uri.parse accepts any string, so a malformed address fails only when
                    // startActivity finds no app for it.
                    Intent pageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(pageIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(context, "No Application can handle this request." +
                            "Please install a webbrowser", Toast.LENGTH_SHORT).show();
                    ex.printStackTrace();
                }
            } else {
                // The fixed message from the code is shown for an empty address, and no activity
                // is started.
                Toast.makeText(context, "لا يوجد عنوان لموقع الويب المطلوب", Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception eu) {
        }
    }
}
