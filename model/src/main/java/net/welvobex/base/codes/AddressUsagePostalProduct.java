/*
 * Maps the single short code 11119 to its enum constant and back, and names the one qualified
 * container that uses this code set; fromCode rejects any other value.
 */
package net.welvobex.base.codes;

public enum AddressUsagePostalProduct {

  DEFAULT((short)11119)

  ;

  private AddressUsagePostalProduct(
    short code
  ) {
    this.code = code;
  }

  public short code(
  ) {
    return this.code;
  }

  public static AddressUsagePostalProduct fromCode(
    short code
  ) throws IllegalArgumentException {
    // Linear scan in declaration order; the first constant whose code matches is returned.
    for (AddressUsagePostalProduct e : AddressUsagePostalProduct.values()) {
      if (e.code == code) {
        return e;
      }
    }
    throw new IllegalArgumentException("unknown code " + Short.toString(code));
  }

  private final short code;

  public static String[] containerName(
  ) {
    return new String[]{"org:melmetra:kernel:product1:PostalAddress:usage"};
  }

}
