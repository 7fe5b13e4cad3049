/*
 * Conditions over an order-creation result. Order conditions descend into OrderTQuery, while the
 * int status is compared directly and is the only member that can be sorted.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

public interface CreateOrderResultQuery
  extends org.w3c.cci2.AnyTypePredicate
{

  org.melmetra.lifestock.kernel.interface1.cci2.OrderTQuery forAllOrder(
  );

  org.w3c.cci2.OptionalFeaturePredicate order(
  );

  org.w3c.cci2.SimpleTypeOrder orderByStatus(
  );

  org.w3c.cci2.ComparableTypePredicate<Integer> status(
  );

  org.melmetra.lifestock.kernel.interface1.cci2.OrderTQuery thereExistsOrder(
  );

}
