package merlin.util;

/**
 * A set of option flags packed in an int: get(flag) tells whether all the bits of flag are set.
 */
public class BitOptions {

  private final int d_bits;

  public BitOptions(int bits) {
    d_bits = bits;
  }

  public boolean get(int flag) {
    return (d_bits & flag) == flag;
  }
}
