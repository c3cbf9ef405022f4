package newsui;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One my_news row as NewsActivity loads it. n_allow holds ALLOW_NO (read), ALLOW_VISIBLE (new,
 * unread), ALLOW_YES (starred); rows at ALLOW_LIMIT or above are hidden, ALLOW_DELETED marks a
 * deleted row that the restore action brings back.
 */
public class NewsItem {
    public static final byte ALLOW_NO = 0;
    public static final byte ALLOW_VISIBLE = 1;
    public static final byte ALLOW_YES = 2;
    public static final byte ALLOW_LIMIT = 8;
    public static final byte ALLOW_DELETED = 9;

    public int id, groupId;
    public String title, details, url, file, formatOrGroup, creator;
    public long date;
    public Byte allow;
    public boolean sameDay;

    public String getTitle() {
        return title;
    }

    /**
     * The date as "yyyy-MM-dd HH:mm:ss"; "" when the row has none.
     */
    public String getTimestamp() {
        return date > 0 ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(date)) : "";
    }

    public String getImageUrl() {
        return file;
    }

    /**
     * n_format, or the group title in search results.
     */
    public String getGroupName() {
        return formatOrGroup;
    }
}
