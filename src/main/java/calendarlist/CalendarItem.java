package calendarlist;

/**
 * One my_calendars row.
 */
public final class CalendarItem
{
    public int id;
    public String name;
}
