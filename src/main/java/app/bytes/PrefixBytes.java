package app.bytes;

import java.util.Arrays;

/** Keeps the full bytes; the base class receives only the first 25 of them. */
public final class PrefixBytes extends BaseBytes {
  public final byte[] bytes;

  public PrefixBytes(byte[] bytes) {
    // Inputs shorter than 25 bytes are zero-padded in this copy; the field below keeps the
    // original array unchanged.
    super(Arrays.copyOfRange(bytes, 0, 25));
    this.bytes = bytes;
  }

  @Override
  public final byte[] getBytes() {
    return bytes;
  }
}
