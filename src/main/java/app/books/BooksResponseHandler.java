/*
 * Handles the server reply to a books request made for BooksActivity. It checks that the reply is
 * non-empty and that the activity's loadState is still 5, reads a "books" list, and mirrors each
 * named book into the my_books table by inserting, updating or deleting rows and removing stale
 * cached images. The activity's loadState is shared state: each handled path sets it back to 0,
 * and the per-book loop stops as soon as it is no longer 5, as happens when ResetOnCancelListener
 * resets it. Most paths end by calling activity.loadBooks with the same online flag and dismissing
 * the progress dialog. The stale-state paths return without doing either.
 */
package app.books;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import app.download.MediaFileManager;
import app.sync.ApiRequest;
import app.sync.AppDatabase;

import java.util.Objects;

import weltaro.ye.com.sanaunif2.libraries.BooksActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.VolleyError;

import database.DatabaseQueries;

public final class BooksResponseHandler implements ApiRequest.Listener
{
    public final BooksActivity activity;
    public final boolean online;
    public final ProgressDialog progress;

    /**
     * online is passed back unchanged to every loadBooks call, and progress is dismissed once the
     * reply is handled, except on the stale-state returns.
     */
    public BooksResponseHandler(BooksActivity activity, boolean online, ProgressDialog progress)
    {
        this.activity = activity;
        this.online = online;
        this.progress = progress;
    }

    @Override
    public final void onResponse(String response)
    {
        // hasBooks becomes true only when "books" holds something other than empty text, "[]" or
        // an error text; books keeps that text for parsing.
        boolean hasBooks = false;
        String books = "";

        // A null or empty reply skips all parsing but still reaches the reload and dismissal at
        // the end of the method.
        if (response == null || response.equals(""))
        {
            // no/empty response
            activity.loadState = 0;
        }
        else if (activity.loadState != 5)
        {
            // books load no longer pending
            activity.loadState = 0;
            // loadState no longer marks this load, so nothing is stored, reloaded or dismissed.
            return;
        }
        // Only an "error" key makes an error reply: inside a book's texts the quotes are escaped,
        // so a name, author or info that contains the word is stored like any other.
        else if (response.contains("\"error\":"))
        {
            // The reply is parsed again to read the error text. A parse failure or a non-string
            // value lands in the catch and falls through to the common reload.
            try
            {
                // check what error occurred
                JSONObject server = new JSONObject(response);
                String error = server.getString("error");

                // An empty error or "142" is dropped silently and falls through to the common
                // reload; any other text is shown in a toast.
                if (error.equals("") || error.contentEquals("142"))
                    activity.loadState = 0;
                else
                {
                    // This path does its own reset, reload and dismissal, then returns, so the end
                    // of the method does not repeat them.
                    activity.loadState = 0;
                    activity.loadBooks(this.online);
                    progress.dismiss();

                    Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                activity.loadState = 0;
            }
        }
        else
        {
            // If the JSON fails to parse before the list is read, hasBooks stays false and nothing
            // is stored.
            try
            {
                // read response details from JSON
                JSONObject server = new JSONObject(response);

                // Without a "books" key, hasBooks stays false and the method only resets and
                // reloads.
                if (server.has("books"))
                {
                    books = server.getString("books");
                    // The value is read as text, and "[]", empty or an error text instead of a
                    // list means there is nothing to store. The dialog is dismissed here and again
                    // at the end.
                    if (books.equals("") || books.contentEquals("[]") || (!books.startsWith("[") && books.contains("error")))
                    {
                        hasBooks = false;
                        activity.loadState = 0;
                        progress.dismiss();
                    }
                    else
                    {
                        hasBooks = true;
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                activity.loadState = 0;
            }

            if (hasBooks)
            {
                // books load no longer pending
                if (activity.loadState != 5)
                {
                    // The state is checked again before any database work. A reset in the meantime
                    // returns without reloading or dismissing.
                    activity.loadState = 0;
                    return;
                }

                // Fallback library for books whose library_id is missing or below 1.
                int libraryId = activity.libraryId;

                if (books != null && !books.equals(""))
                {
                    // read books to database
                    final int BOOK_ID = 0;
                    final int LIBRARY_ID = 1;
                    final int CATALOG_ID = 2;
                    final int NAME = 3;
                    final int AUTHOR = 4;
                    final int DATE = 5;
                    final int IMAGE = 6;
                    final int INFO = 7;
                    // The index constants pick JSON keys from this array. class_id is stored as
                    // c_id and info_json as b_info.
                    String[] fields = {"id", "library_id", "class_id", "name", "author", "date", "image", "info_json"};

                    // One writable connection serves the whole list and is closed after the loop,
                    // also when a JSONException stops it partway.
                    AppDatabase appDb = new AppDatabase(activity);
                    SQLiteDatabase db = appDb.getWritableDatabase();
                    // Built only when an existing book is met, so a list of only new books never
                    // creates it.
                    MediaFileManager downloader = null;
                    ContentValues valuesToChange;
                    String key;
                    JSONObject book;

                    try
                    {
                        JSONArray booksList = new JSONArray(books);
                        int active;
                        String existingId;
                        String oldImageUrl;

                        // loadState is checked before each book, so a reset stops storing the
                        // rest: with 10 books and a reset after index 2, books 3 to 9 are skipped,
                        // while rows already written stay.
                        for (int i = 0; i < booksList.length() && activity.loadState == 5; i++)
                        {
                            book = booksList.getJSONObject(i);

                            // Each book starts from these defaults, so keys it lacks are stored as
                            // 0 or empty text.
                            int bookId = 0;
                            String bookCatalogId = "";
                            int bookLibraryId = 0;
                            String bookName = "";
                            String bookAuthor = "";
                            String bookDate = "";
                            String bookImageUrl = "";
                            String bookInfoJson = "";

                            // active also defaults to 0. A book without an "active" key counts as
                            // inactive, so an existing row for it is deleted and a new one is
                            // never inserted.
                            active = 0;
                            // get book parts
                            for (int j = 0; j < Objects.requireNonNull(book.names()).length(); j++)
                            {
                                key = Objects.requireNonNull(book.names()).get(j).toString();

                                if (key.contentEquals(fields[BOOK_ID]))
                                    bookId = book.getInt(key);
                                else if (key.contentEquals(fields[CATALOG_ID]))
                                    bookCatalogId = book.getString(key);
                                else if (key.contentEquals(fields[LIBRARY_ID]))
                                    bookLibraryId = book.getInt(key);
                                else if (key.contentEquals(fields[NAME]))
                                    bookName = book.getString(key);
                                else if (key.contentEquals(fields[AUTHOR]))
                                    bookAuthor = book.getString(key);
                                else if (key.contentEquals(fields[DATE]))
                                    bookDate = book.getString(key);
                                else if (key.contentEquals(fields[IMAGE]))
                                    bookImageUrl = book.getString(key);
                                else if (key.contentEquals(fields[INFO]))
                                    bookInfoJson = book.getString(key);
                                else if (key.contentEquals("active"))
                                {
                                    active = book.getInt(key);
                                    // Only exactly 1 counts as active, so values such as 2 or -1
                                    // become 0.
                                    active = active != 1 ? 0 : active;
                                }
                            }

                            // Books without a name are skipped, which leaves any stored row for
                            // that id untouched.
                            if (!bookName.equals(""))
                            {
                                // For example, library_id 0 with activity.libraryId 4 is stored as
                                // l_id 4.
                                if (bookLibraryId < 1)
                                    bookLibraryId = libraryId;

                                // store book details in database
                                valuesToChange = new ContentValues();
                                // One set of values serves either the update or the insert below.
                                valuesToChange.put("b_id", bookId);
                                valuesToChange.put("l_id", bookLibraryId);
                                valuesToChange.put("c_id", bookCatalogId);
                                valuesToChange.put("b_name", bookName);
                                valuesToChange.put("b_author", bookAuthor);
                                valuesToChange.put("b_date", bookDate);
                                valuesToChange.put("b_image", bookImageUrl);
                                valuesToChange.put("b_info", bookInfoJson);

                                // check its previous state, if available
                                existingId = DatabaseQueries.getField(db, "my_books", "b_id",
                                        "b_id=" + bookId);
                                if (!existingId.equals("") && !existingId.contentEquals("0"))
                                {
                                    // book already exists
                                    oldImageUrl = "";

                                    // check whether cached image exists and delete it if different
                                    try
                                    {
                                        // The old b_image is read before the update overwrites it.
                                        // A failure here is swallowed and leaves oldImageUrl
                                        // empty, which skips deletion.
                                        if (downloader == null)
                                            downloader = new MediaFileManager(activity, "books");

                                        oldImageUrl = DatabaseQueries.getField(db, "my_books", "b_image",
                                                "b_id=" + bookId);
                                    }
                                    catch (Exception e)
                                    {
                                    }

                                    if (active == 1)
                                    {
                                        // The cached file goes when the new entry drops the image
                                        // or names a different one: old "a.jpg" with new "b.jpg"
                                        // deletes a.jpg, while the same URL keeps it.
                                        if (!oldImageUrl.equals("") && (bookImageUrl.equals("") ||
                                                !oldImageUrl.contentEquals(bookImageUrl)))
                                        {
                                            try
                                            {
                                                downloader.deleteFile(oldImageUrl);
                                            }
                                            catch (Exception e)
                                            {
                                            }
                                        }

                                        try
                                        {
                                            // Update errors are swallowed, and the loop goes on
                                            // with the next book.
                                            db.update("my_books", valuesToChange,
                                                    "b_id=" + bookId, null);
                                        }
                                        catch (Exception e)
                                        {
                                        }
                                    }
                                    else
                                    {
                                        // An inactive book loses both its cached image and its
                                        // row.
                                        if (!oldImageUrl.equals(""))
                                        {
                                            try
                                            {
                                                downloader.deleteFile(oldImageUrl);
                                            }
                                            catch (Exception e)
                                            {
                                            }
                                        }

                                        try
                                        {
                                            db.delete("my_books", "b_id" +
                                                    "=" + bookId, null);
                                        }
                                        catch (Exception e)
                                        {
                                        }
                                    }
                                }
                                else
                                {
                                    // new book
                                    if (active == 1)
                                    {
                                        try
                                        {
                                            // Only active new books are inserted; an inactive one
                                            // never reaches the table.
                                            db.insert("my_books", null, valuesToChange);
                                        }
                                        catch (Exception e)
                                        {
                                        }
                                    }
                                }
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        // A parse error stops the rest of the list, and rows already written are
                        // kept.
                        e.printStackTrace();
                    }

                    db.close();
                }
            }

            // Reached by every success-path outcome that did not return early, whether or not
            // anything was stored.
            activity.loadState = 0;
        }

        // Common exit for empty replies, the silently dropped error texts and the success path:
        // reload with the same online flag, then close the dialog.
        activity.loadBooks(this.online);
        progress.dismiss();
    }

    @Override
    public final void onError(VolleyError error)
    {
        error.printStackTrace();

        // A failed request resets and reloads with the same online flag, as an empty reply does.
        this.activity.loadState = 0;
        this.activity.loadBooks(this.online);
        this.progress.dismiss();
    }
}
