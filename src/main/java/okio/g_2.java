/*
 * Declares a buffered sink built on y and WritableByteChannel that exposes its f_2 buffer; every
 * write method except a(a0) returns g_2, so calls can be chained.
 */
package okio;

import java.nio.channels.WritableByteChannel;

public interface g_2 extends y, WritableByteChannel {
  /** Returns this sink's internal buffer. */
  f_2 getBuffer();

  g_2 a(ByteString byteString);

  g_2 write(byte[] source);

  g_2 write(byte[] source, int offset, int byteCount);

  long a(a0 source);

  g_2 a(String string);

  g_2 writeByte(int b);

  g_2 writeShort(int s);

  g_2 writeInt(int i);

  g_2 b(long v);

  g_2 f(long v);

  f_2 c();

  @Override
  void flush();

  g_2 a();

  g_2 d();
}
