/*
 * Joins strings with the separator placed only between items: "," over {"a","b","c"} gives
 * "a,b,c", and an empty array gives "".
 */
package app.core.data;

public class StringUtil {
    public static String join(String str, String[] ids) {
        StringBuffer buff = new StringBuffer();
        for(int i = 0; i < ids.length; i++) {
            if(i == ids.length - 1)
                buff.append(ids[i]);
            else buff.append(ids[i] + str);
        }
        return buff.toString();
    }
}
