package net.welvobex.base.codes;

public enum AddressUsagePhoneNumber {

  SKYPE((short)11200)

  ;

  private AddressUsagePhoneNumber(
    short code
  ) {
    this.code = code;
  }

  public short code(
  ) {
    return this.code;
  }

  public static AddressUsagePhoneNumber fromCode(
    short code
  ) throws IllegalArgumentException {
    for (AddressUsagePhoneNumber e : AddressUsagePhoneNumber.values()) {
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
      "org:melmetra:kernel:account1:PhoneNumber:usage",
    };
  }

}
