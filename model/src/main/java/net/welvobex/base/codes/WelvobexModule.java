/*
 * Links each module to a short code and to a product path that the constructor builds once from an
 * xri string. fromCode goes from a code to a module and throws on unknown codes; fromProductId
 * goes from a path to a list of modules in declaration order, and productId gives the path back.
 * containerName names the two qualified parameters that use this code set.
 */
package net.welvobex.base.codes;

import java.util.ArrayList;
import java.util.List;

import org.openmdx.base.naming.Path;

public enum WelvobexModule {

  /**
   * Codes are distinct but declared out of numeric order, so values() yields WorktimeAndAbsences
   * (120) before Accounting (80), and lists built from values() follow this order rather than the
   * codes.
   */
  WorktimeAndAbsences(
    (short)120,
    "xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/product/LXZD1U8ARKMI0NBQ5VKRPK1KB"
  ),
  Accounting(
    (short)80,
    "xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/product/R1UYTA804X3362VPXTJEAPBHR"
  ),
  Disposition(
    (short)100,
    "xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/product/3G6BC7Y0POJJ7X6WQTA6B8IBQ"
  ),
  IndividualAnimalIdentification(
    (short)140,
    "xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/product/360WOCNHTX0J00ZH21NTKDK29"
  ),
  GroupFatteningPigs(
    (short)10,
    "xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/product/DcEgYP6MEd2cLMER5YJWog"
  ),
  HerdManagement(
    (short)40,
    "xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/product/3BSZO7S6TEQCGGP1XCQJ75LTZ"
  ),
  CostAccounting(
    (short)90,
    "xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/product/94NAS1ZG3OKPVD18DICLHWU9L"
  ),
  CustomerManagement(
    (short)50,
    "xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/product/3N1QUGO7XVD9DD93TDP291QEJ"
  ),
  Pimatec(
    (short)130,
    "xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/product/3QISO5KWLQHUZM5T626O0JBCY"
  ),
  SamplesAndAnalysis(
    (short)150,
    "xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/product/98FWIGGFFZ5KEM0RAYOBOJA0E"
  ),
  WelvobexMobile(
    (short)60,
    "xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/product/RLWPXQ9H6FXLUYGSZ8KTF41KV"
  ),
  CattleWeighting(
    (short)20,
    "xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/product/Am9xkZodEd2q3Rlh5moaGQ"
  ),
  PigBreeding(
    (short)110,
    "xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/product/L2AAAH7TWM0V9KS7FWDENZRWZ"
  )

  ;

  private WelvobexModule(
    short code,
    String productId
  ) {
    this.code = code;
    // Each Path is built once here and shared; productId() returns this same instance to every
    // caller.
    this.productId = productId == null
      ? null
      : new Path(productId);
  }

  public short code(
  ) {
    return this.code;
  }

  public static WelvobexModule fromCode(
    short code
  ) throws IllegalArgumentException {
    // The first module whose code matches wins; fromCode((short)140) returns
    // IndividualAnimalIdentification after checking three earlier constants.
    for (WelvobexModule e : WelvobexModule.values()) {
      if (e.code == code) {
        return e;
      }
    }
    throw new IllegalArgumentException("unknown code " + Short.toString(code));
  }

  private final short code;

  public Path productId(
  ) {
    return this.productId;
  }

  public static List<WelvobexModule> fromProductId(
    Path productId
  ) {
    List<WelvobexModule> values = new ArrayList<WelvobexModule>();
    for (WelvobexModule e : WelvobexModule.values()) {      
      // A module is skipped when exactly one side is null, and every module has a path, so
      // fromProductId(null) returns an empty list. Otherwise a module is added when Path.compareTo
      // returns 0, and a path that matches nothing gives an empty list rather than an exception.
      if (
        (productId == null) ^ 
        (e.productId == null)
      ){}
      else if (
        productId == null ||
        productId.compareTo(e.productId) == 0
      ) values.add(e);
    }
    return values;
  }
  
  private final Path productId;

  public static String[] containerName(
  ) {
    // A new array is returned on each call, so changes made by a caller do not reach later calls.
    return new String[]{
      "org:melmetra:lifestock:kernel:admin1:AcoSegmentActivateWelvobexModuleParams:module",
      "org:melmetra:lifestock:kernel:admin1:AcoSegmentModuleInfoParams:module",
    };
  }

}
