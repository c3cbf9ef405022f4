/*
 * Catalog record; code and name start empty, and image starts null.
 */
package app.books;

public final class CatalogItem
{
    public int id;
    public String code;
    public String name;
    public String image;

    public CatalogItem()
    {
        this.id = 0;
        this.code = this.name = "";
    }

    /**
     * Right-pads short codes: "7" gives "700", "12" gives "120", and longer codes are unchanged.
     */
    public final String formattedCode()
    {
        return this.code + (this.code.length() < 2 ? "00" : this.code.length() < 3 ? "0" : "");
    }
}
