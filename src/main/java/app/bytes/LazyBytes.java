/*
 * Caches computeBytes results behind a weak reference and recomputes them on the first call and
 * whenever the garbage collector has cleared the array. getBytes locks the instance, so concurrent
 * callers never compute at the same time.
 */
package app.bytes;

import java.lang.ref.WeakReference;

/** Thread-safe, lazily computed bytes, cached through a weak reference. */
public abstract class LazyBytes extends BaseBytes {

  public static final WeakReference<byte[]> EMPTY_REF = new WeakReference<>(null);

  public WeakReference<byte[]> cachedBytes = EMPTY_REF;

  public LazyBytes(byte[] bytes) {
    super(bytes);
  }

  public abstract byte[] computeBytes();

  @Override
  public final byte[] getBytes() {
    synchronized (this) {
      byte[] value = cachedBytes.get();

      if (value == null) {
        value = computeBytes();
        cachedBytes = new WeakReference<>(value);
      }

      return value;
    }
  }
}
