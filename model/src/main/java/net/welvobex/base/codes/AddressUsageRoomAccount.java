/*
 * Associates three room usages with short codes and back; fromCode scans all constants and throws
 * IllegalArgumentException for unknown values, and containerName lists two qualified names, one
 * under contract1 and one under account1, that share this code set.
 */
package net.welvobex.base.codes;

public enum AddressUsageRoomAccount {

  WAREHOUSE((short)11116),
  STABLE((short)11115),
  OTHER((short)1800)

  ;

  private AddressUsageRoomAccount(
    short code
  ) {
    this.code = code;
  }

  public short code(
  ) {
    return this.code;
  }

  public static AddressUsageRoomAccount fromCode(
    short code
  ) throws IllegalArgumentException {
    for (AddressUsageRoomAccount e : AddressUsageRoomAccount.values()) {
      if (e.code == code) {
        return e;
      }
    }
    throw new IllegalArgumentException("unknown code " + Short.toString(code));
  }

  private final short code;

  public static String[] containerName(
  ) {
    return new String[]{
      "org:melmetra:kernel:contract1:Room:usage",
      "org:melmetra:kernel:account1:Room:usage",
    };
  }

}
