/*
 * Maps nine contract states to short codes and back. The open states sit at 510, 515, 520 and 530,
 * the scheduled ones at 540 and 550, CLOSED and CANCELLED at 1591 and 1592, and NA at 0; fromCode
 * throws for any other code. containerName lists three names, the first unqualified, that share
 * this code set.
 */
package net.welvobex.base.codes;

public enum ContractState {

  NA((short)0),
  CANCELLED((short)1592),
  SCHEDULED_ACTIVE((short)540),
  SCHEDULED_COMPLETE((short)550),
  CLOSED((short)1591),
  OPEN_REMOTE_PENDING((short)530),
  OPEN_REMOTE((short)520),
  OPEN((short)510),
  OPEN_LOCKED((short)515)

  ;

  private ContractState(
    short code
  ) {
    this.code = code;
  }

  public short code(
  ) {
    return this.code;
  }

  public static ContractState fromCode(
    short code
  ) throws IllegalArgumentException {
    for (ContractState e : ContractState.values()) {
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
      "contractState",
      "org:melmetra:kernel:contract1:SalesContractPosition:contractPositionState",
      "org:melmetra:kernel:contract1:SalesContract:contractState",
    };
  }

}
