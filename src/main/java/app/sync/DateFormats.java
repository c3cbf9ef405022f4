/*
 * Turns dates into text. Millisecond timestamps become yyyy-MM-dd strings in the US locale and
 * default time zone. On API 26 and up, yyyy-MM-dd strings become a one-word relative day when the
 * platform gives one.
 */
package app.sync;

import android.os.Build;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateFormats {
    public static String formatDate(long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(timestamp));
    }

    public static String toRelativeDate(String ymd) {
        long now;
        if (ymd.equals("")) return "";
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                Date parse = simpleDateFormat.parse(ymd);
                now = System.currentTimeMillis();
                // The span has day granularity: a one-word result is returned as is, and a longer
                // phrase falls through to the reformat below.
                ymd = (String) DateUtils.getRelativeTimeSpanString(parse.getTime(), now, DateUtils.DAY_IN_MILLIS);
                // Single-word spans are kept, longer ones fall back to the plain date
                if (!ymd.contains(" ")) return ymd;
                try {
                    return simpleDateFormat.format(parse);
                } catch (Exception ignored) {
                    return ymd;
                }
            } catch (ParseException e) {
                // ymd still holds the caller's input here, so an unparsable string comes back
                // unchanged.
                return ymd;
            }

        }
        try {
            ymd = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(ymd);
        } catch (Exception ignored) {
        }
        return ymd;
    }
}
