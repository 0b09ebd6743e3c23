/*
 * Orders row maps by their numeric sequence value, larger first; if either sequence is missing or
 * not a number, the pair compares as equal.
 */
package app.schedule.repeat;

import java.util.Comparator;
import java.util.Map;

/**
 * 按 sequence 降序排序器
 */
public class SequenceAscComparator implements Comparator<Map<String, String>> {
    @Override
    public int compare(Map<String, String> f1, Map<String, String> f2) {
        String a = f1.get("sequence");
        String b = f2.get("sequence");
        try {
            long ta = Long.parseLong(a);
            long tb = Long.parseLong(b);
            if (ta > tb) return -1;
            if (ta < tb) return 1;
        }
        catch (Exception ignored) {}
        return 0;
    }
}
