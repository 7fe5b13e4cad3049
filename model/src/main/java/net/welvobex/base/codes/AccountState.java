package net.welvobex.base.codes;

public enum AccountState {

  CEASED((short)2)

  ;

  private AccountState(
    short code
  ) {
    this.code = code;
  }

  public short code(
  ) {
    return this.code;
  }

  public static AccountState fromCode(
    short code
  ) throws IllegalArgumentException {
    for (AccountState e : AccountState.values()) {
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
      "org:melmetra:kernel:account1:Account:accountState",
    };
  }

}
