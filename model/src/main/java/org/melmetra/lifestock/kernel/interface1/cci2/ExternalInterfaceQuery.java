/*
 * Query type that adds no methods of its own to AnyTypePredicate.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

public interface ExternalInterfaceQuery
  extends org.w3c.cci2.AnyTypePredicate
{

}
