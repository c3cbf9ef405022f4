/*
 * Static helpers for the app's SQLite data and small UI math: reading a library row into a
 * LibraryItem, reading and updating key/value rows in my_options, building a base URL from string
 * resources, deriving a date-based code and choosing a file icon. The Context-taking database
 * methods open their own AppDatabase connection and close it on the normal path. getOptionFromDb
 * and setNeedSendRecent use a database the caller opened and still owns. Option writes only update
 * rows, so a key must already exist for a write to take effect.
 */
package app.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import views.ViewDelegate;

import app.sync.AppDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import weltaro.ye.com.sanaunif2.R;

import app.books.LibraryItem;

import org.json.JSONArray;


import convert.ByteConverter;

public class AppHelper implements ByteConverter {

    public final static AppHelper instance = new AppHelper();

    /**
     * A TypedArray built from one of these arrays reports each attribute by its position here, so
     * reordering entries changes the indices callers must match.
     */
    public final static int[] scaleAttrs = {R.attr.implementationMode, R.attr.scaleType};
    public final static int[] coordinatorAttrs = {R.attr.keylines, R.attr.statusBarBackground};
    public final static int[] childLayoutAttrs = {android.R.attr.layout_gravity, R.attr.layout_anchor, R.attr.layout_anchorGravity,
            R.attr.layout_behavior, R.attr.layout_dodgeInsetEdges, R.attr.layout_insetEdge, R.attr.layout_keyline};

    /**
     * When no row matches, a LibraryItem with default field values is returned rather than null;
     * the date column is stored in details.
     */
    public static LibraryItem loadLibrary(Context context, Integer id) {
        SQLiteDatabase db = new AppDatabase(context).getWritableDatabase();
        LibraryItem libraryItem = new LibraryItem();
        Cursor cursor = db.rawQuery("SELECT l_id, l_name, l_date, l_image, l_info FROM my_libraries where l_id=" + id, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            id = Integer.valueOf(cursor.getInt(0));
            String name = cursor.getString(1);
            String date = cursor.getString(2);
            String image = cursor.getString(3);
            String info = cursor.getString(4);
            libraryItem.id = id.intValue();
            libraryItem.name = name;
            libraryItem.details = date;
            libraryItem.image = image;
            if (!info.equals("")) {
                // Unparseable JSON leaves info unset instead of failing the load.
                try {
                    libraryItem.info = new JSONArray(info);
                } catch (Exception unused) {
                }
            }
        }
        cursor.close();
        db.close();
        return libraryItem;
    }

    public static String buildBaseUrl(Context context) {
        return new StringBuilder("https://").append(context.getString(R.string.app_webserver).replaceAll("#", "")).append("/")
                .append(context.getString(R.string.app_webroute).replaceAll("#", "")).toString();
    }

    /**
     * Euclidean distance from (f, f2) to (f3, f4): (0, 0) to (3, 4) gives 5.
     */
    public static float distance(float f, float f2, float f3, float f4) {
        return (float) Math.hypot((double) (f3 - f), (double) (f4 - f2));
    }

    // Derives a code from today's date, padding short Base64 parts to ten characters.
    public static String buildDateCode() {
        try {
            String date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            // For 20240315: product is 31 × 1 = 31, difference is 315 − 240 = 75 (from "0315" and
            // "0240"), and sum is 0 + 1 = 1, giving the digit string "75311".
            int product = Integer.parseInt(date.substring(5, 7)) * Integer.parseInt(date.substring(6, 7));
            int difference = Integer.parseInt(date.substring(4, 8)) - Integer.parseInt(date.substring(1, 5));
            int sum = Integer.parseInt(date.substring(4, 5)) + Integer.parseInt(date.substring(6, 7));
            if (product == 0) {
                product = 8;
            }
            // A negative difference keeps its minus sign in the digit string.
            if (difference == 0) {
                difference = 16;
            }
            if (sum == 0) {
                sum = 32;
            }
            // Flag 0 is Base64.DEFAULT, which ends the output with a newline that trim removes.
            // The five bytes of "75311" encode to eight characters, so one pad pair makes ten.
            String numberCode = Base64.encodeToString((String.valueOf(difference) + String.valueOf(product) + String.valueOf(sum)).getBytes(), 0);
            numberCode = numberCode.trim();
            // The eight bytes of a yyyyMMdd date encode to twelve characters, so the dateCode
            // padding never runs for four-digit years.
            String dateCode = Base64.encodeToString(date.getBytes(), 0);
            dateCode = dateCode.trim();
            if (numberCode.length() < 10) {
                numberCode = numberCode + "cA";
                if (numberCode.length() < 10) {
                    numberCode = numberCode + "Zd";
                }
                if (numberCode.length() < 10) {
                    numberCode = numberCode + "Cr";
                }
                if (numberCode.length() < 10) {
                    numberCode = numberCode + "Vx";
                }
            }
            if (dateCode.length() < 10) {
                dateCode = dateCode + "Zr";
                if (dateCode.length() < 10) {
                    dateCode = dateCode + "mA";
                }
                if (dateCode.length() < 10) {
                    dateCode = dateCode + "Vx";
                }
                if (dateCode.length() < 10) {
                    dateCode = dateCode + "Md";
                }
            }
            // The 20-character result puts the number code's two halves, swapped, between the two
            // halves of the date code.
            return dateCode.substring(0, 5) + numberCode.substring(5, 10) + numberCode.substring(0, 5) + dateCode.substring(5, 10);
        } catch (Exception unused) {
            return "error";
        }
    }

    /**
     * Returns "" when the key is missing, its value is null or empty, or the query fails. A
     * failure while closing is ignored, and the value read is still returned.
     */
    public static String getOption(Context context, String key) {
        SQLiteDatabase db;
        Cursor cursor;
        String value;
        try {
            db = new AppDatabase(context).getWritableDatabase();
            cursor = db.rawQuery("SELECT o_value FROM my_options where o_key=?", new String[]{key});
            value = "";
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                value = cursor.getString(0);
            }
        } catch (Exception unused) {
            return "";
        }
        try {
            cursor.close();
            db.close();
            if (value == null || value.equals("")) {
                return "";
            }
        } catch (Exception unused) {
        }
        return value;
    }

    /**
     * Matching is case-sensitive, so "REPORT.PDF" gets ic_drive_unknown, as do null, empty and
     * unmatched names.
     */
    public static int getFileIcon(String str) {
        int i = R.drawable.ic_drive_unknown;
        if (str == null || str.equals("")) {
            return R.drawable.ic_drive_unknown;
        }
        // Matches by substring, not by suffix, and the first branch wins; ".docx" also hits
        // ".doc", and "a.pdf.zip" gets the PDF i.
        if (str.contains(".doc") || str.contains(".docx")) {
            i = R.drawable.ic_drive_word;
        } else if (str.contains(".pdf")) {
            i = R.drawable.ic_drive_pdf;
        } else if (str.contains(".ppt") || str.contains(".pptx")) {
            i = R.drawable.ic_drive_powerpoint;
        } else if (str.contains(".xls") || str.contains(".xlsx")) {
            i = R.drawable.ic_drive_xls;
        } else if (str.contains(".zip") || str.contains(".rar")) {
            i = R.drawable.ic_drive_zip;
        } else if (str.contains(".rtf")) {
            i = R.drawable.ic_drive_docs;
        } else if (str.contains(".wav") || str.contains(".mp3")) {
            i = R.drawable.ic_drive_audio;
        } else if (!(str.contains(".jpg") || str.contains(".jpeg") || str.contains(".png") || str.contains(".gif"))) {
            if (str.contains(".txt")) {
                i = R.drawable.ic_drive_text;
            } else if (str.contains(".3gp") || str.contains(".mpg") || str.contains(".mpeg") || str.contains(".mpe") || str.contains(".mp4") || str.contains(".avi")) {
                i = R.drawable.ic_drive_video;
            }
        } else {
            i = R.drawable.ic_drive_image;
        }
        return i;
    }

    /**
     * Same lookup and fallbacks as getOption, but only the cursor is closed; the caller's database
     * stays open.
     */
    public static String getOptionFromDb(SQLiteDatabase db, String key) {
        Cursor cursor;
        String value;
        try {
            cursor = db.rawQuery("SELECT o_value FROM my_options where o_key=?", new String[]{key});
            value = "";
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                value = cursor.getString(0);
            }
        } catch (Exception unused) {
            return "";
        }
        try {
            cursor.close();
            if (value == null || value.equals("")) {
                return "";
            }
        } catch (Exception unused) {
        }
        return value;
    }

    /**
     * A fraction f3 of 0 gives f and 1 gives f2; lerp(10, 20, 0.25) = 12.5, and values outside
     * 0..1 extrapolate.
     */
    public static float lerp(float f, float f2, float f3) {
        return ((1.0f - f3) * f) + (f2 * f3);
    }

    /**
     * Without an api_need_send_recent row nothing changes, since no row is inserted; errors are
     * swallowed.
     */
    public static void setNeedSendRecent(SQLiteDatabase db, String value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("o_value", value);
        try {
            db.update("my_options", contentValues, "o_key='api_need_send_recent'", null);
        } catch (Exception unused) {
        }
    }

    /**
     * A missing key changes nothing because no row is inserted. A failed update is printed and the
     * database is still closed, and a failure to open is ignored.
     */
    public static void setOption(Context context, String key, String value) {
        try {
            SQLiteDatabase db = new AppDatabase(context).getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("o_value", value);
            try {
                db.update("my_options", contentValues, "o_key=?", new String[]{key});
            } catch (Exception e) {
                e.printStackTrace();
            }
            db.close();
        } catch (Exception unused) {
        }
    }

    /**
     * Any non-null object that is not a byte[] throws ClassCastException.
     */
    @Override
    public Object convert(Object obj) {
        return (byte[]) obj;
    }

    public void applyPosition(ViewDelegate viewDelegate, float f, float f2) {
        throw null;
    }
}
