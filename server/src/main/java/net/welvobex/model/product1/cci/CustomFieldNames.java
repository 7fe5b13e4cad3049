/*
 * Holds string constants that name custom fields. Since such names are compared as text, the value
 * of a constant counts, not its Java name, and several values differ from their constant names in
 * spelling, case or style.
 */
package net.welvobex.model.product1.cci;

public class CustomFieldNames {

    /**
     * Private, so other classes cannot create instances; the class only serves as a holder of
     * constants.
     */
    private CustomFieldNames() {
    }

    /**
     * This value and the next use snake_case, unlike the camelCase used by most values here, so a
     * match must use the exact form.
     */
    public static final String FIBL_SAMPLE_CODE = "sample_code";
    public static final String NPK_SUFFFIX = "npk_sf";
    public static final String COUNT = "count";
    public static final String COUNTER = "counter";
    public static final String DENSITY = "density";
    public static final String MINIMUM = "minimum";
    public static final String MAXIMUM = "maximum";
    public static final String DETAILS = "details";
    /**
     * The value is "equipment", not "resource", so any code that matches by string must use
     * "equipment".
     */
    public static final String RESOURCE = "equipment";
    public static final String GRADE = "grade";
    public static final String INSURANCE_CASE = "insuranceCase";
    public static final String INITIAL_OPERATION = "initialOperation";
    public static final String CLOSE_ORDER = "closeOrder";
    public static final String REFERENCE_DATE = "referenceDate";
    public static final String CUSTOMER_REFERENCE = "customerReference";
    public static final String COMMENT = "comment";
    public static final String SIGNING_TIME = "signingTime";
    public static final String SIGNATURE = "signature";
    public static final String SIGNER = "signer";
    /**
     * The value carries a capital T, "startTime", and ENDTIME likewise has "endTime".
     */
    public static final String STARTTIME = "startTime";
    public static final String ENDTIME = "endTime";
    public static final String DILUTION = "dilution";
    public static final String WEIDE = "weide";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String VOLUME = "volume";
    public static final String AREAL_DENSITY = "arealDensity";
    public static final String BREAK_FROM = "breakFrom";
    public static final String BREAK_UNTIL = "breakUntil";
    public static final String CONCENTRATION = "concentration";
    public static final String LENGTH = "length";
    public static final String DURATION = "duration";
    public static final String RATING = "rating";
    public static final String VALUATION = "valuation";
    public static final String PACKAGE_SIZE = "packageSize";
    public static final String CONVERSION_FACTOR = "conversionFactor";
    public static final String ORDER_LINK_TYPE = "orderLinkType";
    public static final String EMPLOYEE = "employee";
    public static final String PRICE = "price";
    public static final String PRICE_SALE = "priceSale";
    public static final String PRICE_PURCHASE = "pricePurchase";
    /**
     * The value has a capital W, "stopWatch", though the constant name is written as one word.
     */
    public static final String STOPWATCH = "stopWatch";
    public static final String AREA = "area";
    public static final String THICKNESS = "thickness";
    public static final String SHAPE = "shape";
    public static final String REALM = "realm";
    public static final String ADDRESS = "address";
    public static final String SERIAL_NUMBER = "serialNumber";
    public static final String ABSENCE_RATE = "absenceRate";
    /**
     * Both sum values are spelled with a double m, "summ1D" and "summ2D", and comparisons need
     * exactly these strings.
     */
    public static final String SUM_1D = "summ1D";
    public static final String SUM_2D = "summ2D";
    public static final String RELATED_PRODUCTCLASS = "relatedProductClass";
    public static final String DIAMETER = "diameter";
    public static final String LOCATION = "location";
    public static final String BAY = "bay";
    public static final String GRAIN_SIZE = "grainSize";
    public static final String YEAR_BUILT = "yearBuilt";

    public static final String GROUP = "group";
}
