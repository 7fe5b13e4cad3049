/*
 * Filter and sort conditions over order-creation inputs, with optional values tested for presence,
 * forAll and thereExists methods for typed value conditions, and orderBy methods for sorting.
 * contractTypeId and partnerId are returned as StringTypePredicate directly and have no quantified
 * variants.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

public interface CreateOrderParamsQuery
  extends org.w3c.cci2.AnyTypePredicate
{

  /**
   * Optional String value: compare its content through forAllContractId or thereExistsContractId.
   */
  org.w3c.cci2.OptionalFeaturePredicate contractId(
  );

  /**
   * Returned directly as a String predicate, like partnerId; only orderByContractTypeId goes with
   * it.
   */
  org.w3c.cci2.StringTypePredicate contractTypeId(
  );

  org.w3c.cci2.OptionalFeaturePredicate customerReference(
  );

  org.w3c.cci2.StringTypePredicate forAllContractId(
  );

  org.w3c.cci2.StringTypePredicate forAllCustomerReference(
  );

  /**
   * The coordinates are BigDecimal, so their predicates are ComparableTypePredicate<BigDecimal>
   * and their ordering is SimpleTypeOrder.
   */
  org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> forAllLatitude(
  );

  org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> forAllLongitude(
  );

  org.w3c.cci2.StringTypePredicate forAllName(
  );

  org.w3c.cci2.StringTypePredicate forAllNote(
  );

  org.w3c.cci2.StringTypePredicate forAllRelatedProductId(
  );

  org.w3c.cci2.StringTypePredicate forAllReporterId(
  );

  org.w3c.cci2.OptionalFeaturePredicate latitude(
  );

  org.w3c.cci2.OptionalFeaturePredicate longitude(
  );

  org.w3c.cci2.OptionalFeaturePredicate name(
  );

  org.w3c.cci2.OptionalFeaturePredicate note(
  );

  /**
   * All ten values, optional or not, have an orderBy method.
   */
  org.w3c.cci2.StringTypeOrder orderByContractId(
  );

  org.w3c.cci2.StringTypeOrder orderByContractTypeId(
  );

  org.w3c.cci2.StringTypeOrder orderByCustomerReference(
  );

  org.w3c.cci2.SimpleTypeOrder orderByLatitude(
  );

  org.w3c.cci2.SimpleTypeOrder orderByLongitude(
  );

  org.w3c.cci2.StringTypeOrder orderByName(
  );

  org.w3c.cci2.StringTypeOrder orderByNote(
  );

  org.w3c.cci2.StringTypeOrder orderByPartnerId(
  );

  org.w3c.cci2.StringTypeOrder orderByRelatedProductId(
  );

  org.w3c.cci2.StringTypeOrder orderByReporterId(
  );

  org.w3c.cci2.StringTypePredicate partnerId(
  );

  org.w3c.cci2.OptionalFeaturePredicate relatedProductId(
  );

  org.w3c.cci2.OptionalFeaturePredicate reporterId(
  );

  org.w3c.cci2.StringTypePredicate thereExistsContractId(
  );

  org.w3c.cci2.StringTypePredicate thereExistsCustomerReference(
  );

  org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> thereExistsLatitude(
  );

  org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> thereExistsLongitude(
  );

  org.w3c.cci2.StringTypePredicate thereExistsName(
  );

  org.w3c.cci2.StringTypePredicate thereExistsNote(
  );

  org.w3c.cci2.StringTypePredicate thereExistsRelatedProductId(
  );

  org.w3c.cci2.StringTypePredicate thereExistsReporterId(
  );

}
