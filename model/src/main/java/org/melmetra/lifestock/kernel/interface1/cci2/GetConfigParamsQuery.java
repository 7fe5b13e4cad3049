/*
 * Conditions over the configuration request input: xxLanguage is optional, with String forAll and
 * thereExists variants and StringTypeOrder sorting.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

public interface GetConfigParamsQuery
  extends org.w3c.cci2.AnyTypePredicate
{

  org.w3c.cci2.StringTypePredicate forAllXxLanguage(
  );

  org.w3c.cci2.StringTypeOrder orderByXxLanguage(
  );

  org.w3c.cci2.StringTypePredicate thereExistsXxLanguage(
  );

  org.w3c.cci2.OptionalFeaturePredicate xxLanguage(
  );

}
