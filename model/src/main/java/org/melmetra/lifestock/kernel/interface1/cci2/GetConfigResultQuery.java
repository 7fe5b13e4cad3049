/*
 * Conditions over a configuration response. business is returned directly as BusinessConfigTQuery,
 * contractTypes is multivalued with ContractTypeTQuery element conditions, and only status and
 * syncTime can be sorted.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

public interface GetConfigResultQuery
  extends org.w3c.cci2.AnyTypePredicate
{

  org.melmetra.lifestock.kernel.interface1.cci2.BusinessConfigTQuery business(
  );

  /**
   * Constrains the list as a whole; conditions on single elements go through forAllContractTypes
   * or thereExistsContractTypes.
   */
  org.w3c.cci2.MultivaluedFeaturePredicate contractTypes(
  );

  org.melmetra.lifestock.kernel.interface1.cci2.ContractTypeTQuery forAllContractTypes(
  );

  org.w3c.cci2.SimpleTypeOrder orderByStatus(
  );

  org.w3c.cci2.SimpleTypeOrder orderBySyncTime(
  );

  org.w3c.cci2.ComparableTypePredicate<Integer> status(
  );

  org.w3c.cci2.ComparableTypePredicate<java.util.Date> syncTime(
  );

  org.melmetra.lifestock.kernel.interface1.cci2.ContractTypeTQuery thereExistsContractTypes(
  );

}
