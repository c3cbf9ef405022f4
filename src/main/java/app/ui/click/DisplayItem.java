/*
 * Holds one displayable record: a number, a title, a flag byte, a count and a description. It
 * gives null-safe text for the title and a short one-line preview of the description.
 */
package app.ui.click;

public final class DisplayItem {
    public static final Byte FLAG_NORMAL = 1;
    public static final Byte FLAG_HIGHLIGHT = 4;
    public static final Byte FLAG_PINNED = 8;

    public Integer number = 0;

    public String title = "";
    /**
     * Starts at 1, the same value as FLAG_NORMAL.
     */
    public Byte flags = 1;
    public Integer count = 0;
    public String description = "";

    /**
     * Rewrites description in place: line breaks become " ^ " and a doubled separator collapses,
     * then at most 50 characters are returned. For example, "a\r\n\r\nb" becomes "a ^  ^ b" and
     * then "a ^ b".
     */
    public final String getPreview() {
        final String description = this.description;
        if (description == null) {
            // A null description returns empty text and leaves the field null.
            return "";
        }
        try {
            this.description = description.replace("\r\n", " ^ ");
            this.description = this.description.replace("\n", " ^ ");
            this.description = this.description.replace(" ^  ^ ", " ^ ");
        } catch (Exception ignored) {
            // ignored
        }
        try {
            if (this.description.length() > 50) {
                return this.description.substring(0, 50);
            }
            return this.description;
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * A null title is replaced by empty text in the field itself, so later reads also see the
     * empty string.
     */
    public final String getTitleText() {
        if (this.title == null) {
            this.title = "";
        }
        return this.title;
    }
}
