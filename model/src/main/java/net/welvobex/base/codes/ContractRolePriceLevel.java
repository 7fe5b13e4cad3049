/*
 * Holds a single price level constant with short code 100 and converts between it and the code,
 * throwing IllegalArgumentException for any other value; containerName names the one qualified
 * attribute using these codes.
 */
package net.welvobex.base.codes;

public enum ContractRolePriceLevel {

  ACCORDING_TO_ORDER((short)100)

  ;

  private ContractRolePriceLevel(
    short code
  ) {
    this.code = code;
  }

  public short code(
  ) {
    return this.code;
  }

  public static ContractRolePriceLevel fromCode(
    short code
  ) throws IllegalArgumentException {
    for (ContractRolePriceLevel e : ContractRolePriceLevel.values()) {
      if (e.code == code) {
        return e;
      }
    }
    throw new IllegalArgumentException("unknown code " + Short.toString(code));
  }

  private final short code;

  public static String[] containerName(
  ) {
    return new String[]{"org:melmetra:lifestock:kernel:product1:ContractAssignmentPriceLevel:contractRole"};
  }

}
