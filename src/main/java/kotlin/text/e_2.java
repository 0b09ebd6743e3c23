/*
 * Gathers static pass-through methods that forward their arguments unchanged to m, j_2 and
 * StringsKt__StringsKt and return whatever those produce.
 */
package kotlin.text;

import java.io.IOException;

public final class e_2 extends o {

    public static String a(String str, String str2, String str3, boolean flag, int flags, Object obj) {
        return m.a(str, str2, str3, flag, flags, obj);
    }

    /**
     * Any IOException raised while writing to the appendable reaches the caller through the throws
     * clause.
     */
    public static <T> void a(Appendable appendable, T element, kotlin.f.a.b<? super T, ? extends CharSequence> transform) throws IOException {
        j_2.a(appendable, element, transform);
    }

    public static boolean a(CharSequence charSequence, CharSequence charSequence2, boolean flag, int flags, Object obj) {
        return StringsKt__StringsKt.a(charSequence, charSequence2, flag, flags, obj);
    }
}
