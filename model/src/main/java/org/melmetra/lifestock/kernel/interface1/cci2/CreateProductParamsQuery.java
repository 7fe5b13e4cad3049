/*
 * Filter and sort conditions over product-creation inputs. Optional values have a presence method
 * plus forAll and thereExists variants typed to String or BigDecimal. contractTypeId and name are
 * returned as StringTypePredicate directly, with no quantified variants, and every one of the ten
 * values has an orderBy method.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

public interface CreateProductParamsQuery
  extends org.w3c.cci2.AnyTypePredicate
{

  /**
   * Optional String: its content is matched through forAllAlternateNumber or
   * thereExistsAlternateNumber.
   */
  org.w3c.cci2.OptionalFeaturePredicate alternateNumber(
  );

  org.w3c.cci2.OptionalFeaturePredicate contractId(
  );

  /**
   * Direct String predicate, with only orderByContractTypeId alongside it.
   */
  org.w3c.cci2.StringTypePredicate contractTypeId(
  );

  org.w3c.cci2.OptionalFeaturePredicate descriptionInternal(
  );

  org.w3c.cci2.StringTypePredicate forAllAlternateNumber(
  );

  org.w3c.cci2.StringTypePredicate forAllContractId(
  );

  org.w3c.cci2.StringTypePredicate forAllDescriptionInternal(
  );

  /**
   * Because the coordinate is BigDecimal, its predicate is ComparableTypePredicate<BigDecimal> and
   * orderByLatitude is a SimpleTypeOrder.
   */
  org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> forAllLatitude(
  );

  org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> forAllLongitude(
  );

  org.w3c.cci2.StringTypePredicate forAllOwnerId(
  );

  org.w3c.cci2.StringTypePredicate forAllResponsibleId(
  );

  org.w3c.cci2.StringTypePredicate forAllSerialNumber(
  );

  org.w3c.cci2.OptionalFeaturePredicate latitude(
  );

  org.w3c.cci2.OptionalFeaturePredicate longitude(
  );

  /**
   * Unlike in CreateOrderParamsQuery, name here is a direct String predicate, not an optional one.
   */
  org.w3c.cci2.StringTypePredicate name(
  );

  /**
   * String values sort with StringTypeOrder, while latitude and longitude below use
   * SimpleTypeOrder.
   */
  org.w3c.cci2.StringTypeOrder orderByAlternateNumber(
  );

  org.w3c.cci2.StringTypeOrder orderByContractId(
  );

  org.w3c.cci2.StringTypeOrder orderByContractTypeId(
  );

  org.w3c.cci2.StringTypeOrder orderByDescriptionInternal(
  );

  org.w3c.cci2.SimpleTypeOrder orderByLatitude(
  );

  org.w3c.cci2.SimpleTypeOrder orderByLongitude(
  );

  org.w3c.cci2.StringTypeOrder orderByName(
  );

  org.w3c.cci2.StringTypeOrder orderByOwnerId(
  );

  org.w3c.cci2.StringTypeOrder orderByResponsibleId(
  );

  org.w3c.cci2.StringTypeOrder orderBySerialNumber(
  );

  org.w3c.cci2.OptionalFeaturePredicate ownerId(
  );

  org.w3c.cci2.OptionalFeaturePredicate responsibleId(
  );

  org.w3c.cci2.OptionalFeaturePredicate serialNumber(
  );

  org.w3c.cci2.StringTypePredicate thereExistsAlternateNumber(
  );

  org.w3c.cci2.StringTypePredicate thereExistsContractId(
  );

  org.w3c.cci2.StringTypePredicate thereExistsDescriptionInternal(
  );

  org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> thereExistsLatitude(
  );

  org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> thereExistsLongitude(
  );

  org.w3c.cci2.StringTypePredicate thereExistsOwnerId(
  );

  org.w3c.cci2.StringTypePredicate thereExistsResponsibleId(
  );

  org.w3c.cci2.StringTypePredicate thereExistsSerialNumber(
  );

}
