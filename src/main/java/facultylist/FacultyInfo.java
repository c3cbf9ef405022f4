package facultylist;

import org.json.JSONArray;

/**
 * One faculty (my_faculties) or centre (my_centers) row.
 */
public final class FacultyInfo
{
    public int id;
    public String name;
    public String date;
    public String image;
    public JSONArray items;

    /**
     * name starts "", so a faculty that was not found reads as unnamed; items stays null until
     * assigned.
     */
    public FacultyInfo()
    {
        this.id = 0;
        this.name = "";
        this.items = null;
    }
}
