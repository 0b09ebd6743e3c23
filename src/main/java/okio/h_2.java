/*
 * Declares a buffered source built on a0 and ReadableByteChannel that exposes its f_2 buffer. It
 * reads fixed-width integers, byte arrays, ByteStrings and charset-decoded strings, and can peek,
 * skip and return an InputStream; e(long) and a(f_2, long) declare EOFException.
 */
package okio;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

public interface h_2 extends a0, ReadableByteChannel {
  /** Returns this source's internal buffer. */
  f_2 getBuffer();

  boolean h();

  void e(long byteCount) throws EOFException;

  boolean a(long byteCount);

  byte readByte();

  short readShort();

  int readInt();

  long readLong();

  ByteString c(long byteCount);

  byte[] g(long byteCount);

  byte[] f();

  void readFully(byte[] sink);

  long b();

  int a(r options);

  void a(f_2 sink, long byteCount) throws EOFException;


  String a(Charset charset);

  String e();

  String d(long byteCount);

  long i();

  InputStream j();

  h_2 peek();

  void skip(long byteCount);

}
