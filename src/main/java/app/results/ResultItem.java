/*
 * Plain data for one result card; outcome starts at 0 and entries starts null, so entries must be
 * set before the card binds.
 */
package app.results;

import java.util.ArrayList;
import java.util.HashMap;

public final class ResultItem {
    public int studentNumber = 0;
    public Byte outcome = 0;
    public boolean showTitle = false;
    public ArrayList<HashMap<String, String>> entries;
}
