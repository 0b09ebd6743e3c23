/*
 * Converts between byte arrays and BitSets with the last byte holding the lowest bits: bit i sits
 * in byte (length - i/8 - 1) at position i%8. The instance methods write or read a BitSet as
 * ceil(size/8) bytes through the inherited a(byte) and t().
 */
package u.aly;

import java.util.BitSet;

public final class a0 extends da {
    public static BitSet a(byte[] bytes) {
        BitSet set = new BitSet();
        for (int i = 0; i < bytes.length * 8; i++) {
            // For bytes {0x01, (byte) 0x80}, i=7 checks byte 1 against 0x80 and i=8 checks byte 0
            // against 0x01, which gives bits {7, 8}.
            if ((bytes[(bytes.length - (i / 8)) - 1] & (1 << (i % 8))) > 0) {
                set.set(i);
            }
        }
        return set;
    }

    public static byte[] b(BitSet bits, int size) {
        // A size of 10 gives 2 bytes, and a size of 0 gives an empty array.
        int nBytes = (int) Math.ceil((size * 1.0d) / 8.0d);
        byte[] bytes = new byte[nBytes];
        for (int i = 0; i < bits.length(); i++) {
            if (bits.get(i)) {
                int v = (nBytes - (i / 8)) - 1;
                bytes[v] = (byte) (bytes[v] | (1 << (i % 8)));
            }
        }
        return bytes;
    }

    public void a(BitSet bs, int size) {
        byte[] buf = b(bs, size);
        for (byte b : buf) {
            a(b);
        }
    }

    public BitSet b(int size) throws dv {
        int nByte = (int) Math.ceil((size * 1.0d) / 8.0d);
        byte[] buf = new byte[nByte];
        for (int i = 0; i < nByte; i++) {
            buf[i] = t();
        }
        return a(buf);
    }

    @Override
    public Class<? extends b0> c() {
        return e0.class;
    }

    protected a0() {
        super(null, 0L);
    }
}
