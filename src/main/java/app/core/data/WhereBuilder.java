/*
 * Collects SQL condition fragments with their arguments and joins them into one selection string
 * and a matching argument array for queries, updates and deletes.
 */
package app.core.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WhereBuilder {
    public String selection;
    public String[] selectionArgs;
    public boolean built = false;
    private String connector = "and";
    /**
     * Keyed by fragment text, so adding the same fragment twice keeps only the later arguments;
     * iteration follows HashMap order, not insertion order.
     */
    public HashMap<String, String[]> clauses = new HashMap<>();

    public WhereBuilder whereEquals(String key, Object value) {
        String[] args = {String.valueOf(value)};
        addClause(key + "=?", args);
        return this;
    }

    public WhereBuilder addClause(String sql, String[] args) {
        clauses.put(sql, args);
        return this;
    }

    /**
     * Wraps each fragment in parentheses and joins them with "and". Arguments are gathered in the
     * same order, so each ? lines up; a=? with 1 and b=? with 2 give "(a=?) and (b=?)" with ["1",
     * "2"], or both reversed. With no clauses, the selection is empty and there are no arguments.
     */
    public void build() {
        if (built) {
            return;
        }
        Iterator<Map.Entry<String, String[]>> iterator = clauses.entrySet().iterator();
        int total = clauses.size();
        int current = 1;
        ArrayList<String> args = new ArrayList<>();
        StringBuffer sql = new StringBuffer();
        while (iterator.hasNext()) {
            Map.Entry<String, String[]> entry = iterator.next();
            String sqlSegment = entry.getKey();
            String[] segArgs = entry.getValue();

            sql.append(current == total ?"("+sqlSegment+")" : "("+sqlSegment+") "+connector+" ");

            for (int i = 0; i < segArgs.length; i++) {
                args.add(segArgs[i]);
            }
            current++;
        }
        selection = sql.toString();
        selectionArgs = args.toArray(new String[args.size()]);
    }
}
