/*
 * Exposes two static entry points that pass every argument unchanged to the matching f_2 methods
 * and return what those methods give back.
 */
package kotlin.h;

public final class b extends f_2 {

    /**
     * All eight arguments go straight through, so what flags and obj select is decided in f_2.
     */
    public static String a(a sequence, CharSequence charSequence, CharSequence charSequence2, CharSequence charSequence3, int i, CharSequence charSequence4, kotlin.f.a.b function, int flags, Object obj) {
        return f_2.a(sequence, charSequence, charSequence2, charSequence3, i, charSequence4, function, flags, obj);
    }

    public static <T, R> a<R> a(a<? extends T> receiver$0, kotlin.f.a.b<? super T, ? extends R> transform) {
        return f_2.a(receiver$0, transform);
    }
}
