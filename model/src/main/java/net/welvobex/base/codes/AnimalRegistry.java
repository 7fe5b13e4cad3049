/*
 * Maps seven registry constants to short codes spaced by ten, from 0 to 60, and back. fromCode
 * walks values() and throws on codes between the steps, such as 15; containerName returns the two
 * qualified names, for the Animal and AnimalCreator classes, that use these codes.
 */
package net.welvobex.base.codes;

public enum AnimalRegistry {

  SINGLE_PIG((short)40),
  SHEEP((short)50),
  SUISAG_DECENTRALIZED((short)30),
  SUISAG_CENTRALIZED((short)20),
  TVD((short)10),
  NONE((short)0),
  GOAT((short)60)

  ;

  private AnimalRegistry(
    short code
  ) {
    this.code = code;
  }

  public short code(
  ) {
    return this.code;
  }

  public static AnimalRegistry fromCode(
    short code
  ) throws IllegalArgumentException {
    for (AnimalRegistry e : AnimalRegistry.values()) {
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
      "org:melmetra:lifestock:kernel:product1:Animal:registry",
      "org:melmetra:lifestock:kernel:product1:AnimalCreator:registry",
    };
  }

}
