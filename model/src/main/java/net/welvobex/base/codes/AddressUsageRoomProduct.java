/*
 * Translates between two room usage constants and their short codes, 11118 and 1800; any other
 * code makes fromCode throw IllegalArgumentException, and containerName returns a fresh
 * single-entry array on each call.
 */
package net.welvobex.base.codes;

public enum AddressUsageRoomProduct {

  LOCATION((short)11118),
  OTHER((short)1800)

  ;

  private AddressUsageRoomProduct(
    short code
  ) {
    this.code = code;
  }

  public short code(
  ) {
    return this.code;
  }

  public static AddressUsageRoomProduct fromCode(
    short code
  ) throws IllegalArgumentException {
    for (AddressUsageRoomProduct e : AddressUsageRoomProduct.values()) {
      if (e.code == code) {
        return e;
      }
    }
    throw new IllegalArgumentException("unknown code " + Short.toString(code));
  }

  private final short code;

  public static String[] containerName(
  ) {
    return new String[]{"org:melmetra:kernel:product1:Room:usage"};
  }

}
