/*
 * Adds itself directly to the given bn, ignoring the key.
 */
package u.aly;

public class aj extends bl implements u0 {
    @Override
    public void a(bn s, String key) {
        s.a(this);
    }
}
