/*
 * Builds an at record stamped with the current time and marked LEGIT. It can optionally carry a
 * message or the stack-trace text of a throwable. a(bn, key) adds the record to the bc in s whose
 * c() equals key, creating and registering that bc when none matches.
 */
package u.aly;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;

public class ag extends at implements u0 {
    public ag() {
        a(System.currentTimeMillis());
        a(au.LEGIT);
    }

    public ag(String error) {
        this();
        a(error);
    }

    public ag(Throwable e) {
        this();
        a(a(e));
    }

    /**
     * Prints t and then each cause in turn into one string; returns null for a null throwable or
     * if printing throws.
     */
    private String a(Throwable t) {
        String ret = null;
        if (t == null) {
            return null;
        }
        try {
            Writer sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            while (true) {
                t = t.getCause();
                if (t == null) {
                    break;
                }
                t.printStackTrace(pw);
            }
            ret = sw.toString();
            pw.close();
            sw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * true gives LEGIT and false gives ALIEN; the method returns this so calls can be chained.
     */
    public ag a(boolean legit) {
        a(legit ? au.LEGIT : au.ALIEN);
        return this;
    }

    @Override
    public void a(bn s, String key) {
        bc sp = null;
        // The search is skipped when s.s() is 0, and the new bc is then created directly.
        if (s.s() > 0) {
            Iterator<bc> it = s.u().iterator();
            while (true) {
                if (it.hasNext()) {
                    bc p = it.next();
                    if (key.equals(p.c())) {
                        sp = p;
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        if (sp == null) {
            sp = new bc();
            sp.a(key);
            s.a(sp);
        }
        sp.a(this);
    }
}
