/*
 * Plain book record; name, details and date start empty, and image starts null.
 */
package app.books;

public final class BookItem
{
    public int id;
    public String name;
    public String details;
    public String date;
    public String image;

    public BookItem()
    {
        this.id = 0;
        this.name = this.details = this.date = "";
    }
}
