package rulelist;

/**
 * One guide or regulation (a my_rules row): url is its document, imageName its picture.
 */
public final class Rule
{
    public String name;
    public String url;
    public String imageName;
}
