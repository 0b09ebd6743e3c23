/*
 * Tracks one keyed value for a subclass, which supplies the raw value through f(). The class holds
 * a current ay state and a history list of ax entries. a(az) loads both for this key, a() records
 * a change, and c() reports whether the state's count is still 20 or below.
 */
package u.aly;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class a {
    private List<ax> b;
    private ay c;
    private final String a;

    public abstract String f();

    public a(String key) {
        this.a = key;
    }

    // Stores a new entry when the normalized value differs from the current one, keeping at most 10 entries.
    private boolean g() {
        ay state = this.c;
        String versionName = state == null ? null : state.c();
        // With no state yet, the count starts from 0, so the first record gets count 1.
        int recordCount = state == null ? 0 : state.j();
        String recordedVersionName = a(f());
        // A null normalized value never records, so a raw value such as " Unknown " leaves state
        // and history unchanged.
        if (recordedVersionName != null && !recordedVersionName.equals(versionName)) {
            if (state == null) {
                state = new ay();
            }
            state.a(recordedVersionName);
            state.a(System.currentTimeMillis());
            state.a(recordCount + 1);
            ax v = new ax();
            v.a(this.a);
            v.c(recordedVersionName);
            v.b(versionName);
            // Each entry holds the key, the new value, the previous value (null on the first
            // record) and the state's f().
            v.a(state.f());
            if (this.b == null) {
                this.b = new ArrayList<>(2);
            }
            this.b.add(v);
            if (this.b.size() > 10) {
                this.b.remove(0);
            }
            this.c = state;
            return true;
        }
        return false;
    }

    public String a(String value) {
        if (value == null) {
            return null;
        }
        String trimed = value.trim();
        if (trimed.length() == 0) {
            return null;
        }
        // Normalization trims the value and turns empty text, "0" and "unknown" in any letter case
        // into null.
        if ("0".equals(trimed)) {
            return null;
        }
        if ("unknown".equals(trimed.toLowerCase(Locale.US))) {
            return null;
        }
        return trimed;
    }

    public void a(List<ax> history) {
        this.b = history;
    }

    public void a(az appInfo) {
        // The cast state is null when the map has no entry for this key.
        this.c = (ay) appInfo.d().get(this.a);
        List<ax> history = appInfo.j();
        if (history != null && history.size() > 0) {
            if (this.b == null) {
                // Entries with this key are appended to any list already held rather than
                // replacing it.
                this.b = new ArrayList<>();
            }
            for (ax v : history) {
                if (this.a.equals(v.a)) {
                    this.b.add(v);
                }
            }
        }
    }

    public boolean a() {
        return g();
    }

    public String b() {
        return this.a;
    }

    public boolean c() {
        // A count of 20 gives true and 21 gives false.
        return this.c == null || this.c.j() <= 20;
    }

    public ay d() {
        return this.c;
    }

    public List<ax> e() {
        return this.b;
    }
}
