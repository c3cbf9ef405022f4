package app.books;

import org.json.JSONArray;

public final class LibraryItem
{
    public int id;
    public String name;
    public String details;
    public String image;
    public JSONArray info;

    /**
     * details and image start null, and info stays null until assigned.
     */
    public LibraryItem()
    {
        this.id = 0;
        this.name = "";
        this.info = null;
    }
}
