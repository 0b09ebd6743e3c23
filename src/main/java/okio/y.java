package okio;

import java.io.Closeable;
import java.io.Flushable;

/**
 * A sink is writable, flushable and closable, and it exposes its own timeout.
 */
public interface y extends Closeable, Flushable {
  void write(f_2 source, long byteCount);


  @Override
  void flush();

  /**
   * Returns the timeout for this sink.
   */
  b0 timeout();

  @Override
  void close();
}
