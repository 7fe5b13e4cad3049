/*
 * Enumerates field editor kinds, each with a short code and a formula group name, and looks them
 * up either way. Codes run from 0 to 123 in declaration order, so each code equals the constant's
 * ordinal. fromCode returns one constant or throws; fromFormula gathers every constant sharing a
 * group, so the members of a group can be found as a set. containerName names the one qualified
 * container using this code set.
 */
package net.welvobex.base.codes;

import java.util.ArrayList;
import java.util.List;

public enum ConfigEditor {

  /**
   * NONE is a real string, not null, and marks constants outside any named group;
   * fromFormula("NONE") therefore returns most of the list.
   */
  STANDARD((short)0, "NONE"),
  STANDARD_NO_LABEL((short)1, "NONE"),
  LOCATION((short)2, "NONE"),
  TEXT((short)3, "NONE"),
  PRICE((short)4, "NONE"),
  PRICECALC_PRICEPURCHASE((short)5, "NONE"),
  PRICECALC_EXCHANGERATE((short)6, "NONE"),
  PRICECALC_MARGIN((short)7, "NONE"),
  /**
   * Named groups: QUANTITYCALC1 has codes 8 to 10, WORKTIME 12 to 14, QUANTITYCALC2 15 to 18,
   * COUNTER 22 to 24, WORKTIME2 82 to 85, COUNTER3 86 to 89 and DATE_DIFF 122 to 123.
   */
  QUANTITYCALC1_FIELD1((short)8, "QUANTITYCALC1"),
  QUANTITYCALC1_FIELD2((short)9, "QUANTITYCALC1"),
  QUANTITYCALC1_COEFFICIENT((short)10, "QUANTITYCALC1"),
  EMPLOYEE((short)11, "NONE"),
  WORKTIME_START((short)12, "WORKTIME"),
  WORKTIME_END((short)13, "WORKTIME"),
  WORKTIME_BREAK((short)14, "WORKTIME"),
  QUANTITYCALC2_AREA((short)15, "QUANTITYCALC2"),
  QUANTITYCALC2_AREALDENSITY((short)16, "QUANTITYCALC2"),
  QUANTITYCALC2_PACKAGESIZE((short)17, "QUANTITYCALC2"),
  QUANTITYCALC2_COEFFICIENT((short)18, "QUANTITYCALC2"),
  STOPWATCH1_DURATION((short)19, "NONE"),
  STOPWATCH1_DETAILS((short)20, "NONE"),
  STOPWATCH2_DETAILS((short)21, "NONE"),
  COUNTER_START((short)22, "COUNTER"),
  COUNTER_END((short)23, "COUNTER"),
  COUNTER_COEFFICIENT((short)24, "COUNTER"),
  SUMM1D((short)25, "NONE"),
  SUMM2D((short)26, "NONE"),
  SORT_FIELD((short)27, "NONE"),
  GPS_LONGITUDE((short)28, "NONE"),
  GPS_LATITUDE((short)29, "NONE"),
  SIGNATURE_SIGNER((short)30, "NONE"),
  SIGNATURE_TIME((short)31, "NONE"),
  SIGNATURE_IMG((short)32, "NONE"),
  COUNTER1_DETAILS((short)33, "NONE"),
  COUNTER1_COUNT((short)34, "NONE"),
  COUNTER2_DETAILS((short)35, "NONE"),
  TEXT_SIMPLE((short)36, "NONE"),
  POSITION_NAME((short)37, "NONE"),
  INTERVAL_BEGIN((short)38, "NONE"),
  INTERVAL_END((short)39, "NONE"),
  TEXT_ORDERDEFAULT((short)40, "NONE"),
  EMPLOYEE_PARTNER((short)41, "NONE"),
  QUANTITY2_QUANTITY((short)42, "NONE"),
  QUANTITY2_RATIO((short)43, "NONE"),
  SIGNATURE_REQUIRED((short)44, "NONE"),
  THIRDPARTY((short)45, "NONE"),
  /**
   * TRUCKWEIGHT covers only the two weight entries, 46 and 48, while the time entries 47 and 49
   * are in NONE, so fromFormula("TRUCKWEIGHT") returns TRUCK_ENTRY_WEIGHT then TRUCK_EXIT_WEIGHT.
   */
  TRUCK_ENTRY_WEIGHT((short)46, "TRUCKWEIGHT"),
  TRUCK_ENTRY_TIME((short)47, "NONE"),
  TRUCK_EXIT_WEIGHT((short)48, "TRUCKWEIGHT"),
  TRUCK_EXIT_TIME((short)49, "NONE"),
  CAN_REOPEN_POSITION((short)50, "NONE"),
  QUANTITY((short)51, "NONE"),
  PRODUCTREFERENCE_REF((short)52, "NONE"),
  PRODUCTREFERENCE_NAME((short)53, "NONE"),
  PRODUCTREFERENCE_FILTER((short)54, "NONE"),
  WORKTIME1_START1((short)55, "NONE"),
  WORKTIME1_END1((short)56, "NONE"),
  WORKTIME1_START2((short)57, "NONE"),
  WORKTIME1_END2((short)58, "NONE"),
  WORKTIME1_BREAK((short)59, "NONE"),
  WORKTIME1_QUANTITY((short)60, "NONE"),
  MULTIPOS_PRODUCT((short)61, "NONE"),
  DISCOUNT((short)62, "NONE"),
  STANDARD_COMMENT((short)63, "NONE"),
  NUMERIC_WIDE((short)64, "NONE"),
  DURATIONCALC_START((short)65, "NONE"),
  DURATIONCALC_END((short)66, "NONE"),
  DURATIONCALC_DURATION((short)67, "NONE"),
  SIGNATURE_SIGNER2((short)68, "NONE"),
  SIGNATURE_IMG2((short)69, "NONE"),
  DURATIONCALC2_START((short)70, "NONE"),
  DURATIONCALC2_END((short)71, "NONE"),
  DURATIONCALC2_DURATION((short)72, "NONE"),
  BARCODE_EAN128((short)73, "NONE"),
  BARCODE_DATAMATRIX((short)74, "NONE"),
  TIMESTAMP((short)75, "NONE"),
  STABLE((short)76, "NONE"),
  CATALOG_PRODUCT_NUMBER((short)77, "NONE"),
  CATALOG_PRODUCT_PREFIX((short)78, "NONE"),
  GPS1_LONGITUDE((short)79, "NONE"),
  GPS1_LATITUDE((short)80, "NONE"),
  TIMESTAMP1((short)81, "NONE"),
  WORKTIME2_START((short)82, "WORKTIME2"),
  WORKTIME2_END((short)83, "WORKTIME2"),
  WORKTIME2_BREAK((short)84, "WORKTIME2"),
  WORKTIME2_COUNT((short)85, "WORKTIME2"),
  COUNTER3_DETAILS((short)86, "COUNTER3"),
  COUNTER3_COUNT((short)87, "COUNTER3"),
  COUNTER3_CONVERSION((short)88, "COUNTER3"),
  COUNTER3_COEFFICIENT((short)89, "COUNTER3"),
  PRODUCT1_FILTER((short)90, "NONE"),
  PRODUCT1_PRODUCT((short)91, "NONE"),
  PRODUCT2_FILTER((short)92, "NONE"),
  PRODUCT2_PRODUCT((short)93, "NONE"),
  SECOND_HAND_SELECTION((short)94, "NONE"),
  SECOND_HAND_ORIGINAL((short)95, "NONE"),
  SECOND_HAND_NUMBER((short)96, "NONE"),
  SPACER((short)97, "NONE"),
  PRODUCTA_FILTER((short)98, "NONE"),
  PRODUCTA_PRODUCT((short)99, "NONE"),
  CAN_DELETE_POSITION((short)100, "NONE"),
  BARCODE_RFID((short)101, "NONE"),
  VALIDATION_SUM((short)102, "NONE"),
  RANDOM_NUMBER((short)103, "NONE"),
  TZW_WEIGHT((short)104, "NONE"),
  TZW_TZW((short)105, "NONE"),
  TZW_FACTOR((short)106, "NONE"),
  TZW_START((short)107, "NONE"),
  BARCODE_RFIDM((short)108, "NONE"),
  BARCODE_RFID_UHF((short)109, "NONE"),
  POSITION_MULTI((short)110, "NONE"),
  BARCODE_ALL((short)111, "NONE"),
  TEXT_PRIVATE((short)112, "NONE"),
  BARCODE_EAN128_TVD((short)113, "NONE"),
  DOS_DOSIS((short)114, "NONE"),
  DOS_FACTOR((short)115, "NONE"),
  DOS_WEIGHT((short)116, "NONE"),
  DOS_MEDI((short)117, "NONE"),
  DOS_MEDIFILTER((short)118, "NONE"),
  BOOLEAN((short)119, "NONE"),
  PARTNER((short)120, "NONE"),
  BARCODE_ALL_UNCHANGEABLE((short)121, "NONE"),
  DATE_DIFF_BEGIN((short)122, "DATE_DIFF"),
  /**
   * Taking the next code, 124, for a new constant keeps codes unique and equal to ordinals; a
   * repeated code would make fromCode return only the earlier constant.
   */
  DATE_DIFF_END((short)123, "DATE_DIFF")

  ;

  private ConfigEditor(
    short code,
    String formula
  ) {
    this.code = code;
    // new String makes a distinct copy of the literal, and the copy compares equal to it, so
    // fromFormula is unaffected.
    this.formula = formula == null
      ? null
      : new String(formula);
  }

  public short code(
  ) {
    return this.code;
  }

  public static ConfigEditor fromCode(
    short code
  ) throws IllegalArgumentException {
    // Scans in declaration order; with codes equal to ordinals, code 40 is found at position 40,
    // TEXT_ORDERDEFAULT.
    for (ConfigEditor e : ConfigEditor.values()) {
      if (e.code == code) {
        return e;
      }
    }
    throw new IllegalArgumentException("unknown code " + Short.toString(code));
  }

  private final short code;

  public String formula(
  ) {
    return this.formula;
  }

  public static List<ConfigEditor> fromFormula(
    String formula
  ) {
    List<ConfigEditor> values = new ArrayList<ConfigEditor>();
    for (ConfigEditor e : ConfigEditor.values()) {      
      // The constant is skipped when exactly one side is null; as no constant has a null formula,
      // fromFormula(null) returns an empty list. Matching uses String.compareTo, so it is
      // case-sensitive and "worktime" finds nothing.
      if (
        (formula == null) ^ 
        (e.formula == null)
      ){}
      else if (
        formula == null ||
        formula.compareTo(e.formula) == 0
      ) values.add(e);
    }
    return values;
  }
  
  private final String formula;

  public static String[] containerName(
  ) {
    // A new array is built on every call, so a caller changing it does not affect later calls.
    return new String[]{"org:melmetra:lifestock:kernel:product1:AbstractCustomField:editor"};
  }

}
