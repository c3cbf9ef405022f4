package events;

import org.json.JSONArray;

import java.util.Date;

import app.sync.DateFormats;

/**
 * One my_activities row. a_allow is `allowed` for a listed activity; rows at ALLOW_LIMIT or above
 * are deleted ones, hidden until restored.
 */
public class ActivityItem {
    public static final int allowed = 1;
    public static final int ALLOW_LIMIT = 8;

    public int id;
    public String title, faculty, group, time, image;
    public long dateFrom, dateTo;
    public JSONArray items;

    /**
     * The start date as "yyyy-MM-dd"; "" when there is none.
     */
    public String dateText() {
        return dateFrom > 0 ? DateFormats.formatDate(dateFrom) : "";
    }

    /**
     * The end date as "yyyy-MM-dd"; "" when there is none.
     */
    public String dateToText() {
        return dateTo > 0 ? DateFormats.formatDate(dateTo) : "";
    }

    /**
     * The date after which the activity is over: its end date, else its start date; null when it
     * has neither.
     */
    public Date expiryDate() {
        long ms = dateTo > 0 ? dateTo : dateFrom;
        return ms > 0 ? new Date(ms) : null;
    }
}
