/*
 * Converts calendar day kinds to and from short codes 0 to 40 in steps of ten, declared out of
 * numeric order. Lookup is a linear scan, and because every code is distinct, declaration order
 * does not change which constant is found.
 */
package net.welvobex.base.codes;

public enum CalendarDayType {

  WORKING_DAY((short)40),
  PUBLIC_HOLIDAY((short)20),
  VACAATIONS((short)10),
  ILLNESS((short)30),
  OTHER((short)0)

  ;

  private CalendarDayType(
    short code
  ) {
    this.code = code;
  }

  public short code(
  ) {
    return this.code;
  }

  public static CalendarDayType fromCode(
    short code
  ) throws IllegalArgumentException {
    for (CalendarDayType e : CalendarDayType.values()) {
      if (e.code == code) {
        return e;
      }
    }
    throw new IllegalArgumentException("unknown code " + Short.toString(code));
  }

  private final short code;

  public static String[] containerName(
  ) {
    return new String[]{"org:melmetra:lifestock:kernel:activity1:AcoCalendarDay:type"};
  }

}
