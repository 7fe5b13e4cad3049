/*
 * Conditions over a product-creation result: product conditions descend into ProductTQuery,
 * productId is an optional String, and status is compared directly.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

public interface CreateProductResultQuery
  extends org.w3c.cci2.AnyTypePredicate
{

  /**
   * Returns ProductTQuery, so product attributes are filtered with that query's own methods.
   */
  org.melmetra.lifestock.kernel.interface1.cci2.ProductTQuery forAllProduct(
  );

  org.w3c.cci2.StringTypePredicate forAllProductId(
  );

  org.w3c.cci2.StringTypeOrder orderByProductId(
  );

  org.w3c.cci2.SimpleTypeOrder orderByStatus(
  );

  org.w3c.cci2.OptionalFeaturePredicate product(
  );

  org.w3c.cci2.OptionalFeaturePredicate productId(
  );

  org.w3c.cci2.ComparableTypePredicate<Integer> status(
  );

  org.melmetra.lifestock.kernel.interface1.cci2.ProductTQuery thereExistsProduct(
  );

  org.w3c.cci2.StringTypePredicate thereExistsProductId(
  );

}
