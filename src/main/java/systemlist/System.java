package systemlist;

/**
 * One study system (a my_systems row). Where it is imported it hides java.lang.System.
 */
public final class System
{
    public int id;
    public String name;
    public String date;
}
