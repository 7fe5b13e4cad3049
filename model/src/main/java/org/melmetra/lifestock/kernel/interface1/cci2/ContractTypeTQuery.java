/*
 * Builds filter and sort conditions over contract type records, with one group of methods per
 * attribute. Each optional single-valued attribute has four methods. The first is a presence
 * method returning OptionalFeaturePredicate. The forAll and thereExists variants return a
 * predicate typed to the value: Integer, Short, Boolean or String. The fourth is an orderBy
 * method. The attributes addOn, configuration and usage are multivalued and have no orderBy
 * method. The attributes contractTypeId, contractTypeType, name and reportType return a typed
 * predicate directly and have no forAll or thereExists variants. Conditions on configuration
 * descend into ConfigItemTQuery.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * Because it extends AnyTypePredicate, this query can be passed wherever a generic predicate over
 * the type is expected.
 */
public interface ContractTypeTQuery
  extends org.w3c.cci2.AnyTypePredicate
{

  /**
   * Multivalued Integer attribute: this method constrains the collection as a whole, while
   * conditions on single elements go through forAllAddOn and thereExistsAddOn.
   */
  org.w3c.cci2.MultivaluedFeaturePredicate addOn(
  );

  /**
   * Returns only the generic OptionalFeaturePredicate; to compare the Integer value itself, use
   * forAllAllowedBackdatingDays or thereExistsAllowedBackdatingDays, which return
   * ComparableTypePredicate<Integer>.
   */
  org.w3c.cci2.OptionalFeaturePredicate allowedBackdatingDays(
  );

  org.w3c.cci2.OptionalFeaturePredicate calculationRule(
  );

  /**
   * Boolean attribute: its typed variants return BooleanTypePredicate, and its ordering uses
   * SimpleTypeOrder rather than StringTypeOrder.
   */
  org.w3c.cci2.OptionalFeaturePredicate canCreateOrder(
  );

  org.w3c.cci2.OptionalFeaturePredicate canCreateRelatedProduct(
  );

  org.w3c.cci2.OptionalFeaturePredicate canReopenReport(
  );

  /**
   * String attribute: its typed variants return StringTypePredicate, and its ordering uses
   * StringTypeOrder.
   */
  org.w3c.cci2.OptionalFeaturePredicate clientGroupId(
  );

  org.w3c.cci2.OptionalFeaturePredicate clientGroupName(
  );

  /**
   * Multivalued reference: its forAll and thereExists variants return ConfigItemTQuery instead of
   * a simple value predicate, so element conditions are written with the full item query.
   */
  org.w3c.cci2.MultivaluedFeaturePredicate configuration(
  );

  /**
   * Returned as StringTypePredicate directly rather than through OptionalFeaturePredicate, with no
   * forAll or thereExists counterparts; only orderByContractTypeId goes with it.
   */
  org.w3c.cci2.StringTypePredicate contractTypeId(
  );

  /**
   * Short-valued and, like contractTypeId, returned as a typed predicate with no quantified
   * variants; it is sorted through orderByContractTypeId's sibling orderByContractTypeType, a
   * SimpleTypeOrder.
   */
  org.w3c.cci2.ComparableTypePredicate<Short> contractTypeType(
  );

  org.w3c.cci2.OptionalFeaturePredicate copyOrderPositions(
  );

  org.w3c.cci2.OptionalFeaturePredicate createDispoPositionsWithQuantity(
  );

  org.w3c.cci2.OptionalFeaturePredicate extendedProductClassificationId(
  );

  /**
   * The forAll methods start here, in alphabetical order of attribute. Each predicate type follows
   * the attribute's value type, for example Integer for addOn, Short for inventoryBookings and
   * priority, and Boolean for canCreateOrder.
   */
  org.w3c.cci2.ComparableTypePredicate<Integer> forAllAddOn(
  );

  org.w3c.cci2.ComparableTypePredicate<Integer> forAllAllowedBackdatingDays(
  );

  org.w3c.cci2.ComparableTypePredicate<Integer> forAllCalculationRule(
  );

  org.w3c.cci2.BooleanTypePredicate forAllCanCreateOrder(
  );

  org.w3c.cci2.BooleanTypePredicate forAllCanCreateRelatedProduct(
  );

  org.w3c.cci2.BooleanTypePredicate forAllCanReopenReport(
  );

  org.w3c.cci2.StringTypePredicate forAllClientGroupId(
  );

  org.w3c.cci2.StringTypePredicate forAllClientGroupName(
  );

  /**
   * Returns a full ConfigItemTQuery, so the conditions set on it apply to configuration items
   * rather than to a single value.
   */
  org.melmetra.lifestock.kernel.interface1.cci2.ConfigItemTQuery forAllConfiguration(
  );

  org.w3c.cci2.BooleanTypePredicate forAllCopyOrderPositions(
  );

  org.w3c.cci2.BooleanTypePredicate forAllCreateDispoPositionsWithQuantity(
  );

  org.w3c.cci2.StringTypePredicate forAllExtendedProductClassificationId(
  );

  org.w3c.cci2.BooleanTypePredicate forAllInsertFromMemoList(
  );

  /**
   * Short-valued like priority and contractTypeType, so the comparable predicate is typed to
   * Short, not Integer.
   */
  org.w3c.cci2.ComparableTypePredicate<Short> forAllInventoryBookings(
  );

  org.w3c.cci2.BooleanTypePredicate forAllNonDeliminatedProductSelection(
  );

  org.w3c.cci2.StringTypePredicate forAllOrderGroupId(
  );

  org.w3c.cci2.StringTypePredicate forAllOrderGroupName(
  );

  org.w3c.cci2.StringTypePredicate forAllOrderProductClassificationId(
  );

  org.w3c.cci2.BooleanTypePredicate forAllPartnerNavigationEnabled(
  );

  org.w3c.cci2.BooleanTypePredicate forAllPartnerSpecificPositionSelection(
  );

  org.w3c.cci2.ComparableTypePredicate<Integer> forAllPositionCreation(
  );

  org.w3c.cci2.StringTypePredicate forAllPositionTemplate(
  );

  org.w3c.cci2.ComparableTypePredicate<Short> forAllPriority(
  );

  org.w3c.cci2.StringTypePredicate forAllProductClassificationAutoId(
  );

  org.w3c.cci2.StringTypePredicate forAllProductClassificationAutoName(
  );

  org.w3c.cci2.StringTypePredicate forAllProductClassificationId(
  );

  org.w3c.cci2.StringTypePredicate forAllProductClassificationName(
  );

  org.w3c.cci2.ComparableTypePredicate<Integer> forAllProductsNewerThan(
  );

  org.w3c.cci2.StringTypePredicate forAllRelatedProductClassificationId(
  );

  org.w3c.cci2.StringTypePredicate forAllRelatedProductClassificationName(
  );

  org.w3c.cci2.BooleanTypePredicate forAllRelatedProductIsCustomerSpecific(
  );

  org.w3c.cci2.BooleanTypePredicate forAllShortenedPositionCreation(
  );

  org.w3c.cci2.BooleanTypePredicate forAllSticky(
  );

  org.w3c.cci2.StringTypePredicate forAllThirdpartyGroupId(
  );

  org.w3c.cci2.StringTypePredicate forAllThirdpartyGroupName(
  );

  org.w3c.cci2.StringTypePredicate forAllThirdpartyLabel(
  );

  org.w3c.cci2.ComparableTypePredicate<Integer> forAllTimeLag(
  );

  /**
   * usage is multivalued like addOn, and this is its element-level condition.
   */
  org.w3c.cci2.ComparableTypePredicate<Integer> forAllUsage(
  );

  org.w3c.cci2.OptionalFeaturePredicate insertFromMemoList(
  );

  org.w3c.cci2.OptionalFeaturePredicate inventoryBookings(
  );

  /**
   * Like contractTypeId, name is returned as StringTypePredicate directly, with only orderByName
   * alongside it and no quantified variants.
   */
  org.w3c.cci2.StringTypePredicate name(
  );

  org.w3c.cci2.OptionalFeaturePredicate nonDeliminatedProductSelection(
  );

  /**
   * The orderBy methods start here. Numeric and Boolean attributes get SimpleTypeOrder, String
   * attributes get StringTypeOrder, and the multivalued addOn, configuration and usage get none.
   */
  org.w3c.cci2.SimpleTypeOrder orderByAllowedBackdatingDays(
  );

  org.w3c.cci2.SimpleTypeOrder orderByCalculationRule(
  );

  org.w3c.cci2.SimpleTypeOrder orderByCanCreateOrder(
  );

  org.w3c.cci2.SimpleTypeOrder orderByCanCreateRelatedProduct(
  );

  org.w3c.cci2.SimpleTypeOrder orderByCanReopenReport(
  );

  org.w3c.cci2.StringTypeOrder orderByClientGroupId(
  );

  org.w3c.cci2.StringTypeOrder orderByClientGroupName(
  );

  org.w3c.cci2.StringTypeOrder orderByContractTypeId(
  );

  org.w3c.cci2.SimpleTypeOrder orderByContractTypeType(
  );

  org.w3c.cci2.SimpleTypeOrder orderByCopyOrderPositions(
  );

  org.w3c.cci2.SimpleTypeOrder orderByCreateDispoPositionsWithQuantity(
  );

  org.w3c.cci2.StringTypeOrder orderByExtendedProductClassificationId(
  );

  org.w3c.cci2.SimpleTypeOrder orderByInsertFromMemoList(
  );

  org.w3c.cci2.SimpleTypeOrder orderByInventoryBookings(
  );

  org.w3c.cci2.StringTypeOrder orderByName(
  );

  org.w3c.cci2.SimpleTypeOrder orderByNonDeliminatedProductSelection(
  );

  org.w3c.cci2.StringTypeOrder orderByOrderGroupId(
  );

  org.w3c.cci2.StringTypeOrder orderByOrderGroupName(
  );

  org.w3c.cci2.StringTypeOrder orderByOrderProductClassificationId(
  );

  org.w3c.cci2.SimpleTypeOrder orderByPartnerNavigationEnabled(
  );

  org.w3c.cci2.SimpleTypeOrder orderByPartnerSpecificPositionSelection(
  );

  org.w3c.cci2.SimpleTypeOrder orderByPositionCreation(
  );

  org.w3c.cci2.StringTypeOrder orderByPositionTemplate(
  );

  org.w3c.cci2.SimpleTypeOrder orderByPriority(
  );

  org.w3c.cci2.StringTypeOrder orderByProductClassificationAutoId(
  );

  org.w3c.cci2.StringTypeOrder orderByProductClassificationAutoName(
  );

  org.w3c.cci2.StringTypeOrder orderByProductClassificationId(
  );

  org.w3c.cci2.StringTypeOrder orderByProductClassificationName(
  );

  org.w3c.cci2.SimpleTypeOrder orderByProductsNewerThan(
  );

  org.w3c.cci2.StringTypeOrder orderByRelatedProductClassificationId(
  );

  org.w3c.cci2.StringTypeOrder orderByRelatedProductClassificationName(
  );

  org.w3c.cci2.SimpleTypeOrder orderByRelatedProductIsCustomerSpecific(
  );

  /**
   * Ordering for reportType exists even though reportType has no forAll or thereExists variant.
   */
  org.w3c.cci2.SimpleTypeOrder orderByReportType(
  );

  org.w3c.cci2.SimpleTypeOrder orderByShortenedPositionCreation(
  );

  org.w3c.cci2.SimpleTypeOrder orderBySticky(
  );

  org.w3c.cci2.StringTypeOrder orderByThirdpartyGroupId(
  );

  org.w3c.cci2.StringTypeOrder orderByThirdpartyGroupName(
  );

  org.w3c.cci2.StringTypeOrder orderByThirdpartyLabel(
  );

  org.w3c.cci2.SimpleTypeOrder orderByTimeLag(
  );

  org.w3c.cci2.OptionalFeaturePredicate orderGroupId(
  );

  org.w3c.cci2.OptionalFeaturePredicate orderGroupName(
  );

  org.w3c.cci2.OptionalFeaturePredicate orderProductClassificationId(
  );

  org.w3c.cci2.OptionalFeaturePredicate partnerNavigationEnabled(
  );

  org.w3c.cci2.OptionalFeaturePredicate partnerSpecificPositionSelection(
  );

  org.w3c.cci2.OptionalFeaturePredicate positionCreation(
  );

  org.w3c.cci2.OptionalFeaturePredicate positionTemplate(
  );

  org.w3c.cci2.OptionalFeaturePredicate priority(
  );

  org.w3c.cci2.OptionalFeaturePredicate productClassificationAutoId(
  );

  org.w3c.cci2.OptionalFeaturePredicate productClassificationAutoName(
  );

  org.w3c.cci2.OptionalFeaturePredicate productClassificationId(
  );

  org.w3c.cci2.OptionalFeaturePredicate productClassificationName(
  );

  org.w3c.cci2.OptionalFeaturePredicate productsNewerThan(
  );

  org.w3c.cci2.OptionalFeaturePredicate relatedProductClassificationId(
  );

  org.w3c.cci2.OptionalFeaturePredicate relatedProductClassificationName(
  );

  org.w3c.cci2.OptionalFeaturePredicate relatedProductIsCustomerSpecific(
  );

  /**
   * Returned directly as ComparableTypePredicate<Integer>, with no OptionalFeaturePredicate form
   * and no quantified variants.
   */
  org.w3c.cci2.ComparableTypePredicate<Integer> reportType(
  );

  org.w3c.cci2.OptionalFeaturePredicate shortenedPositionCreation(
  );

  org.w3c.cci2.OptionalFeaturePredicate sticky(
  );

  /**
   * The thereExists methods start here and mirror the forAll list attribute for attribute, with
   * the same predicate types.
   */
  org.w3c.cci2.ComparableTypePredicate<Integer> thereExistsAddOn(
  );

  org.w3c.cci2.ComparableTypePredicate<Integer> thereExistsAllowedBackdatingDays(
  );

  org.w3c.cci2.ComparableTypePredicate<Integer> thereExistsCalculationRule(
  );

  org.w3c.cci2.BooleanTypePredicate thereExistsCanCreateOrder(
  );

  org.w3c.cci2.BooleanTypePredicate thereExistsCanCreateRelatedProduct(
  );

  org.w3c.cci2.BooleanTypePredicate thereExistsCanReopenReport(
  );

  org.w3c.cci2.StringTypePredicate thereExistsClientGroupId(
  );

  org.w3c.cci2.StringTypePredicate thereExistsClientGroupName(
  );

  /**
   * Like forAllConfiguration, returns ConfigItemTQuery for conditions on the configuration items.
   */
  org.melmetra.lifestock.kernel.interface1.cci2.ConfigItemTQuery thereExistsConfiguration(
  );

  org.w3c.cci2.BooleanTypePredicate thereExistsCopyOrderPositions(
  );

  org.w3c.cci2.BooleanTypePredicate thereExistsCreateDispoPositionsWithQuantity(
  );

  org.w3c.cci2.StringTypePredicate thereExistsExtendedProductClassificationId(
  );

  org.w3c.cci2.BooleanTypePredicate thereExistsInsertFromMemoList(
  );

  org.w3c.cci2.ComparableTypePredicate<Short> thereExistsInventoryBookings(
  );

  org.w3c.cci2.BooleanTypePredicate thereExistsNonDeliminatedProductSelection(
  );

  org.w3c.cci2.StringTypePredicate thereExistsOrderGroupId(
  );

  org.w3c.cci2.StringTypePredicate thereExistsOrderGroupName(
  );

  org.w3c.cci2.StringTypePredicate thereExistsOrderProductClassificationId(
  );

  org.w3c.cci2.BooleanTypePredicate thereExistsPartnerNavigationEnabled(
  );

  org.w3c.cci2.BooleanTypePredicate thereExistsPartnerSpecificPositionSelection(
  );

  org.w3c.cci2.ComparableTypePredicate<Integer> thereExistsPositionCreation(
  );

  org.w3c.cci2.StringTypePredicate thereExistsPositionTemplate(
  );

  org.w3c.cci2.ComparableTypePredicate<Short> thereExistsPriority(
  );

  org.w3c.cci2.StringTypePredicate thereExistsProductClassificationAutoId(
  );

  org.w3c.cci2.StringTypePredicate thereExistsProductClassificationAutoName(
  );

  org.w3c.cci2.StringTypePredicate thereExistsProductClassificationId(
  );

  org.w3c.cci2.StringTypePredicate thereExistsProductClassificationName(
  );

  org.w3c.cci2.ComparableTypePredicate<Integer> thereExistsProductsNewerThan(
  );

  org.w3c.cci2.StringTypePredicate thereExistsRelatedProductClassificationId(
  );

  org.w3c.cci2.StringTypePredicate thereExistsRelatedProductClassificationName(
  );

  org.w3c.cci2.BooleanTypePredicate thereExistsRelatedProductIsCustomerSpecific(
  );

  org.w3c.cci2.BooleanTypePredicate thereExistsShortenedPositionCreation(
  );

  org.w3c.cci2.BooleanTypePredicate thereExistsSticky(
  );

  org.w3c.cci2.StringTypePredicate thereExistsThirdpartyGroupId(
  );

  org.w3c.cci2.StringTypePredicate thereExistsThirdpartyGroupName(
  );

  org.w3c.cci2.StringTypePredicate thereExistsThirdpartyLabel(
  );

  org.w3c.cci2.ComparableTypePredicate<Integer> thereExistsTimeLag(
  );

  org.w3c.cci2.ComparableTypePredicate<Integer> thereExistsUsage(
  );

  org.w3c.cci2.OptionalFeaturePredicate thirdpartyGroupId(
  );

  org.w3c.cci2.OptionalFeaturePredicate thirdpartyGroupName(
  );

  org.w3c.cci2.OptionalFeaturePredicate thirdpartyLabel(
  );

  org.w3c.cci2.OptionalFeaturePredicate timeLag(
  );

  /**
   * Multivalued Integer attribute: element conditions use forAllUsage and thereExistsUsage, and
   * there is no orderByUsage.
   */
  org.w3c.cci2.MultivaluedFeaturePredicate usage(
  );

}
