/*
 * Callbacks through which the model's background queries hand back a row list or a single row,
 * tagged with the caller's request code.
 */
package app.core.data;

import java.util.ArrayList;
import java.util.Map;

public interface ResultListener {
    public void onListLoaded(ArrayList<Map<String, String>> list, int requestCode);

    public void onMapLoaded(Map<String, String> map, int requestCode);

    public void onNestedListLoaded(ArrayList<ArrayList> list, int requestCode);
}
