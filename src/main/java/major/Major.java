package major;

import org.json.JSONArray;

/**
 * One my_majors row; plans holds its m_info content.
 */
public final class Major
{
    public int id;
    public String name;
    public String date;
    public String image;
    public JSONArray plans;

    /**
     * name starts "", so a major that was not found reads as unnamed; plans stays null until
     * assigned.
     */
    public Major()
    {
        this.id = 0;
        this.name = "";
        this.plans = null;
    }
}
