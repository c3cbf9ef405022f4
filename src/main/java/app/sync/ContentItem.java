package app.sync;

/**
 * One piece of parsed content for ContentRenderer: its type, its text or value, and an id (a
 * major/system key, a merged location or the plan's major id; "" when none).
 */
public class ContentItem {
    public final String type, data, id;

    public ContentItem(String type, String data, String id) {
        this.type = type;
        this.data = data;
        this.id = id;
    }
}
