/*
 * Pairs each cash discount term with a short code and two integers, days and percent, parsed from
 * strings in the constructor. There are three lookups: fromCode returns one constant or throws,
 * while fromDays and fromPercent return every constant whose field equals the argument, in
 * declaration order.
 */
package net.welvobex.base.codes;

import java.util.ArrayList;
import java.util.List;

public enum CashDiscount {

  /**
   * Each code equals days times ten plus percent, so D14P2 gives 14 * 10 + 2 = 142 and NONE gives
   * 0; because fromCode returns the first match, a new entry needs a code no other constant uses.
   */
  D5P1((short)51, "5", "1"),
  D5P2((short)52, "5", "2"),
  D5P3((short)53, "5", "3"),
  D5P4((short)54, "5", "4"),
  D5P5((short)55, "5", "5"),
  D10P1((short)101, "10", "1"),
  D10P2((short)102, "10", "2"),
  D10P3((short)103, "10", "3"),
  D10P4((short)104, "10", "4"),
  D10P5((short)105, "10", "5"),
  D14P2((short)142, "14", "2"),
  D14P5((short)145, "14", "5"),
  D15P4((short)154, "15", "4"),
  D20P2((short)202, "20", "2"),
  D20P3((short)203, "20", "3"),
  D30P2((short)302, "30", "2"),
  D0P2((short)2, "0", "2"),
  D0P3((short)3, "0", "3"),
  NONE((short)0, "0", "0")

  ;

  private CashDiscount(
    short code,
    String days,
    String percent
  ) {
    this.code = code;
    // Integer.valueOf throws NumberFormatException on a non-numeric string, which would fail class
    // initialisation; a null string stays null.
    this.days = days == null
      ? null
      : Integer.valueOf(days);
    this.percent = percent == null
      ? null
      : Integer.valueOf(percent);
  }

  public short code(
  ) {
    return this.code;
  }

  public static CashDiscount fromCode(
    short code
  ) throws IllegalArgumentException {
    for (CashDiscount e : CashDiscount.values()) {
      if (e.code == code) {
        return e;
      }
    }
    throw new IllegalArgumentException("unknown code " + Short.toString(code));
  }

  private final short code;

  public Integer days(
  ) {
    return this.days;
  }

  public static List<CashDiscount> fromDays(
    Integer days
  ) {
    List<CashDiscount> values = new ArrayList<CashDiscount>();
    for (CashDiscount e : CashDiscount.values()) {      
      // The constant is skipped when exactly one side is null; since every constant has days set,
      // fromDays(null) yields an empty list, while fromDays(5) yields D5P1 through D5P5.
      if (
        (days == null) ^ 
        (e.days == null)
      ){}
      else if (
        days == null ||
        days.compareTo(e.days) == 0
      ) values.add(e);
    }
    return values;
  }
  
  private final Integer days;

  public Integer percent(
  ) {
    return this.percent;
  }

  public static List<CashDiscount> fromPercent(
    Integer percent
  ) {
    List<CashDiscount> values = new ArrayList<CashDiscount>();
    for (CashDiscount e : CashDiscount.values()) {      
      if (
        (percent == null) ^ 
        (e.percent == null)
      ){}
      else if (
        percent == null ||
        percent.compareTo(e.percent) == 0
      ) values.add(e);
    }
    return values;
  }
  
  private final Integer percent;

  public static String[] containerName(
  ) {
    return new String[]{
      "org:melmetra:lifestock:kernel:contract1:AcoSalesContract:cashDiscount",
      "org:melmetra:lifestock:kernel:contract1:AcoSalesContractCreator:cashDiscount",
    };
  }

}
